/*
 * Holds one process-wide translation table that the static methods read through the instance set
 * by init, so init must be called before any static lookup. The constructor picks a single
 * language from a locale and a list of language codes. loadFromFile keeps only the property keys
 * that end in "." plus that language, and stores them with the suffix removed. Lookups return the
 * stored text, else the caller's default, else the tag in square brackets. In debug mode each miss
 * is recorded with its caller, and clear prints the misses as empty entries before emptying the
 * table.
 */
package fabrica.i18n;

import com.badlogic.gdx.files.FileHandle;

import fabrica.api.dna.Dna;
import fabrica.utils.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Translate {
	static final String DEFAULT_LANGUAGE = "en"; //$NON-NLS-1$

	static Translate instance;

	public static boolean isInitialized() {
		return instance != null;
	}

	public static void init(Translate items) {
		instance = items;
	}

	public static void dispose() {
		if (instance != null) {
			instance.clear();
			instance = null;
		}
	}

	public static String translate(String tag) {
		return instance.get(tag);
	}

	public static String translate(Dna dna) {
		// Caches the result on the Dna object, so the "dna." plus name lookup runs once per Dna
		// object.
		if (dna.translatedName == null) dna.translatedName = translate("dna." + dna.name);
		return dna.translatedName;
	}

	public static String translateFormat(String tag, Object... params) {
		return instance.format(tag, params);
	}

	public static String translate(String tag, String defaultValue) {
		return instance.get(tag, defaultValue);
	}

	public static boolean contains(String tag) {
		return instance.translation.containsKey(tag);
	}

	boolean debug;

	TreeMap<String, String> missing;

	private final String[] availableLanguages;
	final String language;

	final HashMap<String, String> translation;

	public Translate() {
		this(Locale.getDefault(), DEFAULT_LANGUAGE);
	}

	public Translate(Locale locale, String... languages) {
		this.availableLanguages = languages;

		String l = locale.getLanguage();
		String c = locale.getCountry();
		String lc = l + '_' + c;

		String selected = null;
		String fallback = null;

		// An exact language_COUNTRY match wins and stops the scan. Otherwise the first plain
		// language match is kept, and failing that the first code starting with the language.
		// Example: locale pt_PT with codes {"en","pt_BR"} has no exact or plain match, so the
		// fallback "pt_BR" is chosen. Without even a prefix match, "en" is used.
		for (String language : languages) {
			if (language.equals(lc)) {
				selected = language;
				break;
			}
			if (selected == null && language.equals(l)) {
				selected = language;
			}
			if (fallback == null && language.startsWith(l)) {
				fallback = language;
			}
		}

		if (selected == null) {
			if (fallback == null) {
				selected = DEFAULT_LANGUAGE;
			} else {
				selected = fallback;
			}
		}

		this.language = selected;

		translation = new HashMap<String, String>();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void loadFromFile(FileHandle file) {
		PropertiesCompat props = new PropertiesCompat();
		try {
			InputStream in = file.read();
			props.load(new InputStreamReader(in, "UTF8"));
			in.close();
		} catch (Exception e) {
			Log.e("Unable to load language file: " + file, e);
		}

		final String langPostfix = '.' + this.language;
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// For language "en", the key "menu.title.en" gives end 13-3=10 and is stored as
			// "menu.title". Keys for other languages get -1, and base keys shorter than two
			// characters are skipped too.
			int end = key.endsWith(langPostfix) ? key.length() - langPostfix.length() : -1;
			if (end > 1) {
				translation.put(key.substring(0, end), value);
			}
		}
	}

	public String getLanguage() {
		return language;
	}

	public String get(String tag) {
		return get(tag, null);
	}

	public String get(String tag, String defaultValue) {
		String result = translation.get(tag);
		if (result == null) {
			if (debug) {
				if (missing == null) {
					missing = new TreeMap<String, String>();
				}
				StackTraceElement[] traces = Thread.currentThread().getStackTrace();
				// Index 2 skips the getStackTrace frame and this method's own frame.
				StackTraceElement caller = traces[2];
				String debugInfo = String.format("%s - %s - %s():%d", caller.getClassName(), caller.getFileName(), caller.getMethodName(), caller.getLineNumber());
				missing.put(tag, debugInfo);
			}
			if (defaultValue == null) {
				defaultValue = '[' + tag + ']';
			}
		} else {
			defaultValue = result;
		}
		return defaultValue;
	}

	public String format(String tag, Object... params) {
		String s;
		try {
			// A missing tag formats as its bracketed form. Only a conversion mismatch is caught
			// here, and it falls back to the bracketed tag. Any other format exception reaches the
			// caller.
			s = String.format(get(tag), params);
		} catch (IllegalFormatConversionException e) {
			e.printStackTrace();
			s = '[' + tag + ']';
		}
		return s;
	}

	public void clear() {
		if (debug && missing != null) {
			System.err.println("Missing translation tags:");
			for (Map.Entry<String, String> entry : missing.entrySet()) {
				// Each missing tag, in sorted order, is printed once per available language as
				// "tag.lang = ", ready to be filled into a properties file.
				for (String lang : availableLanguages) {
					String postFix = '.' + lang;
					System.err.println(entry.getKey() + postFix + " = "); //$NON-NLS-1$
				}
			}
			missing = null;
		}
		translation.clear();
	}
}
