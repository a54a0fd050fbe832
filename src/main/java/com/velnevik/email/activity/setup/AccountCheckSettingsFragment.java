package com.velnevik.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.android.emailcommon.provider.HostAuth;
import com.velnevik.email.util.AccountCheckTask;
import com.velnevik.email.util.CheckTaskCallback;

/**
 * 无界面的检查片段：按参数 checkMode 检查 SetupData 中账户的服务器设置，
 * 把结果交给目标片段（若有）或所在 Activity 的 Callbacks，然后移除自己。
 */
public class AccountCheckSettingsFragment extends Fragment {

    private static final String ARG_CHECK_MODE = "checkMode";
    private static final String ARG_HAS_CHECK_MODE = "hasCheckMode";

    /** 自动发现（Exchange）：本版本不支持 */
    public static final int CHECK_AUTODISCOVER = 4;

    public interface Callbacks {
        /**
         * @param result 0 为成功
         */
        void onCheckSettingsComplete(int result);

        void onAutoDiscoverComplete(int result, HostAuth hostAuth);
    }

    private AccountCheckTask mTask;

    public static AccountCheckSettingsFragment newInstance(int mode, Fragment parentFragment) {
        AccountCheckSettingsFragment f = new AccountCheckSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHECK_MODE, mode);
        args.putBoolean(ARG_HAS_CHECK_MODE, true);
        f.setArguments(args);
        if (parentFragment != null) {
            f.setTargetFragment(parentFragment, 0);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTask != null) {
            return;
        }
        Bundle args = getArguments();
        final int mode = args != null && args.getBoolean(ARG_HAS_CHECK_MODE, false)
                ? args.getInt(ARG_CHECK_MODE) : SetupData.getCheckSettingsMode();
        if (mode == CHECK_AUTODISCOVER) {
            Callbacks callbacks = getCallbacks();
            finish();
            if (callbacks != null) {
                callbacks.onAutoDiscoverComplete(AccountCheckTask.RESULT_UNSUPPORTED_PROTOCOL, null);
            }
            return;
        }
        mTask = new AccountCheckTask(getActivity(), mode, SetupData.getAccount(), new CheckTaskCallback() {
            @Override
            public void onProceedNext(int checkMode) {
            }

            @Override
            public void onEnableProceedButtons(boolean enable) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onCheckSettingsComplete(int settingsResult) {
                Callbacks callbacks = getCallbacks();
                finish();
                if (callbacks != null) {
                    callbacks.onCheckSettingsComplete(settingsResult);
                }
            }

            @Override
            public void onCheckingDialogCancel() {
                if (mTask != null) {
                    mTask.cancel(true);
                }
                finish();
            }
        });
        mTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Callbacks getCallbacks() {
        Fragment target = getTargetFragment();
        if (target instanceof Callbacks) {
            return (Callbacks) target;
        }
        Activity activity = getActivity();
        return activity instanceof Callbacks ? (Callbacks) activity : null;
    }

    private void finish() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }
}
