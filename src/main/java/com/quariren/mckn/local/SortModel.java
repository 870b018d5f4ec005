/*
 * Plain holder of five strings, each with a getter and setter: code, name, a message, the sort
 * letter, and each character's initial.
 */
package com.quariren.mckn.local;

/**
 * 城市列表的一项：编码、名称、未开放时的提示、拼音首字母和各字的首字母。
 */
public class SortModel
{
	private String id;
	private String name;
	private String msg;
	/**
	 * Null until set; SortAdapter and PinyinComparator call charAt(0) and equals on it, so it must
	 * be set and non-empty before sorting or display.
	 */
	private String sortLetters;
	private String allsortLetters;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public String getSortLetters()
	{
		return sortLetters;
	}

	public void setSortLetters(String sortLetters)
	{
		this.sortLetters = sortLetters;
	}

	public String getAllsortLetters()
	{
		return allsortLetters;
	}

	public void setAllsortLetters(String allsortLetters)
	{
		this.allsortLetters = allsortLetters;
	}
}
