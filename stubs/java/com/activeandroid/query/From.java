package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ActiveAndroid's From (not served by Maven Central): runs a Select, or a Delete when there are no columns. */
public final class From {
	private final Class<? extends Model> type;
	private final String columns;
	private String groupBy, orderBy;

	From(Class<? extends Model> type, String columns) {
		this.type = type;
		this.columns = columns;
	}

	public From groupBy(String groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	/** The selected rows as models; null for a Delete. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		String table = ActiveAndroid.getTableName(type);
		if (columns == null) {
			ActiveAndroid.getDatabase().delete(table, null, null);
			return null;
		}
		List<T> rows = new ArrayList<T>();
		Cursor c = ActiveAndroid.getDatabase().query(table, new String[] { columns }, null, null, groupBy, null, orderBy);
		try {
			while (c.moveToNext()) {
				T row = (T) type.getDeclaredConstructor().newInstance();
				row.loadFromCursor(c);
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return rows;
	}
}
