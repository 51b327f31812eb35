/*
 * Read-only holder for the legacy settings file. It has no setters, so values reach the fields
 * only through Gson's reflection, and the app reads them back through the getters while moving
 * them into preferences.
 */
package com.jallaVia.bean;

/**
 * Settings that older versions saved as JSON in the file settingData.txt. SplashActivity reads
 * them once with Gson and moves them into the preferences. Gson fills the fields by name; keys
 * missing from the file keep the defaults below.
 */
public class SettingsData {

	/**
	 * Each string field defaults to "", so a key that is absent from the old file reads as empty
	 * text rather than null. Renaming a field breaks its match with the JSON key of that name.
	 */
	private String token = "";
	private String savedVersion = "";
	private String pushStatus = "";
	private String pushStartTime = "";
	private String pushEndTime = "";
	private String cityCode = "";
	private String weatherArea = "";
	private String constellationCode = "";
	private String name = "";
	private String nicname = "";
	private String addrZipCode = "";
	private String addrPrefCode = "";
	private String addrCityCode = "";
	private String addrCity = "";
	private String addrTown = "";
	private String addrRoom = "";
	private String mail = "";
	private String sex = "";
	private String yearofbirth = "";
	/**
	 * Both flags default to true, so a file written before these keys existed is read as if the
	 * first start and the first AR use are still ahead.
	 */
	private boolean firstStart = true;
	private boolean firstAR = true;

	public String getToken() {
		return token;
	}
	public String getSavedVersion() {
		return savedVersion;
	}
	public String getPushStatus() {
		return pushStatus;
	}
	public String getPushStartTime() {
		return pushStartTime;
	}
	public String getPushEndTime() {
		return pushEndTime;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getWeatherArea() {
		return weatherArea;
	}
	public String getConstellationCode() {
		return constellationCode;
	}
	public String getName() {
		return name;
	}
	public String getNicname() {
		return nicname;
	}
	public String getAddrZipCode() {
		return addrZipCode;
	}
	public String getAddrPrefCode() {
		return addrPrefCode;
	}
	public String getAddrCityCode() {
		return addrCityCode;
	}
	public String getAddrCity() {
		return addrCity;
	}
	public String getAddrTown() {
		return addrTown;
	}
	public String getAddrRoom() {
		return addrRoom;
	}
	public String getMail() {
		return mail;
	}
	public String getSex() {
		return sex;
	}
	public String getYearofbirth() {
		return yearofbirth;
	}
	public boolean isFirstStart() {
		return firstStart;
	}
	public boolean isFirstAR() {
		return firstAR;
	}
}
