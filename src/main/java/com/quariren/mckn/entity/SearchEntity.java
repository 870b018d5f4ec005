/*
 * ActiveAndroid model for table "search"; each row stores a text string and an integer type.
 */
package com.quariren.mckn.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "search")
public class SearchEntity extends Model {
	@Column
	public String text;
	@Column
	public int type;
}
