/*
 * Builds the fixed, ordered table of picker languages once, when the class loads; other code reads
 * it by index.
 */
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
         * language code; androidLocal is the code Android's Locale uses where the two differ,
         * otherwise the same code. The display names are each language's own name. Only
         * languages with translated resources (res/values-es, res/values-zh) are offered.
         */
        public static final Map<Integer, GameUploadInfo> languages;

        static {
            Map<Integer, GameUploadInfo> map = new LinkedHashMap<>();
            put(map, "en", "English", "en");
            put(map, "es", "Español", "es");
            put(map, "zh", "中文", "zh");
            // The map is wrapped as unmodifiable, so callers cannot change the table after the
            // static block.
            languages = Collections.unmodifiableMap(map);
        }

        private static void put(Map<Integer, GameUploadInfo> map, String uploadLocal, String displayName,
                                String androidLocal) {
            // The index is the map's size before insertion, so entries get 0, 1, 2 in call order.
            // New languages go at the end, because moving one would change the index of a choice
            // that is already stored.
            int index = map.size();
            map.put(index, new GameUploadInfo(index, uploadLocal, displayName, String.valueOf(index), androidLocal));
        }
    }
}
