package com.hihonor.detectrepair.commonlibrary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.base.BaseApplication;

/**
 * The app's record of the repairs it carried out: a repair id and the time it ran
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class RepairDbHelperUtil extends SQLiteOpenHelper {
    private static final String TAG = "RepairDbHelperUtil";

    private static final String DB_NAME = "repair_record.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_REPAIR = "repair_record";

    private static final String COLUMN_REPAIR_ID = "repair_id";

    private static final String COLUMN_REPAIR_DATE = "repair_date";

    private static final String SQL_CREATE = "create table if not exists " + TABLE_REPAIR + " (_id integer primary key "
            + "autoincrement, " + COLUMN_REPAIR_ID + " text, " + COLUMN_REPAIR_DATE + " text)";

    private static final String SQL_LATEST_DATE = "select " + COLUMN_REPAIR_DATE + " from " + TABLE_REPAIR
            + " where " + COLUMN_REPAIR_ID + " = ? order by " + COLUMN_REPAIR_DATE + " desc limit 1";

    private static RepairDbHelperUtil sInstance;

    private RepairDbHelperUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The helper of the app's database.
     *
     * @return the helper
     */
    public static synchronized RepairDbHelperUtil getInstance() {
        if (sInstance == null) {
            sInstance = new RepairDbHelperUtil(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_CREATE);
    }

    /**
     * The time a repair last ran.
     *
     * @param repairId the repair id
     * @return "yyyy-MM-dd HH:mm:ss", null when it never ran
     */
    public String queryRepairDate(String repairId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(SQL_LATEST_DATE, new String[] {repairId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "query repair date failed");
            return null;
        }
    }
}
