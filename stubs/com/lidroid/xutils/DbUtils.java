/* Stand-in for the xUtils DbUtils ORM (that library is not served): a small replacement over
   android.database.sqlite. A record class's non-static, non-transient fields (its superclasses'
   included) are the columns of a table named after the class, created on first use. The field
   "id" is the key: an int/long id is an auto-increment rowid (bound back on insert when it is 0),
   any other id is a TEXT key. Values always go to SQLite as parameters. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    /**
     * xUtils builds DbUtils through a static create factory and keeps its constructor private.
     * This stub has a public constructor that opens the database itself and takes no version or
     * upgrade listener.
     */
    public DbUtils(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        boolean auto = isAuto(id) && ((Number) get(id, entity)).longValue() == 0;
        List<Field> fields = columns(entity.getClass());
        if (auto) {
            fields.remove(id);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : fields) {
            names.append(names.length() > 0 ? ",\"" : "\"").append(f.getName()).append('"');
            marks.append(marks.length() > 0 ? ",?" : "?");
            args.add(get(f, entity));
        }
        String sql = (auto ? "INSERT" : "INSERT OR REPLACE") + " INTO \"" + table(entity.getClass()) + "\" ("
                + names + ") VALUES (" + marks + ")";
        try (SQLiteStatement st = compile(sql, args)) {
            long rowId = st.executeInsert();
            if (rowId == -1) {
                throw new DbException("insert failed: " + entity);
            }
            if (auto) {
                id.set(entity, id.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : columns(entity.getClass())) {
            if (!f.equals(id)) {
                sets.append(sets.length() > 0 ? ",\"" : "\"").append(f.getName()).append("\"=?");
                args.add(get(f, entity));
            }
        }
        args.add(get(id, entity));
        execute("UPDATE \"" + table(entity.getClass()) + "\" SET " + sets + " WHERE \"id\"=?", args);
    }

    public void delete(Object entity) throws DbException {
        execute("DELETE FROM \"" + table(entity.getClass()) + "\" WHERE \"id\"=?",
                Collections.singletonList(get(idField(entity.getClass()), entity)));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        execute("DELETE FROM \"" + table(type) + "\" WHERE " + where.getSql(), where.getArgs());
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, "");
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.getType(), selector.getWhere(), "");
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query((Class<T>) selector.getType(), selector.getWhere(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        List<T> list = query(type, WhereBuilder.b("id", "=", id), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> type, WhereBuilder where, String limit) throws DbException {
        String sql = "SELECT * FROM \"" + table(type) + "\"" + (where != null ? " WHERE " + where.getSql() : "") + limit;
        List<Object> args = where != null ? where.getArgs() : Collections.emptyList();
        String[] strArgs = new String[args.size()];
        for (int i = 0; i < strArgs.length; i++) {
            Object v = args.get(i);
            strArgs[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, strArgs)) {
            List<Field> fields = columns(type);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !(c.isNull(i) && f.getType().isPrimitive())) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        } else if (t == String.class) {
            return c.getString(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try (SQLiteStatement st = compile(sql, args)) {
            st.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private SQLiteStatement compile(String sql, List<Object> args) {
        SQLiteStatement st = db.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            if (v == null) {
                st.bindNull(i + 1);
            } else if (v instanceof Boolean) {
                st.bindLong(i + 1, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                st.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(i + 1, ((Number) v).longValue());
            } else {
                st.bindString(i + 1, v.toString());
            }
        }
        return st;
    }

    private String table(Class<?> type) throws DbException {
        String name = type.getName().replace('.', '_').replace('$', '_');
        synchronized (tables) {
            if (!tables.contains(type)) {
                Field id = idField(type);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
                for (Field f : columns(type)) {
                    sql.append('"').append(f.getName()).append("\" ").append(f.equals(id)
                            ? (isAuto(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY") : sqlType(f)).append(',');
                }
                sql.setCharAt(sql.length() - 1, ')');
                try {
                    db.execSQL(sql.toString());
                } catch (Exception e) {
                    throw new DbException(e);
                }
                tables.add(type);
            }
        }
        return name;
    }

    private static String sqlType(Field f) throws DbException {
        Class<?> t = f.getType();
        if (t == String.class) {
            return "TEXT";
        } else if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        throw new DbException("unsupported column type " + t.getName() + " of " + f);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only the Java transient modifier drops a field here. xUtils's @Transient
                // annotation and its other column annotations are not read by this stub.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if ("id".equals(f.getName())) {
                return f;
            }
        }
        throw new DbException("no id field in " + type.getName());
    }

    private static boolean isAuto(Field id) {
        return id.getType() == long.class || id.getType() == int.class;
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
