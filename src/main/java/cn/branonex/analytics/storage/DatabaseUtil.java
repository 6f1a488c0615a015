package cn.branonex.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database (tables "log" and requetStat) for the stores.
 */
public class DatabaseUtil {

    public static SQLiteOpenHelper getInstance(Context context) {
        return AnalyticsDbHelper.getInstance(context);
    }

    /**
     * Ends the transaction the caller began on db, committing it if marked successful. The
     * database itself stays open: the helper is shared by every thread.
     */
    public static void close(SQLiteDatabase db) {
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }
}
