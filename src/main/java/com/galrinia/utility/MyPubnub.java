/*
 * Keeps one PubNub client per process, built on the first getInstance from the application
 * context, so the keys, optional origin and driver channel read from SessionManager at that moment
 * stay fixed for the life of the instance. Messages arrive on the SDK's thread in
 * subscribeCallback and are posted to the main looper. There onMessage dispatches on the "a"
 * field: a booking request is stored in the session and PopupActivity is started, and a pulled
 * booking is rebroadcast whole. Any other value may first update VariableConstants or the session,
 * then always goes out as an ACTION_PUSH broadcast. Outgoing positions and statuses are Gson
 * JsonObjects sent through publish, which only logs failures.
 */
package com.galrinia.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galrinia.pojo.PubnubResponse;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The app's one PubNub client, built from the session's keys. It listens on the driver's channel:
 * a booking request opens PopupActivity, other messages reach the screens as broadcasts. It
 * publishes the driver's position and the order status.
 */
public class MyPubnub {
    /** The "a" of a booking request; its other fields are those of PubnubResponse. */
    private static final String A_BOOKING_REQUEST = "1";
    /** The "a" of a booking pulled back by the dispatcher, sent whole as MESSAGE_PUBNUB. */
    private static final String A_BOOKING_PULLED = "14";
    /**
     * The "a" of a passenger cancel; its "payload" is copied into
     * VariableConstants.PassengerCanceledMSG before the ACTION_PUSH broadcast.
     */
    public static final String A_PASSENGER_CANCELLED = "10";
    /** The "a" values of a new drop-off; "adr" is the address, "ltg" is "lat,lng". */
    public static final String A_DROP_UPDATED = "16", A_DROP_UPDATED_TOO = "22";
    /**
     * Its "payload" is saved through setNotificationMessage and then also broadcast.
     */
    public static final String A_NOTIFICATION = "420";
    /**
     * Its "payload" is kept in VariableConstants.TIP_MESSAGE and then also broadcast.
     */
    public static final String A_TIP = "9";
    /** The "a" of the driver's position as published. */
    private static final int A_LOCATION = 4;
    /**
     * Broadcast for every message that is neither a booking request nor a pulled booking. Its
     * extras are "action" (the "a" string), "payload" (empty when absent), and "adr" and "ltg"
     * only when the message carries them.
     */
    public static final String ACTION_PUSH = "com.driver.push";
    /**
     * Broadcast for a pulled booking; the raw JSON text is in the extra MESSAGE_PUBNUB.
     */
    public static final String ACTION_PUBNUB_MESSAGE = "com.driver.intent.action.PUBNUB_MESSAGE1";

    /**
     * Set once under the synchronized getInstance and never cleared.
     */
    private static MyPubnub instance;

    private final Context context;
    private final SessionManager sessionManager;
    private final PubNub pubnub;
    /**
     * onMessage starts activities, sends broadcasts and writes static fields, so it is always run
     * through this handler on the main thread rather than on the SDK's callback thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MyPubnub getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that no screen passed in is held by the
            // long-lived singleton.
            instance = new MyPubnub(context.getApplicationContext());
        }
        return instance;
    }

    private MyPubnub(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
        PNConfiguration config = new PNConfiguration();
        config.setPublishKey(sessionManager.getPUBKEY());
        config.setSubscribeKey(sessionManager.getSUBKEY());
        // When the driverapp.server property is set, only its authority becomes the PubNub origin,
        // and TLS is switched off. For example, a value with host h and port 8080 gives origin
        // h:8080; its scheme and path are dropped.
        String server = System.getProperty(Utility.SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            config.setOrigin(Uri.parse(server).getEncodedAuthority());
            config.setSecure(false);
        }
        pubnub = new PubNub(config);
        // subscribeCallback is an instance field initializer, so it is already set when the
        // constructor body runs, even though it is declared further down. Adding it before
        // subscribe means the first messages have a listener.
        pubnub.addListener(subscribeCallback);
        String channel = sessionManager.getDriverChannel();
        Utility.printLog("MyPubnub subscribe " + channel);
        // With an empty driver channel the client is still built but listens on nothing.
        if (!channel.isEmpty()) {
            pubnub.subscribe().channels(Collections.singletonList(channel)).execute();
        }
    }

    public PubNub getPubnubInstance() {
        return pubnub;
    }

    /** The driver's position, on the server channel and, during a trip, on the passenger's channel. */
    public void publishLocation(double lat, double lng) {
        JsonObject message = new JsonObject();
        // For example, lat 12.5 and lng 77.25 give {"a":4,"mid":driver id,"chn":driver
        // channel,"lt":12.5,"lg":77.25}; the same object goes to each channel.
        message.addProperty("a", A_LOCATION);
        message.addProperty("mid", sessionManager.getDriverId());
        message.addProperty("chn", sessionManager.getDriverChannel());
        message.addProperty("lt", lat);
        message.addProperty("lg", lng);
        publish(sessionManager.getServerChannel(), message);
        if (!sessionManager.getPassengerChannel().isEmpty()) {
            publish(sessionManager.getPassengerChannel(), message);
        }
    }

