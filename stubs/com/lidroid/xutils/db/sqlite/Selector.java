/* Stand-in for the xUtils DbUtils ORM's Selector (that library is not served): part of a small
   replacement of DbUtils over android.database.sqlite. A record class plus an optional where clause. */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> type;
    private WhereBuilder where;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
