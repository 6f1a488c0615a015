package com.dratetia.support.photomaster;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dratetia.support.photomaster.util.CLPMCopyExternalUtil;
import com.dratetia.support.photomaster.util.CLPMFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * One photo request: from the album or the camera, how many, and whether the result is cropped
 * to a centred square and scaled to at most size pixels on its longer side. Results are files in
 * the app's cache, handed to the host's onPhotoSelected.
 */
public class CLPMTakePhotoOptions {
    static final int REQUEST_CODE = 0x3A01;

    private boolean camera;
    private int count = 1;
    private boolean crop;
    private int size;

    /**
     * A screen that takes photos: CLPMPhotoActivity or CLPMPhotoFragment.
     */
    interface Host {
        void start(CLPMTakePhotoOptions options);

        void onPhotoSelected(List<String> files);

        void onError(Throwable e);

        void onCancel();
    }

    Intent intent() {
        if (camera) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (count > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * Returns false when the result is not for this request.
     */
    boolean handle(Context context, final Host host, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            host.onCancel();
            return true;
        }
        final Application app = (Application) context.getApplicationContext();
        if (camera) {
            Bundle extras = data.getExtras();
            Object bitmap = extras == null ? null : extras.get("data");
            if (!(bitmap instanceof Bitmap)) {
                host.onError(new IOException("camera returned no photo"));
                return true;
            }
            try {
                List<String> files = new ArrayList<>();
                files.add(write(app, (Bitmap) bitmap));
                host.onPhotoSelected(files);
            } catch (IOException e) {
                host.onError(e);
            }
            return true;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < count; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        CLPMCopyExternalUtil.INSTANCE.copy(app, uris, files -> {
            try {
                List<String> results = new ArrayList<>();
                for (String file : files) {
                    results.add(crop || size > 0 ? write(app, BitmapFactory.decodeFile(file)) : file);
                }
                if (results.isEmpty()) {
                    host.onError(new IOException("no photo could be read"));
                } else {
                    host.onPhotoSelected(results);
                }
            } catch (IOException e) {
                host.onError(e);
            }
            return Unit.INSTANCE;
        });
        return true;
    }

    private String write(Application app, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("photo cannot be decoded");
        }
        if (crop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size > 0 && longer > size) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longer,
                    bitmap.getHeight() * size / longer, true);
        }
        File file = CLPMFileUtil.cacheFile(app, "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    public static class Builder {
        private final Host host;
        private final CLPMTakePhotoOptions options = new CLPMTakePhotoOptions();

        Builder(Host host) {
            this.host = host;
        }

        public Builder album() {
            options.camera = false;
            return this;
        }

        public Builder camera() {
            options.camera = true;
            return this;
        }

        public Builder count(int count) {
            options.count = count;
            return this;
        }

        /**
         * Begins the processing options (crop, size).
         */
        public Builder options() {
            return this;
        }

        public Builder crop() {
            options.crop = true;
            return this;
        }

        public Builder size(int size) {
            options.size = size;
            return this;
        }

        public void start() {
            host.start(options);
        }
    }
}
