/*
 * Serializable record of one reported event; Gson turns it into JSON, and that JSON is stored as a
 * string in a BaseRequest's event list.
 */
package com.client.statistics.common;

import java.io.Serializable;

public class BaseEvent implements Serializable {
	private static final long serialVersionUID = -1895622897600953307L;

	/**
	 * Epoch milliseconds, set when onFormatRequest formats the event, not when it was reported.
	 */
	private long date;

	private String eventName;

	/**
	 * City followed by district, or "" when no location was available.
	 */
	private String locatedCity;

	private String networkEnvironment;

	public long getDate() {
		return date;
	}

	public String getEventName() {
		return eventName;
	}

	public String getLocatedCity() {
		return locatedCity;
	}

	public String getNetworkEnvironment() {
		return networkEnvironment;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setLocatedCity(String locatedCity) {
		this.locatedCity = locatedCity;
	}

	public void setNetworkEnvironment(String networkEnvironment) {
		this.networkEnvironment = networkEnvironment;
	}
}
