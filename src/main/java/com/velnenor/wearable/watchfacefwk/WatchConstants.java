package com.velnenor.wearable.watchfacefwk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for general constants on a watch face.
 */
public class WatchConstants {

    /**
     * Glance constant for generic ambient in duration.
     */
    public static final long GENERIC_AMBIENT_IN_DURATION = 0;

    /**
     * Glance constant for generic ambient out duration.
     */
    public static final long GENERIC_AMBIENT_OUT_DURATION = 200;

    /**
     * Entries are either a bare language code or language_country, matched against the Locale
     * language and country codes.
     */
    private static final String[] SUPPORTED_LANGUAGES = {
        "de", "en", "en_US", "es", "es_ES", "fr", "fr_CA", "in", "it", "ja",
        "ko", "nl", "pl", "pt", "pt_BR", "ru", "th", "zh_HK", "zh_TW"
    };

    /**
     * Path for default system fonts.
     */
    public static final String SYSTEM_FONTS_PATH = "/system/fonts/";

    /**
     * Path for assets fonts.
     */
    public static final String ASSETS_FONTS_PATH = "fonts/";

    /**
     * Get the supported locale, English if device locale is
     * unsupported.
     *
     * @param locale The locale to check for support.
     * @return A supported locale.
     */
    public static Locale getSupportedLocale(Locale locale) {
        Locale supportedLocale = Locale.ENGLISH;
        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        // The combined code is tried first, then the language alone; for example fr_CA gives
        // fr_CA, fr_BE gives fr, and sv_SE gives English.
        String localeCode = languageCode + "_" + countryCode;
        List<String> supportedLangList = new ArrayList<String>(Arrays.asList(SUPPORTED_LANGUAGES));
        if (supportedLangList.contains(localeCode)) {
            supportedLocale = new Locale(languageCode, countryCode);
        } else if (supportedLangList.contains(languageCode)) {
            supportedLocale = new Locale(languageCode);
        }
        return supportedLocale;
    }
}
