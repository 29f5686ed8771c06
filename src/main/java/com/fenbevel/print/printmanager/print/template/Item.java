/*
 * One cell of a template line: it holds a text or format pattern, a horizontal position and an
 * optional maxLength in characters, and turns them into GB2312 bytes for the printer. Line calls
 * getTextBytes, getVarBytes or getImageBytes according to the type, then reads isNeedNewline and
 * getNewLine to print any overflow past maxLength on a following line. Those two calls must come
 * after the byte call, because setText and getVarBytes set the flag.
 */
package com.fenbevel.print.printmanager.print.template;

import com.fenbevel.print.printmanager.print.define.PrintCmd;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line -> Item （行 -> 单元格）
 * Item
 *     属性：text,pos,type,key,maxLength
 *     方法：（1）getTextBytes（）获取text最多maxLength长度的byte
 *          （2）getVarBytes（）用数据中key对应的值填充text，获取最多maxLength长度的byte
 *          （3）getImageBytes() 获取图片的byte
 *          （4）getNewLine() 获取超出maxLength部分的换行内容
 *
 */
class Item {
    public static final int WIDTH = 20;

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_VAR = "var";
    public static final String TYPE_IMAGE = "image";

    private String text;
    private int pos;
    private String type; // image, text, var
    private String key;
    private int count;
    private int maxLength;
    private boolean isNeedNewline = false;

    public boolean isNeedNewline() {
        return isNeedNewline;
    }

    public String getKey() {
        return key;
    }

    public int getPos() {
        return pos;
    }

    public byte[] getImageBytes() {
        if (text == null || text.isEmpty()) return null;
        // text is only checked for being present; the bytes come from the bitmap that PrintCmd
        // currently holds.
        return PrintCmd.getInstance().getBitmapByte(PrintCmd.getInstance().getBp());
    }

    public byte[] getTextBytes() {
        if (text != null) {
            try {

                // A maxLength of 0 means no limit, and the cut counts characters, not bytes.
                if (maxLength != 0 && text.length() > maxLength) {
                    return text.substring(0, maxLength).getBytes("gb2312");
                } else {
                    return text.getBytes("gb2312");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public byte[] getVarBytes(String data) {
        if (text != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getString throws JSONException when the key is missing; that is caught below and
                // the method returns null.
                String s =  jsonObject.getString(key);
                if (s != null) {
                    // text is used as a format pattern with one %s, and the result replaces it.
                    // TemplateManager.parse fills a fresh copy of the template for each receipt.
                    text = String.format(text, s);
                }
                // Example: text "No.%s", value "A12" and maxLength 4 give "No.A12", so "No.A" is
                // returned and isNeedNewline is set, which makes getNewLine print "12".
                int len = text.length();
                if (maxLength != 0 && len > maxLength) {
                    isNeedNewline = true;
                    len = maxLength;
                }
                return text.substring(0, len)
                        .getBytes("gb2312");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public byte[] getNewLine() {
        byte[] result = null;
        if (isNeedNewline && maxLength != 0) {
            try {
                // Everything after maxLength goes on the overflow line, with no second cut.
                String data = text.substring(maxLength, text.length());
                if (data != null && !data.isEmpty()) {
                    // The overflow is placed at pos + maxLength * WIDTH; for pos 40 and maxLength
                    // 6 that is 40 + 120 = 160.
                    int pos = getPos() + maxLength * WIDTH;
                    byte[] pos_bytes = PrintCmd.getInstance().setHTPosition(pos);
                    result = PrintCmd.byteMerger(pos_bytes, data.getBytes("gb2312"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
        return result;
    }

    public void setText(String text) {
        // Recomputes isNeedNewline for the new text, so each data row in Line.getContent gets its
        // own overflow decision.
        if (text != null && maxLength != 0 && text.length() > maxLength) {
            isNeedNewline = true;
        } else {
            isNeedNewline = false;
        }
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
