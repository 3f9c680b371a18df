/*
 * Owns the SQLite file that holds saved accounts and creates its single account_info table. The
 * autoincrement id is the key, and index_num gives the display order that AccountDao reads and
 * rewrites.
 */
package app.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号信息
 * */
public class AccountDbHelper extends SQLiteOpenHelper{

	/**数据库名*/
	private static final String DB_NAME ="champ_account.db";
	/**数据库版本号*/
	private static final int DB_VERSION = 1;
	/**数据库表名*/
	public static final String DB_TABLE_NAME= "account_info";
	public static AccountDbHelper instance;

	/**
	 * The helper is created on the first call with that call's context; later calls return the
	 * same helper whatever context they pass.
	 */
	public static AccountDbHelper getInstance(Context context){
		if (instance == null) {
			instance = new AccountDbHelper(context);
		}
		return instance;
	}

	public AccountDbHelper(Context context) {
		// DB_VERSION is the number compared when the file is opened; raising it makes onUpgrade
		// run.
		super(context, DB_NAME, null, DB_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String ainfo ="create table "+DB_TABLE_NAME+"("
				+"id integer primary key autoincrement"
				+",index_num Integer"
				+",account text"
				+",psd text"
				+",is_auto integer"
				+",vip_level text"
				+",user_id text"
				+",open_id text"
				+",need_upgrade text"
				+",sign text"
				+",thr_user_name text"
				+",upgraded_account text"
				+",b_status text"
				+",phone_num text)";
		db.execSQL(ainfo);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Any version change drops the table, so all saved accounts are lost before the same
		// schema is recreated; this column list has to stay identical to the one in onCreate.
		db.execSQL("drop table if exists "+DB_TABLE_NAME);
		String ainfo ="create table "+DB_TABLE_NAME+"("
				+"id integer primary key autoincrement"
				+",index_num Integer"
				+",account text"
				+",psd text"
				+",is_auto integer"
				+",vip_level text"
				+",user_id text"
				+",open_id text"
				+",need_upgrade text"
				+",sign text"
				+",thr_user_name text"
				+",upgraded_account text"
				+",b_status text"
				+",phone_num text)";
		db.execSQL(ainfo);

	}

}
