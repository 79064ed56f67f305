/*
 * Stores favorite analysis records in one SQLite table and reads them back either as a full
 * AnalysisInfo or as list-ready Alert rows. The helper creates the table on first open and drops
 * and recreates it on any version change. Records are keyed by item_id, but nothing keeps that
 * column unique: addFavorite appends a row on every call, isFavorite counts matching rows,
 * getFavorite returns the newest match by _id, and removeFavorite deletes every row with that id.
 * Each method gets its own database handle through the helper and closes only the cursors it
 * creates.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.AnalysisInfo;
import app.model.Alert;

public class FavoritesDbHelper extends SQLiteOpenHelper
{
    /**
     * Changing this number makes onUpgrade run on existing installs, and that drops the favorites
     * table with every stored row.
     */
    private static final int DATABASE_VERSION = 1000;
    private static final String DATABASE_NAME = "main_app_storage.db";

    private static final String TABLE_FAVORITES_NAME = "favorites";

    private final boolean ready;

    public FavoritesDbHelper(Context context )
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ready = false;
    }

    /**
     * Returns true when at least one row has this item_id.
     */
    public boolean isFavorite(String itemId)
    {
        // COUNT(*) always yields exactly one row, so moveToFirst and getInt(0) have a row to read
        // even when nothing matches; the count is then 0.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM favorites WHERE item_id = ?", new String[] {itemId});
        c.moveToFirst();
        int count = c.getInt(0);
        if(!c.isClosed())
        {
            c.close();
        }
        return count > 0;
    }

    public void closeDatabase()
    {
        // getReadableDatabase opens the database if it is not open yet, so this call may open a
        // connection only to close it. Later calls on this helper reopen it on demand.
        SQLiteDatabase db = getReadableDatabase();
        if(db != null) {
            db.close();
        }
    }

    public void removeFavorite(String id)
    {
        // The selection matches every row with this item_id, so duplicates left by repeated
        // addFavorite calls are all removed at once.
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_FAVORITES_NAME,
                "item_id = ? ",
                new String[] {id});
    }

    public AnalysisInfo getFavorite(String id)
    {
        SQLiteDatabase db = getReadableDatabase();
        // Rows come newest first by _id, so when the same item_id was added more than once, the
        // latest copy is the one read.
        Cursor c = db.rawQuery("SELECT * FROM favorites WHERE item_id = ? ORDER BY _id DESC", new String[] {id});

        AnalysisInfo info;
        try {
            // With no matching row, moveToFirst returns false and the first getString throws,
            // which sends control to the catch below.
            c.moveToFirst();
            info = new AnalysisInfo(c.getString(c.getColumnIndex("item_id")),
                    c.getString(c.getColumnIndex("title")),
                    c.getString(c.getColumnIndex("text")),
                    c.getString(c.getColumnIndex("pair")),
                    c.getString(c.getColumnIndex("typeIndex")),
                    c.getString(c.getColumnIndex("type")),
                    c.getString(c.getColumnIndex("directionIndex")),
                    c.getString(c.getColumnIndex("recommendation")),
                    c.getString(c.getColumnIndex("inPoints")),
                    c.getString(c.getColumnIndex("takeProfit")),
                    c.getString(c.getColumnIndex("stopLoss")),
                    c.getString(c.getColumnIndex("keyLevels")),
                    c.getString(c.getColumnIndex("revPoints")),
                    c.getString(c.getColumnIndex("altRecommendation")),
                    c.getString(c.getColumnIndex("altInPoints")),
                    c.getString(c.getColumnIndex("altTakeProfit")),
                    c.getString(c.getColumnIndex("altStopLoss")),
                    c.getString(c.getColumnIndex("altKeyLevels")),
                    c.getString(c.getColumnIndex("altRevPoints")),
                    c.getString(c.getColumnIndex("lang")),
                    c.getString(c.getColumnIndex("createdAt")), 0, "", "");
        }
        catch (Exception e) {
            // Any failure while reading, including an empty result, yields AnalysisInfo(1) rather
            // than null, so this method never returns null.
            info = new AnalysisInfo(1);
        }
        if(!c.isClosed()) {
            c.close();
        }
        return info;
    }

    public ArrayList<Alert> getAllFavorites() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Alert> list = new ArrayList<>();

        // Only the list columns and createdAt are read from each row; the recommendation and alt
        // columns are left to getFavorite.
        Cursor c = db.rawQuery("SELECT * FROM favorites ORDER BY _id DESC", null);
        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String date;
                    String time;
                    String createdAt = c.getString(c.getColumnIndex("createdAt"));
                    // The stored text "null" is treated like a missing value, as is the empty
                    // string. A value in yyyy-MM-dd HH:mm:ss form is split into a date with day,
                    // month name and year, and a separate HH:mm time.
                    if(createdAt != null && !createdAt.equals("") && !createdAt.equals("null")) {
                        date = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", createdAt);
                        time = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", createdAt);
                    } else {
                        date = "";
                        time = "";
                    }
                    Alert item = new Alert(c.getString(c.getColumnIndex("item_id")),
                            c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("text")),
                            c.getString(c.getColumnIndex("pair")),
                            c.getString(c.getColumnIndex("typeIndex")),
                            c.getString(c.getColumnIndex("type")),
                            c.getString(c.getColumnIndex("directionIndex")),
                            createdAt,
                            date,
                            time,
                            "", "");
                    list.add(item);
                    c.moveToNext();
                }
            }
        }
        catch (Exception ignored) {
        }
        finally {
            // Any exception inside the loop ends it early. The rows added so far are still
            // returned, and the cursor is closed here on every path.
            c.close();
        }
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // HashMap does not keep insertion order, so the column order of the created table
            // follows hash iteration. Every query reads columns by name through getColumnIndex, so
            // that order does not affect them.
            Map<String, String> rows = new HashMap<>();

            rows.put("_id", "INTEGER PRIMARY KEY");

            rows.put("item_id", "TEXT");
            rows.put("title", "TEXT");
            rows.put("text", "TEXT");
            rows.put("pair", "TEXT");
            rows.put("typeIndex", "TEXT");
            rows.put("type", "TEXT");
            rows.put("directionIndex", "TEXT");

            rows.put("recommendation", "TEXT");
            rows.put("inPoints", "TEXT");
            rows.put("takeProfit", "TEXT");
            rows.put("stopLoss", "TEXT");
            rows.put("keyLevels", "TEXT");
            rows.put("revPoints", "TEXT");

            rows.put("altRecommendation", "TEXT");
            rows.put("altInPoints", "TEXT");
            rows.put("altTakeProfit", "TEXT");
            rows.put("altStopLoss", "TEXT");
            rows.put("altKeyLevels", "TEXT");
            rows.put("altRevPoints", "TEXT");
            rows.put("lang", "TEXT");

            rows.put("createdAt", "TEXT");

            StringBuilder ROWS = new StringBuilder();
            boolean isFirstRaw = true;
            // Joins the entries as "name TYPE" pairs separated by commas, for example "_id INTEGER
            // PRIMARY KEY, title TEXT, ...". The first-entry flag keeps a comma off the front.
            for (Map.Entry<String, String> entry : rows.entrySet()) {
                if (!isFirstRaw) {
                    ROWS.append(", ");
                }
                ROWS.append(entry.getKey()).append(" ").append(entry.getValue());
                isFirstRaw = false;
            }
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES_NAME + "(" + ROWS + ")");
        }
        catch (Exception e)
        {
            // An error here is only logged, so opening can complete without the favorites table;
            // later queries against it then throw.
            LogUtil.log("SQLite: Unknown creating table error");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every stored favorite is lost here; the table is rebuilt empty with the current column
        // set.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES_NAME);
        onCreate(db);
    }

    public boolean addFavorite(AnalysisInfo info)
    {
        // A null info or a failure opening the database lands in the catch and returns false.
        try
        {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("item_id", info.getItemId());
            cv.put("title", info.getTitle());
            cv.put("text", info.getText());
            cv.put("pair", info.getPair());

            cv.put("typeIndex", info.getTypeIndex());
            cv.put("type", info.getType());

            cv.put("directionIndex", info.getDirectionIndex());
            cv.put("recommendation", info.getRecommendation());
            cv.put("inPoints", info.getInPoints());
            cv.put("takeProfit", info.getTakeProfit());
            cv.put("stopLoss", info.getStopLoss());
            cv.put("keyLevels", info.getKeyLevels());
            cv.put("revPoints", info.getRevPoints());

            cv.put("altRecommendation", info.getAltRecommendation());
            cv.put("altInPoints", info.getAltInPoints());
            cv.put("altTakeProfit", info.getAltTakeProfit());
            cv.put("altStopLoss", info.getAltStopLoss());
            cv.put("altKeyLevels", info.getAltKeyLevels());
            cv.put("altRevPoints", info.getAltRevPoints());
            cv.put("lang", info.getLang());

            cv.put("createdAt", info.getCreatedAt());

            // Each call inserts a new row even when the item_id is already stored. The result of
            // insert is not inspected, so true means only that no exception was thrown.
            db.insert(TABLE_FAVORITES_NAME, null, cv);

            return true;
        }
        catch (Exception e)
        {
            LogUtil.log("SQLite: Unknown inserting error");
        }
        return false;
    }
}
