package com.tormeren.duobao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.crop.CropImageActivity;

/**
 * Collects crop options in one Intent. Each setter mutates it and returns this for chaining.
 */
public class CropBuilder {
    private Intent intent;

    public CropBuilder(Uri source) {
        intent = new Intent();
        // The source Uri travels as the intent data, not as an extra.
        intent.setData(source);
    }

    /**
     * Set output file uri.
     *
     * @param uri the uri of the file going to save.
     * @return this {@link CropBuilder}.
     */
    public CropBuilder setOutput(Uri uri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return this;
    }

    /**
     * Set the output image size.
     *
     * @param width  output image width.
     * @param height output image height.
     * @return this {@link CropBuilder}.
     */
    public CropBuilder setOutputSize(int width, int height) {
        intent.putExtra("output_x", width);
        intent.putExtra("output_y", height);
        return this;
    }

    /**
     * Set the X / Y aspect of crop rect.
     *
     * @param x aspect x.
     * @param y aspect y.
     * @return this {@link CropBuilder}.
     */
    public CropBuilder setAspectRatio(int x, int y) {
        intent.putExtra("aspect_x", x);
        intent.putExtra("aspect_y", y);
        return this;
    }

    /**
     * Start {@link CropImageActivity} with param
     * {@link Activity#startActivityForResult(Intent, int)}.
     *
     * @param activity activity.
     */
    public void start(Activity activity) {
        // 6709 is the request code; the result has to be matched against it in onActivityResult.
        activity.startActivityForResult(buildIntent(activity), 6709);
        activity.overridePendingTransition(R.anim.activity_slide_in_bottom,
                R.anim.activity_slide_out_bottom);
    }

    /**
     * Start {@link CropImageActivity} with param
     * {@link Fragment#startActivityForResult(Intent, int)}.
     *
     * @param fragment fragment.
     */
    public void start(Fragment fragment) {
        // getActivity() must be non-null here, so call this only while the fragment is attached.
        // The result goes to the fragment.
        fragment.startActivityForResult(buildIntent(fragment.getActivity()), 6709);
        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom,
                R.anim.activity_slide_out_bottom);
    }

    Intent buildIntent(Context context) {
        // Sets the target class on the same intent, so every start reuses the one Intent object.
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }

    /**
     * Get output uri from the {@link CropImageActivity} return intent.
     *
     * @param result the result intent.
     * @return output uri.
     */
    public static Uri getOutput(Intent result) {
        // Reads back the EXTRA_OUTPUT Uri; null when the result carries no such extra.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
