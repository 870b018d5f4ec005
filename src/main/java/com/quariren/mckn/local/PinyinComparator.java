/*
 * Orders SortModels by sortLetters, with "#" after every letter, and within one letter by the full
 * pinyin of the name, e.g. "baoding" before "beijing".
 */
package com.quariren.mckn.local;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后；同一字母下按拼音排序。
 */
public class PinyinComparator implements Comparator<SortModel>
{
	public int compare(SortModel o1, SortModel o2)
	{
		if (!o1.getSortLetters().equals(o2.getSortLetters()))
		{
			if (o1.getSortLetters().equals("#"))
			{
				return 1;
			}
			if (o2.getSortLetters().equals("#"))
			{
				return -1;
			}
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
		CharacterParser parser = CharacterParser.getInstance();
		// Pinyin is recomputed on every comparison, so sorting n cities calls getSelling about
		// 2·n·log n times.
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
