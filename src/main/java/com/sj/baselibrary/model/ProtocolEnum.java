/*
 * A bare two-value enum; the constants carry no fields or methods.
 */
package com.sj.baselibrary.model;

/** The flight-controller protocol family of the connected drone. */
public enum ProtocolEnum {
    SJ,
    HACK_FLY
}
