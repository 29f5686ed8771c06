/*
 * Describes one published app release and decides whether the running app should update.
 * isForceUpdate reads only the forced flag. isNeedToUpgrade also compares the numeric build value
 * with the caller's version code. The other members store and return values with no checks.
 */
package com.smart.android.entity;

public class Version {

  private String id;
  private String name;
  private String versionNum;
  /**
   * This int, not the versionNum string, is the value compared with the installed version code.
   */
  private int identifie;
  private int isOnline;
  private String fileUrl;
  private int createDate;
  private String shortDsc;
  private int forceUpdate;//是否强制升级
  private String belong;
  private String appName;

  private int needOpen;//0:不需要打开，1：需要打开
  /**
   * The checksum and size are kept as text; nothing here computes or checks them.
   */
  private String md5;
  private String fileSize;
  private int isHot;
  private  String showUrl;



  /**
   * True only when forceUpdate is exactly 1; any other value, including 2, counts as not forced.
   */
  public boolean isForceUpdate(){
    return 1==forceUpdate;
  }
  /**
   * With identifie 12 and versionCode 10 this returns true; with both at 10 it returns false
   * unless forceUpdate is 1. A forced release therefore demands an update even when its build is
   * not newer.
   */
  public boolean isNeedToUpgrade(int versionCode){
    return 1==forceUpdate||identifie>versionCode;
  }
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVersionNum() {
    return versionNum;
  }

  public void setVersionNum(String versionNum) {
    this.versionNum = versionNum;
  }

  public int getIdentifie() {
    return identifie;
  }

  public void setIdentifie(int identifie) {
    this.identifie = identifie;
  }

  public int getIsOnline() {
    return isOnline;
  }

  public void setIsOnline(int isOnline) {
    this.isOnline = isOnline;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  public void setFileUrl(String fileUrl) {
    this.fileUrl = fileUrl;
  }

  public int getCreateDate() {
    return createDate;
  }

  public void setCreateDate(int createDate) {
    this.createDate = createDate;
  }

  public String getShortDsc() {
    return shortDsc;
  }

  public void setShortDsc(String shortDsc) {
    this.shortDsc = shortDsc;
  }

  public int getForceUpdate() {
    return forceUpdate;
  }

  /**
   * The raw int is stored; only the value 1 changes the answers of isForceUpdate and
   * isNeedToUpgrade.
   */
  public void setForceUpdate(int forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  public String getBelong() {
    return belong;
  }

  public void setBelong(String belong) {
    this.belong = belong;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public int getNeedOpen() {
    return needOpen;
  }

  public void setNeedOpen(int needOpen) {
    this.needOpen = needOpen;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getFileSize() {
    return fileSize;
  }

  public void setFileSize(String fileSize) {
    this.fileSize = fileSize;
  }

  public int getIsHot() {
    return isHot;
}

public void setIsHot(int isHot) {
    this.isHot = isHot;
}

public String getShowUrl() {
    return showUrl;
}

public void setShowUrl(String showUrl) {
    this.showUrl = showUrl;
}
}
