/*
 * Exposes Android Wi-Fi control and status to scripts running in a Browser, under a name made of
 * the application's resource prefix plus "WiFi". Almost every public method fetches the
 * WifiManager afresh. When Wi-Fi is off, it reports through error() and returns a sentinel;
 * otherwise it forwards to WifiManager, WifiInfo, DhcpInfo or Settings.System. Remembered networks
 * and scan results are built by hand into JSON strings, and each entry is matched against the
 * other list by SSID, BSSID and a security label. Platform broadcasts reach scripts only after
 * startListenerForBroadcast registers the seven receivers, which then run the event names the
 * Browser constructor added to mBrowser.eventList.
 */
package torsalor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import torsalor.core.browser.Browser;
import torsalor.core.browser.clazz.JavascriptInterface;
import torsalor.core.utilities.Escape;

public class TorsalorWiFi implements JavascriptInterface {
	
	/**
	 * Joined to the browser's resource prefix in getInterfaceName, which also labels errors and
	 * the multicast and Wi-Fi locks.
	 */
	public static final String INTERFACE_NAME = "WiFi";
	
	@Override
	public String getInterfaceName() {
		// The prefix ties the script-visible name to the application, so the same string is reused
		// by error(), createMulticastLock and createWifiLock.
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}
	
	@Override
	public JavascriptInterface getInheritInterface(Browser childBrowser) {
		// A child browser reuses this very instance, so it shares the parent's mBrowser,
		// receivers, listening flag and locks, and events still run on the parent's eventList.
		return this;
	}
	
	@Override
	public JavascriptInterface getNewInterface(Browser childBrowser) {
		// Here the child gets its own instance, whose constructor registers the seven event names
		// on the child's eventList.
		return new TorsalorWiFi(childBrowser);
	}
	
