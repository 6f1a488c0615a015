package com.tormeren.duobao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dratetia.support.photomaster.util.CLPMCopyExternalUtil;

import java.util.Collections;

/**
 * Picks one image from the gallery; the picked image is copied to a local file whose path is
 * handed to the UriCallback together with the original uri.
 */
public class PhotoTaker {

    private static final int REQUEST_PICK_IMAGE = 0x3A02;

    private final Activity activity;
    private UriCallback uriCallback;

    public PhotoTaker(Activity activity) {
        this.activity = activity;
    }

    public void setUriCallback(UriCallback callback) {
        this.uriCallback = callback;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // No gallery app: nothing is picked.
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        CLPMCopyExternalUtil.INSTANCE.copy(activity.getApplication(), Collections.singletonList(uri), files -> {
            if (!files.isEmpty() && uriCallback != null && !activity.isFinishing()) {
                uriCallback.onUriResult(files.get(0), uri);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    public interface UriCallback {
        /**
         * @return true when the result was handled
         */
        boolean onUriResult(String path, Uri uri);
    }
}
