// Stand-in for LiteOrm's AssignType (com.litesuits.orm, not served by Maven Central): the key is
// set by the entity itself or given by the database.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
