package com.ads.core;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Gathers what every ad request tells the ad server about this device and session. Made once the
 * integration check has passed, it asks for the device's location, which later requests carry.
 */
final class AdRequestBuilder implements LocationTracker.LocationCallback {

	AdRequestBuilder(Context context) {
		new LocationTracker().requestLocation(context, this);
	}

	@Override
	public void onLocation(Location location, int provider) {
		DeviceInfo.setLatitude(String.valueOf(location.getLatitude()));
		DeviceInfo.setLongitude(String.valueOf(location.getLongitude()));
	}

	/**
	 * Posts an ad request for the path to the ad server, with the device's readings, on a thread of
	 * its own; the answer, or null, goes to the callback.
	 */
	static void requestAd(Context context, String path, Callback<String> callback) throws Exception {
		new Thread(new HttpPostTask(context, callback, new ArrayList<NameValuePair>(), AdConfig.getServerUrl() + path, 0L, true), path)
				.start();
	}

	/** The device's readings as name/value pairs; the hashed key is made anew for each request. */
	static ArrayList<NameValuePair> buildRequestParams(Context context) {
		DeviceInfo.computeHashedKey();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", String.valueOf(AdConfig.getAppId())));
		params.add(new BasicNameValuePair("hashedKey", DeviceInfo.getHashedKey()));
		params.add(new BasicNameValuePair("packageName", DeviceInfo.getPackageName(context)));
		params.add(new BasicNameValuePair("appName", DeviceInfo.getAppName(context)));
		params.add(new BasicNameValuePair("model", DeviceInfo.getModel()));
		params.add(new BasicNameValuePair("manufacturer", DeviceInfo.getManufacturer()));
		params.add(new BasicNameValuePair("sdkVersion", DeviceInfo.getSdkVersion()));
		params.add(new BasicNameValuePair("androidId", DeviceInfo.getAndroidId(context)));
		params.add(new BasicNameValuePair("simOperator", DeviceInfo.getSimOperator(context)));
		params.add(new BasicNameValuePair("networkOperator", DeviceInfo.getNetworkOperator(context)));
		params.add(new BasicNameValuePair("wifi", String.valueOf(DeviceInfo.isWifi(context))));
		params.add(new BasicNameValuePair("networkSubtype", DeviceInfo.getNetworkSubtypeName(context)));
		params.add(new BasicNameValuePair("fastNetwork", String.valueOf(DeviceInfo.isFastMobileNetwork(context))));
		params.add(new BasicNameValuePair("screenSize", DeviceInfo.getScreenSize(context)));
		params.add(new BasicNameValuePair("density", DeviceInfo.getDensityText(context)));
		params.add(new BasicNameValuePair("densityDpi", DeviceInfo.getDensityDpi(context)));
		params.add(new BasicNameValuePair("tablet", String.valueOf(DeviceInfo.isTablet(context))));
		params.add(new BasicNameValuePair("language", DeviceInfo.getLanguageName()));
		params.add(new BasicNameValuePair("country", DeviceInfo.resolveCountryName(context)));
		params.add(new BasicNameValuePair("latitude", DeviceInfo.getLatitude()));
		params.add(new BasicNameValuePair("longitude", DeviceInfo.getLongitude()));
		params.add(new BasicNameValuePair("advertisingId", DeviceInfo.getToken()));
		params.add(new BasicNameValuePair("limitAdTracking", String.valueOf(DeviceInfo.isActive())));
		JSONObject capabilities = DeviceInfo.getDeviceCapabilities(context);
		params.add(new BasicNameValuePair("capabilities", capabilities == null ? "" : capabilities.toString()));
		return params;
	}
}
