package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: a zoom level. */
public class MapStatus {
	final float zoom;

	MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static class Builder {
		private float mZoom;

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mZoom);
		}
	}
}
