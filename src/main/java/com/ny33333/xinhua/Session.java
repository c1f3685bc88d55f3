/*
 * Holds app-wide state in static fields, so every screen reads and writes the same values through
 * static getters and setters without needing the Application instance; only update lives on the
 * instance. Setters store the given reference as is, so lists handed in are shared, not copied.
 */
package com.ny33333.xinhua;

import android.app.Application;
import android.widget.TabHost;

import com.ny33333.xinhua.beans.Ad;
import com.ny33333.xinhua.beans.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Static fields live for the process, not for the Application object, so their values outlast
 * activity restarts but start over when the process dies.
 */
public class Session extends Application{
	private static String sessionId;
	private static UserInfo userInfo;
	private static String cityId = null;
	private static String cityName = null;
	/**
	 * Latitude and longitude read 0 until a setter runs, so 0 cannot be told apart from an unset
	 * position.
	 */
	private static double lat = 0;
	private static double lon = 0;
	/**
	 * GPS use starts switched on.
	 */
	private static boolean turnOnGPS = true;
	private static TabHost tabHost;
	private static String text="my test";
	/**
	 * These three lists stay null until their setters run, so callers must check for null.
	 */
	private static List<Map<String, Object>> busData = null;
	private static List<Map<String, Object>> subwayData = null;
	private static List<Map<String, Object>> districtData = null;
	private static boolean login = false;
	private static boolean changeAvatar = false;
	private static List<Ad> adlist = null;
	/**
	 * isRunning and initFinished start false in each process and are set to true by the splash
	 * screen's handler.
	 */
	private static boolean isRunning = false;
	private static boolean initFinished = false;
	private static int appUpdateState = 0;
	private static String openUUID;
	
	/**
	 * Unlike the rest, update is per instance and is reached through the Application object, not
	 * statically.
	 */
	private int update=0;

	public static void setSessionId(String sessionId) {
		Session.sessionId = sessionId;
	}

	public static String getSessionId() {
		return Session.sessionId;
	}

	public void onCreate(){
		super.onCreate();

	}

	public void onTerminate() {
		super.onTerminate();
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}


	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		Session.userInfo = userInfo;
	}

	public static int getAppUpdateState() {
		return appUpdateState;
	}

	public static void setAppUpdateState(int appUpdateState) {
		Session.appUpdateState = appUpdateState;
	}

	public static void setCityId(String cid){
		Session.cityId = cid;
	}
	
	public static String getCityId(){
		// Falls back to "2" when no city has been set; the stored value itself stays null.
		return Session.cityId == null? "2" : Session.cityId;
	}
	
	public static void setCityName(String cname){
		Session.cityName = cname;
	}
	
	public static String getCityName(){
		// Same fallback rule as getCityId, with a fixed default name.
		return Session.cityName == null? "广州" : Session.cityName;
	}
	
	public static double getLat() {
		return lat;
	}

	public static void setLat(double lat) {
		Session.lat = lat;
	}

	public static double getLon() {
		return lon;
	}

	public static void setLon(double lon) {
		Session.lon = lon;
	}

	public static boolean isTurnOnGPS() {
		return turnOnGPS;
	}

	public static void setTurnOnGPS(boolean turnOnGPS) {
		Session.turnOnGPS = turnOnGPS;
	}
	
	public static TabHost getTabHost() {
		return tabHost;
	}

	public static void setTabHost(TabHost tabHost) {
		Session.tabHost = tabHost;
	}

	public static String getText() {
		return text;
	}

	public static void setText(String text) {
		Session.text = text;
	}

	public static List<Map<String, Object>> getBusData() {
		return busData;
	}

	public static void setBusData(List<Map<String, Object>> busData) {
		Session.busData = busData;
	}

	public static List<Map<String, Object>> getSubwayData() {
		return subwayData;
	}

	public static void setSubwayData(List<Map<String, Object>> subwayData) {
		Session.subwayData = subwayData;
	}

	public static List<Map<String, Object>> getDistrictData() {
		return districtData;
	}

	public static void setDistrictData(List<Map<String, Object>> districtData) {
		Session.districtData = districtData;
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		Session.login = login;
	}

	public static List<Ad> getAdlist() {
		return adlist;
	}

	/**
	 * SplashActivity stores the parsed ad list here once the Ad request succeeds.
	 */
	public static void setAdlist(List<Ad> adlist) {

		Session.adlist = adlist;
	}

	public static boolean isChangeAvatar() {
		return changeAvatar;
	}

	public static void setChangeAvatar(boolean changeAvatar) {
		Session.changeAvatar = changeAvatar;
	}

	public static void setIsRunning(boolean bl) {
		isRunning = bl;
	}
	
	public static boolean getIsRunning() {
		return isRunning;
	}
	
	public static void setInitFinished(boolean bl) {
		initFinished = bl;
	}
	
	public static boolean getInitFinished() {
		return initFinished;
	}
	
	public static void setOpenUUID(String openUUID) {
		Session.openUUID = openUUID;
	}
	
	public static String getOpenUUID() {
		return openUUID;
	}
}
