package com.smart.android.entity;

import java.util.HashMap;

/**
 * A message from the server: its type and body. printContent maps a printer id to that printer's
 * Base64 contents; mac names the device of a login.
 */
public class PrinterMessage {
    private int type;
    private Body body;

    public int getType() {
        return type;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private HashMap<String, HashMap<String, String>> printContent;
        private String mac;

        public HashMap<String, HashMap<String, String>> getPrintContent() {
            return printContent;
        }

        public String getMac() {
            return mac;
        }
    }
}
