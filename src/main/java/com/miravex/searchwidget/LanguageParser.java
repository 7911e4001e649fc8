/*
 * Turns a UTF-8 text stream into Language objects, one for each non-blank line, trimmed and kept
 * in file order.
 */
package com.miravex.searchwidget;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a language list with one code a line. Blank lines are skipped.
 */
public class LanguageParser
{
	public ArrayList<Language> parse(InputStream inputStream)
	{
		ArrayList<Language> languages = new ArrayList<Language>();
		try
		{
			// Decoding is fixed to UTF-8, whatever the device's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (!line.isEmpty())
					languages.add(new Language(line));
			}
			reader.close();
		} catch (IOException e)
		{
			// A read error ends parsing. The languages read before it are still returned, so the
			// result may be partial or empty.
			Log.e(Constants.TAG, "language list: " + e.getMessage());
		}
		return languages;
	}
}
