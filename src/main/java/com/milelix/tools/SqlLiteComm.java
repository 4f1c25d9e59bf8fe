/*
 * Static helpers that store and read pending API and in-app purchase records in two local SQLite
 * tables. Each method opens the database through DatabaseManager, runs one statement or query,
 * then calls closeDatabase. The insert methods build a row from FParame._LoginData plus their
 * arguments and store the Time argument as tmpid, the value that the delete methods and apiupdate
 * later match on. GetApiData and GetIapData read every row in id_ order and render each one as a
 * brace-delimited string keyed by its position.
 */
package com.milelix.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelix.main.Funmilyframework;

import java.util.TreeMap;

public class SqlLiteComm {
	
  public static void init(){MilelixDBHandle.init();
}
  
  public static SQLiteDatabase getDatabase()
  {
	  return  DatabaseManager.getInstance().openDatabase();
  }
  
  public static void closeDatabase()
  {
	  DatabaseManager.getInstance().closeDatabase();
  }
	
  public static void apideletedata(String sign)
  {
	  // Deletes every API row whose tmpid equals sign, that is, the Time value given at insert;
	  // the value is bound as a parameter rather than concatenated.
	  String sql = "DELETE FROM "+ MilelixDBHandle.API_TABLE_NAME+" WHERE tmpid=?";
	  getDatabase().execSQL(sql, new Object[]{sign});
	  closeDatabase();
  }  
  
  public static void apiinsertdata(String sid , String gameuid , String gamename , String api,  String Time ){
	  
	  // Only the game name passes through FParame.UREncode before storage; the other arguments are
	  // stored as given.
	  String game_name=FParame.UREncode(gamename);
	  ContentValues values;
	  values = new ContentValues();
	  values.put("gameaccount", FParame._LoginData.get("game_account"));
	  values.put("mode", FParame._LoginData.get("mode"));
	  values.put("gameuid", gameuid);
	  values.put("api", api);
	  values.put("sid", sid);
	  values.put("gamename", game_name);
	  values.put("uid", FParame._LoginData.get("user_id"));
	  values.put("tmpid", Time);
	  
	  // The event and friend fields, which fbapiinsertdata fills, get "-1" here so both kinds of
	  // call use one table layout.
	  values.put("event_type", "-1");
	  values.put("request_id", "-1");
	  values.put("frends_num", "-1");
	  values.put("frends_fbid", "-1");
	  if (values.size()>0)
		  getDatabase().insert(MilelixDBHandle.API_TABLE_NAME, null, values);
	  closeDatabase();
  }
  
  public static void fbapiinsertdata(String api,  String Time,String event_type,String request_id,String frends_num,String frends_fbid ){
	  ContentValues values;
	  values = new ContentValues();
	  // Rows start with status "0"; apiupdate later changes status for a given tmpid.
	  values.put("status", "0");
	  values.put("gameaccount", FParame._LoginData.get("game_account"));
	  values.put("mode", FParame._LoginData.get("mode"));
	  values.put("api", api);
	  // Unlike apiinsertdata, sid comes from the login data, and gameuid and gamename get "-1".
	  values.put("sid", FParame._LoginData.get("sid"));
	  values.put("uid", FParame._LoginData.get("user_id"));
	  values.put("tmpid", Time);
	  values.put("event_type", event_type);
	  values.put("request_id", request_id);
	  values.put("frends_num", frends_num);
	  values.put("frends_fbid", frends_fbid);

	  values.put("gameuid", "-1");
	  values.put("gamename", "-1");	  
	  
	  if (values.size()>0)
		  getDatabase().insert(MilelixDBHandle.API_TABLE_NAME, null, values);
	  closeDatabase();
  } 
  
  /**
   * The table name is concatenated into the SQL, while the new status and tmpid are bound; every
   * row in that table with the given tmpid is updated.
   */
  public static void apiupdate(String tablename ,String tmpid , String newvalue){
	  System.out.println("--------apiupdate : "+newvalue+"------------------");
	  getDatabase().execSQL("UPDATE "+tablename+" SET status=?  WHERE tmpid=?", new Object[]{newvalue, tmpid});
	  closeDatabase();
	  
  }

