package com.android.skyunion.language;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.data.upload.GameUploadInfo;

/**
 * The languages the app offers in its language picker.
 */
public class Language {

    public static class LANGUAGE {

        /**
         * Keyed by the language index that LanguageConfig stores; each entry's type equals its
         * key and the keys run 0, 1, 2... in iteration order, because LanguageUtil's device
         * matching counts positions. Index 0 (English) is the default. uploadLocal is the ISO
         * language code; androidLocal is the code Android's Locale uses where the two differ
         * (Indonesian "in", Hebrew "iw"), otherwise the same code. The display names are each
         * language's own name.
         */
        public static final Map<Integer, GameUploadInfo> languages;

        static {
            Map<Integer, GameUploadInfo> map = new LinkedHashMap<>();
            put(map, "en", "English", "en");
            put(map, "es", "Español", "es");
            put(map, "pt", "Português", "pt");
            put(map, "fr", "Français", "fr");
            put(map, "de", "Deutsch", "de");
            put(map, "it", "Italiano", "it");
            put(map, "ru", "Русский", "ru");
            put(map, "tr", "Türkçe", "tr");
            put(map, "ar", "العربية", "ar");
            put(map, "he", "עברית", "iw");
            put(map, "hi", "हिन्दी", "hi");
            put(map, "id", "Bahasa Indonesia", "in");
            put(map, "th", "ไทย", "th");
            put(map, "vi", "Tiếng Việt", "vi");
            put(map, "ja", "日本語", "ja");
            put(map, "ko", "한국어", "ko");
            put(map, "zh", "中文", "zh");
            languages = Collections.unmodifiableMap(map);
        }

        private static void put(Map<Integer, GameUploadInfo> map, String uploadLocal, String displayName,
                                String androidLocal) {
            int index = map.size();
            map.put(index, new GameUploadInfo(index, uploadLocal, displayName, String.valueOf(index), androidLocal));
        }
    }
}
