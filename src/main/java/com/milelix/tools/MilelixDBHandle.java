/*
 * SQLite helper for a per-user database with two tables, api and iap, each with an autoincrement
 * id_ key. init builds the file name from the logged-in user id and passes a new helper to
 * DatabaseManager. onCreate creates both tables. onUpgrade drops and recreates them, so stored
 * rows are lost whenever VERSION goes up.
 */
package com.milelix.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MilelixDBHandle extends SQLiteOpenHelper{
    public static String DATABASE_NAME ="funmilyrecord.db" ;
    public static final int VERSION = 3;

    
    public static  String  API_TABLE_NAME = "api";
    private static String CREATE_TABLE_API = "CREATE TABLE IF NOT EXISTS " + API_TABLE_NAME + " ( id_  INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT , sid TEXT , gameaccount TEXT ,mode TEXT ,api TEXT ,tmpid TEXT ,status INTEGER ,gamename TEXT ,gameuid TEXT,event_type TEXT,request_id TEXT,frends_num TEXT,frends_fbid TEXT)";
    
    public static  String  IAP_TABLE_NAME = "iap";
    private static String CREATE_TABLE_IAP = "CREATE TABLE IF NOT EXISTS " + IAP_TABLE_NAME + " ( id_  INTEGER PRIMARY KEY AUTOINCREMENT, orderno TEXT , uid TEXT , sid TEXT , sign TEXT , productmark TEXT , status INTEGER ,gameaccount TEXT ,mode TEXT ,tmpid TEXT ,receipt TEXT)";
    

    public MilelixDBHandle(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {    
        super(context, name, factory, version);
    }
    
    public static void  init(){
    	
    	// Needs GooglemTracker.onCreate to have run already; otherwise the context is null.
    	Context  context = GooglemTracker.getInstance();
    	FParame.GetDir(context);
    	String dbName = null;
    	// Without a user_id, dbName stays null, and SQLiteOpenHelper then opens an in-memory
    	// database instead of a file.
    	if (FParame._LoginData.get("user_id")!=null){
    		dbName  = FParame._LoginData.get("user_id")+ "_"+DATABASE_NAME;
    	}
        DatabaseManager.initializeInstance(new MilelixDBHandle(context, dbName ,null,VERSION));
    }
    
    
    public void onCreate(SQLiteDatabase db) {    	
        db.execSQL(CREATE_TABLE_IAP);  
        db.execSQL(CREATE_TABLE_API);  

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println(" onCreate ");
        db.execSQL("DROP TABLE IF EXISTS " + API_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IAP_TABLE_NAME);
        onCreate(db);
    }
}
