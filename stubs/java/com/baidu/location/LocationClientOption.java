package com.baidu.location;

/** Stand-in for the Baidu location SDK: only the address flag changes what LocationClient does. */
public class LocationClientOption {
	boolean needAddress;

	public void setOpenGps(boolean open) {
	}

	// 坐标按框架给出的原样返回，不做 bd09ll 换算
	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
