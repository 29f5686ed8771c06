package com.smart.android.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.smart.android.Constants;
import com.smart.android.entity.MqttConfig;
import com.smart.android.event.BaseEvent;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.util.JsonUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the connection to the MQTT broker that the page's config names. Started with action
 * "MqttService.START" and the config JSON in extra "message": connects, subscribes to the config's
 * topic and answers the page's connectMqttServer callback with {"status":1} (0 on failure). Each
 * message's payload is posted as a PrinterMsgEvent; a lost connection is told to the page's
 * statusListener. Stopping the service disconnects.
 */
public class MqttService extends Service implements MqttCallback {

    private static final String TAG = "MqttService";
    public static final String ACTION_START = "MqttService.START";

    private MqttClient mClient;

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, MqttService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            final MqttConfig config = new Gson().fromJson(intent.getStringExtra("message"), MqttConfig.class);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(config);
                }
            }).start();
        }
        return START_STICKY;
    }

    private synchronized void connect(MqttConfig config) {
        int status = 0;
        try {
            disconnect();
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            if (config.getUserName() != null) {
                options.setUserName(config.getUserName());
            }
            if (config.getPassword() != null) {
                options.setPassword(config.getPassword().toCharArray());
            }
            mClient = new MqttClient(config.getServerURI(), config.getClientID(), new MemoryPersistence());
            mClient.setCallback(this);
            mClient.connect(options);
            mClient.subscribe(config.getTopic(), 1);
            status = 1;
        } catch (MqttException e) {
            Log.e(TAG, "connect failed", e);
        }
        BaseYgjJsScope.callBack("connectMqttServer", JsonUtil.getStatusJson(status));
    }

    private synchronized void disconnect() {
        if (mClient != null) {
            try {
                mClient.setCallback(null);
                if (mClient.isConnected()) {
                    mClient.disconnect();
                }
                mClient.close();
            } catch (MqttException e) {
                Log.e(TAG, "disconnect failed", e);
            }
            mClient = null;
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e(TAG, "connection lost", cause);
        BaseYgjJsScope.execJavaScriptFun("statusListener", JsonUtil.getStatusJson(Constants.ERROR_MQTT_DISCONNECT, 1));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        EventBus.getDefault().post(new BaseEvent.PrinterMsgEvent(new String(message.getPayload(), "UTF-8")));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
