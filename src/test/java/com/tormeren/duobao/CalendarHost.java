package com.tormeren.duobao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The host's part: the phone's calendar app, events and reminders kept in memory, events found by title. */
public class CalendarHost extends ContentProvider {
    private final List<ContentValues> events = new ArrayList<>();

    /** Installs the calendar provider under the calendar's authority. */
    public static void install() {
        Robolectric.setupContentProvider(CalendarHost.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int i = 0; i < events.size(); i++) {
            if (uri.getPath().contains("events") && events.get(i) != null && events.get(i).getAsString("title").equals(args[0])) {
                cursor.addRow(new Object[]{i});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().contains("calendars")) {
            return ContentUris.withAppendedId(uri, 1);
        }
        events.add(uri.getPath().contains("events") ? values : null);
        return ContentUris.withAppendedId(uri, events.size() - 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = 0;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) != null && events.get(i).getAsString("title").equals(args[0])) {
                events.set(i, null);
                n++;
            }
        }
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
