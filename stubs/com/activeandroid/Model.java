/*
 * Stand-in for ActiveAndroid's Model (ActiveAndroid is served by no registry): a small replacement
 * over Android's SQLite. Each @Table class gets its table, made from its @Column fields the first
 * time it is used, with an "Id" key; save inserts a new row or updates the saved one.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> madeTables = new HashSet<>();

    private Long id;

    /** Opens the app's database; app.Application calls this at start. */
    public static synchronized void open(Context context) {
        database = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        madeTables.clear();
    }

    /** The rows of a table, for query.From. */
    public static <T extends Model> List<T> query(Class<T> type, String where, String[] whereArgs, String orderBy, String limit) {
        Cursor cursor = database(type).query(tableName(type), null, where, whereArgs, null, null, orderBy, limit);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                ((Model) row).id = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (field.getType() == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(row, cursor.getLong(index));
                    } else {
                        // Every field that is neither String nor long is read as int here.
                        // ActiveAndroid also maps boolean, double, Date and other types.
                        field.setInt(row, cursor.getInt(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Returns nothing here, whereas ActiveAndroid's save returns the row id.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            id = database(getClass()).insert(tableName(getClass()), null, values);
        } else {
            database(getClass()).update(tableName(getClass()), values, "Id = ?", new String[]{String.valueOf(id)});
        }
    }

    public final void delete() {
        database(getClass()).delete(tableName(getClass()), "Id = ?", new String[]{String.valueOf(id)});
    }

    private static synchronized SQLiteDatabase database(Class<?> type) {
        if (madeTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    private static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // getFields sees only public fields. ActiveAndroid also stores annotated fields that are
        // not public.
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
