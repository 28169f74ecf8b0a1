/*
 * Keeps the call history in one SQLite table, through a single helper built lazily on the
 * application context. add writes every CallRecord field as one row, and getRecords reads one
 * account's rows back in newest-first order. Both are synchronized on the instance, so writes and
 * reads from different threads run one at a time. dial does not touch the database: it passes a
 * number to the running main screen.
 */
package z5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.ui.MainActivity;

/**
 * Call history, kept in an SQLite database so it survives a restart.
 */
public class CallRecordStore extends SQLiteOpenHelper {

    protected static final String DB_NAME = "call_records.db";
    protected static final String TABLE = "call_record";

    /**
     * The test base class clears this static field after each test, so the next getInstance opens
     * the database again for the new application.
     */
    protected static CallRecordStore instance;

    /**
     * Synchronized, so two threads calling this first cannot each build their own helper.
     */
    public static synchronized CallRecordStore getInstance() {
        if (instance == null) {
            instance = new CallRecordStore(CallIndiaApplication.getContext());
        }
        return instance;
    }

    protected CallRecordStore(Context context) {
        // onCreate runs only when the database file does not exist yet, so a change to the columns
        // there does not reach an existing database by itself.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT _id follows insertion order, and getRecords uses it to break ties
        // between equal start times.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_id TEXT, phone_number TEXT, country_code TEXT, country_name TEXT,"
                + " state INTEGER, end_code INTEGER, duration INTEGER, start_time INTEGER)");
    }

    /**
     * With the version fixed at 1 there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void add(CallRecord record) {
        ContentValues values = new ContentValues();
        values.put("account_id", record.accountId);
        values.put("phone_number", record.phoneNumber);
        values.put("country_code", record.countryCode);
        values.put("country_name", record.countryName);
        values.put("state", record.state);
        values.put("end_code", record.endCode);
        values.put("duration", record.duration);
        values.put("start_time", record.startTime);
        // The first getWritableDatabase call creates the file and runs onCreate.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The account's calls, newest first.
     */
    public synchronized List<CallRecord> getRecords(String accountId) {
        List<CallRecord> records = new ArrayList<CallRecord>();
        // The column order here sets the indexes 0 to 7 read below. Two calls that both started at
        // 1000 come back with the later-inserted one first, through _id DESC.
        Cursor c = getReadableDatabase().rawQuery("SELECT account_id, phone_number, country_code,"
                + " country_name, state, end_code, duration, start_time FROM " + TABLE
                + " WHERE account_id = ? ORDER BY start_time DESC, _id DESC", new String[] {accountId});
        // finally closes the cursor even when a read throws.
        try {
            while (c.moveToNext()) {
                CallRecord r = new CallRecord();
                r.accountId = c.getString(0);
                r.phoneNumber = c.getString(1);
                r.countryCode = c.getString(2);
                r.countryName = c.getString(3);
                r.state = c.getInt(4);
                r.endCode = c.getInt(5);
                r.duration = c.getInt(6);
                r.startTime = c.getLong(7);
                records.add(r);
            }
        } finally {
            c.close();
        }
        return records;
    }

    /**
     * Calls a number of the history again through the running main screen.
     */
    public void dial(String number, String countryName) {
        ((MainActivity) MainActivity.getInstance()).onCallRecordAction(number, countryName, "");
    }
}
