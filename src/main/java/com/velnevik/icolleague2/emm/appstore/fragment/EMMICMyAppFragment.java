package com.velnevik.icolleague2.emm.appstore.fragment;

/**
 * EMM 模式下默认的“我的应用”工作台页面（tab 版本 appstore_emm_ic，及开启 EMM_OPEN 时的默认页面），
 * 内容与 EMMWKMyAppFragment 相同。
 */
public class EMMICMyAppFragment extends EMMWKMyAppFragment {
}
