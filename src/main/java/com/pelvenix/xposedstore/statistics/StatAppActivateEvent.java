/*
 * Statistics event extending AppEvent with one flag that tells whether an app was activated.
 */
package com.pelvenix.xposedstore.statistics;

public class StatAppActivateEvent extends AppEvent {

	private static final long serialVersionUID = 243500635793970106L;

	private boolean isActiveted;

	public boolean isActiveted() {
		return isActiveted;
	}

	public void setActiveted(boolean isActiveted) {
		this.isActiveted = isActiveted;
	}

}
