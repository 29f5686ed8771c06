/*
 * Turns one line of a JSON print template into printer command bytes built from PrintCmd.
 * parseLine is the entry point and branches on type: br gives count line feeds, line gives a
 * dotted line, content gives a table from the data's orderItems array via getContent, and any
 * other type lays out its Items at their positions. Each Item contributes text, filled-in variable
 * or image bytes. Overflow past an item's maxLength is collected and printed as an extra line
 * after the main one.
 */
package com.fenbevel.print.printmanager.print.template;

import com.fenbevel.print.printmanager.print.define.PrintCmd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印模版（JSON文件）解析文件，parseLine为入口
 * Line
 *     属性：type（text，br，line，content）， size, align, items;
 *         1. text
 *            parse:
 *                  （1）调用Line的getItems(), getSize(), getAlignBytes()
 *                  （2）按每个Item的pos设置位置
 *                  （3）按Item的getType()调用对应的函数
 *         2. br
 *            parse：
 *                  （1）调用Line的getCount（）
 *         3. line
 *            parse:
 *                  （1）添加虚线
 *         4. content
 *            parse：
 *                  （1）getContent() 使用数组逐个添加到缓冲区中
 */
public class Line {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_BR = "br";
    public static final String TYPE_LINE = "line";
    public static final String TYPE_CONTENT = "content";

    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";

    private String type;

    private int count;
    private String align;
    private int size;

