package com.baidu.location;

/**
 * Stand-in for Baidu's location options (not served): which providers, how often, and whether the
 * address is wanted. The coordinate type and mode are kept; the stand-in reports Android's own.
 */
public class LocationClientOption {

	/**
	 * Only Hight_Accuracy here; Baidu's enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	int scanSpan;
	boolean needAddress;
	LocationMode mode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** ms between fixes; below 1000 there is one fix only */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}
}
