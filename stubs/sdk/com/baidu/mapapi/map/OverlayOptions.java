// Stand-in for the Baidu map SDK (not served by any registry): describes an Overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
