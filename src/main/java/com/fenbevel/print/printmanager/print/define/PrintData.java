/*
 * Holds one receipt's data: getPrintData parses a JSON string, lets Gson copy its keys onto the
 * fields of the same names, and keeps the original text for getData. The rest of the class is
 * plain getters and setters, and every field stays null when the JSON has no matching key. DATA is
 * a sample in that JSON shape, and the POS_TYPE_ constants give numbered codes from 1 to 7.
 */
package com.fenbevel.print.printmanager.print.define;

import com.google.gson.Gson;
import com.fenbevel.print.printmanager.print.Printer;
import com.fenbevel.print.printmanager.print.common.OrderItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintData {

    /**
     * These are public, static and not final, so any code can reassign them.
     */
    public static int POS_TYPE_CUSTOMER = 1;
    public static int POS_TYPE_COOK = 2;
    public static int POS_TYPE_COOK2 = 3;
    public static int POS_TYPE_CHECK = 4;
    public static int POS_TYPE_BACK = 5;
    public static int POS_TYPE_BACK2 = 6;
    public static int POS_TYPE_TAKEOUT = 7;



    /**
     * Sample input whose keys match field names here; it has no orderItems key, so parsing it
     * leaves orderItems null.
     */
    public static String DATA = "{\n" +
            "\t\"type\":\"1\",\n" +
            "\t\"headTitle\":\"欢迎光临\",\n" +
            "\t\"subheadTitle\":\"示例餐厅\",\n" +
            "\t\"deskName\":\"888\",\n" +
            "\t\"waiterName\":\"陈小东\",\n" +
            "\t\"expenceLogNo\":\"123465789\",\n" +
            "\t\"date\":\"2015-07-21 19:28\",\n" +
            "\t\"sumCount\":\"4\",\n" +
            "\t\"originalTotalAmount\":\"0.40\",\n" +
            "\t\"couponReduceAmount\":\"0.00\",\n" +
            "\t\"shouldPayAmount\":\"0.40\",\n" +
            "\t\"cashPayAmount\":\"0.10\",\n" +
            "\t\"weiXinPayAmount\":\"0.30\",\n" +
            "\t\"shopPhoneNum\":\"10000000000\",\n" +
            "\t\"wxQRCodeUrl\":\"\"\n" +
            "}";

    /**
     * Filled by Gson from a JSON array under the same key; the list type decides how each element
     * is read.
     */
    private List<OrderItem> orderItems;
    /**
     * Boxed, so it stays null when the JSON has no type key and unboxing it then throws
     * NullPointerException.
     */
    private Integer type; //执行打印单据的类型
    private String printIndex; //打印机编号

    private String headTitle; //单头
    private String subheadTitle;
    private String deskName;
    private String waiterName; //操作人名称
    private String expenceLogNo; //结账单号
    private String orderNo;
    private String date; //点菜时间
    private String sumCount; //点菜总数
    /**
     * All money and count fields are Strings, so Gson copies their text as written, e.g. "0.40",
     * and no arithmetic or rounding happens here.
     */
    private String originalTotalAmount;
    private String couponReduceAmount; //优惠券减免金额
    private String extraReduceAmount; //手工减免金额
    private String extraReduceSmallAmount; //手工减免零头
    private String shouldPayAmount; //应付金额
    private String alreadyPayAmount; //已收金额
    private String oncreditPayAmount; //挂账金额
    private String freePayAmount; //免单金额
    private String cashPayAmount;
    private String weiXinPayAmount; //微信支付金额
    private String aliPayAmount; //支付宝支付金额
    private String bankCardPayAmount; //银行卡支付金额
    private String chequePayAmount; //支票支付金额
    private String userCardPayAmount; //会员卡支付金额
    private String wxQRCodeUrl;
    private String userCardQRCodeUrl;
    private String shopPhoneNum; // 店铺电话号码
    private String shopAddress; //店铺地址
    private String receiverAddress; //收货地址
    private String receiverPhone; //收货手机号
    private String receiverName; //收货人
    private String notes;

    /**
     * Set through setPrinter rather than by the sample JSON, which has no printer key.
     */
    private Printer printer; //当前打印机

    /**
     * The raw input text, assigned after Gson runs so a data key in the JSON cannot replace it.
     */
    private String data;

    /**
     * Returns the text exactly as passed to getPrintData; later setter calls do not change it.
     */
    public String getData() {
        return data;
    }

    /**
     * Parses in two steps: JSONObject rejects malformed text, and Gson then maps that object's
     * text onto a new PrintData.
     */
    public static PrintData getPrintData(String data) {

        PrintData printData;
        Gson json = new Gson();
        JSONObject jsonObject;
        try {
            // A malformed string throws JSONException here, and the catch below turns it into a
            // null result, so callers must check for null.
            jsonObject = new JSONObject(data);

            // Gson errors, such as a value that cannot become the Integer type, are not
            // JSONException and are not caught here.
            printData = json.fromJson(jsonObject.toString(), PrintData.class);

            // Set on the Gson result because the raw string is kept even when parsing adds nothing
            // to the other fields.
            printData.data = data;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return printData;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getSubheadTitle() {
        return subheadTitle;
    }

    public void setSubheadTitle(String subheadTitle) {
        this.subheadTitle = subheadTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeskName() {
        return deskName;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public void setWaiterName(String waiterName) {
        this.waiterName = waiterName;
    }

    public String getExpenceLogNo() {
        return expenceLogNo;
    }

    public void setExpenceLogNo(String expenceLogNo) {
        this.expenceLogNo = expenceLogNo;
    }

    /**
     * Null when the JSON had no orderItems key, as with DATA; the returned list is the stored one,
     * not a copy.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getSumCount() {
        return sumCount;
    }

    public void setSumCount(String sumCount) {
        this.sumCount = sumCount;
    }

    public String getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public void setOriginalTotalAmount(String originalTotalAmount) {
        this.originalTotalAmount = originalTotalAmount;
    }

    public String getCouponReduceAmount() {
        return couponReduceAmount;
    }

    public void setCouponReduceAmount(String couponReduceAmount) {
        this.couponReduceAmount = couponReduceAmount;
    }

    public String getExtraReduceAmount() {
        return extraReduceAmount;
    }

    public void setExtraReduceAmount(String extraReduceAmount) {
        this.extraReduceAmount = extraReduceAmount;
    }

    public String getExtraReduceSmallAmount() {
        return extraReduceSmallAmount;
    }

    public void setExtraReduceSmallAmount(String extraReduceSmallAmount) {
        this.extraReduceSmallAmount = extraReduceSmallAmount;
    }

    public String getShouldPayAmount() {
        return shouldPayAmount;
    }

    public void setShouldPayAmount(String shouldPayAmount) {
        this.shouldPayAmount = shouldPayAmount;
    }

    public String getOncreditPayAmount() {
        return oncreditPayAmount;
    }

    public void setOncreditPayAmount(String oncreditPayAmount) {
        this.oncreditPayAmount = oncreditPayAmount;
    }

    public String getFreePayAmount() {
        return freePayAmount;
    }

    public void setFreePayAmount(String freePayAmount) {
        this.freePayAmount = freePayAmount;
    }

    public String getAlreadyPayAmount() {
        return alreadyPayAmount;
    }

    public void setAlreadyPayAmount(String alreadyPayAmount) {
        this.alreadyPayAmount = alreadyPayAmount;
    }

    public String getCashPayAmount() {
        return cashPayAmount;
    }

    public void setCashPayAmount(String cashPayAmount) {
        this.cashPayAmount = cashPayAmount;
    }

    public String getWeiXinPayAmount() {
        return weiXinPayAmount;
    }

    public void setWeiXinPayAmount(String weiXinPayAmount) {
        this.weiXinPayAmount = weiXinPayAmount;
    }

    public String getAliPayAmount() {
        return aliPayAmount;
    }

    public void setAliPayAmount(String aliPayAmount) {
        this.aliPayAmount = aliPayAmount;
    }

    public String getBankCardPayAmount() {
        return bankCardPayAmount;
    }

    public void setBankCardPayAmount(String bankCardPayAmount) {
        this.bankCardPayAmount = bankCardPayAmount;
    }

    public String getChequePayAmount() {
        return chequePayAmount;
    }

    public void setChequePayAmount(String chequePayAmount) {
        this.chequePayAmount = chequePayAmount;
    }

    public String getUserCardPayAmount() {
        return userCardPayAmount;
    }

    public void setUserCardPayAmount(String userCardPayAmount) {
        this.userCardPayAmount = userCardPayAmount;
    }

    public String getWxQRCodeUrl() {
        return wxQRCodeUrl;
    }

    public void setWxQRCodeUrl(String wxQRCodeUrl) {
        this.wxQRCodeUrl = wxQRCodeUrl;
    }

    public String getUserCardQRCodeUrl() {
        return userCardQRCodeUrl;
    }

    public void setUserCardQRCodeUrl(String userCardQRCodeUrl) {
        this.userCardQRCodeUrl = userCardQRCodeUrl;
    }

    public String getShopPhoneNum() {
        return shopPhoneNum;
    }

    public void setShopPhoneNum(String shopPhoneNum) {
        this.shopPhoneNum = shopPhoneNum;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Null unless setPrinter was called or the parsed JSON had a printer key.
     */
    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public String getPrintIndex() {
        return printIndex;
    }

    public void setPrintIndex(String printIndex) {
        this.printIndex = printIndex;
    }

    /**
     * Null unless the JSON had a notes key or setNotes was called; it is read as text like every
     * other String field.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
