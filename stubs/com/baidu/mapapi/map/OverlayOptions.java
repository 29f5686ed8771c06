/*
 * Stand-in for the Baidu map SDK's OverlayOptions: a plain replacement so the app's code runs.
 * The common type of what BaiduMap.addOverlay accepts; MarkerOptions is the only kind here.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