  public static TreeMap<Integer, String> GetApiData(){
	  // Column indexes below follow this select list; for example, index 1 is status and is read
	  // as an int.
	  Cursor cursor = getDatabase().rawQuery("SELECT gameaccount ,status , mode ,gameuid , api, sid , gamename , uid , tmpid ,event_type , request_id , frends_num , frends_fbid  FROM "+MilelixDBHandle.API_TABLE_NAME+" ORDER BY id_", null);
	    TreeMap<Integer, String> tmap = new TreeMap<Integer, String>();
	    
	    int rows_num = cursor.getCount();//取得資料表列數  
	    if( rows_num != 0  ) { 
		    cursor.moveToFirst();  
		   
		    for(int i=0; i<rows_num; i++) {
		    	// Only frends_fbid is wrapped in double quotes, so a row renders like
		    	// {gameaccount:a,status:0,...,frends_fbid:"-1"}.
		    	String parame = "{" +
		    			"gameaccount:"+ cursor.getString(0) + 
		    			",status:"+ cursor.getInt(1) + 
		    			",mode:"	+ cursor.getString(2) +
		    			",gameuid:"+ cursor.getString(3) +
		    			",api:"+ cursor.getString(4) +
		    			",sid:"+ cursor.getString(5) +
		    			",gamename:"+ cursor.getString(6) +
		    			",uid:"+ cursor.getString(7) +
		    			",tmpid:"+ cursor.getString(8) +
		    			",event_type:"+ cursor.getString(9) +
		    			",request_id:"+ cursor.getString(10) +
		    			",frends_num:"+ cursor.getString(11) +
		    			",frends_fbid:\""+ cursor.getString(12) +"\"" +
		    			"}";
		    			
		    			Integer iInteger = new Integer(i);
		    			tmap.put(iInteger, parame);
		    			if(Funmilyframework.Runup_Debug)
		    				System.out.println(tmap.get(i).toString());
		    			cursor.moveToNext();	
	        } 
		    
	    }    	  
		cursor.close();
		closeDatabase();
		return tmap;
  }
  
  
  
  public static void Iapdeletedata(String sign)
  {
	  String sql = "DELETE FROM "+ MilelixDBHandle.IAP_TABLE_NAME+" WHERE tmpid=?";
	  getDatabase().execSQL(sql, new Object[]{sign});
	  closeDatabase();
  }
  
  /**
   * sign is stored in its own column, while the Time argument becomes tmpid, the key Iapdeletedata
   * matches.
   */
  public static void Iapinsertdata(String sign, String receipt , String pid , String Time ){
	  ContentValues values;
	  values = new ContentValues();
	  values.put("status", "0");
	  values.put("gameaccount", FParame._LoginData.get("game_account"));
	  values.put("mode", FParame._LoginData.get("mode"));
	  values.put("receipt", receipt);
	  values.put("sign", sign);
	  values.put("sid", FParame._LoginData.get("sid"));
	  values.put("productmark", pid);
	  values.put("uid", FParame._LoginData.get("user_id"));
	  values.put("status", "0");
	  values.put("tmpid", Time);
	  
	  if (values.size()>0)
		  getDatabase().insert(MilelixDBHandle.IAP_TABLE_NAME, null, values);
	  closeDatabase();
  }
  
  public static TreeMap<Integer, String> GetIapData(){
	  // The select lists receipt before sign, so index 0 is receipt and index 1 is sign, the
	  // reverse of the argument order in Iapinsertdata.
	  Cursor cursor = getDatabase().rawQuery("SELECT receipt ,sign ,sid , uid, productmark , gameaccount , mode , tmpid ,status FROM "+MilelixDBHandle.IAP_TABLE_NAME+" ORDER BY id_", null);
	    TreeMap<Integer, String> tmap = new TreeMap<Integer, String>();
	    
	    int rows_num = cursor.getCount();//取得資料表列數  
	    if( rows_num != 0  ) { 
		    cursor.moveToFirst();  
		   
		    for(int i=0; i<rows_num; i++) {
		    	// Receipt and sign pass through FParame.UREncode again before going into the
		    	// string; the other columns are used as stored.
		    	String sign = FParame.UREncode(cursor.getString(1));
		    	String rec = FParame.UREncode(cursor.getString(0));
		    	String parame = "{" +
		    			"receipt:"+ rec + 
		    			",sign:"+ sign + 
		    			",sid:"	+ cursor.getString(2) +
		    			",uid:"+ cursor.getString(3) +
		    			",productmark:"+ cursor.getString(4) +
		    			",gameaccount:"+ cursor.getString(5) +
		    			",mode:"+ cursor.getString(6) +		    			
		    			",tmpid:"+ cursor.getString(7) +		    			
		    			",status:"+ cursor.getInt(8) +		    			
		    			"}";

		    			Integer iInteger = new Integer(i);
		    			tmap.put(iInteger, parame);
		    			if(Funmilyframework.Runup_Debug)
		    				System.out.println(tmap.get(i).toString());
		    			cursor.moveToNext();	
	        } 
		    
	    }    	  
	    closeDatabase(); 
		cursor.close();
		return tmap;
  }  
}
