/*
 * Builds and shares one SQLite helper for the analytics database and defines its schema: request
 * timing rows go in requetStat and event rows in log, both created once when the database file is
 * first made. getInstance creates the helper lazily under a lock and keeps the application
 * context, not the caller's. The schema stays at version 1 and onUpgrade is empty, so raising the
 * version alone changes no tables.
 */
package cn.branonex.analytics.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the analytics database at schema version 1: request stats and the event "log" table.
 */
public class AnalyticsDbHelper extends SQLiteOpenHelper {

    /**
     * volatile makes a thread that reads a non-null instance also see the writes made by the
     * finished constructor.
     */
    private static volatile AnalyticsDbHelper instance;
    private static final Object lock = new Object();

    public static AnalyticsDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock so two threads that both passed the outer check
                // create only one helper.
                if (instance == null) {
                    instance = new AnalyticsDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AnalyticsDbHelper(Context context) {
        super(context, "Dratetia_Analytics_Request_Stat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates requetStat and log. json_parse and data_code exist in the schema but are not written by
     * RequestStatStore.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            // Both tables are created in one transaction, so a single commit covers the pair.
            db.beginTransaction();
            db.execSQL("CREATE TABLE requetStat ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,network_type TEXT,network_sub_type TEXT,network_city_code TEXT,network_dns_ip TEXT,network_name TEXT,request_time TIMESTAMP,method TEXT,post_length INTEGER,time INTEGER,url TEXT,code INTEGER,body_length INTEGER,json_parse INTEGER,data_code INTEGER,insert_time TIMESTAMP,upload_status INTEGER)");
            db.execSQL("CREATE TABLE log ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,create_time INTEGER,create_uptime INTEGER,os_version TEXT,app_version TEXT,app_channel TEXT,net_work TEXT,guid TEXT,uid INTEGER,type INTEGER,pjson TEXT,event_name TEXT,new INTEGER,new_version INTEGER,cold INTEGER,login INTEGER,sdk_version TEXT,net_system TEXT,upload_status INTEGER DEFAULT 0,upload_count INTEGER DEFAULT 0)");
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
