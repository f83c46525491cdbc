package com.cylerix.android.keepwifi.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkRepairUtilsTest {

  /** What `ip neigh show` prints: src/test/bin/ip reads it. */
  private final File neighbours = new File(System.getenv("IP_NEIGH_FILE"));

  @After
  public void tearDown() {
    // Deleted after each test so a later run of the helper cannot read this test's lines.
    neighbours.delete();
  }

  @Test
  public void ipNeighKeepsEntriesWithShortAddressesAndStates() throws Exception {
    Files.write(neighbours.toPath(), String.join("\n",
        "10.0.0.2 dev wlan0 lladdr 11:22:33:44:55:66 STALE",
        "192.168.100.123 dev wlan0 lladdr 00:1e:c2:aa:bb:cc REACHABLE").getBytes());
    assertEquals("[ArpDevice{ip='10.0.0.2', mac='11:22:33:44:55:66'},"
            + " ArpDevice{ip='192.168.100.123', mac='00:1e:c2:aa:bb:cc'}]",
        NetworkRepairUtils.INSTANCE.readArpFromIpNeigh().toString());
  }
}
