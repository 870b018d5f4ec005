package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ActiveAndroid library (not served by Maven Central): one SQLite file,
 * "Application.db"; a model's table is made on first use from its @Table name and @Column
 * fields, with an "Id" primary key.
 */
public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> made = new HashSet<Class<?>>();

	public static synchronized void initialize(Context context) {
		dispose();
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void dispose() {
		if (helper != null)
			helper.close();
		helper = null;
		made.clear();
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	/** The table of a model class, made on its first use. */
	public static synchronized String getTableName(Class<? extends Model> type) {
		String name = type.getAnnotation(Table.class).name();
		if (made.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(type))
				sql.append(", ").append(columnName(f)).append(f.getType() == String.class ? " TEXT" : f.getType() == double.class ? " REAL" : " INTEGER");
			getDatabase().execSQL(sql.append(')').toString());
		}
		return name;
	}

	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
		return fields;
	}

	static String columnName(Field f) {
		String name = f.getAnnotation(Column.class).name();
		return name.length() == 0 ? f.getName() : name;
	}
}
