package com.smart.android.entity;

/**
 * An announcement as the page sends it: the sound names of the number (rankNum) and of the words
 * after it (suffix), comma separated, and how often to play it.
 */
public class RowNumber {
    private int count;
    private String rankNum;
    private String suffix;

    public int getCount() {
        return count;
    }

    public String getRankNum() {
        return rankNum;
    }

    public String getSuffix() {
        return suffix;
    }
}
