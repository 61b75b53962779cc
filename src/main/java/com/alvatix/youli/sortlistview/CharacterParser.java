/*
 * Eagerly created singleton with a private constructor. getInstance always returns the same
 * instance, and it holds no state.
 */
package com.alvatix.youli.sortlistview;

/**
 * 汉字转拼音的解析器（单例）
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}
}
