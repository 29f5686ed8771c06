package com.fenbevel.print.printmanager.print.common;

public class Tools {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
