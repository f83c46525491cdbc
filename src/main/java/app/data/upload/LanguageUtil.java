/*
 * Picks the app language and applies it to Android resources. On the first call of
 * getCurrentLocale after install, detectDefaultLanguage matches the device locale against the
 * Language.LANGUAGE.languages table and saves an index. Each later call reads that saved index and
 * builds a Locale from its entry. The device locale is read from LanguageConfig, which
 * syncSystemLocale fills. initLocale therefore syncs before anything calls getCurrentLocale, so
 * detection sees the device language rather than the English default.
 */
package app.data.upload;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.skyunion.language.Language;
import com.pelrivik.android.base.utils.L;

import app.util.EmptyUtils;
import app.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {

  /**
   * 获取选择的语言
   */
  public static GameUploadInfo getSelectedLanguageItem() {
    // The saved index is used as a map key, so this returns null when no entry has that key.
    int position = LanguageConfig.getInstance().getLanguageIndex();
    Map<Integer, GameUploadInfo> tempLanguages = new LinkedHashMap<>();
    tempLanguages.putAll(Language.LANGUAGE.languages);
    return tempLanguages.get(position);
  }

  /**
   * 获取语言Locale 优先读取本地的
   */
  public static Locale getCurrentLocale() {
    // 首次安装 保存判断结果
    if (PrefsStore.getInstance().getPrefsBoolean("is_first_install", true)) {
      // The flag is cleared before detecting, so detection runs once per install and never
      // overwrites a language the user picks later.
      PrefsStore.getInstance().putPrefsBoolean("is_first_install", false);
      LanguageUtil.detectDefaultLanguage();
    }
    int position = LanguageConfig.getInstance().getLanguageIndex();
    L.debug("LanguageUtil.getInstance().getSelectLanguage() = " + position);
    Map<Integer, GameUploadInfo> tempLanguages = new LinkedHashMap<>();
    tempLanguages.putAll(Language.LANGUAGE.languages);
    GameUploadInfo item = tempLanguages.get(position);
    // Example: an entry with android "zh" and remote "TW" gives Locale("zh", "TW"). An entry with
    // only an android value gives a language-only Locale. Otherwise the upload value is used.
    if (item != null) {
      //如果同时配置安卓和上传的语言
      if (!TextUtils.isEmpty(item.getAndroidLocal())
        && !TextUtils.isEmpty(item.getRemoteLocal())) {
        return new Locale(item.getAndroidLocal(), item.getRemoteLocal());
      }
      if (!TextUtils.isEmpty(item.getAndroidLocal())) {
        return new Locale(item.getAndroidLocal());
      }
      return new Locale(item.getUploadLocal());
    }
    // An index with no entry falls back to English.
    return new Locale("en");
  }

  /**
   * 获取当前系统语言
   */
  public static Locale getSavedLocale() {
    return LanguageConfig.getInstance().getLocale();
  }

  // 判断设备语言 找到语言列表内对应的index
  // 同一语言有多项时 再按国家匹配
  public static void detectDefaultLanguage() {
    // The saved index is the matching entry's position in iteration order, counted from 0.
    // Example: device zh_TW, entries en, zh/CN, zh/TW. The zh/CN entry is first seen at position 1
    // and recorded as firstMatch. The zh/TW entry at position 2 matches the country and stops the
    // loop with 2. A zh_CN device gets no country hit and falls back to 1. No language match at
    // all gives 0.
    Locale locale = getSavedLocale();
    int defaultLanguage = 0;
    int firstMatch = 0;
    boolean matched = false;
    String tempLanguage = "";
    L.debug("  locale.getLanguage()  >>>  " + locale.getLanguage() + " country 》" + locale.getCountry());
    Map<Integer, GameUploadInfo> tempLanguages = new LinkedHashMap<>();
    tempLanguages.putAll(Language.LANGUAGE.languages);
    for (Map.Entry<Integer, GameUploadInfo> entry : tempLanguages.entrySet()) {
      GameUploadInfo language = entry.getValue();
      if (null != language
        && (locale.getLanguage().equals(language.getAndroidLocal())
        || locale.getLanguage().equals(language.getUploadLocal()))) {
        // The country is only compared from the second entry with the same language onward, so the
        // first such entry is chosen only as the fallback.
        if (!EmptyUtils.isEmpty(tempLanguage)) {
          if (locale.getCountry().equals(language.getRemoteLocal())) {
            matched = true;
            break;
          }
        } else {
          tempLanguage = locale.getLanguage();
          firstMatch = defaultLanguage;
        }
      }
      defaultLanguage++;
    }
    if (!matched) {
      defaultLanguage = firstMatch;
    }
    L.debug("defaultLanguage  >>>  " + defaultLanguage);
    LanguageConfig.getInstance().setLanguageIndex(defaultLanguage);
  }

  /**
   * 更新resources
   */
  public static void updateResources(Context context) {
    // Changes the configuration of the application's shared Resources in place. Any exception is
    // printed and swallowed, leaving the old locale.
    try {
      Resources resources = context.getApplicationContext().getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      Configuration config = resources.getConfiguration();
      Locale locale = getCurrentLocale();
      config.locale = locale;
      // Only on API 24 and up are the default LocaleList and the JVM default Locale changed here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        context.getApplicationContext().createConfigurationContext(config);
        Locale.setDefault(locale);
      }
      resources.updateConfiguration(config, metrics);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 更新语言index
   */
  public static void setLanguage(Context context, int languageIndex) {
    // The index is saved first, so updateResources, through getCurrentLocale, builds the locale
    // from the new choice.
    LanguageConfig.getInstance().setLanguageIndex(languageIndex);
    updateResources(context);
  }

  public static Context createLocalizedContext(Context context, Locale locale) {
    // The JVM default locale is changed even if updating the configuration below fails.
    Locale.setDefault(locale);
    try {
      Resources resources = context.getResources();
      // Works on a copy of the configuration. On API 17 and up, the original resources are left
      // unchanged and a new context is returned. On older versions, the given context's resources
      // are changed in place and the same context is returned.
      Configuration config = new Configuration(resources.getConfiguration());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        config.setLocale(locale);
        context = context.createConfigurationContext(config);
      } else {
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If an exception was caught, the input context comes back unchanged.
    return context;
  }

  public static Context attachLocale(Context context) {
    return createLocalizedContext(context, getCurrentLocale());
  }

  /**
   * 初始化locale
   */
  public static void initLocale(Context context) {
    syncSystemLocale(context);
    // Calling attachLocale runs getCurrentLocale, so first-install detection happens here, after
    // syncSystemLocale has stored the device locale.
    attachLocale(context);
    updateResources(context);
  }

  /**
   * 从系统配置中获取当前语言，并存储到 config中
   */
  public static void syncSystemLocale(Context context) {
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // On API 24 and up this is the first of the user's preferred locales; before that, it is the
      // JVM default.
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
    L.debug("setSystemCurrentLocal = " + locale.getLanguage());
    LanguageConfig.getInstance().setLocale(locale);
  }

}
