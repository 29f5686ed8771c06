/*
 * Holds one row of the place list: the title and address shown to the user, plus the map POI whose
 * location moves the map and whose fields are sent back.
 */
package com.smart.webclient.entity;

import com.baidu.mapapi.search.core.PoiInfo;

public class Addr {
    private String mTitle;
    private String mAddr;
    
    private PoiInfo mPoiInfom;
    
    
    public PoiInfo getPoiInfo() {
        return mPoiInfom;
    }

    public void setPoiInfo(PoiInfo mPoiInfo) {
        this.mPoiInfom = mPoiInfo;
    }

    public String getAddr() {
        return mAddr;
    }
    public void setAddr(String mAddr) {
        this.mAddr = mAddr;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    
    
}
