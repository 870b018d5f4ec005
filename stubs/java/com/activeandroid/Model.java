package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/** Stand-in for ActiveAndroid's Model (not served by Maven Central): one row of its class's table. */
public abstract class Model {
	private Long id;

	/** Inserts the row, or replaces it once it has an Id; the values go in as parameters. */
	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : ActiveAndroid.columns(getClass())) {
				String name = ActiveAndroid.columnName(f);
				Object v = f.get(this);
				if (v == null)
					values.putNull(name);
				else if (v instanceof String)
					values.put(name, (String) v);
				else if (v instanceof Boolean)
					values.put(name, (Boolean) v ? 1 : 0);
				else if (v instanceof Double)
					values.put(name, (Double) v);
				else
					values.put(name, ((Number) v).longValue());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (id != null)
			values.put("Id", id);
		id = ActiveAndroid.getDatabase().replace(ActiveAndroid.getTableName(getClass()), null, values);
		return id;
	}

	/** Fills the fields from the columns the cursor has (names matched without case). */
	public void loadFromCursor(Cursor c) {
		int i = index(c, "Id");
		if (i >= 0)
			id = c.getLong(i);
		try {
			for (Field f : ActiveAndroid.columns(getClass())) {
				i = index(c, ActiveAndroid.columnName(f));
				if (i < 0 || c.isNull(i))
					continue;
				Class<?> t = f.getType();
				if (t == String.class)
					f.set(this, c.getString(i));
				else if (t == boolean.class)
					f.setBoolean(this, c.getInt(i) != 0);
				else if (t == int.class)
					f.setInt(this, c.getInt(i));
				else if (t == long.class)
					f.setLong(this, c.getLong(i));
				else
					f.setDouble(this, c.getDouble(i));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static int index(Cursor c, String name) {
		String[] names = c.getColumnNames();
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
