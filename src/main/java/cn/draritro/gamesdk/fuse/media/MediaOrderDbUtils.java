/*
 * Stores media orders in a private SQLite table keyed by order_id, so PollingUtils can pick up
 * unpaid ones after a restart. All methods are static and synchronized on the class, and each one
 * reaches the database through db(). insertData writes rows, updateData changes their counters,
 * and deleteData removes them once they are paid or given up.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体订单缓存: the orders PollingUtils polls, kept in SQLite so that polling goes on after a restart.
 * Every value goes in as a parameter.
 */
public class MediaOrderDbUtils {

    private static final String DB_NAME = "fuse_media_order.db";
    private static final String TABLE = "media_order";

    private static DbHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A helper is rebuilt only when the application context changes; Activities of one app map
        // to the same application context and share one helper.
        if (helper == null || helperContext != appContext) {
            helper = new DbHelper(appContext);
            helperContext = appContext;
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void insertData(Context context, CacheOrderInfo orderInfo) {
        if (orderInfo == null || orderInfo.getOrderId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("order_id", orderInfo.getOrderId());
        values.put("price", orderInfo.getPrice());
        values.put("create_time", orderInfo.getCreateTime());
        values.put("query_count", orderInfo.getQueryCount());
        values.put("status", orderInfo.getStatus());
        // order_id is the primary key, so inserting the same order again replaces the whole row,
        // and its query_count and status become the new object's values.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void updateData(Context context, CacheOrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put("query_count", orderInfo.getQueryCount());
        values.put("status", orderInfo.getStatus());
        // Only the two counters change here; an order with no row updates nothing and is not
        // created.
        db(context).update(TABLE, values, "order_id = ?", new String[]{orderInfo.getOrderId()});
    }

    public static synchronized void deleteData(Context context, String orderId) {
        db(context).delete(TABLE, "order_id = ?", new String[]{orderId});
    }

    /**
     * The cached orders not yet paid, oldest first.
     */
    public static synchronized List<CacheOrderInfo> queryUnfinished(Context context) {
        List<CacheOrderInfo> list = new ArrayList<>();
        Cursor cursor = db(context).query(TABLE, new String[]{"order_id", "price", "create_time", "query_count", "status"},
                "status = ?", new String[]{"0"}, null, null, "create_time");
        try {
            while (cursor.moveToNext()) {
                list.add(new CacheOrderInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not exist yet.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, price TEXT, create_time TEXT, "
                    + "query_count INTEGER, status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
