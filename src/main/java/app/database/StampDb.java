/*
 * Records collected stamps in two SQLite tables of the same shape inside DB_Stamp.sqlite. Category
 * "Spot" uses tb_stamp_spot, and any other category string uses tb_stamp_quest. Each row holds a
 * title, a codename used as its lookup key, and a milisecond text value. Callers open the
 * database, then save, count, list or reset a category, and finish with close or commitAndClose.
 * tableName, selectAllQuery, selectWherePrefix and createTable all make the same category choice,
 * so a reset rebuilds the table that the readers query.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StampDb {
	public StampOpenHelper helper = null;
	public SQLiteDatabase database = null;
	public Cursor cursor = null;
	public final Context context;

	public StampDb(Context _context) {
		this.context = _context;
	}

	public void close() {
		database.close();
		helper.close();
	}

	public void commitAndClose() {
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
		helper.close();
	}

	/**
	 * The column list matches onCreate's. A create on a table that already exists throws
	 * SQLiteException, which is why resetTable drops the table first.
	 */
	public void createTable(String category) {
		if (category.equals("Spot")) {
			String sql = "create table tb_stamp_spot (_id integer primary key autoincrement, title text, codename text, milisecond text);";
			database.execSQL(sql);
		} else {
			String sql = "create table tb_stamp_quest (_id integer primary key autoincrement, title text, codename text, milisecond text);";
			database.execSQL(sql);
		}
	}

	/**
	 * Empties one category by dropping its table and creating it again. Inside
	 * openWritableTransaction, this only lasts if commitAndClose follows.
	 */
	public void resetTable(String category) {
		database.execSQL("DROP TABLE IF EXISTS " + tableName(category));
		createTable(category);
	}

	/**
	 * Counts rows by running a full select. A blank category returns 0 without touching the
	 * database, while a null category throws from equals.
	 */
	public int countRows(String category) {
		if (category == null || category.trim().isEmpty())
			return 0;

		cursor = queryAll(category);
		int num = cursor.getCount();
		if (cursor != null)
			cursor.close();

		
		return num;
	}

	/**
	 * The match is case-sensitive, so "spot" maps to tb_stamp_quest.
	 */
	public String tableName(String category) {
		return (category.equals("Spot")) ? "tb_stamp_spot"
				: "tb_stamp_quest";
	}

	public String selectAllQuery(String category) {
		return (category.equals("Spot")) ? "select * from tb_stamp_spot"
				: "select * from tb_stamp_quest";
	}

	public String selectWherePrefix(String category) {
		return (category.equals("Spot")) ? "select * from tb_stamp_spot where "
				: "select * from tb_stamp_quest where ";
	}

	public boolean hasCodename(String category, String _codename) {
		// a null codename is matched as the text "null"
		cursor = database.rawQuery(
				selectWherePrefix(category) + "codename=?",
				new String[] { String.valueOf(_codename) });

		int num = cursor.getCount();
		if (cursor != null)
			cursor.close();

		if (num > 0)
			return true;
		else
			return false;
	}

	public StampDb openReadable() {
		helper = new StampOpenHelper(context);
		database = helper.getReadableDatabase();
		return this;
	}

	public StampDb openWritableTransaction() {
		helper = new StampOpenHelper(context);
		database = helper.getWritableDatabase();
		database.beginTransaction();
		return this;
	}

	/**
	 * The caller owns the returned cursor and must close it, except in countRows, which closes it
	 * itself.
	 */
	public Cursor queryAll(String category) {
		return database.rawQuery(selectAllQuery(category), null);
	}

	/**
	 * Upserts by codename. A category and a title that are not blank are both required, and
	 * milisecond is stored as the text it is given.
	 */
	public boolean saveStamp(String category, String _title, String _codename,
			String _milisecond) {

		if (category == null || category.trim().isEmpty() || _title == null
				|| _title.trim().isEmpty())
			return false;

		// The existence check runs first so that a codename saved twice updates its row instead of
		// adding a duplicate.
		if (hasCodename(category, _codename)) {
			ContentValues v = new ContentValues();
			v.put("title", _title);
			v.put("codename", _codename);
			v.put("milisecond", _milisecond);
			int row = database.update(tableName(category), v, "codename=?",
					new String[] { String.valueOf(_codename) });
			if (row > -1)
				return true;
			else
				return false;
		} else {
			ContentValues v = new ContentValues();
			v.put("title", _title);
			v.put("codename", _codename);
			v.put("milisecond", _milisecond);
			long id = database.insert(tableName(category), null, v);
			if (id > -1)
				return true;
			else
				return false;
		}
	}

	/**
	 * Schema version 1; this helper creates both category tables on first open.
	 */
	public static class StampOpenHelper extends SQLiteOpenHelper {

		public StampOpenHelper(Context context) {
			super(context, "DB_Stamp.sqlite", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table tb_stamp_spot (_id integer primary key autoincrement,"
					+ " title text, codename text, milisecond text);";
			db.execSQL(sql);

			sql = "create table tb_stamp_quest (_id integer primary key autoincrement,"
					+ " title text, codename text, milisecond text);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops both tables, so every recorded stamp is lost before onCreate
			// recreates them.
			db.execSQL("DROP TABLE IF EXISTS tb_stamp_spot");
			db.execSQL("DROP TABLE IF EXISTS tb_stamp_quest");
			onCreate(db);
		}

	}
}
