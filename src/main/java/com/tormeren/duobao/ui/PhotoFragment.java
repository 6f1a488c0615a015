package com.tormeren.duobao.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratetia.support.photomaster.CLPMPhotoFragment;
import com.dratetia.support.photomaster.CLPMTakePhotoOptions;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Base fragment that wires an optional local broadcast receiver into the fragment lifecycle:
 * registered in onCreate, unregistered in onDestroy.
 */
public abstract class  PhotoFragment extends CLPMPhotoFragment {

    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Held weakly so this field alone does not keep the activity alive after it is gone.
     */
    protected WeakReference<Activity> activityRef;

    private IntentFilter intentFilter = new IntentFilter();

    protected Gson gson = new Gson();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is attached by onCreate, so getActivity() is available here.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver is registered only if a subclass returns true, after adding its actions to
        // the shared filter.
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs unconditionally, mirroring the registration attempt in onCreate.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * onReceive methods, subclass may override this
     *
     * @param intent the intent record
     */
    protected void onBroadcastReceived(Intent intent) {

    }

    /**
     * subclass override this to make receiver take effect
     *
     * @param filter your intent filter, you should add your intent action to it
     * @return true if subclass override it.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    /**
     * Judge whether to finish an activity calling the `isFinishing' method is required.
     *
     * @return true if context IsFinishing
     */
    protected final boolean isActivityDestroyed() {
        FragmentActivity activity = getActivity();

        // A detached fragment has no activity; this counts as destroyed.
        if (activity == null) {
            return true;
        }

        boolean passBaseJudgment = activity.isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //in android 4.2.0+, activity provided an additional method that was `isDestroyed'.
            passBaseJudgment = passBaseJudgment || activity.isDestroyed();
        }

        return passBaseJudgment;
    }

    /**
     * 获取拍照的Builder
     *
     * @return Builder
     */
    public CLPMTakePhotoOptions.Builder getTakePhoto() {
        return takePhotoBuilder();
    }
}
