/*
 * Device and app description sent with every upload, together with the JSON strings of the events
 * it carries. InfoFormater.onSetValue fills its fields, and Gson serializes it as the request
 * body. Gson also parses it back from a saved failed request to recover that request's events.
 */
package com.client.statistics.common;

import java.io.Serializable;
import java.util.List;

/**
 * Gson leaves null fields such as imei and imsi out of the JSON by default.
 */
public class BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用程序版本名称
	 */
	private String appVersionName;

	/**
	 * 销售渠道号
	 */
	private String channel;

	/**
	 * IMEI号
	 */
	private String imei;

	/**
	 * IMSI号
	 */
	private String imsi;

	/**
	 * 手机mac地址
	 */
	private String macAddress;

	/**
	 * 设备型号
	 */
	private String model;

	/**
	 * 操作系统版本
	 */
	private String osVersion;

	/**
	 * 手机分辨率
	 */
	private String pixel;

	/**
	 * 手机品牌
	 */
	private String brand;

	/**
	 * 事件
	 */
	private List<String> events;

	/**
	 * 网络环境
	 */
	private String networkEnvironment;

	/**
	 * 是否系统应用
	 */
	private boolean systemApp;

	/**
	 * 手机硬件序列号
	 */
	private String sn;

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getBrand() {
		return brand;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Each element is one event's full JSON text, not a nested object, so the request JSON holds
	 * these events as escaped strings.
	 */
	public List<String> getEvents() {
		return events;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Either the model alone or the manufacturer and the model, as built by InfoFormater.getModel.
	 */
	public String getModel() {
		return model;
	}

	/**
	 * A mobile subtype name, the Wi-Fi type name, or "" when there is no connection.
	 */
	public String getNetworkEnvironment() {
		return networkEnvironment;
	}

	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Width and height in pixels, formatted as "1080x1920".
	 */
	public String getPixel() {
		return pixel;
	}

	public String getSn() {
		return sn;
	}

	/**
	 * True when the app carries the system application flag.
	 */
	public boolean isSystemApp() {
		return systemApp;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setEvents(List<String> events) {
		this.events = events;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetworkEnvironment(String networkEnvironment) {
		this.networkEnvironment = networkEnvironment;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

}
