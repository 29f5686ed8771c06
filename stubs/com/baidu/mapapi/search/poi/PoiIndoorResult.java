/*
 * Stand-in for the Baidu map SDK's PoiIndoorResult: a plain replacement so the app's code runs.
 * The stand-in PoiSearch never sends one.
 */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
