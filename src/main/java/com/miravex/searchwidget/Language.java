/*
 * Holds one language code as read from the language list.
 */
package com.miravex.searchwidget;

/**
 * One language of res/raw/ui_languages, known by its code, for example "en".
 */
public class Language
{
	public String code;

	public Language(String code)
	{
		this.code = code;
	}
}
