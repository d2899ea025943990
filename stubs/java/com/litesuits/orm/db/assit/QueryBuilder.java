// Stand-in for LiteOrm's QueryBuilder (com.litesuits.orm, not served by Maven Central): a query of
// one entity class with an equality condition. Only the members the project calls, and the two
// getters LiteOrm reads it by.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private String whereColumn;
    private Object whereValue;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        this.whereColumn = column;
        this.whereValue = value;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The condition as {column, value}, or null when there is none. */
    public Object[] getWhere() {
        return whereColumn == null ? null : new Object[]{whereColumn, whereValue};
    }
}
