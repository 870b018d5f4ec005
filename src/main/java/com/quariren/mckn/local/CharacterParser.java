/*
 * Singleton that turns Chinese text into toneless lowercase pinyin through pinyin4j, with ü
 * written as v; the format is set once in the private constructor and shared by every call.
 */
package com.quariren.mckn.local;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），其他字符原样保留。
 */
public class CharacterParser
{
	/**
	 * Built eagerly when the class loads, so getInstance never returns null.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser()
	{
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance()
	{
		return characterParser;
	}

	/**
	 * 例如"北京"得到"beijing"；多音字取第一个读音。
	 */
	public String getSelling(String chs)
	{
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray())
		{
			String[] pinyins = null;
			try
			{
				// pinyin4j returns null for characters that are not Chinese, such as letters or
				// digits, and these fall through to the else branch.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
			}
			// The empty catch leaves pinyins null, so a format error is handled like a non-Chinese
			// character.
			if (pinyins != null && pinyins.length > 0)
			{
				buffer.append(pinyins[0]);
			}
			else
			{
				// Non-Chinese characters are kept but lowercased, e.g. "A1" gives "a1", so mixed
				// names compare without regard to case.
				buffer.append(Character.toLowerCase(c));
			}
		}
		return buffer.toString();
	}
}