	/**
	 * Turns WIFI_STATE_CHANGED broadcasts into onWiFiStateChanged, with the new and previous state
	 * words as the two arguments.
	 */
	private final BroadcastReceiver EVENT_ONSTATECHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to -1, which _getWiFiState maps to "unknown"; e.g. an
			// intent with WIFI_STATE_ENABLED and previous WIFI_STATE_ENABLING gives {"enabled",
			// "enabling"}.
			final String state = _getWiFiState(intent.getIntExtra(EXTRA_WIFI_STATE, -1));
			final String previousState = _getWiFiState(intent.getIntExtra(EXTRA_PREVIOUS_WIFI_STATE, -1));
			mBrowser.eventList.run(EVENT_ONSTATECHANGED, new String[]{state, previousState});
		}
	};
	/**
	 * The event carries no arguments, so the changed list has to be read back with
	 * getRememberedNetworks.
	 */
	private final BroadcastReceiver EVENT_ONNETWORKIDSCHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBrowser.eventList.run(EVENT_ONNETWORKIDSCHANGED);
		}
	};
	/**
	 * Forwards only the event name; connection details are read through getters such as getSSID or
	 * getIpAddress.
	 */
	private final BroadcastReceiver EVENT_ONNETWORKCHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBrowser.eventList.run(EVENT_ONNETWORKCHANGED);
		}
	};
	private final BroadcastReceiver EVENT_ONRSSICHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra becomes 0; the value is passed as a decimal string, e.g. -55 becomes
			// "-55".
			final int newRssi = intent.getIntExtra(EXTRA_NEW_RSSI, 0);
			mBrowser.eventList.run(EVENT_ONRSSICHANGED, new String[]{String.valueOf(newRssi)});
		}
	};
	/**
	 * Signals that getScanResults now has data to read, since scan() only requests the scan.
	 */
	private final BroadcastReceiver EVENT_ONSCANFINISHED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBrowser.eventList.run(EVENT_ONSCANFINISHED);
		}
	};
	private final BroadcastReceiver EVENT_ONSUPPLICANTCONNECTIONCHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The boolean extra defaults to false and is sent as the string "true" or "false".
			final boolean connected = intent.getBooleanExtra(EXTRA_SUPPLICANT_CONNECTED, false);
			mBrowser.eventList.run(EVENT_ONSUPPLICANTCONNECTIONCHANGED, new String[]{String.valueOf(connected)});
		}
	};
	private final BroadcastReceiver EVENT_ONSUPPLICANTSTATECHANGED_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The parcelable extra is cast to SupplicantState and turned into a lowercase word by
			// _getSupplicantState.
			final String newSupplicantState = _getSupplicantState((SupplicantState)intent.getParcelableExtra(EXTRA_NEW_STATE));
			mBrowser.eventList.run(EVENT_ONSUPPLICANTSTATECHANGED, new String[]{newSupplicantState});
		}
	};
	
	/**
	 * Used for every system-service lookup, Settings access, activity start and receiver
	 * registration.
	 */
	private final Context mContext;
	/**
	 * Target of events and errors; it is null only when the instance was built with the Context
	 * constructor.
	 */
	private final Browser mBrowser;
	
	/**
	 * Reports through the browser's exception channel under this interface's name, prefixing the
	 * message with "WiFi Error: ".
	 */
	private void error(String msg) {
		mBrowser.exception(getInterfaceName(), "WiFi Error: " + msg);
	}
	
	/**
	 * Strips one pair of surrounding quotes from a stored SSID. For example, "\"Home\"" becomes
	 * "Home". A lone quote (length 1) or an unquoted name is returned unchanged.
	 */
	private static String _removeDoubleQuotes(String string) {
		final int length = string.length();
		if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
			return string.substring(1, length - 1);
		}
		return string;
	}
	
	/**
	 * WifiConfiguration holds textual SSIDs in quotes; remember() stores this form and _match
	 * accepts it.
	 */
	private static String _convertToQuotedString(String string) {
		return "\"" + string + "\"";
	}
	
	/**
	 * Labels shared by both _getSecurity overloads and remember(). _match compares them with != by
	 * reference, which holds because each overload only ever returns one of these four constants.
	 */
	private final static String SECURITY_NONE = "OPEN";
	private final static String SECURITY_WEP = "WEP";
	private final static String SECURITY_PSK = "WPA/WPA2 PSK";
	private final static String SECURITY_EAP = "EAP";
	
	/**
	 * Unrecognized codes, including the -1 default used by the state receiver, give "unknown".
	 */
	private static String _getWiFiState(int wifiState) {
		switch(wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			return "disabling";
		case WifiManager.WIFI_STATE_DISABLED:
			return "disabled";
		case WifiManager.WIFI_STATE_ENABLING:
			return "enabling";
		case WifiManager.WIFI_STATE_ENABLED:
			return "enabled";
		default:
			return "unknown";
		}
	}
	
	/**
	 * Compares one enum constant at a time; any state not listed gives "invalid".
	 */
	private static String _getSupplicantState(SupplicantState state) {
		if (state.equals(SupplicantState.ASSOCIATED)) return "associated";
		else if (state.equals(SupplicantState.ASSOCIATING)) return "associating";
		else if (state.equals(SupplicantState.COMPLETED)) return "completed";
		else if (state.equals(SupplicantState.DISCONNECTED)) return "disconnected";
		else if (state.equals(SupplicantState.DORMANT)) return "dormant";
		else if (state.equals(SupplicantState.FOUR_WAY_HANDSHAKE)) return "four_way_handshake";
		else if (state.equals(SupplicantState.GROUP_HANDSHAKE)) return "group_handshake";
		else if (state.equals(SupplicantState.INACTIVE)) return "inactive";
		else if (state.equals(SupplicantState.SCANNING)) return "scanning";
		else if (state.equals(SupplicantState.UNINITIALIZED)) return "uninitialized";
		else return "invalid";
	}
	
	/**
	 * The order decides the label: WPA_PSK wins over EAP. Only when neither is set does a non-null
	 * first WEP key mark the network as WEP; otherwise it is OPEN.
	 */
	private static String _getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) return SECURITY_PSK;
		else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) return SECURITY_EAP;
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}
	
	/**
	 * Searches the capabilities text, and WEP is tested first. For example, "[WPA2-PSK-CCMP][ESS]"
	 * gives the PSK label, "[WPA2-EAP-CCMP]" gives EAP, and "[ESS]" alone gives OPEN. The PSK test
	 * uses the bare substring "PSK" rather than the longer label.
	 */
	private static String _getSecurity(ScanResult result) {
		if (result.capabilities.contains(SECURITY_WEP)) return SECURITY_WEP;
		else if (result.capabilities.contains("PSK")) return SECURITY_PSK;
		else if (result.capabilities.contains(SECURITY_EAP)) return SECURITY_EAP;
		return SECURITY_NONE;
	}
	
	/**
	 * True when the pre-shared key or any of the four WEP key slots is non-empty;
	 * TextUtils.isEmpty treats both null and "" as empty.
	 */
	private static boolean _hasPassword(WifiConfiguration wifiConfig) {
		return !(TextUtils.isEmpty(wifiConfig.preSharedKey) && TextUtils.isEmpty(wifiConfig.wepKeys[0]) && TextUtils.isEmpty(wifiConfig.wepKeys[1]) && TextUtils.isEmpty(wifiConfig.wepKeys[2]) && TextUtils.isEmpty(wifiConfig.wepKeys[3]));
	}
	
	/**
	 * Maps WifiConfiguration.Status codes; anything else gives "unknown".
	 */
	private static String _getStatus(int status) {
		switch(status) {
		case WifiConfiguration.Status.CURRENT:
			return "current";
		case WifiConfiguration.Status.DISABLED:
			return "disabled";
		case WifiConfiguration.Status.ENABLED:
			return "enabled";
		default:
			return "unknown";
		}
	}
	
	/**
	 * A scan result and a remembered configuration match only when all three checks pass. The
	 * configuration's BSSID, if it has one, must equal the scan BSSID. Its SSID must equal the
	 * scan SSID, bare or quoted. Both must map to the same security label.
	 */
	private static boolean _match(ScanResult result, WifiConfiguration config) {
		if (result == null || config == null) return false;
		// A configuration without a BSSID matches any access point with the right SSID and
		// security.
		if ((config.BSSID != null) && !config.BSSID.equals(result.BSSID)) return false;
		// Scan results carry the bare SSID while configurations usually hold the quoted form, so
		// both forms are accepted.
		if (!config.SSID.equals(result.SSID) && !config.SSID.equals(_convertToQuotedString(result.SSID))) return false;
		if (_getSecurity(result) != _getSecurity(config)) return false;
		return true;
	}
	
	/**
	 * Returns the networkId of the first remembered configuration that matches. It gives -1 when
	 * none matches or either argument is null; getScanResults writes this value as rememberedId.
	 */
	private static int _getRememberedId(ScanResult result, List<WifiConfiguration> configuredNetworks) {
		if (result == null || configuredNetworks == null) return -1;
		WifiConfiguration config = null;
		for (int i = 0; i < configuredNetworks.size(); i++) {
			config = configuredNetworks.get(i);
			if (_match(result, config)) return config.networkId;
		}
		return -1;
	}
	
	/**
	 * Mirror of _getRememberedId: returns the BSSID of the first scan result that matches the
	 * configuration, or "" when none does or either argument is null.
	 */
	private static String _getScannedBSSID(List<ScanResult> scanResults, WifiConfiguration config) {
		if (scanResults == null || config == null) return "";
		ScanResult result = null;
		for (int i = 0; i < scanResults.size(); i++) {
			result = scanResults.get(i);
			if (_match(result, config)) return result.BSSID;
		}
		return "";
	}
	
	/**
	 * Builds one JSON object by string concatenation. A missing BSSID becomes the bare literal
	 * null, while scannedBSSID is always quoted and empty when the network is not in range.
	 * Example:
	 * {"networkId":3,"BSSID":null,"SSID":"Home","priority":0,"status":"enabled","security":"WPA/WPA2
	 * PSK","hasPassword":true,"scannedBSSID":""}.
	 */
	private static String _getConfiguredNetwork(List<ScanResult> scanResults, WifiConfiguration config) {
		String rtn = "";
		rtn += "\"networkId\":" + config.networkId;
		rtn += ",\"BSSID\":" + ((config.BSSID == null) ? null : ("\"" + config.BSSID + "\""));
		// The stored quoted SSID is unquoted first, then passed through Escape.escape before being
		// wrapped in quotes.
		rtn += ",\"SSID\":\"" + Escape.escape(_removeDoubleQuotes(config.SSID)) + "\"";
		rtn += ",\"priority\":" + config.priority;
		rtn += ",\"status\":\"" + _getStatus(config.status) + "\"";
		rtn += ",\"security\":\"" + _getSecurity(config) + "\"";
		rtn += ",\"hasPassword\":" + (_hasPassword(config) ? "true" : "false");
		rtn += ",\"scannedBSSID\":\"" + _getScannedBSSID(scanResults, config) + "\"";
		return "{" + rtn + "}";
	}
	
	/**
	 * Builds one scan entry: frequency and level are written as bare numbers, and rememberedId is
	 * -1 for access points with no matching remembered configuration.
	 */
	private static String _getScanResult(ScanResult scanResult, List<WifiConfiguration> configuredNetworks) {
		String rtn = "";
		rtn += "\"BSSID\":\"" + scanResult.BSSID + "\"";
		rtn += ",\"SSID\":\"" + Escape.escape(scanResult.SSID) + "\"";
		rtn += ",\"frequency\":" + scanResult.frequency;
		rtn += ",\"level\":" + scanResult.level;
		rtn += ",\"security\":\"" + _getSecurity(scanResult) + "\"";
		rtn += ",\"rememberedId\":" + _getRememberedId(scanResult, configuredNetworks);
		return "{" + rtn + "}";
	}
	
	private static String _getIpAddress(int ip) {
		final int address1 = ip & 0xff;
		final int address2 = (ip >> 8) & 0xff;
		final int address3 = (ip >> 16) & 0xff;
		final int address4 = (ip >> 24) & 0xff;
		return String.format("%d.%d.%d.%d", address1, address2, address3, address4);
	}
	
	/**
	 * Event names that scripts see; the Browser constructor registers all seven, and each receiver
	 * runs exactly one of them.
	 */
	private static final String EVENT_ONSTATECHANGED = "onWiFiStateChanged";
	private static final String EVENT_ONNETWORKCHANGED = "onWiFiNetworkChanged";
	private static final String EVENT_ONNETWORKIDSCHANGED = "onWiFiNetworkIdsChanged";
	private static final String EVENT_ONRSSICHANGED = "onWiFiRssiChanged";
	private static final String EVENT_ONSCANFINISHED = "onWiFiScanFinished";
	private static final String EVENT_ONSUPPLICANTCONNECTIONCHANGED = "onWiFiSupplicantConnectionChanged";
	private static final String EVENT_ONSUPPLICANTSTATECHANGED = "onWiFiSupplicantStateChanged";
	
	/**
	 * Shared message for the Wi-Fi-off guard found in most public methods.
	 */
	private static final String EXCEPTION_NOT_ENABLED = "WiFi is not enabled yet, please call enable().";
	
	/**
	 * Builds an instance with no browser: no event names are registered and mBrowser stays null.
	 */
	public TorsalorWiFi(Context context) {
		mBrowser = null;
		mContext = context;
	}
	
	/**
	 * Registers the seven event names up front, so they already exist on eventList when
	 * startListenerForBroadcast later lets the receivers fire.
	 */
	public TorsalorWiFi(Browser browser) {
		mBrowser = browser;
		mContext = browser.getContext();
		mBrowser.eventList.add(EVENT_ONSTATECHANGED);
		mBrowser.eventList.add(EVENT_ONNETWORKCHANGED);
		mBrowser.eventList.add(EVENT_ONNETWORKIDSCHANGED);
		mBrowser.eventList.add(EVENT_ONRSSICHANGED);
		mBrowser.eventList.add(EVENT_ONSCANFINISHED);
		mBrowser.eventList.add(EVENT_ONSUPPLICANTCONNECTIONCHANGED);
		mBrowser.eventList.add(EVENT_ONSUPPLICANTSTATECHANGED);
	}
	
	/**
	 * Unlike most getters, this and getState answer whether or not Wi-Fi is on.
	 */
	public boolean isEnabled() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public String getState() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		return _getWiFiState(wifiManager.getWifiState());
	}
	
	/**
	 * Returns whether the request was accepted; the state change itself arrives later as
	 * onWiFiStateChanged once listening is on.
	 */
	public boolean enable() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(true);
	}
	
	public boolean disable() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.setWifiEnabled(false);
	}
	
	/**
	 * Returns "" after reporting the error when Wi-Fi is off.
	 */
	public String getMacAddress() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**
	 * Opens the system's network picker; it is not guarded by the Wi-Fi check.
	 */
	public void openSettings() {
		final Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Reads the global sleep-policy setting. A missing value falls back to the default, and any
	 * unrecognized value is also reported as "DEFAULT".
	 */
	public String getSleepPolicy() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final int value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		switch(value) {
		case Settings.System.WIFI_SLEEP_POLICY_NEVER:
			return "NEVER";
		case Settings.System.WIFI_SLEEP_POLICY_DEFAULT:
			return "DEFAULT";
		case Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED:
			return "NEVER_WHILE_PLUGGED";
		default:
			return "DEFAULT";
		}
	}
	
	/**
	 * Matching is case-insensitive, and any value other than NEVER or NEVER_WHILE_PLUGGED, e.g.
	 * "always", writes the default policy. Failures while writing, such as a missing permission,
	 * are reported and give false.
	 */
	public boolean setSleepPolicy(String value) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		int policy = Settings.System.WIFI_SLEEP_POLICY_DEFAULT;
		if (value.equalsIgnoreCase("NEVER")) {
			policy = Settings.System.WIFI_SLEEP_POLICY_NEVER;
		} else if (value.equalsIgnoreCase("NEVER_WHILE_PLUGGED")) {
			policy = Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED;
		}
		try {
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, policy);
			return true;
		} catch (Exception e) {
			error(e.getLocalizedMessage());
			return false;
		}
	}
	
	public boolean isStaticIp() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		// Reads the raw "wifi_use_static_ip" key; an unset key counts as 0, and any non-zero value
		// counts as static.
		final int useStaticIp = Settings.System.getInt(mContext.getContentResolver(), "wifi_use_static_ip", 0);
		if (useStaticIp != 0) return true;
		return false;
	}
	
	/**
	 * enableStaticIp and disableStaticIp write 1 or 0 to the same key that isStaticIp reads.
	 */
	public boolean enableStaticIp() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		try {
			Settings.System.putInt(mContext.getContentResolver(), "wifi_use_static_ip", 1);
			return true;
		} catch (Exception e) {
			error(e.getLocalizedMessage());
			return false;
		}
	}
	
	public boolean disableStaticIp() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		try {
			Settings.System.putInt(mContext.getContentResolver(), "wifi_use_static_ip", 0);
			return true;
		} catch (Exception e) {
			error(e.getLocalizedMessage());
			return false;
		}
	}
	
	public static boolean isIpAddress(String value) {
		// Accepts exactly four dot-separated blocks, each between 0 and 255.
		int start = 0;
		int end = value.indexOf('.');
		int numBlocks = 0;
		// After the last block, start becomes end + 1, one past value.length(), which ends the
		// loop. A trailing dot leaves start equal to the length, forcing one more pass on an empty
		// block.
		while (start <= value.length()) {
			// With no further dot, the current block runs to the end of the string.
			if (end == -1) end = value.length();
			try {
				int block = Integer.parseInt(value.substring(start, end));
				// Integer.parseInt accepts a leading minus, so this rejects "-1" as well as "256".
				if ((block > 255) || (block < 0)) return false;
			} catch (NumberFormatException e) {
				return false;
			}
			numBlocks++;
			start = end + 1;
			end = value.indexOf('.', start);
		}
		return (numBlocks == 4);
	}
	
	/**
	 * Aliases for the WifiManager extra keys read by the receivers.
	 */
	private static final String EXTRA_SUPPLICANT_CONNECTED = WifiManager.EXTRA_SUPPLICANT_CONNECTED;
	private static final String EXTRA_NEW_RSSI = WifiManager.EXTRA_NEW_RSSI;
	private static final String EXTRA_WIFI_STATE = WifiManager.EXTRA_WIFI_STATE;
	private static final String EXTRA_PREVIOUS_WIFI_STATE = WifiManager.EXTRA_PREVIOUS_WIFI_STATE;
	private static final String EXTRA_NEW_STATE = WifiManager.EXTRA_NEW_STATE;
	
	private boolean _setStaticIpArgument(String settingName, String value) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		if (!isIpAddress(value)) {
			error("Invalid IP address format.");
			return false;
		}
		try {
			Settings.System.putString(mContext.getContentResolver(), settingName, value);
			return true;
		} catch (Exception e) {
			error(e.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Shared getter for the same keys; Settings.System.getString yields null for a key that was
	 * never written.
	 */
	private String _getStaticIpArgument(String settingName) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		try {
			return Settings.System.getString(mContext.getContentResolver(), settingName);
		} catch (Exception e) {
			error(e.getLocalizedMessage());
			return "";
		}
	}
	
	/**
	 * Each getter and setter pair below fixes one settings key and defers to the two helpers
	 * above.
	 */
	public String getStaticIp() {
		return _getStaticIpArgument("wifi_static_ip");
	}
	
	public boolean setStaticIp(String value) {
		return _setStaticIpArgument("wifi_static_ip", value);
	}
	
	public String getStaticGateway() {
		return _getStaticIpArgument("wifi_static_gateway");
	}
	
	public boolean setStaticGateway(String value) {
		return _setStaticIpArgument("wifi_static_gateway", value);
	}
	
	public String getStaticNetmask() {
		return _getStaticIpArgument("wifi_static_netmask");
	}
	
	public boolean setStaticNetmask(String value) {
		return _setStaticIpArgument("wifi_static_netmask", value);
	}
	
	public String getStaticDNS1() {
		return _getStaticIpArgument("wifi_static_dns1");
	}
	
	public boolean setStaticDNS1(String value) {
		return _setStaticIpArgument("wifi_static_dns1", value);
	}
	
	public String getStaticDNS2() {
		return _getStaticIpArgument("wifi_static_dns2");
	}
	
	public boolean setStaticDNS2(String value) {
		return _setStaticIpArgument("wifi_static_dns2", value);
	}
	
	/**
	 * False either when the supplicant does not answer or, after reporting, when Wi-Fi is off.
	 */
	public boolean pingSupplicant() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		return wifiManager.pingSupplicant();
	}
	
	/**
	 * Returns "" when Wi-Fi is off, else the current supplicant state as a word from
	 * _getSupplicantState.
	 */
	public String getSupplicantState() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return _getSupplicantState(info.getSupplicantState());
	}
	
	/**
	 * Returns a JSON array, or "[]" when Wi-Fi is off. Each entry comes from
	 * _getConfiguredNetwork, with the latest scan results used to fill scannedBSSID.
	 */
	public String getRememberedNetworks() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "[]";
		}
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		final List<ScanResult> scanResults = wifiManager.getScanResults();
		String rtn = "";
		for (int i = 0; i < configuredNetworks.size(); i++) {
			// A comma goes before every element after the first, so one network gives "[{...}]"
			// and an empty list gives "[]".
			if (i != 0) rtn += ",";
			rtn += _getConfiguredNetwork(scanResults, configuredNetworks.get(i));
		}
		return "[" + rtn + "]";
	}
	
	/**
	 * Passes a null BSSID, so the stored network is not pinned to one access point.
	 */
	public int remember(String SSID, String security, String password) {
		return remember(null, SSID, security, password);
	}
	
	/**
	 * Builds a WifiConfiguration from script values, adds it, saves, and enables it without
	 * disabling other networks. It returns the new networkId, or -1 after reporting when Wi-Fi is
	 * off, the SSID is blank, or the label is EAP or unknown. Labels are compared
	 * case-insensitively against the SECURITY_ constants, so "open" and "wpa/wpa2 psk" are
	 * accepted.
	 */
	public int remember(String BSSID, String SSID, String security, String password) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return -1;
		}
		if ((SSID == null) || SSID.equals("")) {
			mBrowser.exception(getInterfaceName(), "SSID could not be null or blank.");
			return -1;
		}
		WifiConfiguration config = new WifiConfiguration();
		// A blank BSSID is treated as absent.
		if ((BSSID != null) && !BSSID.equals("")) config.BSSID = BSSID;
		config.SSID = _convertToQuotedString(SSID);
		if (security.equalsIgnoreCase(SECURITY_NONE)) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
		} else if (security.equalsIgnoreCase(SECURITY_WEP)) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			// An empty password leaves the WEP key unset.
			if (password.length() != 0) {
				int length = password.length();
				// A password of 10, 26 or 58 hex digits is taken as a raw WEP key. Anything else
				// is quoted as a text key, e.g. secret is stored as "secret" with the quotes.
				if (((length == 10) || (length == 26) || (length == 58)) && password.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = password;
				} else {
					config.wepKeys[0] = '"' + password + '"';
				}
			}
		} else if (security.equalsIgnoreCase(SECURITY_PSK)) {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			if (password.length() != 0) {
				// Exactly 64 hex digits are taken as a raw pre-shared key; any other password,
				// e.g. hunter22, is stored in quotes as a passphrase.
				if (password.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = password;
				} else {
					config.preSharedKey = '"' + password + '"';
				}
			}
		} else if (security.equalsIgnoreCase(SECURITY_EAP)) {
			mBrowser.exception(getInterfaceName(), "WiFi with EAP security is not supported to add manually.");
			return -1;
		} else {
			mBrowser.exception(getInterfaceName(), "Invalid security setup.");
			return -1;
		}
		// The id from addNetwork is returned unchanged, so a -1 from a failed add reaches the
		// caller as well.
		final int networkId = wifiManager.addNetwork(config);
		wifiManager.saveConfiguration();
		wifiManager.enableNetwork(networkId, false);
		return networkId;
	}
	
	/**
	 * The result of removeNetwork is not passed on; true means only that Wi-Fi was on.
	 */
	public boolean forget(int networkId) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		wifiManager.removeNetwork(networkId);
		return true;
	}
	
	/**
	 * Negative ids return silently, before the Wi-Fi check. The method forces a connection to one
	 * network in steps. It lowers every remembered network's priority to 0 and raises the target's
	 * to 1000000. It then saves, enables the target with the others disabled, and reconnects.
	 */
	public void connect(int networkId) {
		if (networkId < 0) return;
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return;
		}
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		WifiConfiguration config = null;
		for (int i = configuredNetworks.size() - 1; i >= 0; i--) {
			config = configuredNetworks.get(i);
			if (config != null) {
				// A fresh object carrying only networkId and priority is sent, rather than the
				// fetched configuration.
				WifiConfiguration cc = new WifiConfiguration();
				cc.networkId = config.networkId;
				cc.priority = 0;
				wifiManager.updateNetwork(cc);
			}
		}
		config = new WifiConfiguration();
		config.networkId = networkId;
		config.priority = 1000000;
		wifiManager.updateNetwork(config);
		wifiManager.saveConfiguration();
		// Passing true disables every other network, so the device can only associate with this
		// one until they are re-enabled, e.g. by enableNetworks.
		wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();
	}
	
	/**
	 * Enables one network without disabling the others; the change is not saved here.
	 */
	public boolean enableNetwork(int networkId) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		return wifiManager.enableNetwork(networkId, false);
	}
	
	/**
	 * Re-enables every remembered network not already ENABLED, walking the list from the end and
	 * skipping null entries, then returns the result of saveConfiguration.
	 */
	public boolean enableNetworks() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		WifiConfiguration config = null;
		for (int i = configuredNetworks.size() - 1; i >= 0; i--) {
			config = configuredNetworks.get(i);
			if (config != null) {
				if (config.status != WifiConfiguration.Status.ENABLED) wifiManager.enableNetwork(config.networkId, false);
			}
		}
		return wifiManager.saveConfiguration();
	}
	
	public boolean disableNetwork(int networkId) {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		return wifiManager.disableNetwork(networkId);
	}
	
	/**
	 * Mirror of enableNetworks: disables every network not already DISABLED, then saves.
	 */
	public boolean disableNetworks() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		WifiConfiguration config = null;
		for (int i = configuredNetworks.size()-1; i >= 0; i--) {
			config = configuredNetworks.get(i);
			if (config != null) {
				if (config.status != WifiConfiguration.Status.DISABLED) wifiManager.disableNetwork(config.networkId);
			}
		}
		return wifiManager.saveConfiguration();
	}
	
	/**
	 * True means only that a scan was requested; results come later through onWiFiScanFinished and
	 * getScanResults.
	 */
	public boolean scan() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		wifiManager.startScan();
		return true;
	}
	
	/**
	 * Returns a JSON array of scan entries, or "[]" when Wi-Fi is off. The remembered
	 * configurations are passed in so each entry gets its rememberedId.
	 */
	public String getScanResults() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "[]";
		}
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		final List<ScanResult> scanResults = wifiManager.getScanResults();
		String rtn = "";
		for (int i = 0; i < scanResults.size(); i++) {
			if (i != 0) rtn += ",";
			rtn += _getScanResult(scanResults.get(i), configuredNetworks);
		}
		return "[" + rtn + "]";
	}
	
	/**
	 * Holds the lock from the latest createMulticastLock call; each call replaces it with a newly
	 * acquired lock.
	 */
	private WifiManager.MulticastLock mMulticastLock = null;
	
	public boolean createMulticastLock() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		mMulticastLock = wifiManager.createMulticastLock(getInterfaceName());
		mMulticastLock.acquire();
		return true;
	}
	
	/**
	 * Holds the lock from the latest createWifiLock call; each call replaces it with a newly
	 * acquired lock.
	 */
	private WifiManager.WifiLock mWifiLock = null;
	
	public boolean createWifiLock() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		mWifiLock = wifiManager.createWifiLock(getInterfaceName());
		mWifiLock.acquire();
		return true;
	}
	
	/**
	 * Keeps start and stop from registering or unregistering the seven receivers twice; only those
	 * two methods change it.
	 */
	private boolean mIsListeningToBroadcast = false;
	
	public boolean isListeningToBroascast() {
		return mIsListeningToBroadcast;
	}
	
	/**
	 * Needs Wi-Fi on to start; a second call while already listening returns true without
	 * registering again.
	 */
	public boolean startListenerForBroadcast() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		if (mIsListeningToBroadcast) return true;
		mContext.registerReceiver(EVENT_ONSTATECHANGED_Receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		mContext.registerReceiver(EVENT_ONNETWORKCHANGED_Receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		mContext.registerReceiver(EVENT_ONNETWORKIDSCHANGED_Receiver, new IntentFilter(WifiManager.NETWORK_IDS_CHANGED_ACTION));
		mContext.registerReceiver(EVENT_ONRSSICHANGED_Receiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		mContext.registerReceiver(EVENT_ONSCANFINISHED_Receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mContext.registerReceiver(EVENT_ONSUPPLICANTCONNECTIONCHANGED_Receiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		mContext.registerReceiver(EVENT_ONSUPPLICANTSTATECHANGED_Receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		mIsListeningToBroadcast = true;
		return true;
	}
	
	public boolean stopListenerForBroadcast() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// The error is raised only when Wi-Fi is off and nothing is registered, so receivers
		// registered earlier can still be removed after Wi-Fi was turned off.
		if (!wifiManager.isWifiEnabled() && !mIsListeningToBroadcast) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		if (!mIsListeningToBroadcast) return true;
		mContext.unregisterReceiver(EVENT_ONSTATECHANGED_Receiver);
		mContext.unregisterReceiver(EVENT_ONNETWORKCHANGED_Receiver);
		mContext.unregisterReceiver(EVENT_ONNETWORKIDSCHANGED_Receiver);
		mContext.unregisterReceiver(EVENT_ONRSSICHANGED_Receiver);
		mContext.unregisterReceiver(EVENT_ONSCANFINISHED_Receiver);
		mContext.unregisterReceiver(EVENT_ONSUPPLICANTCONNECTIONCHANGED_Receiver);
		mContext.unregisterReceiver(EVENT_ONSUPPLICANTSTATECHANGED_Receiver);
		mIsListeningToBroadcast = false;
		return true;
	}
	
	/**
	 * Returns -1 when Wi-Fi is off, otherwise WifiInfo's id for the current network.
	 */
	public int getNetowrkId() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return -1;
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return info.getNetworkId();
	}
	
	public String getBSSID() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return info.getBSSID();
	}
	
	public String getSSID() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		// WifiInfo's SSID is returned without _removeDoubleQuotes, so it can carry quotes, unlike
		// the SSIDs in getRememberedNetworks.
		return info.getSSID();
	}
	
	public String getIpAddress() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "-1";
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return _getIpAddress(info.getIpAddress());
	}
	
	public int getRssi() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return -1;
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return info.getRssi();
	}
	
	public int getLinkSpeed() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return -1;
		}
		final WifiInfo info = wifiManager.getConnectionInfo();
		return info.getLinkSpeed();
	}
	
	/**
	 * Returns "" when Wi-Fi is off, otherwise one JSON object with each address in dotted form and
	 * leaseDuration as a bare number.
	 */
	public String getDHCPInfo() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return "";
		}
		final DhcpInfo info = wifiManager.getDhcpInfo();
		String rtn = "{";
		rtn += "\"dns1\":\"" + _getIpAddress(info.dns1) + "\"";
		rtn += ",\"dns2\":\"" + _getIpAddress(info.dns2) + "\"";
		rtn += ",\"gateway\":\"" + _getIpAddress(info.gateway) + "\"";
		rtn += ",\"ip\":\"" + _getIpAddress(info.ipAddress) + "\"";
		rtn += ",\"leaseDuration\":" + info.leaseDuration;
		rtn += ",\"netmask\":\"" + _getIpAddress(info.netmask) + "\"";
		rtn += ",\"serverAddress\":\"" + _getIpAddress(info.serverAddress) + "\"";
		rtn += "}";
		return rtn;
	}
	
	/**
	 * Calls reassociate, whereas connect() finishes with WifiManager.reconnect.
	 */
	public boolean reconnect() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		wifiManager.reassociate();
		return true;
	}
	
	/**
	 * Drops the current association; the network stays remembered.
	 */
	public boolean disconnect() {
		final WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			error(EXCEPTION_NOT_ENABLED);
			return false;
		}
		wifiManager.disconnect();
		return true;
	}
	
}
