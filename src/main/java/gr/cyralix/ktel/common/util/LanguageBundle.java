/*
 * Keeps a registry from language to bundle name to bundle, and looks translated text up in it. The
 * static block creates an empty inner map for every Language value, so any non-null language finds
 * a map. getText can translate only after the bundle has been registered through addBundleMap.
 */
package gr.cyralix.ktel.common.util;

import java.util.Hashtable;
import java.util.Map;

public class LanguageBundle extends MyProperties {
	private static final long serialVersionUID = 9121860803775649714L;

	public static enum Language {
		GREEK, ENGLISH, GERMAN, FRENCH, ITALIAN, SPANISH, ALBANIAN, BULGARIAN
	}

	public static String ROUTES_BUNDLE = "routes";
	public static String ROUTE_POINTS_BUNDLE = "route_points";
	public static String MESSAGES_BUNDLE = "messages";

	private static Map<Language, Map<String, LanguageBundle>> languageMap = new Hashtable<Language, Map<String, LanguageBundle>>();

	static {
		for (Language language : Language.values()) {
			Map<String, LanguageBundle> bundleMap = new Hashtable<String, LanguageBundle>();
			languageMap.put(language, bundleMap);
		}
	}

	public static void addBundleMap(Language language, String name, LanguageBundle bundle) {
		Map<String, LanguageBundle> bundleMap = languageMap.get(language);
		if (bundleMap == null) {
			throw new IllegalArgumentException("Language [" + language + "] not found.");
		}
		// A second bundle under the same name replaces the first.
		bundleMap.put(name, bundle);
	}

	public LanguageBundle(MyLogger logger, String filename) {
		super(logger, filename);
	}

	/**
	 * Returns textKeyword itself when the bundle is missing, after logging a warning, or when the
	 * bundle has no such key, through getProperty's default.
	 */
	public static String getText(String textKeyword, String bundleName, Language language) {
		Map<String, LanguageBundle> bundleMap = languageMap.get(language);
		if (bundleMap == null) {
			throw new IllegalArgumentException("Language [" + language + "] not found.");
		}
		LanguageBundle bundle = bundleMap.get(bundleName);
		if (bundle == null) {
			MyLogger.getDefaultLogger().warning("Bundle with name [" + bundleName + "] not found.", null, false);
		} else {
			textKeyword = bundle.getProperty(textKeyword, textKeyword);
		}
		return textKeyword;
	}

	public static void main(String args[]) {
		// With no bundles registered, this logs the missing-bundle warning and returns "123".
		getText("123", ROUTES_BUNDLE, Language.GREEK);
	}
}
