/*
 * main runs this class through JUnitCore, prints each failure's trace, and exits with 0 on success
 * or 1 otherwise. The test finds the launcher activity through the package manager's launch
 * intent, builds it through its full lifecycle and lets the main looper run for a second. It then
 * walks the visible view tree indented by depth and draws the decor view into a bitmap. Native
 * graphics mode makes that drawing produce real pixels.
 */
package com.cylerix.android.keepwifi.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the application from the manifest, then the launcher activity;
 * prints the texts on screen and writes target/launch.png. Run by `mvn test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  public static void main(String[] args) {
    Result result = new JUnitCore().run(Launch.class);
    result.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    android.content.Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    // One second of looper time lets work posted during setup run before the screen is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = activity.getWindow().getDecorView();
    System.out.println("Started " + cls.getName() + " in " + app.getClass().getName());
    print(root, "");
    Bitmap bitmap = Bitmap.createBitmap(
        Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/launch.png");
    // mkdirs creates target when it does not exist yet.
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + png.getAbsolutePath());
  }

  private static void print(View view, String indent) {
    // Invisible and gone views are skipped together with all their children; each deeper level
    // adds two spaces of indent.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }
}
