/*
 * Base for fragments that want local broadcasts. In onCreate, a subclass's needsRegistration
 * override fills the shared filter and returns true to register the receiver. The receiver passes
 * each intent to handleIntent only while the fragment has a view. Subclasses also get a Gson
 * instance and a Handler.
 */
package com.tormeren.duobao.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment {


    private IntentFilter filter = new IntentFilter();

    @NonNull
    protected LocalBroadcastManager broadcastManager;

    protected Gson gson = new Gson();

    protected Handler handler = new Handler();

    /**
     * Subclasses add actions to filter and return true; the default false leaves the receiver
     * unregistered.
     */
    protected boolean needsRegistration(@NonNull IntentFilter filter) {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager是个运行在进程内的全局单例
        broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        if (needsRegistration(filter)) {
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Field initializers run during construction, so receiver already exists when onCreate
     * registers it, even though it is declared below.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onCreateView or after onDestroyView are dropped, so
            // handleIntent can rely on the view existing.
            if (getView() != null) {
                BaseFragment.this.handleIntent(intent);
            }
        }
    };

    protected void handleIntent(Intent intent) {
    }
}