    private List<Item> items;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public byte[] getAlignBytes() {
        // Only "left" and "center" are matched; any other align, including null, gives right
        // alignment.
        return ALIGN_LEFT.equals(align) ? PrintCmd.getInstance()
                .alignLeft() : ALIGN_CENTER.equals(align) ? PrintCmd.getInstance()
                .alignCenter() : PrintCmd.getInstance().alignRight();
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public String getAlign() {
        return align;
    }
    public void setAlign(String align) {
        this.align = align;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public List<Item> getItems() {
        return items;
    }
    public void setItems(List<Item> items) {
        this.items = items;
    }
    public byte[] getContent(JSONArray data) {
        byte[] result = null;
        if (items == null || items.isEmpty()) return null;
        // The header row sends a position for every item, even at pos 0, and prints each item's
        // template text as the column heading.
        result = PrintCmd.getInstance().newLine(1);
        for (int i =0; i < items.size(); i++) {
//            获取每单元格的位置并设置
            int pos = items.get(i).getPos();
            result = PrintCmd.byteMerger(result, PrintCmd.getInstance().setHTPosition(pos));
//            设置表头
            result = PrintCmd.byteMerger(result, items.get(i).getTextBytes());
        }
        result = PrintCmd.byteMerger(result, PrintCmd.getInstance().newLine(1));
        result = PrintCmd.byteMerger(result, PrintCmd.getInstance().getDottedLine());
        // With no rows, only the header and the dotted line are returned.
        if (data == null || data.length() == 0) return result;
        for (int j = 0; j < data.length(); j++) {
            byte[] byteNewLine = null;
            for (int i = 0; i < items.size(); i++) {
                int pos = items.get(i).getPos();
                // In data rows, a pos of 0 sends no position command.
                if (pos != 0) {
                    result = PrintCmd.byteMerger(result, PrintCmd.getInstance().setHTPosition(pos));
                }
                try {
                    // The row's value for the item's key replaces the item's text through setText,
                    // which must run before getTextBytes and isNeedNewline because both read the
                    // new text; a missing key throws JSONException and skips only that cell.
                    String d = ((JSONObject) data.get(j)).getString(items.get(i).getKey());
                    items.get(i).setText(d);

                    // An empty value prints nothing in its cell but still goes through the
                    // overflow check.
                    if (d != null && !d.isEmpty()) {
                        result = PrintCmd.byteMerger(result, items.get(i).getTextBytes());
                    }

                    if (items.get(i).isNeedNewline()) {
                        // Overflow from every cell in the row is merged into one extra line.
                        // Example: items at pos 0 and 200 with maxLength 6, where only the first
                        // value has 9 characters, give one extra line holding its last 3
                        // characters at position 0 + 6 * 20 = 120.
                        if (byteNewLine == null) {
                            byteNewLine = items.get(i).getNewLine();
                        } else {
                            byteNewLine = PrintCmd.byteMerger(byteNewLine, items.get(i).getNewLine());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = PrintCmd.byteMerger(result, PrintCmd.getInstance().newLine(1));
            if (byteNewLine != null) {
                result = PrintCmd.byteMerger(result, byteNewLine);
                result = PrintCmd.byteMerger(result, PrintCmd.getInstance().newLine(1));
            }
        }
        return result;
    }

    public byte[] parseLine(String data) {
        byte[] result = null;

        // Null or empty data returns null for every type, even br and line, which otherwise use no
        // data.
        if (data == null || data.isEmpty()) return null;

        if (TYPE_BR.equals(getType())) {
            result = PrintCmd.getInstance().newLine(getCount());
        } else  if (TYPE_LINE.equals(getType())) {
            result = PrintCmd.getInstance().getDottedLine();
        } else if (TYPE_CONTENT.equals(getType())){
            byte[] byteAlign = getAlignBytes();
            // Font size and alignment bytes are emitted before the table.
            result = PrintCmd.getInstance().fontSizeSetBig(getSize());

            result = PrintCmd.byteMerger(result, byteAlign);
//            处理类型为content的数据（单据的orderItems，没有时只打印表头）
            try {
                // optJSONArray gives null when orderItems is missing or is not an array, and
                // getContent then returns only the header; data that is not valid JSON drops the
                // whole line.
                JSONArray dataArray = new JSONObject(data).optJSONArray("orderItems");
                byte[] content = getContent(dataArray);
                if (content != null && content.length > 0) {
                    result = PrintCmd.byteMerger(result, content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
//            根据模板处理每行的数据
        } else {
            List<Item> items = getItems();

            // A line without items prints as one empty line.
            if(items == null) {
//               空行
                result = PrintCmd.getInstance().newLine(1);
            } else {
                byte[] byteAlign = getAlignBytes();
                result = PrintCmd.getInstance().fontSizeSetBig(getSize());
                result = PrintCmd.byteMerger(result, byteAlign);
                byte[] byteNewLine = null;
                for (int i = 0; i < items.size(); i++) {
                    int pos = items.get(i).getPos();
                    if (pos != 0) {
                        result = PrintCmd.byteMerger(result, PrintCmd.getInstance().setHTPosition(pos));
                    }
                    // Items whose type is none of text, var or image add only their position
                    // command.
                    if (TYPE_TEXT.equals(items.get(i).getType())) {
                        result = PrintCmd.byteMerger(result, items.get(i).getTextBytes());
                    } else if (Item.TYPE_VAR.equals(items.get(i).getType())) {
                        // Each var item parses data again and fills its pattern with the value
                        // under its key.
                        result = PrintCmd.byteMerger(result, items.get(i).getVarBytes(data));
                    } else if(Item.TYPE_IMAGE.equals(items.get(i).getType())) {
                        result = PrintCmd.byteMerger(result, items.get(i).getImageBytes());
                    }
                    if (items.get(i).isNeedNewline()) {
                        if (byteNewLine == null) {
                            byteNewLine = items.get(i).getNewLine();
                        } else {
                            byteNewLine = PrintCmd.byteMerger(byteNewLine, items.get(i).getNewLine());
                        }
                    }
                }
                // The line feed ends the main line before any overflow, so wrapped parts print on
                // the next line at their shifted positions, and a second feed ends that overflow
                // line.
                result = PrintCmd.byteMerger(result, PrintCmd.getInstance().newLine(1));
                if (byteNewLine != null) {
                    result = PrintCmd.byteMerger(result, byteNewLine);
                    result = PrintCmd.byteMerger(result, PrintCmd.getInstance().newLine(1));
                }
            }

        }
        return result;
    }

}
