/*
 * Maps an English UI key to its Traditional Chinese text through TWString when the JVM default
 * locale's language is zh, and otherwise returns the key. DorraraBase.setLocale has no effect on
 * this.
 */
package com.dorrara.android.language;

import java.util.Locale;

public class MText
{
	/**
	 * The Traditional Chinese text for a Chinese locale, else the key itself.
	 */
	public static String getText(String key)
	{
		return Locale.getDefault().getLanguage().equals("zh") ? TWString.getValue(key) : key;
	}
}
