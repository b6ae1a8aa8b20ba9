/*
 * Checks that MText follows the JVM default locale. Taiwan gives the Traditional Chinese text from
 * TWString, "Paypal" comes back as "Paypal", and US gives the key unchanged.
 */
package com.dorrara.android.language;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LanguageTest
{
	/**
	 * Locale.setDefault is JVM-wide, so the starting locale is saved here for restoreLocale to put
	 * back.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale()
	{
		Locale.setDefault(saved);
	}

	@Test
	public void chineseLocaleGetsTraditionalChineseElseTheKey()
	{
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("請選擇支付方法：", MText.getText("Pay via:"));
		assertEquals("請選擇支付方法：", TWString.getValue("Pay via:"));
		assertEquals("Paypal", MText.getText("Paypal"));

		Locale.setDefault(Locale.US);
		assertEquals("Pay via:", MText.getText("Pay via:"));
	}
}
