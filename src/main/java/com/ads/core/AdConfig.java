/*
 * Serves two roles. Its static fields hold the app's settings: the app sets them before placing an
 * ad, and the SDK reads them through the getters. For example, each request goes to getServerUrl()
 * plus a path, and AdView passes isTestMode() to each banner. An instance is one banner read from
 * the ad server's JSON. Its fields are fixed at construction, except for the tracking URL arrays,
 * which can be replaced, and the event map, from which reported events are removed.
 */
package com.ads.core;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, kept in static fields that the app sets before it places an ad, and, as an
 * instance, one banner as the ad server described it.
 */
public final class AdConfig {

	/** The kinds of ad that report onAdCached. */
	public enum AdType {
		/**
		 * The only constant; VpaidLayout reports it when its video is prepared.
		 */
		VIDEO
	}

	private static int appId;
	private static String apiKey;
	private static AdListener adListener;
	/**
	 * False until the app sets it.
	 */
	private static boolean testMode;
	/**
	 * On unless the app turns it off.
	 */
	private static boolean showErrorDialog = true;
	private static String serverUrl;

	public static int getAppId() {
		return appId;
	}

	public static void setAppId(int appId) {
		AdConfig.appId = appId;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static void setApiKey(String apiKey) {
		AdConfig.apiKey = apiKey;
	}

	public static AdListener getAdListener() {
		return adListener;
	}

	public static void setAdListener(AdListener adListener) {
		AdConfig.adListener = adListener;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean testMode) {
		AdConfig.testMode = testMode;
	}

	public static boolean isShowErrorDialog() {
		return showErrorDialog;
	}

	public static void setShowErrorDialog(boolean showErrorDialog) {
		AdConfig.showErrorDialog = showErrorDialog;
	}

	/** The ad server's base URL, ending with a slash; each request adds its own path. */
	public static String getServerUrl() {
		// Null until set. The path is joined with no separator, so a base ending in "/api" plus
		// "banner" would give "/apibanner".
		return serverUrl;
	}

	public static void setServerUrl(String serverUrl) {
		AdConfig.serverUrl = serverUrl;
	}

	private final String url;
	private final int type;
	private final String format;
	private final String title;
	private final String placement;
	private final String siteId;
	private final String zoneId;
	private final String accountId;
	private final boolean external;
	private final boolean eventsEnabled;
	private final String clickAction;
	private final String clickUrl;
	private final String payload;
	private final String subject;
	/**
	 * Keyed by numeric event id. A concurrent map lets lookups and removals happen from different
	 * threads without outside locking.
	 */
	private final Map<Integer, String> events = new ConcurrentHashMap<Integer, String>();
	/**
	 * Not final, because the setters below replace these arrays.
	 */
	private String[] clickUrls;
	private String[] impressionUrls;

	/** Reads one banner from the ad server's answer; absent keys give "", 0 or false. */
	AdConfig(JSONObject json) throws JSONException {
		url = json.optString("url");
		type = json.optInt("type");
		format = json.optString("format");
		title = json.optString("title");
		placement = json.optString("placement");
		siteId = json.optString("siteId");
		zoneId = json.optString("zoneId");
		accountId = json.optString("accountId");
		external = json.optBoolean("external");
		eventsEnabled = json.optBoolean("eventsEnabled");
		clickAction = json.optString("clickAction");
		clickUrl = json.optString("clickUrl");
		payload = json.optString("payload");
		subject = json.optString("subject");
		clickUrls = DeviceInfo.getJsonStringArray("clickUrls", json);
		impressionUrls = DeviceInfo.getJsonStringArray("impressionUrls", json);
		JSONObject eventUrls = json.optJSONObject("events");
		if (eventUrls != null) {
			// The map gets one entry per key of the "events" object.
			for (Iterator<String> ids = eventUrls.keys(); ids.hasNext();) {
				String id = ids.next();
				// A key that is not a number, such as "abc", throws NumberFormatException. The
				// throws clause does not name it, but AdView.showBanner catches every Exception.
				events.put(Integer.valueOf(id), eventUrls.getString(id));
			}
		}
	}

	String getUrl() {
		return url;
	}

	int getType() {
		return type;
	}

	String getFormat() {
		return format;
	}

	String getTitle() {
		return title;
	}

	String getPlacement() {
		return placement;
	}

	String getSiteId() {
		return siteId;
	}

	String getZoneId() {
		return zoneId;
	}

	String getAccountId() {
		return accountId;
	}

	boolean isExternal() {
		return external;
	}

	boolean isEventsEnabled() {
		return eventsEnabled;
	}

	String getClickAction() {
		return clickAction;
	}

	String getClickUrl() {
		return clickUrl;
	}

	String getPayload() {
		return payload;
	}

	String getSubject() {
		return subject;
	}

	/** The URL to call when the event happens, or null once it has been reported. */
	String getEventUrl(int eventId) {
		// The int is boxed to match the Integer keys; an id that was never given also returns
		// null.
		return events.get(eventId);
	}

	/**
	 * Removing an id that is absent changes nothing.
	 */
	void removeEvent(int eventId) {
		events.remove(eventId);
	}

	/**
	 * Returns the stored array itself, so changes to its elements are seen here.
	 */
	String[] getClickUrls() {
		return clickUrls;
	}

	void setClickUrls(String[] clickUrls) {
		this.clickUrls = clickUrls;
	}

	String[] getImpressionUrls() {
		return impressionUrls;
	}

	void setImpressionUrls(String[] impressionUrls) {
		this.impressionUrls = impressionUrls;
	}
}
