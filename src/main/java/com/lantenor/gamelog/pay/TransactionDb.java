/*
 * Wraps the local SQLite store for payments, which has two tables. history holds transactions that
 * TxProcessThread reads. tb_notify holds grant notifications keyed by order id, which
 * NotifyTimerTask retries. Each instance opens a writable database in its constructor and must be
 * closed by its caller; the callers shown do this in finally blocks.
 */
package com.lantenor.gamelog.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TransactionDb {
	private SQLiteDatabase database;
	private TransactionDbHelper dbHelper;
	/**
	 * The order matters: queryHistory reads cursor positions 0 to 5 in exactly this order.
	 */
	private static final String[] historyColumns = { "_id", "payway",
            "responceData", "trxId", "type", "payinfo" };
	/**
	 * queryNotifications maps these positions to the keys nonce, type, payway, coin, item and
	 * payinfo, with order_id becoming "nonce".
	 */
	private static final String[] notifyColumns = { "order_id", "type",
            "payway", "coin", "item", "payinfo"};

	/**
	 * If opening the database fails, the exception is printed and not rethrown.
	 */
	public TransactionDb(Context context) {
		try {
			dbHelper = new TransactionDbHelper(this, context);
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the new row id, -2 when an order with this nonce is already stored, or -1 when the
	 * lookup or insert throws. A duplicate nonce never replaces the first row.
	 */
	public long insertNotify(String nonce, String type, String payWay,
			String coin, String item, String payInfo) {
		ContentValues values = new ContentValues();
		values.put("order_id", nonce);
		values.put("type", type);
		values.put("payway", payWay);
		values.put("coin", coin);
		values.put("item", item);
		values.put("payinfo", payInfo);
		Cursor cursor = null;
		try {
			// insert only when tb_notify does not contain this order yet.
			String[] columns = { "coin" };
			cursor = this.database.query("tb_notify", columns, 
					"order_id=?",
                    new String[] { nonce }, null, null, null);
			// A null cursor, or one with no first row, means this nonce is not stored yet.
			if (cursor == null || !cursor.moveToFirst()) {
				long inserCount = this.database.insert("tb_notify", null,
						values);
				return inserCount;
			} else {
				return -2;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	public void close() {
		this.dbHelper.close();
	}

	public void deleteHistoryById(Integer id) {
		this.database.delete("history", "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteHistoryByTrxId(String trxId) {
		this.database.delete("history", "trxId=?",new String[] { trxId });
	}

	public void insertHistory(String payWay, String responseData, String trxId,
			String type, String payInfo) {
		ContentValues values = new ContentValues();
		values.put("payway", payWay);
		values.put("responceData", responseData);
		values.put("trxId", trxId);
		values.put("type", type);
		values.put("payinfo", payInfo);
		database.insert("history", null, values);
	}

	/**
	 * Returns the number of rows removed, which is 0 when the nonce is not stored.
	 */
	public int deleteNotify(String nonce) {
		int deleteCount = database.delete("tb_notify", "order_id=?",
				new String[] { String.valueOf(nonce) });
		return deleteCount;
	}

	/**
	 * Returns each history row as a TxData. Returns null if the cursor is null or if reading
	 * throws.
	 */
	public synchronized List queryHistory() {
		Cursor localCursor = this.database.query("history", historyColumns,
				null, null, null, null, null, null);
		if (localCursor == null)
			return null;
		try {
			ArrayList localArrayList = new ArrayList();
			while (localCursor.moveToNext()) {
				TxData localTxData = new TxData();
				localTxData.id = localCursor.getInt(0);
				localTxData.payWay = localCursor.getString(1);
				localTxData.responseData = localCursor.getString(2);
				localTxData.trxId = localCursor.getString(3);
				localTxData.type = localCursor.getString(4);
				localTxData.payInfo = localCursor.getString(5);
				localArrayList.add(localTxData);
			}
			return localArrayList;
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return null;
	}

	/**
	 * Returns one map per tb_notify row. If the query throws, it returns the rows read so far; it
	 * returns null only when the cursor itself is null.
	 */
	public List queryNotifications() {
		List all = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = database.query("tb_notify", notifyColumns,
					null, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				PayLib.logV("queryOrder", cursor.getString(0));
				HashMap<String, String> notify = new HashMap<String, String>();
				notify.put("nonce", cursor.getString(0));
				notify.put("type", cursor.getString(1));
				notify.put("payway", cursor.getString(2));
				notify.put("coin", cursor.getString(3));
				notify.put("item", cursor.getString(4));
				notify.put("payinfo", cursor.getString(5));
				all.add(notify);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return all;
	}

	/**
	 * Drops and recreates both tables, discarding every stored row. The schema here matches
	 * TransactionDbHelper.createTables.
	 */
	public void resetTables() {
		this.database.execSQL("DROP TABLE IF EXISTS history");
		this.database.execSQL("DROP TABLE IF EXISTS tb_notify");
		this.database.execSQL("CREATE TABLE history(_id integer PRIMARY KEY autoincrement,payway TEXT, responceData TEXT, trxId TEXT, type TEXT, payinfo TEXT )");
		this.database.execSQL("CREATE TABLE tb_notify(order_id TEXT PRIMARY KEY, type TEXT, payway TEXT, coin TEXT, payinfo TEXT, item TEXT)");
		PayLib.out("upgrade database success!");
	}
}
