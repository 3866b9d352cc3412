/*
 * Reads and writes the recent table through RecentDbHelper and maps its rows to RecentEntry
 * objects. One of the open methods must run first, because every query, insert, update and delete
 * goes through the db field that they set. Reading the list also trims the table to the sixty
 * highest counts.
 */
package word.flow.keyboard.bubble.emojiUtils.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecentStore {

	/**
	 * Rows ranked past this many by count are deleted when getRecent reads the table.
	 */
	private static final int maxRecent = 60;

	/**
	 * The column order here fixes the cursor indexes readEntry uses: 0 id, 1 text, 2 icon, 3
	 * count.
	 */
	private String[] columns = { RecentDbHelper.COLUMN_ID,
			RecentDbHelper.COLUMN_TEXT, RecentDbHelper.COLUMN_ICON,
			RecentDbHelper.COLUMN_COUNT };

	private SQLiteDatabase db;

	private RecentDbHelper helper;

	public RecentStore(Context context) {
		helper = new RecentDbHelper(context);
	}

	public void openWritable() {
		db = helper.getWritableDatabase();
	}

	public void openReadable() {
		db = helper.getReadableDatabase();
	}

	public void close() {
		helper.close();
	}

	private ContentValues toValues(String text, String icon, long count) {
		ContentValues values = new ContentValues();
		values.put(RecentDbHelper.COLUMN_TEXT, text);
		values.put(RecentDbHelper.COLUMN_ICON, icon);
		values.put(RecentDbHelper.COLUMN_COUNT, count);
		return values;
	}

	private ContentValues toValues(RecentEntry entry) {
		return toValues(entry.getText(), entry.getIcon(), entry.getCount());
	}

	/**
	 * New rows start at count zero; SQLiteDatabase.insert returns -1 on failure, which this method
	 * turns into null.
	 */
	public RecentEntry addRecent(String text, String icon) {
		ContentValues values = toValues(text, icon, 0);
		long insertId = db.insert(RecentDbHelper.TABLE_NAME, null, values);
		if (insertId != -1)
			return new RecentEntry(text, icon, 0, insertId);
		else
			return null;
	}

	/**
	 * Expects a row with this icon to exist; only the first match is read, raised by one and
	 * written back by its id.
	 */
	public void incrementCount(String icon) {
		Cursor cursor = db.query(RecentDbHelper.TABLE_NAME, columns,
				RecentDbHelper.COLUMN_ICON + " = ?", new String[] { icon }, null, null,
				null);
		cursor.moveToFirst();
		RecentEntry entry = readEntry(cursor);
		cursor.close();
		entry.incrementCount();
		ContentValues values = toValues(entry);
		db.update(RecentDbHelper.TABLE_NAME, values,
				RecentDbHelper.COLUMN_ID + "=" + entry.getId(), null);
	}

	public boolean removeById(long id) {
		return db.delete(RecentDbHelper.TABLE_NAME, RecentDbHelper.COLUMN_ID
				+ " = " + id, null) != 0;
	}

	public List<RecentEntry> getRecent() {
		List<RecentEntry> entries = new ArrayList<RecentEntry>();
		// The * 1 makes the sort key a numeric expression, so rows come back highest count first.
		Cursor cursor = db.query(RecentDbHelper.TABLE_NAME, columns, null, null, null, null,
				RecentDbHelper.COLUMN_COUNT + " * 1 DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Cursor positions start at zero, so with 65 rows, positions 0 to 59 are returned and
			// the last five rows are deleted.
			if (cursor.getPosition() >= maxRecent)
				removeById(cursor.getLong(0));
			else {
				RecentEntry entry = readEntry(cursor);
				entries.add(entry);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return entries;
	}

	private RecentEntry readEntry(Cursor cursor) {
		String text = cursor.getString(1);
		String icon = cursor.getString(2);
		long count = cursor.getLong(3);
		long id = cursor.getLong(0);
		return new RecentEntry(text, icon, count, id);
	}
}
