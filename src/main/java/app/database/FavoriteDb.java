/*
 * Keeps favourite entries in two SQLite tables of the same shape inside DB_Favorite.sqlite.
 * Category "animal" goes to tb_Favorite_animal, and every other category string goes to
 * tb_Favorite_plant. Each row holds an _index text used as its lookup key, along with a title, an
 * image URL and a content link. tableName, selectAllQuery and selectByIndexQuery make that
 * category choice, and each query method goes through them. Callers open the database, run
 * saveRecord, deleteRecord or the lookups, and then call close or commitAndClose.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDb {
	public FavoriteOpenHelper helper = null;
	public SQLiteDatabase database = null;
	public Cursor cursor = null;
	public final Context context;

	public FavoriteDb(Context _context) {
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
	 * The numeric id is joined straight into the where clause; the method returns true only when
	 * at least one row was removed, so an unknown id gives false.
	 */
	public boolean deleteRecord(String category, long id) {
		int row = database.delete(tableName(category), "_id=" + id, null);
	
		return (row > 0);
	}

	/**
	 * The match is exact: "Animal" or a typo lands in the plant table, and a null category throws
	 * NullPointerException from equals.
	 */
	public String tableName(String category) {
		return (category.equals("animal")) ? "tb_Favorite_animal" : "tb_Favorite_plant"; 
	}
	
	public String selectAllQuery(String category) {
		return (category.equals("animal")) ? "select * from tb_Favorite_animal" : "select * from tb_Favorite_plant"; 
	}
	
	public String selectByIndexQuery(String category) {
		return (category.equals("animal")) ? "select * from tb_Favorite_animal where " :
											  "select * from tb_Favorite_plant where ";
	}
	
	public boolean hasIndex(String category, String _index) {
		// a null index is matched as the text "null"
		cursor = database
				.rawQuery(
						selectByIndexQuery(category) + "_index=?",
						new String[] { String.valueOf(_index) });

		int num = cursor.getCount();
		if (cursor != null)
			cursor.close();

		if (num > 0)
			return true;
		else
			return false;
	}

	/**
	 * Walks all matching rows and keeps the last one's _id. For example, rows with _id 3 and 7
	 * that share _index "a" give 7. When no row matches, indexKey stays null and 0 is returned;
	 * autoincrement ids start at 1, so 0 never names a real row.
	 */
	public int getIdByIndex(String category, String _index) {
		cursor = database.rawQuery(selectByIndexQuery(category) +
								   "_index=?", new String[] { String.valueOf(_index) });
		int id = 0;
		String indexKey = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				indexKey = cursor.getString(cursor.getColumnIndex("_index"));
			}
		}

		if (cursor != null)
			cursor.close();

		if (indexKey != null)
			return id;
		else
			return 0;
	}

	public FavoriteDb openReadable() {
		helper = new FavoriteOpenHelper(context);
		database = helper.getReadableDatabase();
		return this;
	}

	public FavoriteDb  openWritableTransaction() {
		helper = new FavoriteOpenHelper(context);
		database = helper.getWritableDatabase();
		database.beginTransaction();
		return this;
	}

	/**
	 * The returned cursor is not stored in the cursor field, so the caller must close it.
	 */
	public Cursor queryAll(String category) {
		return database.rawQuery(selectAllQuery(category), null);
	}

	/**
	 * Upserts by _index. Only category and title must be non-blank, and _index, _image and _link
	 * may be null.
	 */
	public boolean saveRecord(String category, String _index, String _title,
			String _image, String _link) {
		if (category == null || category.trim().isEmpty()
				|| _title == null || _title.trim().isEmpty())
			return false;

		if (hasIndex(category, _index)) {
			ContentValues v = new ContentValues();
			v.put("_index", _index);
			v.put("title", _title);
			v.put("image_url", _image);
			v.put("content_link", _link);
			int row = database.update(tableName(category), v, "_index=?",
					new String[] { String.valueOf(_index) });
			if (row > -1)
				return true;
			else
				return false;
		} else {
			ContentValues v = new ContentValues();
			v.put("_index", _index);
			v.put("title", _title);
			v.put("image_url", _image);
			v.put("content_link", _link);
			long id = database.insert(tableName(category), null, v);
			if (id > -1)
				return true;
			else
				return false;
		}
	}

	/**
	 * A non-static inner class, so it can only be created through a FavoriteDb instance; schema
	 * version 1.
	 */
	public class FavoriteOpenHelper extends SQLiteOpenHelper {

		public FavoriteOpenHelper(Context context) {
			super(context, "DB_Favorite.sqlite", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table tb_Favorite_animal (_id integer primary key autoincrement,"
					+ " _index text, title text, image_url text, content_link text);";
			db.execSQL(sql);

			sql = "create table tb_Favorite_plant (_id integer primary key autoincrement,"
					+ " _index text, title text, image_url text, content_link text);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Both tables are dropped on upgrade, so all favourites are lost before onCreate
			// rebuilds them empty.
			db.execSQL("DROP TABLE IF EXISTS tb_Favorite_animal");
			db.execSQL("DROP TABLE IF EXISTS tb_Favorite_plant");
			onCreate(db);
		}

	}
}
