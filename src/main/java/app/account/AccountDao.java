/*
 * Keeps the device's saved login accounts in one SQLite table through the shared AccountDbHelper,
 * ordered by index_num, where 0 is the account at the front of the list. getAccounts reads every
 * row back in that order. saveAccount either inserts a new account at the front or moves a stored
 * one there, renumbering the others so the indexes stay a run from 0. Passwords pass through
 * storedPassword before they are written, and each method opens the writable database and closes
 * it before returning.
 */
package app.account;

import app.model.LocalAccountInfo;
import app.util.Logger;

import com.quarerel.westwu.utils.Rsa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public class AccountDao {
	/**
	 * The process-wide helper from getInstance, so every AccountDao works on the same database
	 * file.
	 */
	public AccountDbHelper dbHelper;
	public AccountDao(Context context) {
		dbHelper = AccountDbHelper.getInstance(context);
	}
	/**
	 * 获取本地账号
	 * */
    public ArrayList<LocalAccountInfo> getAccounts() {
    	ArrayList<LocalAccountInfo> llt =new ArrayList<>();
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// Ascending index_num puts the front account (index 0) first; an empty table gives an
    	// empty list.
    	String sql ="select * from "+ AccountDbHelper.DB_TABLE_NAME+" where 1=1 order by index_num";
    	Cursor cursor = db.rawQuery(sql, new String[]{});
    	while (cursor.moveToNext()) {
    		LocalAccountInfo ai = new LocalAccountInfo();
    		// These column names must match the ones created in AccountDbHelper.onCreate, since
    		// getColumnIndex answers -1 for a name it does not find.
    		ai.indexNum =cursor.getInt(cursor.getColumnIndex("index_num"));
    		ai.account =cursor.getString(cursor.getColumnIndex("account"));
    		ai.password = cursor.getString(cursor.getColumnIndex("psd"));
    		ai.isAuto = cursor.getInt(cursor.getColumnIndex("is_auto"));
			ai.vipLevel = cursor.getString(cursor.getColumnIndex("vip_level"));
			ai.userId = cursor.getString(cursor.getColumnIndex("user_id"));
			ai.openId = cursor.getString(cursor.getColumnIndex("open_id"));
			ai.needUpgrade = cursor.getString(cursor.getColumnIndex("need_upgrade"));
			ai.sign =cursor.getString(cursor.getColumnIndex("sign"));
			ai.thrUserName = cursor.getString(cursor.getColumnIndex("thr_user_name"));
			ai.upgradedAccount = cursor.getString(cursor.getColumnIndex("upgraded_account"));
			ai.bStatus = cursor.getString(cursor.getColumnIndex("b_status"));
			ai.phoneNum =cursor.getString(cursor.getColumnIndex("phone_num"));

			llt.add(ai);
		}
    	cursor.close();
		db.close();
    	return llt;
    }

	/**
	 * 保存本地账号
	 * */
	public void saveAccount(LocalAccountInfo localVo){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// An indexNum of -1 marks an account not yet stored; any other value is the position of a
		// stored row that is to move to the front.
		if(localVo.indexNum==-1) { //新增
			SQLiteDatabase sqd = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("index_num", localVo.indexNum);
			values.put("account", localVo.account);
			// A plain password is stored as its MD5, and a null password is stored as null.
			values.put("psd", storedPassword(localVo.password));
			// These optional text columns get an empty string instead of null, while user_id,
			// open_id, need_upgrade and sign are stored as given.
			values.put("b_status", localVo.bStatus==null?"":localVo.bStatus);
			values.put("phone_num", localVo.phoneNum==null?"":localVo.phoneNum);
			values.put("is_auto", localVo.isAuto);
			values.put("vip_level", localVo.vipLevel==null?"":localVo.vipLevel);
			values.put("user_id", localVo.userId);
			values.put("open_id", localVo.openId);
			values.put("need_upgrade", localVo.needUpgrade);
			values.put("thr_user_name", localVo.thrUserName==null?"":localVo.thrUserName);
			values.put("upgraded_account", localVo.upgradedAccount==null?"":localVo.upgradedAccount);
			values.put("sign", localVo.sign);
			long l =sqd.insert(AccountDbHelper.DB_TABLE_NAME, null, values);
			sqd.close();
			if (l == -1l) {
				// not stored (a full or read-only database): the stored accounts keep their order
				return;
			}

            // The new row went in at -1, so adding 1 to every row's index_num puts it at 0 and
            // pushes each older account back one place: -1, 0, 1 become 0, 1, 2.
            SQLiteDatabase sqdIndex = dbHelper.getWritableDatabase();
            Cursor cursor = sqdIndex.rawQuery("select * from " + AccountDbHelper.DB_TABLE_NAME + " where 1=1 ", new String[]{});
            int i =0;
            int a =0;
            while (cursor.moveToNext()) {
                i =cursor.getInt(cursor.getColumnIndex("index_num"));
                String newAccount = cursor.getString(cursor.getColumnIndex("account"));
                ContentValues val = new ContentValues();
                a =i+1;
                val.put("index_num", a);
                // Rows are matched by account name, not by the id key.
                sqdIndex.update(AccountDbHelper.DB_TABLE_NAME, val, "account=?",
                        new String[]{newAccount });
            }
            cursor.close();
            sqdIndex.close();
		}else{
			Cursor cursor = db.rawQuery("select * from "+ AccountDbHelper.DB_TABLE_NAME+" where 1=1 order by index_num", new String[]{});
			int i =0;
			String account="";
			while (cursor.moveToNext()) {
				i =cursor.getInt(cursor.getColumnIndex("index_num"));
				account = cursor.getString(cursor.getColumnIndex("account"));
				// Moving the row at position k to the front works like this: rows before it shift
				// back by one, the row at k becomes 0, and rows after k keep their index. With 0,
				// 1, 2 and k = 2, the result is 1, 2, 0.
				if(i<localVo.indexNum){
					ContentValues val = new ContentValues();
					val.put("index_num", i+1);
					db.update(AccountDbHelper.DB_TABLE_NAME, val, "account=?",
							new String[] { account});
				}else if(i==localVo.indexNum){
					ContentValues val = new ContentValues();
					val.put("index_num", 0);

					Logger.writeLog("KnightSDK", "升级账号  :"+localVo.upgradedAccount);
					// The upgraded account and the password are only overwritten when the caller
					// supplies non-empty values, so an empty field keeps what is stored, while
					// need_upgrade is always written.
					if(!TextUtils.isEmpty(localVo.upgradedAccount)){
						val.put("upgraded_account", localVo.upgradedAccount);
					}
					val.put("need_upgrade", localVo.needUpgrade);
					if(!TextUtils.isEmpty(localVo.password)){
						val.put("psd", storedPassword(localVo.password));
					}
					// The row is chosen by the account name read from the cursor, so
					// localVo.account is not consulted in this branch.
					db.update(AccountDbHelper.DB_TABLE_NAME, val, "account=?",new String[] { account});
				}
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * The password as the database keeps it: its MD5, which is what login sends. A value of 32
	 * characters is taken as an MD5 already, as everywhere else in the SDK.
	 */
	public static String storedPassword(String password) {
		// Example: a 6-character password is replaced by its 32-character MD5, which a later save
		// then passes through unchanged.
		return password == null || password.length() == 32 ? password : Rsa.getMD5(password);
	}

}
