/*
 * Imports the bundled vendor list into one MacVendorLookup and checks lookups by address prefix,
 * with lower-case hex, upper-case hex and a prefix that is not listed.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MAC-vendor list from assets/MacList.txt is stored through greenDAO and found by prefix. */
@RunWith(RobolectricTestRunner.class)
public class MacVendorLookupTest {

  @Test
  public void importedListFindsVendorByPrefixInAnyCase() {
    MacVendorLookup lookup = new MacVendorLookup();
    // The list is imported before any lookup is made on this same instance.
    lookup.importMacList();

    assertEquals("Cisco Systems, Inc", lookup.getCompanyName("00:00:0c:12:34:56"));
    assertEquals("Apple, Inc", lookup.getCompanyName("00:1E:C2:AA:BB:CC"));
    // An address whose prefix is not in the list yields an empty string, not null.
    assertEquals("", lookup.getCompanyName("02:00:00:00:00:01"));
  }
}
