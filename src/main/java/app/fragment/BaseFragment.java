/*
 * Base for the SDK screens. onAttach caches the host Activity and the shared AgHySDK instance.
 * findViewById looks views up through the host Activity, and startFragment swaps screens inside a
 * GaFaceActivity host and records the new screen as current. Subclasses override handleMessage to
 * react to messages posted to their handler.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

/**
 *
 * 基础 Fragment，封装通用功能
 * 提供：
 * 1. findViewById 快捷方法
 * 2. AgHySDK 实例
 * 3. Fragment 切换逻辑
 * 4. Handler 消息处理（当前 handleMessage 返回 false，即不拦截）
 *
 */
public class BaseFragment extends Fragment implements Handler.Callback {

    /** Fragment 所属宿主的 Activity 引用 */
    public Activity activity;

    /** 消息处理器，消息回调到 handleMessage */
    public Handler handler = new Handler(this);

    /** SDK 实例（volatile 保证线程可见性） */
    public volatile AgHySDK sdk;

    /**
     * Searches the whole Activity view hierarchy, not just this fragment's view. It returns null
     * while detached and can find a view with the same id that belongs to another fragment.
     */
    public <T extends View> T findViewById(int viewId) {
        Activity activity = getActivity();
        if (activity == null) return null;
        return activity.findViewById(viewId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        // activity and sdk stay null until this runs, so subclasses must not use them before
        // attachment.
        super.onAttach(context);
        activity = getActivity();
        sdk = AgHySDK.instance;
    }

    /** 替换当前容器为新的 Fragment（仅宿主 Activity 为 GaFaceActivity 时生效）。 */
    public void startFragment(BaseFragment fragment) {
        if (activity instanceof GaFaceActivity) {
            GaFaceActivity holder = (GaFaceActivity) activity;
            // commitAllowingStateLoss lets the swap happen even after the host has saved its
            // state, though the transaction may then be lost on restore.
            holder.fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            holder.currentFragment = fragment;
        }
    }
}
