/*
 * Stores ads in a local SQLite table through one process-wide helper that adds, reads, updates and
 * removes them. Rows are written from Ad objects through ContentValues and read back by column
 * position, so the column order set in onCreate is shared by both list readers. Each data method
 * opens the database itself and closes it before returning. Lookup, update and removal address
 * rows by the aid column, while getAdsExcluding filters on the auto-assigned id.
 */
package com.briletro.citro.ads2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AdRepository extends SQLiteOpenHelper {

    private static AdRepository instance;
    private static final String DB_ADS = "adsManager";
    private static final String TABLE_ADS = "ads";
    Context context;

    //propertise of ads table
    private static final String TID = "id";
    private static final String TIMAGE = "image";
    private static final String TNAME = "name";
    private static final String TDESCRIPTION = "description";
    private static final String TURL = "url";
    private static final String TCLICKVAL = "clickval";
    private static final String TVIEWVAL = "viewval";
    private static final String TTHEME = "theme";
    private static final String TTYPE = "type";
    private static final String TAID = "aid";
    private static final String TTIMESTAMP = "timestamp";
    private static final String TASSETTIMESTAMP = "asset_timestamp";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 2;

    private AdRepository(Context context)
    {
        super(context, DB_ADS,null,DATABASE_VERSION);

        this.context = context;
    }

    // single instance
    public static AdRepository getInstance(Context context) {
        // The outer check skips locking once the helper exists, and the inner one keeps two racing
        // threads from each building one; later calls return the first helper and ignore their own
        // context argument.
        if (instance == null) {
            synchronized (AdRepository.class) {
                if (instance == null) {
                    instance = new AdRepository(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // we create the tables here when installing the app for the very first time
        String CREATE_TABLE_ADS = "CREATE TABLE "+TABLE_ADS+"("+TID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ TIMAGE +" TEXT, "+ TURL +" TEXT, "+ TCLICKVAL +" TEXT, "+TVIEWVAL+" TEXT, "+TTHEME+" TEXT, "+TTYPE+" TEXT, "+TAID+" INTEGER, "+TTIMESTAMP+" INTEGER, "+TASSETTIMESTAMP+" INTEGER, "+TNAME+" TEXT, "+TDESCRIPTION+" TEXT ) ";
        // Column order here fixes the positions that getAllAds and getAdsExcluding read: 0 id, 1
        // image, 2 url, 3 clickval, 4 viewval, 5 theme, 6 type, 7 aid, 8 timestamp, 9
        // asset_timestamp, 10 name, 11 description; reordering it breaks those reads.
        db.execSQL(CREATE_TABLE_ADS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // called if the database changes in version
        if (oldVersion < newVersion) {
            // Clears every stored ad before changing the schema, so an upgraded database starts
            // empty and no old row is left with null name or description.
            String deleteAllAds = "delete from " + TABLE_ADS;
            db.execSQL(deleteAllAds);

            String ADD_COLUMN_NAME = "ALTER TABLE "+TABLE_ADS+" ADD Column "+TNAME;
            String ADD_COLUMN_DESCRIPTION = "ALTER TABLE "+TABLE_ADS+" ADD Column "+TDESCRIPTION;

            // SQLite appends each added column after the existing ones, with no declared type; the
            // readers fetch name and description at positions 10 and 11.
            db.execSQL(ADD_COLUMN_NAME);
            db.execSQL(ADD_COLUMN_DESCRIPTION);
        }
    }

    public void insertAd(Ad ad)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Leaves id out so AUTOINCREMENT picks the key; nothing here stops two rows from sharing
        // one aid.
        ContentValues values = new ContentValues();
        values.put(TNAME, ad.getName());
        values.put(TDESCRIPTION, ad.getDescription());
        values.put(TIMAGE, ad.getImage());
        values.put(TURL, ad.getUrl());
        values.put(TCLICKVAL, ad.getClickVal());
        values.put(TVIEWVAL, ad.getViewVal());
        values.put(TTHEME, ad.getTheme());
        values.put(TTYPE, ad.getType());
        values.put(TAID, ad.getAid());
        values.put(TTIMESTAMP, ad.getTimestamp());
        values.put(TASSETTIMESTAMP, ad.getAssetTimestamp());

        try
        {
            db.insert(TABLE_ADS, null, values);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closes the database even when the insert throws.
            db.close();
        }
    }

    public ArrayList<Ad> getAllAds()
    {
        ArrayList<Ad> ads = new ArrayList<Ad>();
        SQLiteDatabase db = this.getWritableDatabase();

        // RANDOM() gives a fresh row order on each call.
        String selectQuery = "SELECT  * FROM " + TABLE_ADS+" ORDER BY RANDOM()";
        Cursor cursor = db.rawQuery(selectQuery, null);

        Ad ad;
        if (cursor.moveToFirst()) {
            do {
                ad = new Ad();
                // Columns are read by position as laid out in onCreate; parseInt throws
                // NumberFormatException if id, aid or either timestamp is NULL or not numeric.
                ad.setId(Integer.parseInt(cursor.getString(0)));
                ad.setName(cursor.getString(10));
                ad.setDescription(cursor.getString(11));
                ad.setImage(cursor.getString(1));
                ad.setUrl(cursor.getString(2));
                ad.setClickVal(cursor.getString(3));
                ad.setViewVal(cursor.getString(4));
                ad.setTheme(cursor.getString(5));
                ad.setType(cursor.getString(6));
                ad.setAid(Integer.parseInt(cursor.getString(7)));
                ad.setTimestamp(Integer.parseInt(cursor.getString(8)));
                ad.setAssetTimestamp(Integer.parseInt(cursor.getString(9)));

                ads.add(ad);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return ads;
    }

    public ArrayList<Ad> getAdsExcluding(ArrayList<Integer> excluded)
    {
        ArrayList<Ad> ads = new ArrayList<Ad>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Ascending timestamp, so rows with smaller timestamps come first.
        String selectQuery = "SELECT  * FROM " + TABLE_ADS+" ORDER BY "+TTIMESTAMP;
        Cursor cursor = db.rawQuery(selectQuery, null);

        Ad ad;
        if (cursor.moveToFirst()) {
            do {
                // Compares the row id at column 0, not aid, against the list; an empty list keeps
                // every row, and a null list throws once the table has a row.
                if (!excluded.contains(Integer.parseInt(cursor.getString(0))))
                {
                    ad = new Ad();
                    ad.setId(Integer.parseInt(cursor.getString(0)));
                    ad.setName(cursor.getString(10));
                    ad.setDescription(cursor.getString(11));
                    ad.setImage(cursor.getString(1));
                    ad.setUrl(cursor.getString(2));
                    ad.setClickVal(cursor.getString(3));
                    ad.setViewVal(cursor.getString(4));
                    ad.setTheme(cursor.getString(5));
                    ad.setType(cursor.getString(6));
                    ad.setAid(Integer.parseInt(cursor.getString(7)));
                    ad.setTimestamp(Integer.parseInt(cursor.getString(8)));
                    ad.setAssetTimestamp(Integer.parseInt(cursor.getString(9)));

                    ads.add(ad);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return ads;
    }

    public String getAdSignature()
    {
        String signature = "";
        SQLiteDatabase db = this.getWritableDatabase();

        // With no ORDER BY, the row order in the signature is whatever SQLite returns.
        String selectQuery = "SELECT  "+TAID+", "+TTIMESTAMP+", "+TASSETTIMESTAMP+" FROM " + TABLE_ADS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each row adds "aid-timestamp-asset_timestamp", and isLast puts the separator
                    // only between rows: aid 7 with 100 and 50 followed by aid 9 with 200 and 60
                    // gives "7-100-50|9-200-60", while an empty table gives "".
                    signature += cursor.getString(0) + "-" + cursor.getString(1) + "-" + cursor.getString(2);
                    if (!cursor.isLast())
                    {
                        signature += "|";
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            cursor.close();
            db.close();
        }

        return signature;
    }

    public boolean hasAd(String aId)
    {
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();

        String existsQuery = "SELECT 1 FROM "+TABLE_ADS+" WHERE "+TAID+"=?";
        Cursor cursor = db.rawQuery(existsQuery, new String[] {aId});

        try {
            // Counts all matching rows, so duplicates of an aid still give true; an exception
            // leaves false.
            exists = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            cursor.close();
            db.close();
        }

        return exists;
    }

    /**
     * Matches rows by aid and leaves aid unchanged. If no row has that aid, nothing is written.
     */
    public void updateAd(Ad ad)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TDESCRIPTION, ad.getDescription());
        values.put(TIMAGE, ad.getImage());
        values.put(TNAME, ad.getName());
        values.put(TURL, ad.getUrl());
        values.put(TCLICKVAL, ad.getClickVal());
        values.put(TVIEWVAL, ad.getViewVal());
        values.put(TTHEME, ad.getTheme());
        values.put(TTYPE, ad.getType());
        values.put(TTIMESTAMP, ad.getTimestamp());
        values.put(TASSETTIMESTAMP, ad.getAssetTimestamp());

        try {
            // Every row with this aid is rewritten, so duplicates all receive the same values.
            db.update(TABLE_ADS, values, TAID + " = ?", new String[]{String.valueOf(ad.getAid())});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            db.close();
        }
    }

    public void deleteAd(String aId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Removes every row with this aid, not only one.
            db.delete(TABLE_ADS, TAID + " = ?", new String[]{aId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            db.close();
        }
    }

    public String popFirstAdId()
    {
        String adId = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // No ORDER BY, so which row comes first is up to SQLite, not insertion or timestamp order.
        Cursor cursor = db.query(TABLE_ADS, null, null, null, null, null, null);
        try {
            if (cursor.moveToFirst())
            {
                adId = cursor.getString(cursor.getColumnIndex(TAID));
                // Deletes by the aid just read, which also drops any other rows sharing it; the
                // method returns null when the table is empty or anything throws.
                db.delete(TABLE_ADS, TAID+ "=?", new String[]{adId});

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            cursor.close();
            db.close();
        }

        return adId;
    }

    public int getAdCount()
    {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String countQuery = "SELECT  COUNT(*) FROM " + TABLE_ADS;
        Cursor cursor = db.rawQuery(countQuery, null);

        try {
            // COUNT(*) yields one row even for an empty table, giving 0; an exception also leaves
            // 0.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            cursor.close();
            db.close();
        }

        return count;
    }

    public void resetAdCounters(String aId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Counters are stored as the text "0", matching the String fields on Ad.
        values.put(TCLICKVAL, "0"); // reset click
        values.put(TVIEWVAL, "0"); // reset view
        // Seconds since the epoch, from milliseconds divided by 1000; getAdsExcluding sorts on
        // this column.
        values.put(TTIMESTAMP, System.currentTimeMillis()/1000);

        try {
            db.update(TABLE_ADS, values, TAID + " = ?", new String[]{aId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            db.close();
        }
    }
}
