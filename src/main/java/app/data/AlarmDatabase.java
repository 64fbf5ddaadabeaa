/*
 * Keeps scheduled alarms in a local SQLite database and re-registers them as system alarms. One
 * shared instance opens the database when it is created. saveAlarm inserts a row and registers the
 * alarm, getAlarm and getAllAlarms map rows back to AlarmItemObject, and rescheduleAll registers
 * every valid stored alarm again. Database errors are printed and swallowed, so callers see null
 * or nothing rather than an exception.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.selreren.android.cgntvlive.entity.AlarmItemObject;

public class AlarmDatabase {

    private static AlarmDatabase instance = null;
    private Context context = null;
    private SQLiteDatabase database;
    private DbHelper helper;

    private AlarmDatabase(Context context) {
        this.context = context;
        open();
    }

    /**
     * The context from the first call is kept for the life of the instance; contexts passed in
     * later calls are ignored.
     */
    public static AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDatabase(context);
        }
        return instance;
    }

    public void deleteAlarm(int alarmIdx) {
        try {
            database.execSQL("DELETE FROM ALARM WHERE alarmIdx = " + alarmIdx);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches or on error; if several rows share alarmIdx, the last one
     * read wins, since the schema does not make that column unique.
     */
    public AlarmItemObject getAlarm(int alarmIdx) {
        try {
            Cursor cursor = database
                    .rawQuery(
                            "SELECT idx, alarmIdx, alarmDate, Time, Title, _index, timezone FROM ALARM WHERE alarmIdx = "
                                    + alarmIdx, null);
            AlarmItemObject result = null;
            while (cursor.moveToNext()) {
                result = new AlarmItemObject(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6));
            }
            cursor.close();
            return result;
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    public ArrayList<AlarmItemObject> getAllAlarms() {
        try {
            ArrayList<AlarmItemObject> result = new ArrayList<AlarmItemObject>();
            Cursor cursor = database
                    .rawQuery(
                            "SELECT idx, alarmIdx, alarmDate, Time, Title, _index, timezone FROM ALARM",
                            null);
            while (cursor.moveToNext()) {
                AlarmItemObject alarm = new AlarmItemObject(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6));
                // Rows failing isValid are left out of the result but stay in the table.
                if (alarm.isValid())
                    result.add(alarm);
            }
            cursor.close();
            // An empty table, or one with only invalid rows, yields null instead of an empty list,
            // which rescheduleAll checks for.
            return result.size() > 0 ? result : null;
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    public void saveAlarm(AlarmItemObject alarm) {
        try {
            ContentValues values = new ContentValues();
            // A null alarm writes nothing and registers nothing.
            if (alarm != null) {
                values.put("alarmIdx", alarm.getAlarmIdx());
                values.put("alarmDate", alarm.getAlarmDate());
                values.put("Time", alarm.getStrTime());
                values.put("Title", alarm.getStrTitle());
                values.put("_index", alarm.getIndex());
                values.put("timezone", alarm.getTimezone());
                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so
                // the alarm below is registered even if the row was not stored.
                database.insert("ALARM", null, values);

                //register alarm
                alarm.registerAlarm();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public AlarmDatabase open() {
        // Opens version 1 of the database named schedule; getWritableDatabase runs
        // DbHelper.onCreate when the database does not exist yet.
        helper = new DbHelper(context, "schedule", null, 1);
        database = helper.getWritableDatabase();
        return this;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String DATABASE_CREATE_SCHEDULE_INFORMATION = "create table tblSchedule (idx integer primary key ,startDate varchar(10) not null ,startTime varchar(5) not null ,runningTime int not null ,title text not null ,localTitle text null ,_index int not null );";
            db.execSQL(DATABASE_CREATE_SCHEDULE_INFORMATION);

            // idx is assigned by SQLite; alarmIdx is the caller's key, which getAlarm and
            // deleteAlarm use.
            String DATABASE_CREATE_TABLE_ALARM = "CREATE TABLE ALARM (idx INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, alarmIdx INTEGER, alarmDate VARCHAR(14,0), Time VARCHAR(11,0), Title VARCHAR(100,0), _index int,  timezone VARCHAR(20,0));";
            db.execSQL(DATABASE_CREATE_TABLE_ALARM);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void rescheduleAll(Context context) {
        ArrayList<AlarmItemObject> list = getAllAlarms();
        // Null covers both an empty table and a read error.
        if (list != null) {
            for (AlarmItemObject item : list) {
                item.registerAlarm();
            }
        }
    }
}