    /** The new status of booking bid (AppConstants values, "5" for a cancel), on the passenger's channel chn. */
    public void publishOrderStatus(String bid, String chn, String dt, String status) {
        JsonObject message = new JsonObject();
        // status must be a decimal integer string; otherwise parseInt throws NumberFormatException
        // and nothing is published. For example, "7" gives "a":7.
        message.addProperty("a", Integer.parseInt(status));
        message.addProperty("bid", bid);
        message.addProperty("dt", dt);
        message.addProperty("mid", sessionManager.getDriverId());
        // The position comes from the session, i.e. the last fix MyService stored, not a fresh
        // reading.
        message.addProperty("lt", sessionManager.getDriverCurrentLat());
        message.addProperty("lg", sessionManager.getDriverCurrentLng());
        publish(chn, message);
    }

    private void publish(final String channel, JsonObject message) {
        Utility.printLog("MyPubnub publish on " + channel + " " + message);
        // Returns at once; the callback runs later on the SDK's thread and only logs an error,
        // with no retry.
        pubnub.publish().channel(channel).message(message).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                if (status.isError()) {
                    Utility.printLog("MyPubnub publish on " + channel + " failed " + status.getErrorData());
                }
            }
        });
    }

    private final SubscribeCallback subscribeCallback = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
            // Connection and subscription status changes are only logged.
            Utility.printLog("MyPubnub status " + status.getCategory());
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult result) {
            // String.valueOf of the SDK's Gson element gives its JSON text, which onMessage parses
            // again with org.json.
            final String message = String.valueOf(result.getMessage());
            // The main looper runs posts in order, so messages are handled in the order they
            // arrived.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessage(message);
                }
            });
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {
        }
    };

    /** On the main thread. */
    private void onMessage(String message) {
        Utility.printLog("MyPubnub message " + message);
        JSONObject json;
        try {
            // Anything that is not a JSON object, such as a bare string or an array, is logged and
            // dropped.
            json = new JSONObject(message);
        } catch (JSONException e) {
            Utility.printLog("MyPubnub message not an object " + e);
            return;
        }
        // A missing "a" gives "", which matches no constant and ends in the ACTION_PUSH branch
        // with action "".
        String a = json.optString("a");
        if (A_BOOKING_REQUEST.equals(a)) {
            // Gson maps the same text onto PubnubResponse. It is stored before the popup starts,
            // so the detail is in the session when PopupActivity opens.
            sessionManager.setBookingDetail(new Gson().fromJson(message, PubnubResponse.class));
            Intent popup = new Intent(context, PopupActivity.class);
            // context is the application context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
            // needed to start a screen from it.
            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(popup);
        } else if (A_BOOKING_PULLED.equals(a)) {
            Intent intent = new Intent(ACTION_PUBNUB_MESSAGE);
            intent.putExtra("MESSAGE_PUBNUB", message);
            context.sendBroadcast(intent);
        } else {
            // optString gives "" when there is no payload, so the fields below and the extra get
            // an empty string, not null.
            String payload = json.optString("payload");
            if (A_PASSENGER_CANCELLED.equals(a)) {
                // HomeFrag shows it on its next resume when no trip screen took it.
                VariableConstants.PassengerCanceled = true;
                VariableConstants.PassengerCanceledMSG = payload;
            } else if (A_DROP_UPDATED.equals(a) || A_DROP_UPDATED_TOO.equals(a)) {
                // Only the address is kept here; "ltg" reaches the screens only through the
                // broadcast extras.
                VariableConstants.address = json.optString("adr");
            } else if (A_NOTIFICATION.equals(a)) {
                sessionManager.setNotificationMessage(payload);
            } else if (A_TIP.equals(a)) {
                VariableConstants.TIP_MESSAGE = payload;
            }
            Intent intent = new Intent(ACTION_PUSH);
            intent.putExtra("action", a);
            intent.putExtra("payload", payload);
            // The has checks leave the extras out entirely rather than putting empty strings.
            if (json.has("adr")) {
                intent.putExtra("adr", json.optString("adr"));
            }
            if (json.has("ltg")) {
                intent.putExtra("ltg", json.optString("ltg"));
            }
            context.sendBroadcast(intent);
        }
    }
}
