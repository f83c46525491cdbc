/*
 * Keeps the app's locale in memory on one lazily created shared instance, and stores the chosen
 * language index through PrefsStore under "user_language". The in-memory locale is never stored,
 * so each new process starts at English until setLocale is called.
 */
package app.data.upload;

import app.util.PrefsStore;

import java.util.Locale;

public class LanguageConfig {

  public Locale locale = Locale.ENGLISH;

  /**
   * Volatile so a thread that sees a non-null instance also sees it fully built; getInstance
   * checks twice so the lock is taken only while it is still null.
   */
  public volatile static LanguageConfig instance = null;

  public static LanguageConfig getInstance() {
    if(instance == null) {
      synchronized (LanguageConfig.class) {
        if(instance == null){
          instance = new LanguageConfig();
        }
      }
    }
    return instance;
  }


  /**
   * 设置系统Local
   * @param locale selected Locale
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * 获取保存的Local
   * @return saved locale
   */
  public Locale getLocale() {
    return this.locale;
  }


  /**
   * 选择的语言index
   */
  public void setLanguageIndex(int languageIndex) {
    PrefsStore.getInstance().putPrefsInt("user_language", languageIndex);
  }

  public int getLanguageIndex() {
    // Index 0 is used until some index has been saved.
    return PrefsStore.getInstance().getPrefsInt("user_language", 0);//默认是0
  }

}
