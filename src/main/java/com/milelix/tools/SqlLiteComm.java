/*
 * Keeps purchase receipts in a local SQLite table named iap until they are sent. Each method opens
 * its own writable database through Open, does one insert, query or delete, and closes it, so no
 * connection is held between calls. _Context must be set before the first call.
 */
package com.milelix.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Receipts kept until the platform accepts them. */
public class SqlLiteComm {

	/**
	 * Set by Funmilyframework.Init and Recharge; Open uses it on every call.
	 */
	public static Context _Context;

	static SQLiteDatabase Open() {
		// Version 1: onCreate makes the table only when the database file is first created, and
		// later opens reuse it.
		return new SQLiteOpenHelper(_Context, "milelix_iap.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE iap (signature TEXT, receipt TEXT, product_mark TEXT, tmpid TEXT)");
			}

			// Empty, so raising the version number would leave the old table unchanged.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static void Iapinsertdata(String signature, String receipt, String product_mark, String tmpId) {
		ContentValues values = new ContentValues();
		values.put("signature", signature);
		values.put("receipt", receipt);
		values.put("product_mark", product_mark);
		values.put("tmpid", tmpId);
		SQLiteDatabase db = Open();
		db.insert("iap", null, values);
		db.close();
	}

	/** Each kept row as signature, receipt, product_mark, tmpid. */
	public static List<String[]> Iapselectdata() {
		List<String[]> rows = new ArrayList<String[]>();
		SQLiteDatabase db = Open();
		Cursor c = db.query("iap", new String[] { "signature", "receipt", "product_mark", "tmpid" },
				null, null, null, null, null);
		while (c.moveToNext()) {
			// Column order follows the projection, which MilelixService relies on when it reads
			// row[0] as the signature.
			rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3) });
		}
		c.close();
		db.close();
		return rows;
	}

	public static void Iapdeletedata(String tmpId) {
		SQLiteDatabase db = Open();
		// Deletes every row with that tmpid; an unknown id deletes none.
		db.delete("iap", "tmpid = ?", new String[] { tmpId });
		db.close();
	}
}
