/*
 * Stores string settings as key/value rows in one SQLite table, tb_config, inside
 * DB_Config.sqlite. A caller first opens the database with openReadable or
 * openWritableTransaction, which build a fresh helper and fill the shared database field. It then
 * calls getValue, hasKey or saveValue, and finishes with close or commitAndClose. After
 * openWritableTransaction, commitAndClose marks the transaction successful before ending it, so
 * the writes are kept.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigDb {
	/**
	 * Stays null until an open method runs, so calling a query or close first throws
	 * NullPointerException.
	 */
	public ConfigOpenHelper helper = null;
	public SQLiteDatabase database = null;
	/**
	 * Reused by every lookup and closed again before that method returns.
	 */
	public Cursor cursor = null;
	public final Context context;

	public ConfigDb(Context _context) {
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
	 * Returns null for a blank key, for a missing key, or for a stored value that is blank; only
	 * the first matching row is read.
	 */
	public String getValue(String key) {
		if (key == null || key.trim().equals(""))
			return null;

		String ret = null;
		// 查询方法 表名 要显示的列 where 条件 where 语句的值 groupby having orderby
		cursor = database.query("tb_config", null, "key=?", new String[] { key },
				null, null, null);
		if (cursor.moveToNext())
			ret = cursor.getString(cursor.getColumnIndex("value"));

		if (cursor != null)
			cursor.close();

		if (ret == null || ret.trim().equals(""))
			return null;
		else
			return ret;
	}

	public boolean hasKey(String key) {
		// a null key is matched as the text "null"
		cursor = database.rawQuery("select * from tb_config where key=?",
				new String[] { String.valueOf(key) });

		int num = cursor.getCount();
		if (cursor != null)
			cursor.close();

		if (num > 0)
			return true;
		else
			return false;
	}

	/**
	 * Each call builds a new helper and replaces the previous one without closing it.
	 */
	public ConfigDb openReadable() {
		helper = new ConfigOpenHelper(context);
		database = helper.getReadableDatabase();
		return this;
	}

	public ConfigDb openWritableTransaction() {
		helper = new ConfigOpenHelper(context);
		database = helper.getWritableDatabase();
		database.beginTransaction();
		return this;
	}

	/**
	 * Updates the row when the key already exists and inserts it otherwise; blank keys or values
	 * are refused with false.
	 */
	public boolean saveValue(String key, String value) {
		if (key == null || key.trim().isEmpty() || value == null
				|| value.trim().isEmpty())
			return false;

		if (hasKey(key)) {
			ContentValues v = new ContentValues();
			v.put("key", key);
			v.put("value", value);
			// 第二个参数是要更新的值第三个参数是更新的条件第四个是占位符
			int row = database.update("tb_config", v, "key=?", new String[] { key });
			if (row > -1)
				return true;
			else
				return false;
		} else {
			ContentValues v = new ContentValues();
			v.put("key", key);
			v.put("value", value);
			long id = database.insert("tb_config", null, v);
			// SQLiteDatabase.insert returns -1 when the row could not be written.
			if (id > -1)
				return true;
			else
				return false;
		}
	}

	/**
	 * Schema version 1; raising it runs onUpgrade.
	 */
	public static class ConfigOpenHelper extends SQLiteOpenHelper {

		public ConfigOpenHelper(Context context) {
			// 第一个参数是上下文，第二个参数是数据库名称，第三个参数是游标工厂，第四个参数是数据库的版本
			super(context, "DB_Config.sqlite", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建表所用的完整的sql语句 数据库字段最好和key，value一样
			// autoincrement 代表自增 primary key 代表主键
			String sql = "create table tb_config (_id integer primary key autoincrement, key text, value text);";
			// 执行sql语句
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored setting is lost on upgrade, because the table is dropped and rebuilt
			// empty.
			db.execSQL("DROP TABLE IF EXISTS tb_config");
			onCreate(db);
		}

	}
}
