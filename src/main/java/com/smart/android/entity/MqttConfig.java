package com.smart.android.entity;

/**
 * The page's MQTT settings: broker URI (e.g. tcp://host:1883), client id ("...@@@userId"),
 * credentials and the topic to subscribe to.
 */
public class MqttConfig {
    private String serverURI;
    private String clientID;
    private String userName;
    private String password;
    private String topic;

    public String getServerURI() {
        return serverURI;
    }

    public String getClientID() {
        return clientID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getTopic() {
        return topic;
    }
}
