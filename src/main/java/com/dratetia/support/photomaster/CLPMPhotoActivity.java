package com.dratetia.support.photomaster;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * A screen that takes photos from the album or the camera; results arrive in onPhotoSelected.
 */
public abstract class CLPMPhotoActivity extends AppCompatActivity implements CLPMTakePhotoOptions.Host {
    private CLPMTakePhotoOptions pending;

    protected CLPMTakePhotoOptions.Builder takePhotoBuilder() {
        return new CLPMTakePhotoOptions.Builder(this);
    }

    @Override
    public void start(CLPMTakePhotoOptions options) {
        pending = options;
        try {
            startActivityForResult(options.intent(), CLPMTakePhotoOptions.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pending = null;
            onError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pending != null && pending.handle(this, this, requestCode, resultCode, data)) {
            pending = null;
        }
    }

    @Override
    public void onPhotoSelected(List<String> files) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onCancel() {
    }
}
