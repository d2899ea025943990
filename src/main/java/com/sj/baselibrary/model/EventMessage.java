/*
 * A plain holder; data starts null and is assigned directly after construction.
 */
package com.sj.baselibrary.model;

/** An EventBus message: its type code and an optional value. */
public class EventMessage {

    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }
}
