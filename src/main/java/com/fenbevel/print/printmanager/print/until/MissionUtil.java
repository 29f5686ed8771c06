/*
 * Holds one print job's record: two identifiers, the byte body to send, a flag, a time string and
 * a sort value, filled through the full constructor or the setters.
 */
package com.fenbevel.print.printmanager.print.until;

public class MissionUtil {
    private String pid;
    private String msgid; //内容Id
    private byte[] body;
    public int flag;
    public String time;   //时间
    public int sort;

    public String getMsgid() {
        return msgid;
    }

    /**
     * Sets msgid, the same field getMsgid returns.
     */
    public void setMiss_id(String msgid) {
        this.msgid = msgid;
    }

    public MissionUtil(String pid, String msgid, byte[] body, int flag, String time, int sort) {
        super();
        this.pid = pid;
        this.msgid = msgid;
        // The array is kept by reference, so later changes to the caller's array show up through
        // getBody.
        this.body = body;
        this.flag = flag;
        this.time = time;
        this.sort = sort;
    }

    public MissionUtil() {
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
