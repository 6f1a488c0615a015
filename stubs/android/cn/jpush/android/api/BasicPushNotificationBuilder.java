/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.api;

import android.content.Context;

/** How a push notification looks: its status-bar icon. */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
