package com.egurkha.ini;

import java.util.Locale;

/**
 * The manager's user interface settings.
 */
public class IniUI {

	private static final IniUI instance = new IniUI();

	public static IniUI getInstance() {
		return instance;
	}

	/** The manager's default language: the language of the JVM's default locale. */
	public String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
