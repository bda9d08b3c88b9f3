/*
 * Opens "transaction.db" at schema version 1 and creates the history and tb_notify tables on first
 * creation.
 */
package com.lantenor.gamelog.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TransactionDbHelper extends SQLiteOpenHelper {
	final TransactionDb owner;

	public TransactionDbHelper(TransactionDb owner, Context context) {
		super(context, "transaction.db", null, 1);
		this.owner = owner;
	}

	/**
	 * history gets an autoincrement key, while tb_notify keys on order_id, so SQLite rejects a
	 * second row with the same order id.
	 */
	private void createTables(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE history("
				+ "_id integer PRIMARY KEY autoincrement," + "payway TEXT, "
				+ "responceData TEXT, " + "trxId TEXT," + "type TEXT,"
				+ "payinfo TEXT " + ")");
		database.execSQL("CREATE TABLE tb_notify("
				+ "order_id TEXT PRIMARY KEY, " + "type TEXT, "
				+ "payway TEXT, " + "coin TEXT, " + "payinfo TEXT, " + "item TEXT)");
	}

	// call this at creattion time
	public void onCreate(SQLiteDatabase database) {
		createTables(database);
	}

	// call this when we detect an OLDER version on the FS
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		PayLib.out("database upgrade");
		// Tables are rebuilt only when the new version is not 1, and a rebuild drops every stored
		// row.
		if (newVersion != 1) {
			Log.w("onUpgrade DB", "Database upgrade from old: " + oldVersion
					+ " to: " + newVersion);
			database.execSQL("DROP TABLE IF EXISTS history");
			database.execSQL("DROP TABLE IF EXISTS tb_notify");
			createTables(database);
		}
	}
}
