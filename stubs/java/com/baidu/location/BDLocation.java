package com.baidu.location;

/**
 * Stand-in for Baidu's location result (the Baidu location SDK is a device service no registry
 * serves): one fix, with the address Android's Geocoder gave for it.
 */
public class BDLocation {

	/**
	 * Holds only the address; Baidu's own BDLocation also carries latitude, longitude and a
	 * location type.
	 */
	private final String addrStr;

	BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	/** the fix's address, or null when none was asked for or found */
	public String getAddrStr() {
		return addrStr;
	}
}
