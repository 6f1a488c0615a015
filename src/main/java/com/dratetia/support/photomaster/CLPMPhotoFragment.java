package com.dratetia.support.photomaster;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * A fragment that takes photos from the album or the camera; results arrive in onPhotoSelected.
 */
public abstract class CLPMPhotoFragment extends Fragment implements CLPMTakePhotoOptions.Host {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pending != null && pending.handle(requireContext(), this, requestCode, resultCode, data)) {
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
