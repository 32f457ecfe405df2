/*
 * Tests TorsalorWiFi, the WiFi interface the Browser registers under the torsalor prefix, against
 * Robolectric's WifiManager shadow. Each test starts a fresh activity, then seeds the shadow with
 * connection info, DHCP data or scan results, or reads back the configurations, priorities and
 * locks the interface leaves there. Results reach the page as strings, numbers, booleans or JSON
 * text; refused calls log a message under torsalorWiFi, which reports gathers in order. Broadcast
 * listening turns WiFi intents into guarded javascript: calls on the Browser.
 */
package torsalor.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import torsalor.core.browser.Browser;
import torsalor.core.browser.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class TorsalorWiFiTest {
	/**
	 * PSK is the security name remember takes and the JSON reports; HEX64 is 64 hex digits, which
	 * remember stores without quotes, unlike a shorter passphrase.
	 */
	static final String PSK = "WPA/WPA2 PSK", HEX64 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789ABCDEF";
	Activity activity;
	Browser browser;
	TorsalorWiFi wifi;
	/**
	 * Shadow of the activity's WifiManager, used to seed state and inspect what the interface
	 * saved.
	 */
	ShadowWifiManager sw;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		browser = ((BrowserActivity) activity).browser;
		wifi = (TorsalorWiFi) shadowOf(browser).getJavascriptInterface("torsalor" + TorsalorWiFi.INTERFACE_NAME);
		sw = shadowOf((WifiManager) activity.getSystemService(Activity.WIFI_SERVICE));
	}

	static List<String> reports() {
		List<String> r = new ArrayList<>();
		// Keeps only messages, in the order they were logged under the interface's tag.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("torsalorWiFi")) r.add(i.msg);
		return r;
	}

	static int ip(int a, int b, int c, int d) {
		// Packs the first octet into the lowest byte, as DhcpInfo holds addresses: ip(1, 2, 3, 4)
		// is 0x04030201, which the interface prints as 1.2.3.4.
		return a | b << 8 | c << 16 | d << 24;
	}

	@Test
	public void enableDisableAndState() {
		// The shadow starts with WiFi on; getState reports lowercase names.
		assertTrue(wifi.isEnabled());
		assertEquals("enabled", wifi.getState());
		assertTrue(wifi.disable());
		assertFalse(wifi.isEnabled());
		assertEquals("disabled", wifi.getState());
		assertTrue(wifi.enable());
		assertEquals("enabled", wifi.getState());
	}

	@Test
	public void connectionInfoAndDhcp() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo si = shadowOf(info);
		si.setMacAddress("02:00:00:00:00:01");
		si.setSSID("Home");
		si.setBSSID("aa:bb:cc:dd:ee:ff");
		si.setInetAddress(InetAddress.getByName("192.168.1.5"));
		si.setRssi(-55);
		si.setLinkSpeed(54);
		si.setNetworkId(3);
		si.setSupplicantState(SupplicantState.COMPLETED);
		sw.setConnectionInfo(info);
		DhcpInfo d = new DhcpInfo();
		d.dns1 = ip(8, 8, 8, 8);
		d.dns2 = ip(8, 8, 4, 4);
		d.gateway = d.serverAddress = ip(192, 168, 1, 1);
		d.ipAddress = ip(192, 168, 1, 5);
		d.netmask = ip(255, 255, 255, 0);
		d.leaseDuration = 3600;
		sw.setDhcpInfo(d);
		assertEquals("02:00:00:00:00:01", wifi.getMacAddress());
		// The SSID keeps the surrounding quotes that WifiInfo gives it.
		assertEquals("\"Home\"", wifi.getSSID());
		assertEquals("aa:bb:cc:dd:ee:ff", wifi.getBSSID());
		assertEquals("192.168.1.5", wifi.getIpAddress());
		assertEquals(-55, wifi.getRssi());
		assertEquals(54, wifi.getLinkSpeed());
		assertEquals(3, wifi.getNetowrkId());
		// Supplicant state names come back in lowercase.
		assertEquals("completed", wifi.getSupplicantState());
		// Keys appear in alphabetical order; leaseDuration is a bare number, every address a
		// dotted string.
		assertEquals("{\"dns1\":\"8.8.8.8\",\"dns2\":\"8.8.4.4\",\"gateway\":\"192.168.1.1\",\"ip\":\"192.168.1.5\",\"leaseDuration\":3600,"
				+ "\"netmask\":\"255.255.255.0\",\"serverAddress\":\"192.168.1.1\"}", wifi.getDHCPInfo());
		assertTrue(wifi.pingSupplicant());
	}

	@Test
	public void rememberStoresEachSecurity() {
		int open = wifi.remember("Open", "OPEN", "");
		// The four-argument form takes a BSSID first, which is stored as the network's BSSID.
		int wep = wifi.remember("aa:bb:cc:dd:ee:ff", "Wep", "wep", "0123456789");
		int psk = wifi.remember("Psk", PSK, "secret12");
		assertEquals("\"Open\"", sw.getWifiConfiguration(open).SSID);
		assertNull(sw.getWifiConfiguration(open).wepKeys[0]);
		assertEquals("aa:bb:cc:dd:ee:ff", sw.getWifiConfiguration(wep).BSSID);
		// A 10-digit hex WEP key is stored raw.
		assertEquals("0123456789", sw.getWifiConfiguration(wep).wepKeys[0]);
		assertEquals("\"secret12\"", sw.getWifiConfiguration(psk).preSharedKey);
		// A saved PSK network is left enabled and the configuration is saved.
		assertTrue(sw.isNetworkEnabled(psk) && sw.wasConfigurationSaved());
		// A WEP key with a non-hex character is stored in quotes, as a passphrase.
		assertEquals("\"012345678g\"", sw.getWifiConfiguration(wifi.remember("N", "WEP", "012345678g")).wepKeys[0]);
		assertEquals(HEX64, sw.getWifiConfiguration(wifi.remember("N", PSK, HEX64)).preSharedKey);
	}

	@Test
	public void rememberedNetworksAndScanResultsAsJson() {
		int cafe = wifi.remember("Cafe", PSK, "secret12");
		int home = wifi.remember("Ho\"me", "OPEN", "");
		// scan succeeds before any results exist; results are set afterwards and read on demand.
		assertTrue(wifi.scan());
		sw.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("O\\ther", "11:22:33:44:55:77", "[ESS]", -70, 5180)));
		// BSSID is null when none was given; the quote in Ho"me is escaped; scannedBSSID holds the
		// matching scan entry's BSSID, or empty when none matches.
		assertEquals("[{\"networkId\":" + cafe + ",\"BSSID\":null,\"SSID\":\"Cafe\",\"priority\":0,\"status\":\"current\",\"security\":\"WPA/WPA2 PSK\",\"hasPassword\":true,\"scannedBSSID\":\"11:22:33:44:55:66\"},"
				+ "{\"networkId\":" + home + ",\"BSSID\":null,\"SSID\":\"Ho\\\"me\",\"priority\":0,\"status\":\"current\",\"security\":\"OPEN\",\"hasPassword\":false,\"scannedBSSID\":\"\"}]", wifi.getRememberedNetworks());
		// A scan entry gives the id of the remembered network it matches, or -1; the backslash in
		// the SSID is doubled.
		assertEquals("[{\"BSSID\":\"11:22:33:44:55:66\",\"SSID\":\"Cafe\",\"frequency\":2412,\"level\":-40,\"security\":\"WPA/WPA2 PSK\",\"rememberedId\":" + cafe + "},"
				+ "{\"BSSID\":\"11:22:33:44:55:77\",\"SSID\":\"O\\\\ther\",\"frequency\":5180,\"level\":-70,\"security\":\"OPEN\",\"rememberedId\":-1}]", wifi.getScanResults());
		assertTrue(wifi.forget(cafe) && wifi.forget(home));
		// Once both are forgotten the list is an empty JSON array.
		assertEquals("[]", wifi.getRememberedNetworks());
	}

	/** Merges the fields given into the saved network, as a device does; Robolectric's replaces it whole. */
	@Implements(WifiManager.class)
	public static class MergingWifiManager extends ShadowWifiManager {
		@Implementation
		protected int updateNetwork(WifiConfiguration c) {
			// Only priority is copied onto the stored configuration, so the rest of it survives.
			getWifiConfiguration(c.networkId).priority = c.priority;
			return c.networkId;
		}
	}

	@Test
	@Config(shadows = MergingWifiManager.class)
	public void connectGivesChosenNetworkTopPriority() {
		int a = wifi.remember("A", "OPEN", "");
		int b = wifi.remember("B", "OPEN", "");
		wifi.connect(b);
		// The chosen network is raised to priority 1000000 while the other stays at 0.
		assertEquals(1000000, sw.getWifiConfiguration(b).priority);
		assertEquals(0, sw.getWifiConfiguration(a).priority);
		assertEquals(Integer.valueOf(b), sw.getLastEnabledNetwork().first);
		// The chosen network is enabled with all others disabled.
		assertTrue(sw.getLastEnabledNetwork().second);
	}

	@Test
	public void enableDisableNetworksReconnectDisconnect() {
		int a = wifi.remember("A", "OPEN", "");
		int b = wifi.remember("B", "OPEN", "");
		assertTrue(wifi.disableNetwork(a));
		assertFalse(sw.isNetworkEnabled(a));
		assertTrue(wifi.enableNetwork(a));
		assertTrue(sw.isNetworkEnabled(a));
		assertTrue(wifi.disableNetworks());
		assertFalse(sw.isNetworkEnabled(a) || sw.isNetworkEnabled(b));
		assertTrue(wifi.enableNetworks());
		assertTrue(sw.isNetworkEnabled(a) && sw.isNetworkEnabled(b));
		assertTrue(wifi.reconnect() && wifi.disconnect());
	}

	@Test
	public void sleepPolicy() {
		assertEquals("DEFAULT", wifi.getSleepPolicy());
		// Policy names are matched without case and reported in upper case.
		assertTrue(wifi.setSleepPolicy("never"));
		assertEquals("NEVER", wifi.getSleepPolicy());
		assertTrue(wifi.setSleepPolicy("NEVER_WHILE_PLUGGED"));
		assertEquals("NEVER_WHILE_PLUGGED", wifi.getSleepPolicy());
		// An unknown name still succeeds and sets DEFAULT.
		assertTrue(wifi.setSleepPolicy("x"));
		assertEquals("DEFAULT", wifi.getSleepPolicy());
	}

	@Test
	public void staticIpSettings() {
		assertFalse(wifi.isStaticIp());
		assertTrue(wifi.enableStaticIp());
		assertTrue(wifi.isStaticIp());
		assertTrue(wifi.disableStaticIp());
		assertFalse(wifi.isStaticIp());
		// All five setters succeed, and each getter returns its value unchanged.
		assertTrue(wifi.setStaticIp("192.168.1.9") && wifi.setStaticGateway("192.168.1.1") && wifi.setStaticNetmask("255.255.255.0")
				&& wifi.setStaticDNS1("8.8.8.8") && wifi.setStaticDNS2("8.8.4.4"));
		assertEquals(Arrays.asList("192.168.1.9", "192.168.1.1", "255.255.255.0", "8.8.8.8", "8.8.4.4"),
				Arrays.asList(wifi.getStaticIp(), wifi.getStaticGateway(), wifi.getStaticNetmask(), wifi.getStaticDNS1(), wifi.getStaticDNS2()));
	}

	@Test
	public void broadcastsRunPageEventsOnlyWhileListening() {
		// Each intent pairs with an entry in name and args: the page function is onWiFi plus the
		// name, called with those arguments.
		Intent[] in = {
				new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
						.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING),
				new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION),
				new Intent(WifiManager.NETWORK_IDS_CHANGED_ACTION),
				new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60),
				new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
				new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true),
				new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.SCANNING)};
		String[] name = {"StateChanged", "NetworkChanged", "NetworkIdsChanged", "RssiChanged", "ScanFinished", "SupplicantConnectionChanged", "SupplicantStateChanged"};
		// Wifi and supplicant states are lowercase words, while RSSI and the connected flag are
		// quoted strings.
		String[] args = {"\"enabled\",\"enabling\"", "", "", "\"-60\"", "", "\"true\"", "\"scanning\""};
		assertTrue(wifi.startListenerForBroadcast());
		assertTrue(wifi.isListeningToBroascast());
		for (int i = 0; i < in.length; i++) {
			activity.sendBroadcast(in[i]);
			// The broadcast is delivered only once the main looper runs.
			shadowOf(Looper.getMainLooper()).idle();
			String f = "onWiFi" + name[i];
			assertEquals("javascript:if(typeof " + f + "=='function'){" + f + "(" + args[i] + ");}", shadowOf(browser).getLastLoadedUrl());
		}
		wifi.disable();
		assertTrue(wifi.stopListenerForBroadcast());
		assertFalse(wifi.isListeningToBroascast());
		// Loading a blank page marks the point: any call reaching the page after the listener
		// stops would replace it.
		browser.loadUrl("about:blank");
		for (Intent i : in) activity.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowOf(browser).getLastLoadedUrl());
	}

	@Test
	public void openSettingsStartsWifiPicker() {
		wifi.openSettings();
		// openSettings starts the system WiFi picker activity.
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void locksAreCreatedAndHeld() {
		assertTrue(wifi.createMulticastLock());
		// Each created lock is also acquired, so the active count rises by one per call.
		assertEquals(1, sw.getActiveLockCount());
		assertTrue(wifi.createWifiLock());
		assertEquals(2, sw.getActiveLockCount());
	}

	@Test
	public void securityMatchingOfScanResults() {
		// A scan entry matches only a remembered network with the same SSID and security, and a
		// remembered BSSID pins it to that access point.
		wifi.remember("Cafe", PSK, "secret12");
		int wep = wifi.remember("Lab", "WEP", "abcde");
		int pinned = wifi.remember("11:22:33:44:55:66", "Pinned", "OPEN", "");
		sw.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[WEP]", -40, 2412),
				ShadowScanResult.newInstance("Lab", "00:00:00:00:00:02", "[WEP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("Pinned", "00:00:00:00:00:03", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Pinned", "11:22:33:44:55:66", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Corp", "00:00:00:00:00:04", "[WPA2-EAP-CCMP]", -40, 2412)));
		String s = wifi.getScanResults();
		// Cafe was remembered as PSK but is scanned as WEP, so it matches nothing.
		assertTrue(s, s.contains("\"SSID\":\"Cafe\",\"frequency\":2412,\"level\":-40,\"security\":\"WEP\",\"rememberedId\":-1}"));
		assertTrue(s, s.contains("\"security\":\"WEP\",\"rememberedId\":" + wep + "}"));
		// The same SSID seen at another access point is not matched to the pinned network.
		assertTrue(s, s.contains("00:00:00:00:00:03\",\"SSID\":\"Pinned\",\"frequency\":2412,\"level\":-40,\"security\":\"OPEN\",\"rememberedId\":-1}"));
		assertTrue(s, s.contains("11:22:33:44:55:66\",\"SSID\":\"Pinned\",\"frequency\":2412,\"level\":-40,\"security\":\"OPEN\",\"rememberedId\":" + pinned + "}"));
		// An EAP capability is reported as EAP and is never matched.
		assertTrue(s, s.contains("\"security\":\"EAP\",\"rememberedId\":-1}"));
	}

	@Test
	public void rememberRefusesOtherSetups() {
		assertEquals(-1, wifi.remember("Corp", "EAP", "x"));
		assertEquals(-1, wifi.remember("N", "WPA3", "x"));
		assertEquals(-1, wifi.remember("", "OPEN", ""));
		// Each refused setup returns -1 and logs one message, in call order.
		assertEquals(Arrays.asList("WiFi with EAP security is not supported to add manually.", "Invalid security setup.", "SSID could not be null or blank."), reports());
	}

	@Test
	public void badIpAddressesAreRefusedWithAReport() {
		// The lowest and highest addresses are both accepted.
		assertTrue(wifi.setStaticIp("0.0.0.0") && wifi.setStaticIp("255.255.255.255"));
		String[] bad = {"256.1.1.1", "1.2.3", "1.2.3.4.5", "a.b.c.d", "1..2.3", "1.2.3.4.", ""};
		for (String b : bad) assertFalse(b, wifi.setStaticIp(b));
		assertEquals(bad.length, reports().size());
		assertTrue(reports().get(0).endsWith("Invalid IP address format."));
		// Refused addresses leave the last accepted address in place.
		assertEquals("255.255.255.255", wifi.getStaticIp());
	}

	@Test
	public void everyCheckedCallReportsAndFallsBackWhileWifiIsOff() {
		wifi.disable();
		// connect returns nothing but also logs, which is why one more report than results is
		// expected.
		wifi.connect(0);
		List<Object> got = Arrays.asList(wifi.getMacAddress(), wifi.getSSID(), wifi.getBSSID(), wifi.getIpAddress(), wifi.getRssi(), wifi.getLinkSpeed(),
				wifi.getNetowrkId(), wifi.getSupplicantState(), wifi.getDHCPInfo(), wifi.pingSupplicant(), wifi.getSleepPolicy(), wifi.setSleepPolicy("NEVER"),
				wifi.isStaticIp(), wifi.enableStaticIp(), wifi.disableStaticIp(), wifi.getStaticIp(), wifi.setStaticIp("1.2.3.4"), wifi.getRememberedNetworks(),
				wifi.remember("A", "OPEN", ""), wifi.forget(0), wifi.enableNetwork(0), wifi.enableNetworks(), wifi.disableNetwork(0), wifi.disableNetworks(),
				wifi.scan(), wifi.getScanResults(), wifi.createMulticastLock(), wifi.createWifiLock(), wifi.startListenerForBroadcast(),
				wifi.stopListenerForBroadcast(), wifi.reconnect(), wifi.disconnect());
		// With WiFi off each call falls back to empty text, -1, false or an empty JSON array; the
		// IP address falls back to the text -1.
		assertEquals(Arrays.asList("", "", "", "-1", -1, -1, -1, "", "", false, "", false, false, false, false, "", false, "[]", -1, false, false, false,
				false, false, false, "[]", false, false, false, false, false, false), got);
		assertEquals(got.size() + 1, reports().size());
		for (String r : reports()) assertEquals("WiFi Error: WiFi is not enabled yet, please call enable().", r);
		// No lock is taken while WiFi is off.
		assertEquals(0, sw.getActiveLockCount());
	}
}
