/*
 * Converts Chinese text to pinyin through pinyin4j, building a fixed output format on every call.
 */
package com.alvatix.youli.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class Cn2Spell {

	/**
	 * 汉字转为小写、不带声调的拼音（多音字按词典中的词语读音），非汉字原样保留
	 */
	public static String getPinYin(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so a syllable like lü comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// The empty separator joins syllables, so 北京 becomes beijing. The true flag keeps
			// non-Chinese characters in place.
			return PinyinHelper.toHanYuPinyinString(chinese, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			// On a format error the input is returned unchanged, so callers always get a string
			// back.
			return chinese;
		}
	}
}
