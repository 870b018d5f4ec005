package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Select (not served by Maven Central): SELECT columns FROM a model's table. */
public final class Select {
	private final String columns;

	public Select(String columns) {
		this.columns = columns;
	}

	public From from(Class<? extends Model> type) {
		return new From(type, columns);
	}
}
