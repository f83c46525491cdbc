/*
 * Tests WifiAdmin against Robolectric's WifiManager shadow, using the wifi() and app() helpers of
 * WifiTestDevice. One test reads the SSID of the connected saved network and one adds a secured
 * network through the suspend function addNetwork.
 */
package com.cylerix.android.keepwifi.util;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

  @Test
  public void unknownNameOfTheSavedNetworkWithIdZeroComesFromItsConfig() {
    WifiConfiguration home = new WifiConfiguration();
    home.SSID = "\"Home\"";
    // Network id 0 is the case under test, so the test fails early if the shadow gives out any
    // other id.
    assertEquals(0, wifi().addNetwork(home));
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setNetworkId(0);
    shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
    shadowOf(wifi()).setConnectionInfo(info);

    // The config holds the SSID in quotes, and getSsid must return it without them.
    assertEquals("Home", new WifiAdmin(app()).getSsid());
  }

  @Test
  public void securedNetworkMissingFromTheScanIsStillAdded() throws Exception {
    WifiAdmin admin = new WifiAdmin(app());
    // runBlocking calls the suspend addNetwork on this thread, passing the continuation as its
    // last argument, and returns once the call completes.
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, cont) -> admin.addNetwork("Cafe", "12345678", 3, cont));

    WifiConfiguration config = wifi().getConfiguredNetworks().get(0);
    // The stored config keeps both the SSID and the key wrapped in quotes.
    assertEquals("\"Cafe\"", config.SSID);
    assertEquals("\"12345678\"", config.preSharedKey);
  }
}
