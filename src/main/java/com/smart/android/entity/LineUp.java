package com.smart.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A queued announcement: the sounds of its number, its suffix, how often to play it (count) and
 * how often it has played (time).
 */
public class LineUp {
    private int count;
    private int time;
    private String rankNum;
    private String suffix;
    private List<byte[]> sounds = new ArrayList<byte[]>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRankNum() {
        return rankNum;
    }

    public void setRankNum(String rankNum) {
        this.rankNum = rankNum;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public List<byte[]> getSounds() {
        return sounds;
    }
}
