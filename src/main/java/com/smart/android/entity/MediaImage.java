package com.smart.android.entity;

/**
 * An image of the device's media store: its file path (data), album and, for an album row, the
 * number of images in it.
 */
public class MediaImage {
    private String id;
    private String data;
    private String bucketDisplayName;
    private int count;

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
