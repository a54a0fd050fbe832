package com.velnevik.email.activity.setup;

import android.app.Fragment;

/**
 * 服务器设置界面片段的基类；作为检查片段的目标时接收检查结果
 */
public abstract class AccountServerBaseFragment extends Fragment implements AccountCheckSettingsFragment.Callbacks {
}
