/*
 * Login screen for a saved or typed account. onResume binds the views once, prefills them from
 * sdk.currentAccount and routes clicks to onClick. The login button trims both fields, hashes the
 * password unless it already has 32 characters, and passes the result to sdk.accountLogin with a
 * LoginCallback. The arrow icon toggles a popup list, backed by AccountAdapter over
 * sdk.accountList, whose rows either fill the fields on tap or remove a stored account from the
 * account_info table. comeFrom is taken from handler messages, picks a second prefill in onResume
 * and is logged when going back to LoginFragment.
 */
package app.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.view.KnListView;
import com.quarerel.westwu.utils.NormalUtil;
import com.quarerel.westwu.utils.Rsa;
import app.account.AccountDbHelper;
import app.model.LocalAccountInfo;
import app.util.Logger;

import java.util.ArrayList;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener, GaFaceActivity.KeyEventHandler {
    /**
     * Trimmed copies of the two fields, written only when the login button is pressed.
     */
    public String strPhone;
    public String strPassword;
    /**
     * Caller code taken from handler messages below 100; it stays 0 until one arrives.
     */
    public int comeFrom;
    public TextView titleTv;
    public EditText phoneEt;
    public EditText passwordEt;
    public Button loginBtn;
    public ImageView showpsdIv;
    public ImageView closeIv;
    public ImageView backIv;
    public ImageView moreAccountIv;
    public PopupWindow popupWindow;
    public AccountAdapter adapter;
    public LinearLayout frag_ll_login;

    /**
     * Account column of the row whose delete button was pressed last.
     */
    public String selectedAccount;
    /**
     * Limits onResume's setup to the first resume, so views are looked up and listeners are added
     * only once. This includes the password watcher.
     */
    public boolean initialized  =false;

    public boolean needFilter = true;

    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every what below 100 becomes comeFrom, so message 1 sets it to 1. Values of 100 and
        // above never change it, and every message then goes on to BaseFragment's handling.
        if (msg.what != 100 || !needFilter) {
            if (msg.what < 100) {
                comeFrom = msg.what;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated unattached; its views are looked up in onResume, not here.
        return inflater.inflate(R.layout.deb_login, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!initialized){
                backIv = findViewById(R.id.back);
                titleTv = findViewById(R.id.frg_title);
                closeIv = findViewById(R.id.close);
                moreAccountIv = findViewById(R.id.iv_more_account);
                frag_ll_login = findViewById(R.id.frag_ll_login);
                phoneEt = findViewById(R.id.login_name_et);
                passwordEt = findViewById(R.id.login_psd_et);
                loginBtn = findViewById(R.id.login_btn);
                TextView fpsdTv = findViewById(R.id.login_fpsd_tv);
                showpsdIv = findViewById(R.id.login_showpsd_iv);
                titleTv.setText(activity.getString(R.string.newer_login));
                backIv.setOnClickListener(this);
                closeIv.setVisibility(View.GONE);
                loginBtn.setOnClickListener(this);
                showpsdIv.setOnClickListener(this);
                moreAccountIv.setOnClickListener(this);

                // With no current account the password field starts empty, so the show-password
                // icon is hidden by hand here; later the watcher keeps it in step.
                if (sdk.currentAccount != null) {
                    phoneEt.setText(sdk.currentAccount.account);
                    passwordEt.setText(sdk.currentAccount.password);
                } else {
                    showpsdIv.setVisibility(View.GONE);
                }

                // The watcher is added after the prefill, so the setText calls above do not reach
                // it.
                passwordEt.addTextChangedListener(new LoginPasswordWatcher(this));

                // The adapter takes sdk.accountList as it is at this moment; deletions refresh it
                // later.
                adapter = new AccountAdapter();

                if (comeFrom == 2) {
                    if (sdk.currentAccount != null) {
                        phoneEt.setText(sdk.currentAccount.account);
                        passwordEt.setText(sdk.currentAccount.password);
                    } else {
                        showpsdIv.setVisibility(View.GONE);
                    }
                }
                initialized = true;
            }
        }



    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            //返回
            goback();
            NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.CLICK_LOGIN_BTN.eventName, 1, "", "", "", "back_login");
        } else if (id == R.id.login_btn) {
            // Leading and trailing spaces are dropped before the empty check and before hashing.
            strPhone = phoneEt.getText().toString().trim();
            strPassword = passwordEt.getText().toString().trim();

            if (TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(strPassword)) {
                Toast.makeText(activity, activity.getString(R.string.login_commit_notice), Toast.LENGTH_SHORT).show();
            } else {
                String md5 = strPassword;
                // A 32-character entry is treated as already hashed and sent unchanged. Anything
                // else, such as the 7-character "secret1", goes through Rsa.getMD5 first.
                if (strPassword.length() != 32) {
                    md5 = Rsa.getMD5(strPassword);
                }
                sdk.accountLogin(strPhone, md5, new LoginCallback(this), activity, false);
            }
            // Reported on every press, including when the empty-field toast is shown and no login
            // is sent.
            NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.CLICK_LOGIN_BTN.eventName, 1, "", "", "", "btn_1_login");
        } else if (id == R.id.login_showpsd_iv) {
            //输入框右侧，按钮点击事件
            TransformationMethod method = passwordEt.getTransformationMethod();
            // Swaps between masked and plain display and changes the icon to match. Any other
            // transformation method, including none, leaves both unchanged.
            if (method instanceof HideReturnsTransformationMethod) {
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showpsdIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_lkktyyoud));
            }else if (method instanceof PasswordTransformationMethod) {
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showpsdIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_kklkjnn));
            }
        } else if (id == R.id.iv_more_account) {
            toggleAccountList();
        }
    }

    /**
     * 账号列表
     *
     */

    public class AccountAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by sdk.accountList itself, and again after each delete, so
         * rows always read the sdk's list object.
         */
        public ArrayList<LocalAccountInfo> accounts = new ArrayList<LocalAccountInfo>();

        public AccountAdapter() {
            reloadAccounts();
        }

        public void reloadAccounts() {
            accounts.clear();
            // After this line the adapter and the sdk share one list object; the clear() above
            // acts on whatever list accounts held before.
            accounts = sdk.accountList;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are; only text, visibility and listeners are set
            // again below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.added_content_item, parent, false);
            }

            TextView name = convertView.findViewById(R.id.tv_content);
            ImageView deleteBtn = convertView.findViewById(R.id.iv_delete);

            // Label preference is thrUserName if set, else upgradedAccount, else account; the tap
            // handler below picks the same way.
            if (!TextUtils.isEmpty(accounts.get(position).thrUserName)) {
                name.setText(accounts.get(position).thrUserName);
            } else if (!TextUtils.isEmpty(accounts.get(position).upgradedAccount)) {
                name.setText(accounts.get(position).upgradedAccount);
            } else {
                name.setText(accounts.get(position).account);
            }

            // The first row never offers delete. INVISIBLE rather than GONE keeps its space, so
            // rows stay aligned.
            if (position == 0) {
                deleteBtn.setVisibility(View.INVISIBLE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            // Listeners are set on every bind, so a recycled row always acts on its current
            // position.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectName = "";
                    if (!TextUtils.isEmpty(accounts.get(position).thrUserName)) {
                        selectName = accounts.get(position).thrUserName;
                    } else if (!TextUtils.isEmpty(accounts.get(position).upgradedAccount)) {
                        selectName = accounts.get(position).upgradedAccount;
                    } else {
                        selectName = accounts.get(position).account;
                    }
                    String selectPass = accounts.get(position).password;
                    phoneEt.setText(selectName);
                    passwordEt.setText(selectPass);
                    // The popup is showing at this point, so this call closes it once the rotation
                    // ends.
                    toggleAccountList();
                }

            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rows are looked up and deleted by the raw account column, not by the label
                    // shown.
                    selectedAccount = accounts.get(position).account;
                    String account = selectedAccount;
                    SQLiteOpenHelper helper = AccountDbHelper.getInstance(sdk.context);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // 查询被删除账号的序号
                    Cursor cursor = helper.getReadableDatabase()
                            .rawQuery("select * from account_info where account=? ", new String[]{account});
                    int index;
                    // index stays -1 when the account has no row, and then no renumbering happens.
                    if (cursor.moveToNext()) {
                        index = cursor.getInt(cursor.getColumnIndex("index_num"));
                    } else {
                        index = -1;
                    }
                    cursor.close();
                    if (index != -1) {
                        // 排在其后的账号序号减一
                        Cursor allCursor = db.rawQuery("select * from account_info where 1=1 ", new String[0]);
                        while (allCursor.moveToNext()) {
                            String rowAccount = allCursor.getString(allCursor.getColumnIndex("account"));
                            int rowIndex = allCursor.getInt(allCursor.getColumnIndex("index_num"));
                            ContentValues values = new ContentValues();
                            if (!rowAccount.equals(account) && rowIndex > index) {
                                rowIndex--;
                                values.put("index_num", rowIndex);
                                db.update("account_info", values, "account=?", new String[]{rowAccount});
                            }
                        }
                        allCursor.close();
                        db.close();
                    }
                    // Removes every row with this account, whether or not renumbering ran.
                    SQLiteDatabase deleteDb = helper.getWritableDatabase();
                    while (deleteDb.delete("account_info", " account=? ", new String[]{account}) < 0L) {
                    }
                    // Rebuilds the sdk's list from storage, then points the adapter at the new
                    // list and redraws.
                    sdk.initLocalAccounts(null);
                    accounts.clear();
                    accounts = sdk.accountList;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }


    /**
     * Always opens a new LoginFragment, whatever comeFrom holds; the value is only logged.
     */
    public void goback() {
        Logger.writeLog("KnightSDK", "---------comeFrom:" + comeFrom);
        startFragment(new LoginFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        // Returns false for every key, the back key included, even after handling it.
        return false;
    }


    public final void toggleAccountList() {
        // A half-turn of the arrow around its own centre, starting after 50 ms and lasting 100 ms.
        // The popup opens or closes only when the turn ends.
        RotateAnimation animation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(50);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the popup is open, it is closed and the icon reset. Otherwise a new popup is
                // built each time, reusing the same adapter.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    moreAccountIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_hf_btn1));
                } else {


                    // 加载popupWindow的布局文件
                    View contentView = View.inflate(activity, R.layout.added_content, null);
                    // The layout's root must be a KnListView, or this cast throws.
                    ListView listView = (KnListView) contentView;
                    listView.setAdapter(adapter);
                    // Pixel units pass through applyDimension unchanged, so the popup is exactly
                    // as wide as frag_ll_login.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, frag_ll_login.getWidth(), activity
                            .getResources().getDisplayMetrics());
                    // Focusable, so the popup takes touches and keys while shown; with outside
                    // touch enabled, a tap elsewhere dismisses it.
                    popupWindow = new PopupWindow(contentView, width,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    Logger.writeLog("KnightSDK", "--showMoreAccount--");
                    popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.m_jdk_k_erg));

                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setOnDismissListener(new PopupDismissListener(AccountLoginFragment.this));

                    int yoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0, activity.getResources().getDisplayMetrics());
                    // Shown directly under frag_ll_login with zero offsets, since yoff converts 0
                    // to 0.
                    popupWindow.showAsDropDown(frag_ll_login, 0, yoff);
                    popupWindow.update();
                    moreAccountIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_jkld_btn));
                    moreAccountIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_jkld_btn));
                }

                // Detaches the finished rotation from the icon before the next toggle.
                moreAccountIv.clearAnimation();
            }
        });
        moreAccountIv.startAnimation(animation);
    }


}
