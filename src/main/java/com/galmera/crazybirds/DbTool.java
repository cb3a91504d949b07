/*
 * Wraps the SQLite database "fddb" and builds each query and update as SQL text from its integer
 * arguments. Levels rows are keyed by main_level and sub_level. queryLevelsTableWaiting looks for
 * status 1, and queryLevelsTableStatusPass looks for status 2. Query methods return open Cursors
 * that the caller must close.
 */
package com.galmera.crazybirds;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbTool extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1; // 資料庫版本
	private static final String DATABASE_NAME = "fddb"; // 資料庫名稱
	private static final String LevelsTable = "Levels"; 
	private static final String LevelsTargetStarsTable = "LevelsTargetStars";

	// Constructor

	public DbTool(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void UpdateLevelsTableStars(int main_level,int main_sublevel,int stars_number){
		SQLiteDatabase db = getReadableDatabase();
		String sql = "update "+LevelsTable+" set stars_number="+stars_number+" where main_level="+main_level+" and sub_level="+main_sublevel;
		db.execSQL(sql);
	}
	public void UpdateLevelsTableStatus(int main_level,int main_sublevel,int status){
		SQLiteDatabase db = getReadableDatabase();
		// Rows already at status 2 are left unchanged, so this method never moves a status off 2.
		String sql = "update "+LevelsTable+" set status="+status+" where main_level="+main_level+" and sub_level="+main_sublevel+" and status<>2";
		db.execSQL(sql);
	}
	public void InsertLevelsTable(int levelid){
		SQLiteDatabase db = getReadableDatabase();
		// Adds sub-levels 1 to 16 for the main level; the fifth column grows with the sub-level,
		// from 5 for sub-level 1 to 20 for sub-level 16.
		for(int i=1;i<=16;i++){
			String sql = "insert into Levels values("+levelid+","+i+",6,5,"+(i+4)+",0,0,0);";
			db.execSQL(sql);
		}
			// Only sub-level 1 gets status 1, which makes it visible to queryLevelsTableWaiting
			// when levelid is 2 to 6.
			String sql = "update "+LevelsTable+" set status=1 where main_level="+levelid+" and sub_level=1;";
			db.execSQL(sql);
			sql = "insert into LevelsTargetStars values(6,16);";
			db.execSQL(sql);		
	}
	
	public Cursor queryLevelsTableWaiting(){
		SQLiteDatabase db = getReadableDatabase();
		String sqlwhere = "(main_level=2 or main_level=3 or main_level=4 or main_level=5 or main_level=6) and status=1";
		Cursor cursor = db.query(LevelsTable, null,
                sqlwhere, null, null, null,
                "main_level limit 1");
		return cursor;
	}

	public Cursor queryLevelsTable(int main_level,int main_sublevel){
		SQLiteDatabase db = getReadableDatabase();
		String sqlwhere = null;
		// If either argument is 0 or less, no filter is applied and every row is returned.
		if(main_level>0&&main_sublevel>0){
			sqlwhere = "main_level="+main_level+" and sub_level="+main_sublevel;
		 }
		Cursor cursor = db.query(LevelsTable, null,
                sqlwhere, null, null, null,
                "main_level,sub_level");
		return cursor;
	}
	public Cursor queryLevelsTableStatusPass(int main_level){
		SQLiteDatabase db = getReadableDatabase();
		String sqlwhere = "main_level="+main_level+" and status=2" ;
		Cursor cursor = db.query(LevelsTable, null,sqlwhere, null, null, null, "main_level");
		return cursor;
	}
	public Cursor queryLevelsTableStarsSummary(int main_level){
		SQLiteDatabase db = getReadableDatabase();
		// Returns a single row holding the sum, which SQL gives as NULL for a main level with no
		// rows.
		String[] sqlcolumns = new String[]{"sum(stars_number)"};
		Cursor cursor = db.query(LevelsTable, sqlcolumns,"main_level="+main_level, null, null, null, null);
		return cursor;
	}
	
	public Cursor queryNextLevelsTable(int main_level,int main_sublevel){
		SQLiteDatabase db = getReadableDatabase();
		// Orders levels by the number main_level*100+sub_level; from (3,5), key 305, rows such as
		// (3,6)=306 and (4,1)=401 follow, which holds while sub_level stays below 100.
		String sqlwhere = "main_level*100+sub_level >"+(main_level*100+main_sublevel) ;
		Cursor cursor = db.query(LevelsTable, null,sqlwhere, null, null, null, "main_level,sub_level");
		return cursor;
	}
	public Cursor queryLevelsTargetStarsTable(int main_level){
		SQLiteDatabase db = getReadableDatabase();
		String wheresql = null;
		// A main_level of 0 or less returns the whole table.
		if(main_level>0)
			wheresql = "main_level="+main_level;
		Cursor cursor = db.query(LevelsTargetStarsTable, null,wheresql, null, null, null, "main_level");
		return cursor;
	}

}
