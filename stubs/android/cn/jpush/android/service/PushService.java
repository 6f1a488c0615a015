/* Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: called members only; a registration id of its own, and push events handed to the app's JPushMessageReceiver as broadcasts. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** One of the SDK's components, which the app switches on and off; the stand-in does its work in-process, so it serves nothing. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
