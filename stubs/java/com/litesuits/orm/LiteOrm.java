// Stand-in for LiteOrm (com.litesuits.orm, not served by Maven Central): stores entities in an
// Android SQLite database, one table per class (named like LiteOrm's: the class name with '_' for
// '.'), one column per field of a plain type. Only the members the project calls.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** Inserts the entity, or replaces the row with the same key. Returns the row id, -1 on failure. */
    public synchronized long save(Object entity) {
        Class<?> claxx = entity.getClass();
        ensureTable(claxx);
        ContentValues values = new ContentValues();
        Field autoKey = null;
        try {
            for (Field field : columns(claxx)) {
                Object value = field.get(entity);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                if (key != null && key.value() == AssignType.AUTO_INCREMENT
                        && (value == null || ((Number) value).longValue() == 0)) {
                    autoKey = field;
                    continue;
                }
                put(values, field.getName(), value);
            }
            long id = database.insertWithOnConflict(tableName(claxx), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (autoKey != null && id != -1) {
                setNumber(autoKey, entity, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> claxx = builder.getQueryClass();
        ensureTable(claxx);
        String sql = "SELECT * FROM " + tableName(claxx);
        String[] args = null;
        Object[] where = builder.getWhere();
        if (where != null) {
            if (where[1] == null) {
                sql += " WHERE " + where[0] + " IS NULL";
            } else {
                sql += " WHERE " + where[0] + " = ?";
                args = new String[]{where[1] instanceof Boolean ? ((Boolean) where[1] ? "1" : "0") : String.valueOf(where[1])};
            }
        }
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            List<Field> fields = columns(claxx);
            while (cursor.moveToNext()) {
                T entity = newInstance(claxx);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        read(cursor, index, field, entity);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves a table from an earlier run unchanged, so a field added to
     * the class later gets no column here; LiteOrm itself adds missing columns to an existing
     * table.
     */
    private void ensureTable(Class<?> claxx) {
        if (createdTables.contains(claxx)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(claxx)).append(" (");
        boolean first = true;
        for (Field field : columns(claxx)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
            PrimaryKey key = field.getAnnotation(PrimaryKey.class);
            if (key != null) {
                sql.append(key.value() == AssignType.AUTO_INCREMENT ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
        createdTables.add(claxx);
    }

    private static String tableName(Class<?> claxx) {
        return claxx.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        // Any other field type stops the save or query here with an exception; LiteOrm itself also
        // stores other types, such as byte arrays and Serializable objects as BLOBs.
        throw new IllegalArgumentException("field type not stored: " + type);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else {
            setNumber(field, entity, cursor.getLong(index));
        }
    }

    private static void setNumber(Field field, Object entity, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, (int) value);
        } else if (type == short.class || type == Short.class) {
            field.set(entity, (short) value);
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) value);
        } else {
            field.set(entity, value);
        }
    }

    /** Like LiteOrm: the no-argument constructor, else the first one with default arguments. */
    private static <T> T newInstance(Class<T> claxx) throws ReflectiveOperationException {
        Constructor<?> constructor = claxx.getDeclaredConstructors()[0];
        for (Constructor<?> c : claxx.getDeclaredConstructors()) {
            if (c.getParameterTypes().length == 0) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == boolean.class) {
                args[i] = false;
            } else if (type == char.class) {
                args[i] = '\0';
            } else if (type == float.class) {
                args[i] = 0f;
            } else if (type == double.class) {
                args[i] = 0d;
            } else if (type == long.class) {
                args[i] = 0L;
            } else if (type == int.class) {
                args[i] = 0;
            } else if (type == short.class) {
                args[i] = (short) 0;
            } else if (type == byte.class) {
                args[i] = (byte) 0;
            }
        }
        constructor.setAccessible(true);
        return claxx.cast(constructor.newInstance(args));
    }
}
