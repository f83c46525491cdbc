/*
 * Compares the static int fields of several id tables with the same-named fields of the generated
 * R classes, using reflection.
 */
package com.cylerix.android.keepwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The numeric id tables in the code must agree with the R that aapt2 generates from res/. */
public class ResourceIdTablesTest {

  /**
   * Returns how many fields matched. Non-static fields, non-int fields and names R lacks are
   * skipped, and any differing value fails with the table and field name.
   */
  private static int check(Class<?> table, Class<?> rType) throws Exception {
    int matched = 0;
    for (Field field : table.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
      Field r;
      try {
        r = rType.getField(field.getName());
      } catch (NoSuchFieldException notDefined) {
        continue;
      }
      // setAccessible lets non-public table fields be read.
      field.setAccessible(true);
      assertEquals(table.getSimpleName() + "." + field.getName(), field.getInt(null), r.getInt(null));
      matched++;
    }
    return matched;
  }

  @Test
  public void tablesMatchR() throws Exception {
    // These tables must match at least one field, so a table sharing no names with R cannot pass
    // unnoticed; StringIds and DrawableResources are only checked for differing values.
    assertTrue(check(app.ui.ids.ViewIds.class, R.id.class) > 0);
    assertTrue(check(app.common.base.StringRes.class, R.string.class) > 0);
    check(app.resources.StringIds.class, R.string.class);
    assertTrue(check(agent.core.DrawableIds.class, R.drawable.class) > 0);
    check(app.drawable.DrawableResources.class, R.drawable.class);
    // The FlowLayout attribute array must hold itemSpacing at index 0 and lineSpacing at index 3.
    assertEquals(app.ui.flowlayout.FlowLayoutAttrs.FlowLayout[0], R.attr.itemSpacing);
    assertEquals(app.ui.flowlayout.FlowLayoutAttrs.FlowLayout[3], R.attr.lineSpacing);
    // WifiNotifier's status notification sets this icon by its number.
    assertEquals(2131231248, R.drawable.ic_wifi_discover);
  }
}
