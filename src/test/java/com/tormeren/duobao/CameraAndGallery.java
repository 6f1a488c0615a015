package com.tormeren.duobao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the phone's camera and gallery (or file picker) apps answering the app's
 * ACTION_IMAGE_CAPTURE, ACTION_PICK and ACTION_GET_CONTENT (also inside a chooser) as they do. The
 * camera writes its picture to EXTRA_OUTPUT, or hands a small one back as "data"; the gallery
 * hands back the content uri of its one picture, which it serves (name and bytes) once installed.
 * Robolectric cannot close a ParcelFileDescriptor on this JVM (java.io is not open to it), so the
 * picture is read through the resolver's registered stream and written through the descriptor's
 * own FileDescriptor.
 */
public final class CameraAndGallery {
    public static final Uri PICTURE = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");

    private CameraAndGallery() {
    }

    public static void install(Context context) {
        Robolectric.setupContentProvider(Gallery.class, PICTURE.getAuthority());
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(jpeg()));
    }

    /** The result intent that the camera or gallery gives for request, or null when request is for neither. */
    public static Intent answer(Context context, Intent request) throws IOException {
        if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                return new Intent().putExtra("data", picture());
            }
            ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(output, "w");
            try (OutputStream out = new FileOutputStream(file.getFileDescriptor())) {
                out.write(jpeg());
            }
            try {
                file.close();
            } catch (RuntimeException e) {
                // the descriptor is closed with its stream; Robolectric fails to release it again
            }
            return new Intent();
        }
        boolean pick = Intent.ACTION_PICK.equals(request.getAction()) || Intent.ACTION_GET_CONTENT.equals(request.getAction());
        return pick ? new Intent().setData(PICTURE) : null;
    }

    /** A plain picture, 640 x 480 in one colour. */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3A7BD5);
        return picture;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The gallery's provider: the name of its one picture, IMG_0001.jpg. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"IMG_0001.jpg"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
