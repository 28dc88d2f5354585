/*
 * Statistics event extending AppEvent with two string ids, trunk and branch, set and read through
 * plain accessors.
 */
package com.pelvenix.xposedstore.statistics;

public class StatAppEvent extends AppEvent {

	/**
	 * Uses the same serialVersionUID value as StatAppActivateEvent.
	 */
	private static final long serialVersionUID = 243500635793970106L;


	private String trunkId;

	private String branchId;

	public String getBranchId() {
		return branchId;
	}

	public String getTrunkId() {
		return trunkId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public void setTrunkId(String trunkId) {
		this.trunkId = trunkId;
	}



}
