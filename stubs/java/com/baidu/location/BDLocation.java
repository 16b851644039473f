package com.baidu.location;

/** Stand-in for the Baidu location SDK: one fix; city and address are null when unknown. */
public class BDLocation {
	double lat, lng;
	String city, addr;

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addr;
	}
}
