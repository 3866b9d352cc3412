/*
 * Creates and versions the SQLite database recent.db, which holds one table of recently used
 * entries, each with an integer id, text, icon and use count.
 */
package word.flow.keyboard.bubble.emojiUtils.recent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentDbHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "recent";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_TEXT = "text";
	
	public static final String COLUMN_ICON = "icon";
	
	public static final String COLUMN_COUNT = "count";
	
	private static final String DATABASE_NAME = "recent.db";

	private static final int DATABASE_VERSION = 1;
	
	/**
	 * The _id column is an INTEGER PRIMARY KEY, so SQLite assigns its value on insert when none is
	 * given.
	 */
	private static final String CREATE_TABLE_SQL = 
			"CREATE TABLE " + TABLE_NAME + "(" + 
					COLUMN_ID + " INTEGER PRIMARY KEY," +
					COLUMN_TEXT + " TEXT," + 
					COLUMN_ICON + " TEXT," +
					COLUMN_COUNT + " INTEGER)";

	public RecentDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows and rebuilds it empty, so no data is
		// carried over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
