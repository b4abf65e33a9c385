/*
 * Exercises the ConfigDb, FavoriteDb and StampDb wrappers against Robolectric's SQLite. Every test
 * follows the same call order: open a writable transaction, save, commitAndClose, then reopen
 * readable or writable to check what persisted, and close. The tests pin down the replacement
 * rules: one config row per key, one favourite per kind and index, and one stamp per category and
 * code, with blank keys, titles or names refused.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configKeepsOneNonBlankValuePerKeyAfterCommit() {
		ConfigDb config = new ConfigDb(context).openWritableTransaction();
		assertTrue(config.saveValue("Notify", "true"));
		assertTrue(config.saveValue("Notify", "false"));
		// A blank value and a blank key are both refused with false, so neither gets a row.
		assertFalse(config.saveValue("Event", " "));
		assertFalse(config.saveValue(" ", "x"));
		config.commitAndClose();

		config.openReadable();
		assertEquals("false", config.getValue("Notify"));
		assertFalse(config.hasKey("Location"));
		assertFalse(config.hasKey("Event"));
		assertNull(config.getValue("Location"));
		// Counting raw rows shows that the second save replaced the first rather than adding a
		// row.
		assertEquals(1, config.database.rawQuery("select * from tb_config where key='Notify'", null).getCount());
		config.close();
	}

	@Test
	public void favoritesGoToTheAnimalTableOnlyForAnimalAndAreFoundAndDeletedByIndex() {
		FavoriteDb favorites = new FavoriteDb(context).openWritableTransaction();
		assertTrue(favorites.saveRecord("animal", "A01", "호랑이", "tiger.jpg", "https://park.example/tiger"));
		assertTrue(favorites.saveRecord("plant", "P01", "장미", "rose.jpg", "https://park.example/rose"));
		// Kind matching is case-sensitive: Animal is not animal, so this record goes to the plant
		// table, which later holds both P01 and P02.
		assertTrue(favorites.saveRecord("Animal", "P02", "국화", null, null));
		assertTrue(favorites.saveRecord("animal", "A01", "호랑이", "tiger2.jpg", "https://park.example/tiger"));
		// A blank title is refused.
		assertFalse(favorites.saveRecord("animal", "A03", " ", null, null));
		favorites.commitAndClose();

		favorites.openWritableTransaction();
		assertTrue(favorites.hasIndex("animal", "A01"));
		assertFalse(favorites.hasIndex("animal", "P01"));
		Cursor plants = favorites.queryAll("plant");
		// Two plant rows: P01 and the P02 record saved under Animal.
		assertEquals(2, plants.getCount());
		plants.close();
		Cursor animals = favorites.queryAll("animal");
		assertTrue(animals.moveToFirst());
		assertEquals(1, animals.getCount());
		// Resaving index A01 replaced the existing row's image instead of adding a second row.
		assertEquals("tiger2.jpg", animals.getString(animals.getColumnIndex("image_url")));
		animals.close();
		int id = favorites.getIdByIndex("animal", "A01");
		// An unknown index gives id 0.
		assertEquals(0, favorites.getIdByIndex("animal", "A09"));
		// An id that matches no plant row returns false.
		assertFalse(favorites.deleteRecord("plant", id + 100));
		assertTrue(favorites.deleteRecord("animal", id));
		favorites.commitAndClose();

		favorites.openReadable();
		assertFalse(favorites.hasIndex("animal", "A01"));
		assertTrue(favorites.hasIndex("plant", "P02"));
		favorites.close();
	}

	@Test
	public void savingAKnownIndexUnderANewTitleUpdatesThatRecord() {
		FavoriteDb favorites = new FavoriteDb(context).openWritableTransaction();
		assertTrue(favorites.saveRecord("animal", "A05", "사자", "lion.jpg", null));
		assertTrue(favorites.saveRecord("animal", "A05", "아프리카 사자", "lion2.jpg", null));
		// Queried directly to check that the single A05 row carries the new title and image.
		Cursor animals = favorites.database.rawQuery("select title, image_url from tb_Favorite_animal where _index='A05'", null);
		assertTrue(animals.moveToFirst());
		assertEquals(1, animals.getCount());
		assertEquals("아프리카 사자", animals.getString(0));
		assertEquals("lion2.jpg", animals.getString(1));
		animals.close();
		favorites.commitAndClose();
	}

	@Test
	public void favoriteUpgradeRecreatesBothTables() {
		FavoriteDb favorites = new FavoriteDb(context).openReadable();
		// Calling onUpgrade directly from version 1 to 2 recreates both favourite tables, leaving
		// them empty.
		favorites.helper.onUpgrade(favorites.database, 1, 2);
		assertEquals(0, favorites.queryAll("animal").getCount());
		assertEquals(0, favorites.queryAll("plant").getCount());
		favorites.close();
	}

	@Test
	public void stampsAreKeptPerCategoryByCodeAndOneCategoryCanBeReset() {
		StampDb stamps = new StampDb(context).openWritableTransaction();
		assertTrue(stamps.saveStamp("Spot", "SH01", "SH01", "1"));
		// Spot stamps are keyed by code, so this second SH01 save replaces the first and countRows
		// for Spot stays 1.
		assertTrue(stamps.saveStamp("Spot", "SH01", "SH01", "2"));
		assertTrue(stamps.saveStamp("Quest", "ST01", "ST01", "3"));
		// Tracking stamps are counted under Quest: countRows for Quest later gives 2, and
		// hasCodename for Quest finds ST02.
		assertTrue(stamps.saveStamp("Tracking", "ST02", "ST02", "4"));
		// An empty name is refused.
		assertFalse(stamps.saveStamp("Spot", "", "SH02", "5"));
		stamps.commitAndClose();

		stamps.openWritableTransaction();
		assertEquals(1, stamps.countRows("Spot"));
		assertEquals(2, stamps.countRows("Quest"));
		// A blank category counts zero rows.
		assertEquals(0, stamps.countRows(" "));
		assertTrue(stamps.hasCodename("Quest", "ST02"));
		assertFalse(stamps.hasCodename("Spot", "ST01"));
		// Only the Quest category is emptied; the Spot stamp survives the commit.
		stamps.resetTable("Quest");
		stamps.commitAndClose();

		stamps.openReadable();
		assertEquals(0, stamps.countRows("Quest"));
		assertTrue(stamps.hasCodename("Spot", "SH01"));
		stamps.close();
	}
}
