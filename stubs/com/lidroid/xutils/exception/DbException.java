/* Stand-in for the xUtils DbUtils ORM's exception (that library is not served): part of a small
   replacement of DbUtils over android.database.sqlite. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
