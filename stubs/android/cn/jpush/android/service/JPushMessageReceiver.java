/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Base of the app's push receiver. The push service (the stand-in's init, or a run playing the
 * service's part) sends an ACTION broadcast to the app's package with EXTRA_TYPE naming the event
 * and EXTRA_CONTENT / EXTRA_EXTRAS its data: TYPE_REGISTER (content = registration id),
 * TYPE_MESSAGE (content = text, extras = JSON), TYPE_ARRIVED and TYPE_OPENED (extras = JSON). The
 * app's subclass is declared in the manifest with an intent-filter on ACTION.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_OPENED = "opened";

    /** The broadcast that hands an event of type to the app's receiver; its data go in as extras. */
    public static Intent eventIntent(Context context, String type) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_TYPE, type);
    }

    /** The broadcast that hands a registration id to the app's receiver. */
    public static Intent registerIntent(Context context, String registrationId) {
        return eventIntent(context, TYPE_REGISTER).putExtra(EXTRA_CONTENT, registrationId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_REGISTER.equals(type)) {
            onRegister(context, intent.getStringExtra(EXTRA_CONTENT));
        } else if (TYPE_MESSAGE.equals(type)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra(EXTRA_CONTENT);
            message.extra = intent.getStringExtra(EXTRA_EXTRAS);
            onMessage(context, message);
        } else if (TYPE_ARRIVED.equals(type) || TYPE_OPENED.equals(type)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
            if (TYPE_ARRIVED.equals(type)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
