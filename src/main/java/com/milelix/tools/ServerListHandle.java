/*
 * Keeps a local SQLite copy of a server list received as JSON text. The constructor opens the
 * database and empties the table, so each instance starts with no rows. makeServerList parses the
 * text, takes its "server_list" object and passes each entry's fields to SetValue. SetValue
 * inserts one row built from the keys that are table columns, with URL-decoded values, and ranks
 * each sid by its position in FParame.Lastlogin. GetServerList reads the rows back as
 * brace-delimited strings keyed by position.
 */
package com.milelix.tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milelix.main.Funmilyframework;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("UseValueOf")
public class ServerListHandle {

	private SQLiteDatabase db;
	/**
	 * Static, so every instance shares it; SetValue sets it to 1, and makeServerList reports
	 * success only while it is 0.
	 */
	private static int errorcode=0;
	private ContentValues values;
	int lastRank;

	// 構造函數
	public ServerListHandle(Context context) {
		db = DBHandle.getDatabase(context);
		clearFeedTable(); // 每次開啟程式清空database
	}

	// 關閉資料庫
	public void close() {
		db.close();
	}

	/**
	 * DESC applies only to the rank column, so rows sort by last_login ascending and ties by rank
	 * descending; keys run 0, 1, 2 in that order, and an empty table gives an empty map.
	 */
	public TreeMap<Integer, String> GetServerList() {
		Cursor cursor = db
				.rawQuery(
						"select sid,ser_name,server_index,protect,first_login from "
								+ DBHandle.S_TABLE_NAME
								+ " ORDER BY "
								+ DBHandle.last_login + ","
								+ DBHandle.rank+" DESC", null);

		TreeMap<Integer, String> tmap = new TreeMap<Integer, String>();
		int rows_num = cursor.getCount();// 取得資料表列數
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				String parame = "{sid:" + cursor.getString(0) + ",ser_name:"
						+ cursor.getString(1) + ",server_index:"
						+ cursor.getString(2) + ",protect:"
						+ cursor.getString(3) + "}";

				Integer iInteger = new Integer(i);
				tmap.put(iInteger, parame);
				if (Funmilyframework.Runup_Debug)
					System.out.println(tmap.get(i).toString());

				cursor.moveToNext();
			}
		}
		cursor.close();
		return tmap;
	}
	
	
	/**
	 * Keys that DBHandle.isTableColumn rejects are dropped, and a row is inserted only if at least
	 * one column was kept.
	 */
	private void SetValue(HashMap<String, String> valuestring){
		values = new ContentValues();
		Set<?> set = valuestring.entrySet();
        Iterator<?> i = set.iterator();
        while(i.hasNext()){
        	 Map.Entry mapentryx = (Map.Entry)i.next();
 			if(DBHandle.isTableColumn(mapentryx.getKey().toString())){
 				if(mapentryx.getKey().toString().equals("sid")){
 					if(mapentryx.getValue().toString()==null){
 						FParame.ErrorString = "SID is Null";
 						errorcode = 1;
 						return ;
 					}
 				}
 				
 				if(mapentryx.getKey().toString().equals("first_login"))
 	 	 			if(mapentryx.getValue().toString()!=null)
 	 	 				FParame.FirstLoginServerId = mapentryx.getValue().toString();
 				
 	 	 		if(mapentryx.getKey().toString().equals("sid"))
 					if(findLastloginRank(URLDecoder.decode(mapentryx.getValue().toString())))
 		 	 			values.put(DBHandle.last_login, Integer.toString(lastRank));
 	 	 		
 	 	 		values.put(mapentryx.getKey().toString(), URLDecoder.decode(mapentryx.getValue().toString()));//set table content.
 			}
        	
        }
        
        if(values.size()>0)
        	 db.insert(DBHandle.S_TABLE_NAME, null, values);
	}
	
	public boolean makeServerList(String serverlist){
		HashMap<String, String> AList;
		AList = FParame.GetJSONObject(FParame.GetJSONObject(serverlist).get("server_list"));// parse server list data.
		Set<?> set = AList.entrySet();
        Iterator<?> i = set.iterator();
        while(i.hasNext()){
        	Map.Entry mapentryx = (Map.Entry)i.next();
        	
        	SetValue(FParame.GetJSONObject(mapentryx.getValue().toString()));
        	
        }    	
        return errorcode==0;
	}


	// 清空serverlist table
	public void clearFeedTable() {
		String sql = "DELETE FROM " + DBHandle.S_TABLE_NAME + ";";
		db.execSQL(sql);
		// Resetting the sqlite_sequence entry makes AUTOINCREMENT ids start again from 1 after the
		// delete.
		revertSeq();
	}

	private void revertSeq() {
		String sql = "update sqlite_sequence set seq=0 where name='"
				+ DBHandle.S_TABLE_NAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Searches from index 1, so index 0 never matches; any exception, such as from a null array or
	 * element, is logged and gives false.
	 */
	private boolean findLastloginRank(String value) {
		System.out.println("FParame.Lastlogin.length : " + FParame.Lastlogin);
		try{
		for (int i = 1; i <= FParame.Lastlogin.length - 1; i++) {
			if (FParame.Lastlogin[i].equals(value)) {
				lastRank = i;
				return true;
			}

		}
		}catch(Exception e){
			Log.d("ServerListHandle : findLastloginRank : ", e.toString());
		}
		return false;
	}

}
