/*
 * Holds one printer's settings as a plain bean: identity, shop, type, print counts, a main and a
 * spare network address, enable flag, connection type and QR flag. Static codes sit beside the
 * fields: printer kinds, command and printer status values, and connection kinds. Getters and
 * setters only store and return values, with no checks, defaults derived from others or calls
 * between them. So any rule on allowed values, such as keeping connectType to a CONNECTTYPE_ code,
 * rests with the code that fills the bean.
 */
package com.smart.android.entity;

public class Printer {

    /**
     * 顾客联顺序号打印机
     */
    public static int PRINTER_TYPE_CUSTOMER = 1;
    /**
     * 类别顺序号打印机
     */
    public static int PRINTER_TYPE_CATEGORY = 2;

    /**
     * 顺序号打印机
     */
    public static int PRINTER_TYPE_NUMBER = 3;

    /**
     * 备联
     */
    public static int PRINTER_TYPE_SPARE = 4;

    /**
     * The command status codes run without gaps from 0 to 14, so each value maps to exactly one
     * state.
     */
    public static final int PRINTER_CMD_STATUS_CODE_ERROR = 0;//指令错误或者还未发送给打印机
    public static final int PRINTER_CMD_STATUS_SENDED = 1;//命令已发送给打印机并且打印机以响应
    public static final int PRINTER_CMD_STATUS_PRINTING = 2;//打印中
    public static final int PRINTER_CMD_STATUS_COMPLETE = 3;//打印完成
    public static final int PRINTER_CMD_STATUS_NOT_COMPLETE = 4;//还没有打印完成
    public static final int PRINTER_CMD_STATUS_NO_PAPER = 5;//没有纸
    public static final int PRINTER_CMD_STATUS_OPEN_BOX = 6;//开盖
    public static final int PRINTER_CMD_STATUS_PAPER_STOP = 7;//异常卡纸
    public static final int PRINTER_CMD_STATUS_CUT_ERROR = 8;//切刀异常
    public static final int PRINTER_CMD_STATUS_CANT_PRINT = 9;//不能打印，打印机没有连接
    public static final int PRINTER_CMD_STATUS_UNKONW_ERROR = 10;//未知错误
    public static final int PRINTER_CMD_STATUS_WILL_COMPLETE = 11;//即将打印完毕
    public static final int PRINTER_CMD_STATUS_REPETITION = 12;//重复打印
    public static final int PRINTER_CMD_STATUS_NO_CONNECT = 13;//没有连接打印机
    public static final int PRINTER_CMD_STATUS_CONNECTED = 14;//打印机已连接

    /**
     * 999 lies far outside the 0 to 14 command status range, so the normal state can never be
     * mistaken for a command status.
     */
    public static final int PRINTER_STATUS_NORMAL = 999;//状态正常

    /**
     * These are the values meant for connectType; the field itself starts at 0, which matches none
     * of them until it is set.
     */
    public static final int CONNECTTYPE_SOCKET = 1;//Socket连接
    public static final int CONNECTTYPE_BLUETOOTH = 2;//蓝牙连接
    public static final int CONNECTTYPE_DRIVER = 3;//打印机驱动连接


    private String id;

    private String name;

    private String printerName;

    /**
     * The kind is held as a String, while the PRINTER_TYPE_ codes above are ints, so matching one
     * against the other needs a conversion.
     */
    private String type;

    private String shopId;

    private String description;

    /**
     * Boxed Long, so an unset creation date is null rather than 0, unlike the int fields.
     */
    private Long createDate;

    /**
     * Starts at 1, so a printer whose count is never set prints one copy's worth by default;
     * printSub starts at 0.
     */
    private int printCount = 1;

    private int printSub;

    private String ip;

    /**
     * The port is text, not a number, so nothing here checks that it is numeric or in range.
     */
    private String port;

    /**
     * The spare address is a separate ip and port pair; setting one half leaves the other
     * unchanged.
     */
    private String spareIp;

    private String sparePort;

    private int enable;

    private int connectType;

    private String connectedUserId;

    private int hasQrcode; //0. 没有2维码, 1.有2维码

    /**
     * 打印机ID
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * 打印机ID
     *
     * @param id 打印机ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 打印机名字
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 打印机名字
     *
     * @param name 打印机名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 打印标签
     *
     * @return
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * 打印标签
     *
     * @param printerName 打印标签
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * 顺序打印机类型
     *
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * 顺序打印机类型
     *
     * @param type 顺序打印机类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 店铺ID
     *
     * @return
     */
    public String getShopId() {
        return shopId;
    }

    /**
     * 店铺ID
     *
     * @param shopId 店铺ID
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * 描述
     *
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 描述
     *
     * @param description 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boxed value; unboxing it into a long while it is null throws
     * NullPointerException.
     */
    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public int getPrintCount() {
        return printCount;
    }

    /**
     * Stored as given, so 0 or a negative count is kept without complaint.
     */
    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public int getPrintSub() {
        return printSub;
    }

    public void setPrintSub(int printSub) {
        this.printSub = printSub;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSpareIp() {
        return spareIp;
    }

    public String getSparePort() {
        return sparePort;
    }

    public void setSpareIp(String spareIp) {
        this.spareIp = spareIp;
    }

    public void setSparePort(String sparePort) {
        this.sparePort = sparePort;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Any int is kept; nothing limits it to 0 and 1.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Not checked against CONNECTTYPE_SOCKET, CONNECTTYPE_BLUETOOTH or CONNECTTYPE_DRIVER, so an
     * unknown value is stored as is.
     */
    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getConnectedUserId() {
        return connectedUserId;
    }

    public void setConnectedUserId(String connectedUserId) {
        this.connectedUserId = connectedUserId;
    }

    public int getHasQrcode() {
        return hasQrcode;
    }

    /**
     * Nothing restricts the value to the 0 and 1 named on the field.
     */
    public void setHasQrcode(int hasQrcode) {
        this.hasQrcode = hasQrcode;
    }
}
