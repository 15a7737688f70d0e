package com.baidu.location;

/**
 * Stand-in for Baidu's location listener (not served): gets each fix of a LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
