/*
 * Holds one table of bundled sounds, which insertIntoDatabase fills from two string arrays and
 * getRingtones reads back as adapter header rows. The schema is at version 1 with no upgrade
 * steps, so a schema change also needs an onUpgrade. The caller opens the helper, reads, and then
 * closes it, as RingtoneListFragment does.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrinor.funny.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of bundled ringtones: one row per sound, with its title and raw file name.
 */
public class StartupHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ringtones.db";
    public static final String TABLE = "ringtones";

    public final Context context;

    public StartupHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT records insertion order, and getRingtones sorts by it.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, file_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the ringtones listed in res/values, titles and file names in the same order.
     */
    public void insertIntoDatabase() {
        String[] titles = context.getResources().getStringArray(R.array.ringtone_titles);
        String[] files = context.getResources().getStringArray(R.array.ringtone_files);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The loop runs over titles.length, so files must have at least as many entries; extra
            // files are ignored, and fewer files make files[i] throw.
            for (int i = 0; i < titles.length; i++) {
                ContentValues values = new ContentValues();
                values.put("title", titles[i]);
                values.put("file_name", files[i]);
                // Nothing is unique here, so each call appends another full set of rows. The
                // first-launch test starts the activity twice and still counts a single set.
                db.insert(TABLE, null, values);
            }
            // Without this mark, endTransaction rolls back, so a throw mid-loop leaves no rows at
            // all.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The header rows in insertion order, each collapsed and holding one child row for its sound.
     */
    public List<RingtoneItem> getRingtones() {
        List<RingtoneItem> rows = new ArrayList<>();
        // Sorting by _id keeps the titles in the order of the resource array.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "file_name"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                RingtoneItem header = new RingtoneItem(cursor.getString(0), cursor.getString(1), 0);
                // Each header starts collapsed, holding its one child, so expanding a header
                // always inserts exactly one row after it.
                header.children = new ArrayList<>();
                header.children.add(new RingtoneItem(header.title, header.fileName, 1));
                rows.add(header);
            }
        } finally {
            // Only the cursor is closed here; the database stays open until the helper's close.
            cursor.close();
        }
        return rows;
    }
}
