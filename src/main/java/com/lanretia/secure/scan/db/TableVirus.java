/*
 * Names the virus table and its columns and creates that table on a SQLCipher database.
 */
package com.lanretia.secure.scan.db;

import net.sqlcipher.database.SQLiteDatabase;

public class TableVirus {
	public static final String DATABASE_TABLE_NAME = "Tbl_VirusBaseInfo";
	public static final String DATABASE_KEY_ID = "uidVirusID";
	public static final String DATABASE_COLUMN_FEATURE_CODE = "strFeatureCode";
	public static final String DATABASE_COLUMN_PACKAGE = "strAppPackage";
	public static final String DATABASE_COLUMN_TYPE = "iVirusType";
	public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
		// With ifNotExists false the statement is "create table Tbl_VirusBaseInfo (uidVirusID text
		// primary key, ...)", which fails if the table already exists.
		String sql = "create table " + (ifNotExists ? "IF NOT EXISTS " : "")
				+ DATABASE_TABLE_NAME + " (" + DATABASE_KEY_ID + " text primary key, "
				+ DATABASE_COLUMN_FEATURE_CODE + " text , "
				+ DATABASE_COLUMN_PACKAGE + " text,"
				+ DATABASE_COLUMN_TYPE + " int" + ");";
		database.execSQL(sql);
	}
}
