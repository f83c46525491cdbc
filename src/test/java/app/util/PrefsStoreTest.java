/*
 * Clears PrefsStore's static singleton and MMKV flags so getInstance builds a fresh store whose
 * MMKV was never set up. It then checks that remove deletes a key written to plain preferences.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
  @Test
  public void removeWithMmkvNeverInitialisedDeletesTheKeyFromPreferences() {
    PrefsStore.instance = null;
    PrefsStore.appContext = null;
    PrefsStore.mmkv = null;
    PrefsStore.mmkvInitialized = false;
    PrefsStore.mmkvFailed = false;
    PrefsStore store = PrefsStore.getInstance();
    store.init(RuntimeEnvironment.getApplication());
    store.putPrefsString("k", "v");
    store.remove("k");
    assertNull(store.getPrefsString("k", null));
  }
}
