/*
 * Stand-in for the Baidu map SDK's GeoCodeResult: a plain replacement so the app's code runs. The
 * app only receives it in a listener it leaves empty, and the stand-in GeoCoder never sends one.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
