package cn.branonex.adstatistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.branonex.adstatistic.model.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of ad events waiting for upload.
 */
public class AdEventDbUtils extends SQLiteOpenHelper {

    private static final String TABLE = "ad_event";

    private static volatile AdEventDbUtils instance;

    public static AdEventDbUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (AdEventDbUtils.class) {
                if (instance == null) {
                    instance = new AdEventDbUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AdEventDbUtils(Context context) {
        super(context, "ad_statistic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, ad_id TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(AnalyticsEvent event) {
        ContentValues values = new ContentValues();
        values.put("type", event.getType());
        values.put("ad_id", event.getAdId());
        values.put("time", event.getTime());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * Deletes the oldest count events: the ones an upload has sent.
     */
    public void clear(int count) {
        getWritableDatabase().delete(TABLE, "id IN (SELECT id FROM " + TABLE + " ORDER BY id LIMIT ?)",
                new String[]{String.valueOf(count)});
    }

    /**
     * Every stored event, oldest first.
     */
    public List<AnalyticsEvent> getEvents() {
        List<AnalyticsEvent> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"type", "ad_id", "time"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                events.add(new AnalyticsEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
