/*
 * Static front for translations. One shared Translator is built from the JVM default locale when
 * the class loads, and reinit swaps in one for another locale for all later calls.
 */
package com.melmetra.login.i18n;

import java.util.Locale;

public class I18N {

	private static Translator translator = Translator.getDefaultBundle(Locale.getDefault());

	public static void reinit(Locale locale){
		translator = Translator.getDefaultBundle(locale);
	}

	public static String translate(String msgKey){
		return translator.translate(msgKey);
	}

	public static String translate(String msgKey, Object... arguments){
		return translator.translate(msgKey, arguments);
	}

	public static char getChar(String key){
		return translator.getChar(key);
	}

}
