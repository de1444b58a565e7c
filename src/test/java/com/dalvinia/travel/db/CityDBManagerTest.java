/*
 * Checks that CityDBManager's table can be emptied and refilled. rewrite deletes the rows and
 * inserts BCity records pair by pair, and readAll queries the whole table and joins each row's
 * name and pinyin with a slash. Rewriting twice shows that the second set fully replaces the
 * first, and that rows come back in insertion order with empty strings kept.
 */
package com.dalvinia.travel.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dalvinia.travel.builder.BCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDBManagerTest {

	/**
	 * Builds one "name/pinyin" string per row in cursor order, then closes the cursor and the
	 * database through the manager's own methods.
	 */
	private List<String> readAll() {
		CityDBManager db = new CityDBManager(RuntimeEnvironment.getApplication());
		Cursor cursor = db.query(false, null, null, null, null, null, null, null);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(cursor.getColumnIndex("name")) + "/"
					+ cursor.getString(cursor.getColumnIndex("pinyin")));
		}
		db.clscursor(cursor);
		db.closedb();
		return rows;
	}

	/**
	 * Arguments alternate name and pinyin, so they must come in pairs because each step reads
	 * namePinyin[i + 1].
	 */
	private void rewrite(String... namePinyin) {
		CityDBManager db = new CityDBManager(RuntimeEnvironment.getApplication());
		db.delete("_id", null);
		for (int i = 0; i < namePinyin.length; i += 2) {
			db.insert(new BCity.Builder(namePinyin[i], namePinyin[i + 1]).build(), null);
		}
		db.closedb();
	}

	@Test
	public void rewriteReplacesAllRowsAndKeepsInsertionOrder() {
		// An empty name and an empty pinyin each come back as empty text, so the first row reads
		// "/-" and the second "洛阳/".
		rewrite("", "-", "洛阳", "", "北京", "beijing", "安阳", "anyang");
		assertEquals("[/-, 洛阳/, 北京/beijing, 安阳/anyang]", readAll().toString());

		rewrite("上海", "", "成都", "chengdu");
		assertEquals("[上海/, 成都/chengdu]", readAll().toString());
	}
}
