/*
 * Looks up messages in one locale's resource bundle and formats them with MessageFormat. Spaces in
 * keys become underscores before lookup. A missing key does not throw; the key itself, plus any
 * arguments, is returned instead.
 */
package com.melmetra.login.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Translator {

	private static final Object[] EMPTY_ARR = new Object[0];

    private static final String BASE_NAME = "com.melmetra.login.i18n.lang";

    private final ResourceBundle bundle;

	public Translator(ResourceBundle bundle){
		this.bundle = bundle;
	}

	public static Translator getDefaultBundle(Locale locale){
        return new Translator(ResourceBundle.getBundle(BASE_NAME, locale));
    }

    public String translate(String msgKey) {
        try {
            // Even with no arguments the entry goes through MessageFormat, so its quoting rules
            // apply: an entry "it''s" comes back as "it's".
            return MessageFormat.format(bundle.getString(replaceWhitespace(msgKey)), EMPTY_ARR);
        }
        catch (MissingResourceException x) {
            return msgKey;
        }
    }

    public String translate(String msgKey, Object... arguments) {
        try {
            return MessageFormat.format(bundle.getString(replaceWhitespace(msgKey)), arguments);
        }
        catch (MissingResourceException x) {
            // Example: missing key "Foo" with arguments 1 and "bar" gives "Foo [1,bar]".
            return msgKey + " " + formatArguments(arguments);
        }
    }

	public char getChar(String key){
    	try{
    		String entry = bundle.getString(replaceWhitespace(key));
    		if(entry.length() > 0){
    			return entry.charAt(0);
    		}
    		// Returns a space for an empty entry; a missing key does the same after printing the
    		// stack trace.
    		return 32;
    	}
		catch (MissingResourceException x) {
			x.printStackTrace();
            return 32;
        }
	}

	private String replaceWhitespace(String message) {
        // Replaces each space with an underscore, so "Login Dialog" is looked up as
        // "Login_Dialog".
        return message.replace((char) 32, (char) 95);
    }

	String formatArguments(Object... arguments) {
        // A null array gives an empty string, so a missing key then yields the key followed by one
        // space.
        if (arguments == null) {
            return "";
        }
        StringBuilder formatted = new StringBuilder("[");
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                formatted.append(",");
            }
            Object obj = arguments[i];
            // A null element is appended as the text "null".
            formatted.append((obj == null) ? null : obj.toString());
        }
        return formatted.append("]").toString();
    }

}
