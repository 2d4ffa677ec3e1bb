/*
 * Keeps one MQTT connection for push messages while the service is started. onStartCommand starts
 * a single background thread running connect, which builds the client and retries the first
 * connection every 10 s until it succeeds or mRunning is cleared. On success it stores the client
 * in the static sClient and sDeviceId, subscribes, and reports the app's foreground or background
 * state. The static publish reads those fields, so code outside the service can report status
 * without binding, and does nothing until a connected client is stored. Each arriving payload
 * becomes a notification through showNotification, and onDestroy clears the shared state and
 * closes the client off the main thread.
 */
package com.gallalio.zuoke.wencheka.tools.mqtt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.InfoActivity;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps an MQTT connection to the app server's broker (port 1883), subscribed to
 * wencheka/<deviceID>; each message becomes a notification that opens InfoActivity.
 */
public class PushService extends Service {
    /**
     * Also used as the name of the connect and disconnect threads.
     */
    private static final String TAG = "PushService";
    private static final String CHANNEL = "push";
    /**
     * Labels indexed by the message's "type"; showNotification maps any type outside 1 to length-1
     * to index 0.
     */
    private static final String[] KINDS = {"新消息", "关注", "通知", "评论", "邀请"};
    /**
     * Written only by the connect thread once connected, read by publish from any thread, and
     * nulled by onDestroy; null means there is no usable connection.
     */
    private static volatile MqttClient sClient;
    private static volatile String sDeviceId;
    /**
     * Set by the first start command, so repeated startService calls never start a second connect
     * thread; cleared by onDestroy to end the retry loop.
     */
    private volatile boolean mRunning;
    /**
     * Pre-incremented for each message, so the first notification has id 1 and each new message
     * gets its own notification instead of replacing the last one.
     */
    private int mNotifyId;

    public static void actionStart(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, PushService.class));
    }

    /**
     * Publishes "1" (background) or "0" (foreground) when connected, then stores it as "userStatus".
     */
    public static void publish(Context context, boolean isBackground) {
        // Read once into a local, so an onDestroy that nulls sClient between the check and the
        // publish cannot cause a NullPointerException.
        MqttClient client = sClient;
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            // QoS 1 and not retained; the topic ends with the device id stored together with the
            // client.
            client.publish("wencheka/status/" + sDeviceId, (isBackground ? "1" : "0").getBytes(), 1, false);
            // The preference is written only when publish did not throw; commit writes
            // synchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("userStatus", isBackground).commit();
        } catch (MqttException e) {
            Log.e(TAG, "publish: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through actionStart and actionStop.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this check-then-set cannot race with itself.
        if (!mRunning) {
            mRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, TAG).start();
        }
        // START_STICKY lets the system restart the service after a kill; the new instance starts
        // with mRunning false and connects again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        // sClient is cleared before disconnecting, so publish stops using the client first.
        final MqttClient client = sClient;
        sClient = null;
        if (client != null) {
            // disconnect can block on the network, and onDestroy runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (client.isConnected()) {
                            client.disconnect();
                        }
                        client.close();
                    } catch (MqttException e) {
                        Log.e(TAG, "disconnect: " + e);
                    }
                }
            }, TAG).start();
        }
        super.onDestroy();
    }

    private void connect() {
        // The device id from the "WenchekaPushService" preferences serves as both the MQTT client
        // id and the topic suffix.
        String deviceId = getSharedPreferences("WenchekaPushService", MODE_PRIVATE).getString("deviceID", null);
        // The broker host is taken from the HTTP API base URL, so push follows the same server.
        String host = Uri.parse(new WCKCustom().linkPostHttpUrl("")).getHost();
        try {
            // MemoryPersistence keeps in-flight QoS 1 state only for the life of this process.
            MqttClient client = new MqttClient("tcp://" + host + ":1883", deviceId, new MemoryPersistence());
            // publish runs on ThreadPool's worker loop: a lost connection must not hold it up for long
            client.setTimeToWait(5000);
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws UnsupportedEncodingException {
                    showNotification(new String(message.getPayload(), "UTF-8"));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // After the first successful connect the library reconnects by itself, so the loop
            // below only covers the first connection.
            options.setAutomaticReconnect(true);
            // The broker keeps the subscription (and queued messages) across reconnects.
            options.setCleanSession(false);
            options.setKeepAliveInterval(60);
            // Until the first connection succeeds, try again every 10 s while the service runs.
            while (mRunning) {
                try {
                    client.connect(options);
                    break;
                } catch (MqttException e) {
                    Log.w(TAG, "connect: " + e);
                    // An interrupt during this sleep ends connect through the InterruptedException
                    // catch below.
                    Thread.sleep(10000);
                }
            }
            // If onDestroy ran while connecting, the client is closed here instead of being
            // stored, since onDestroy could not see it.
            if (mRunning) {
                // Set before sClient, so a publish that sees the new client also sees its id.
                sDeviceId = deviceId;
                sClient = client;
                client.subscribe("wencheka/" + deviceId, 1);
                // ThreadPool's first publish came before this connection and was dropped.
                publish(this, Util.isBackground(this));
            } else {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            }
        } catch (MqttException e) {
            Log.e(TAG, "client: " + e);
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted");
        }
    }

    /**
     * A message from the server (message/get_message's row) shows its sender and its kind with its
     * text, named as InfoActivity's tabs; any other payload shows as it is.
     */
    private void showNotification(String payload) {
        String title = "问车咖", text = payload;
        try {
            JSONObject m = new JSONObject(payload);
            // "message" is preferred, and "title" is the fallback; if both are missing, what is
            // empty.
            String what = m.optString("message").length() > 0 ? m.optString("message") : m.optString("title");
            // isNull is true both for a missing key and for a JSON null sender.
            if (!m.isNull("sender")) {
                title = m.getJSONObject("sender").optString("nick_name", title);
            }
            int type = m.optInt("type");
            // For example, type 3 with message "<b>hi</b>" gives KINDS[3] + ": hi"; type 9 or a
            // missing type uses KINDS[0]; an empty what leaves only the label.
            text = KINDS[type > 0 && type < KINDS.length ? type : 0] + (what.length() > 0 ? ": " + Html.fromHtml(what) : "");
        } catch (JSONException e) {
            Log.w(TAG, "not a message: " + payload);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not add a second channel, so calling
            // this for every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens InfoActivity.
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, InfoActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(++mNotifyId, builder.build());
    }
}
