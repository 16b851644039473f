package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: anything BaiduMap.addOverlay takes. */
public interface OverlayOptions {
}
