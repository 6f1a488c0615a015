/*
 * Turns a WebView file-chooser request whose first accept type mentions video into a camera video
 * capture, then hands the recorded Uri back to WebView's callback. A single process-wide instance
 * keeps the pending callback between the request and the result, so a second request replaces the
 * first. onShowFileChooser stores the callback and asks for the camera permission. The host
 * fragment must forward its onActivityResult here, where request code 220 answers and clears the
 * callback. A denied permission or a failed launch answers with null through the same method.
 */
package com.tormeren.duobao.utils;

import android.Manifest;
import com.dratetia.support.permission.PermissionHelper;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class FileChooserHelper {
    private static FileChooserHelper instance;

    /**
     * Lazily creates the shared instance; synchronized so two threads calling first at once cannot
     * create two.
     */
    public static synchronized FileChooserHelper getInstance() {
        if (instance == null)
            instance = new FileChooserHelper();
        return instance;
    }
    private ValueCallback<Uri> uploadCallback;
    /**
     * Array-form callback set by onShowFileChooser and cleared after its one answer, so a later
     * 220 result finds nothing to answer.
     */
    private ValueCallback<Uri[]> uploadArrayCallback;


    private FileChooserHelper() {
    }

    /**
     * Returns true for request code 220 even when no callback is waiting, so the caller treats the
     * result as consumed; other codes return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 220) {
            if (uploadCallback == null && uploadArrayCallback == null) {
                return true;
            }
            // After a file has been selected
            Uri result = (data == null || resultCode != -1) ? null : data.getData();
            // resultCode -1 is Activity.RESULT_OK, so a cancel, the fallback calls with 0, or a
            // missing intent give a null Uri, and then a null array rather than an empty one.
            Uri[] results = (result == null) ? null : new Uri[]{result};
            if (uploadArrayCallback != null) {
                uploadArrayCallback.onReceiveValue(results);
                setUploadArrayCallback(null);
            } else {
                uploadCallback.onReceiveValue(result);
                setUploadCallback(null);
            }
            return true;
        }
        return false;
    }

    // For Android >= 5.0
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, Fragment fragment, WebChromeClient.FileChooserParams fileChooserParams) {
        // Only the first accept type is checked; an empty one declines the request.
        String acceptStr = fileChooserParams.getAcceptTypes()[0];
        if (TextUtils.isEmpty(acceptStr)) {
            return false;
        }
        // 提供录视频的功能
        if (acceptStr.contains("video") || acceptStr.contains("Video")) {
            Log.d("FileChooser", "accept is " + fileChooserParams.getAcceptTypes()[0]);
            // Stored before the capture starts so the result, or the denial fallback, can answer
            // it.
            setUploadArrayCallback(filePathCallback);
            startVideoCapture(fragment);
            // Returning true tells WebView its callback will be answered later; false leaves
            // filePathCallback unused.
            return true;
        }
        return false;
    }

    /**
     * 提供录视频的功能
     *
     * @param fragment 传递fragment 到startActivityForResult 方法，使结果回到 fragment 的 onActivityResult 中。
     */
    private void startVideoCapture(Fragment fragment) {
        PermissionHelper.requestPermission(fragment.getActivity(), Manifest.permission.CAMERA, "摄像头权限", new PermissionHelper.PermissionCallback() {
            @Override
            public void callBack(boolean isGranted) {
                if (isGranted) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); // 启动摄像Intent
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 设置摄像质量输出
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        // Started from the fragment so the result comes back to the fragment's
                        // onActivityResult, which must pass it on here.
                        fragment.startActivityForResult(intent, 220); // 启动Activity
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed launch is answered like a cancel, so WebView's callback is not
                        // left waiting.
                        FileChooserHelper.this.onActivityResult(220, 0, null);
                    }
                } else {
                    // A denied permission is answered the same way, with a null result.
                    FileChooserHelper.this.onActivityResult(220, 0, null);
                }
            }
        });


    }

    private void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    private void setUploadArrayCallback(ValueCallback<Uri[]> uploadArrayCallback) {
        this.uploadArrayCallback = uploadArrayCallback;
    }
}
