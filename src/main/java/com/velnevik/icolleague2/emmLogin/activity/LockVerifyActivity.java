/*
 * Asks the user to unlock the app again when it is relaunched, choosing a verification fragment by
 * the stored lock type. The fragment reports back through one LockCallback. A submitted PIN first
 * needs the reject-code list in EMMSessionManager, which is loaded on each resume or fetched on
 * demand, and is then checked online by EMMClient's verifyAppLock. On success the new token is
 * broadcast and cached, and the user goes home or back to the sharing target. On failure the error
 * code picks a dialog, a quit or logout broadcast, or the expired-password screen. Forgetting the
 * password, or a failure the fragment cannot recover from, clears cached data and returns to
 * LoginActivity.
 */
package com.velnevik.icolleague2.emmLogin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.listener.RequestCodeCallBack;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.PatternManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.pin.service.entity.Status;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.sdktools.util.EMMTokenUtil;
import com.lanretia.tools.EMMRequest;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.emmLogin.R;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockBaseVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockComplexVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockFingerprintVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockNumVerifyFragment;
import com.velnevik.icolleague2.loginBase.fragment.LockPINVerifyFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.ui.pattern.LockCache;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * app 再次启动时的锁屏密码验证
 */
public class LockVerifyActivity extends SwipeBackActivity {

	/**
	 * The one verification fragment built by initFragment. It receives failure, prompt and cancel
	 * calls from the verification callbacks.
	 */
	private LockBaseVerifyFragment lockVerifyFargment;

	/**
	 * Raw lock type read from PINManager in onCreate; EMMLockType.getLockType turns it into the
	 * enum case that picks the fragment.
	 */
	protected int mLockType;

	/**
	 * These two flags only change back-key handling: when either is set, back simply finishes
	 * instead of asking for a double press.
	 */
	protected boolean isClosePassword = false;
	protected boolean isResetPassword = false;
	/**
	 * Share launch data from the intent. When fromShare is true, goHome sends filePathJson to
	 * fromShareAction instead of opening the main screen.
	 */
	private boolean fromShare;
    private String filePathJson;
    private String fromShareAction;

    /**
     * Single callback handed to the fragment. Its changeLockType and setPin are left empty because
     * this screen only verifies.
     */
    private LockCallback callBack = new LockCallback() {

        @Override
        public void verifyFailAndLoginAgain() {
            goLogin();
        }

        @Override
        public void verifyPin(String pin) {
            if (lockVerifyFargment != null) {
                // The fragment null check guards against a PIN arriving before initFragment has
                // assigned the fragment.
                checkIsGetRejectCode(pin);
            }
        }

        @Override
        public void forgetPwd() {
            // 忘记密码时 要清除 PIN
            PINManager.getInstance(LockVerifyActivity.this).clearPIN();
            // Only the PIN is cleared here, unlike the reset screen's clearAll. The reset flag and
            // the FORGET notice go out before goLogin wipes the cached data.
            PINManager.getInstance(LockVerifyActivity.this).setPinNeedReset(true);
            PatternManager.getInstance().notifyAllListener(Status.FORGET);
            goLogin();
        }

        @Override
        public void changeLockType(String type) {

        }

        @Override
        public void setPin(String pin, String tips) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_verify);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSwipeBackEnable(false);
        ICViewUtil.setStatusBarTranslucentFullScreen(this,null,false);
        isClosePassword = getIntent().getBooleanExtra("isClosePassword", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        fromShare = getIntent().getBooleanExtra("jq_from_share", false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        fromShareAction = getIntent().getStringExtra("jq_share_action");

		// Must be read before initFragment, since the switch there depends on it.
		mLockType = PINManager.getInstance(this).getLockType();
		initFragment();
	}

    @Override
    public void onResume() {
        // Each resume refreshes the reject-code list in EMMSessionManager. A failed request leaves
        // the previous list in place, and checkIsGetRejectCode covers the case where it is still
        // null.
        super.onResume();

        //在lockVerifyActivity 里面获取接口
        EMMRequest.getRejectDoubleCode(this, new RequestCodeCallBack() {
            @Override
            public void onRequestSuccess(List<String> codeList) {
                EMMSessionManager.getInstance().setCodeList(codeList);
            }

            @Override
            public void onFail(String failCause) {

            }
        });
    }

    /**
     * Restores the lock-password type from the default PinItem and clears the EMM data. It then
     * closes the other tracked activities and reopens LoginActivity.
     */
    public void goLogin() {
        // 按默认配置重设锁屏密码类型
		List<PinItem> pinList = InitConfig.getInstance().pinList;
        if(pinList != null && !pinList.isEmpty()) {
            for(PinItem item : pinList) {
                // Every item flagged default writes its type, so if several are flagged, the last
                // one in the list wins. Ids not listed here leave the cached type unchanged.
                if("true".equals(item.defaultValue)) {
                    if("icolleague2.0-gesturepwd".equals(item.id)) {
                        // 设置类型
                        LockCache.setLockPwdType(this, "0");
                    } else if("icolleague2.0-numberpwd".equals(item.id)) {
                        // 设置类型
                        LockCache.setLockPwdType(this, "1");
                    } else if("icolleague2.0-dynamicpwd".equals(item.id)) {
                        // 设置类型
                        LockCache.setLockPwdType(this, "2");
                    }
                }
            }
        }
        // 清理缓存 ！
        ICBaseDataUtil.clearEmmAllData(JQIMCacheUtil.getInstance().getmContext());
        // Closes every tracked activity except this one, which closes itself with finish after
        // starting the login screen.
        ConfigUtil.getInst().exitAllUnless(LockVerifyActivity.this);
        Intent intent = new Intent(this, com.velnevik.icolleague2.emmLogin.activity.LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
		finish();
	}

	protected void initFragment() {
		Bundle bundle = new Bundle();
        // Any type other than COMPLEX, NUMBER or FINGERPRINT falls into default and gets the PIN
        // fragment. The position of default before FINGERPRINT does not affect matching.
        switch (EMMLockType.getLockType(mLockType)) {
		case COMPLEX:
			lockVerifyFargment = new LockComplexVerifyFragment();
			lockVerifyFargment.setArguments(bundle);
			break;
		case NUMBER:
			lockVerifyFargment = new LockNumVerifyFragment();
            // The fragment shows as many input points as the configured minimum length of the
            // number lock.
            lockVerifyFargment.setPOINT_NUM(PINManager.getInstance(this).getNumberMinLength());
			break;
		default:
			lockVerifyFargment = new LockPINVerifyFragment();
            lockVerifyFargment.setPOINT_NUM(PINManager.getInstance(this).getPinMinLength());
			lockVerifyFargment.setArguments(bundle);
			break;
		case FINGERPRINT:
            lockVerifyFargment = new LockFingerprintVerifyFragment();
            // 指纹验证需要用到已保存的 pin 密码，没有时取缓存中的指纹 pin
            EMMInitSettingUtil.getInstance().getInitSettings().setFingerprintLock(true);
            String oldPwd = PINManager.getInstance(this).getPIN();
            // The fingerprint fragment is given a password to verify with. The stored PIN comes
            // first; if it is empty, the cached "ic_fingerprint_pin" value is used instead.
            bundle.putString("oldPwd",TextUtils.isEmpty(oldPwd)? CacheUtil.getInstance().getAppData("ic_fingerprint_pin"):oldPwd);
            lockVerifyFargment.setArguments(bundle);
			break;
		}
		// The callback is attached before the fragment is shown, so it is in place before the
		// fragment can submit.
		lockVerifyFargment.setCallBack(callBack);
		showFragment(lockVerifyFargment);
	}

	private void showFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		if (manager != null) {
			FragmentTransaction ft = manager.beginTransaction();
			if (ft != null) {
				if (fragment != null) {
                    // replace swaps in the new fragment in place of any fragment already in
                    // base_verify_layout.
                    ft.replace(R.id.base_verify_layout, fragment);
					ft.commit();
				}
			}
		}
	}

    /**
     * Makes sure the reject-code list exists before verifying. Whether the on-demand fetch
     * succeeds or fails, verifyLock runs exactly once for the given PIN.
     */
    public void checkIsGetRejectCode(final String pinPwd) {
        if(EMMSessionManager.getInstance().getCodeList() == null) {
            EMMRequest.getRejectDoubleCode(getApplicationContext(), new RequestCodeCallBack() {
                @Override
                public void onRequestSuccess(List<String> codeList) {
                    EMMSessionManager.getInstance().setCodeList(codeList);
                    verifyLock(pinPwd);
                }

                @Override
                public void onFail(String failCause) {
                    //请求接口失败，直接校验pin码
                    verifyLock(pinPwd);
                }
            });
        } else {
            verifyLock(pinPwd);
        }
    }

	/** 校验锁屏密码 ！ */
	private void verifyLock(String pinPwd) {
		// Verification is online only. When offline, a toast appears and the fragment's cancel
		// resets its input without calling the server.
		if (NetWorkUtil.isNetworkConnected(LockVerifyActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // If the user cancels the progress dialog, the fragment is reset too, so it does not
            // stay waiting for the pending result.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(lockVerifyFargment != null) {
                        lockVerifyFargment.cancel();
                    }
                }
            });
            // The outcome arrives only through this callback. Its onStart is empty because the
            // progress dialog is already showing.
            EMMClient.getInstance().getAction().verifyAppLock(this, pinPwd, false, 0, new EMMStateCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail(int code, String reason) {
                    // The fragment shows its own failure and the server reason first. handleFail
                    // then adds a dialog or broadcast chosen by the code.
                    DialogUtil.getInstance().cancelProgressDialog();
                    JQIMLogUtil.getInstance().errorLog("解锁失败 i = " + code + "  ;  s = " + reason);
                    if (lockVerifyFargment != null) {
                        lockVerifyFargment.verifyFail(false);
                        lockVerifyFargment.showPrompt(reason, true);
                    }
                    handleFail(code, reason);
                }

                @Override
                public void onSuccess(String s) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Intent intent = new Intent();
                    // Sends the fresh EMM token to local listeners of the session-refresh action
                    // before the screen moves on.
                    intent.setAction(Constants.getEMMSessionRefreshAction(LockVerifyActivity.this));
                    intent.putExtra("token", EMMTokenUtil.getEMMTokenInfo(LockVerifyActivity.this));
                    LocalBroadcastManager.getInstance(LockVerifyActivity.this).sendBroadcast(intent);

                    JQIMLogUtil.getInstance().debugLog("解锁成功");
                    // Logs a PIN-launch action and uploads the pending action log at once.
                    ICActionLogUtil.getInstance().addActionLogBykey("launchPageAction", "launchPINAction");
                    //上传一条进入用户操作日志
                    ICActionLogUtil.getInstance().uploadActionLog();

                    // The same token is also cached in CacheUtil for later requests.
                    CacheUtil.getInstance().setToken(EMMTokenUtil.getEMMTokenInfo(LockVerifyActivity.this));
                    ICContext.getInstance().finishGuideActivity();

                    // Passes true when MainActivity is still tracked, in which case goHome starts
                    // nothing and only closes this screen.
                    goHome(ConfigUtil.getInst().hasActivityByName("MainActivity"));
                }
            });

		} else {
			Toast.makeText(this,R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
			if (lockVerifyFargment != null) {
				lockVerifyFargment.cancel();
			}
		}
	}

    // 根据错误码处理解锁失败
    public void handleFail(int code, String msg) {
        // Codes 6023, 6003, 6002, 6043 and 6051 each get their own handling. Any other code gets
        // only the prompt the fragment already shows.
        if (6023 == code) {
            EMMDialog.showDialog(this, msg,
                                 getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true);
        } else if (6003 == code) {
            // Unlike 6023, this dialog also broadcasts "emm_quit" when it is confirmed. For 6002
            // and 6051 the broadcast is "emm_logout".
            EMMDialog.showDialog(this, msg,
                                 getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalBroadcastManager.getInstance(LockVerifyActivity.this)
                                    .sendBroadcast(new Intent("emm_quit"));

                        }
                    }, false);
        } else if (6002 == code) {
            EMMDialog.showDialog(this, msg,
                                 getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalBroadcastManager.getInstance(LockVerifyActivity.this)
                                    .sendBroadcast(new Intent("emm_logout"));

                        }
                    }, true);
        } else if (6043 == code) {
                // This is the call here into showResetDialog, always with 6043 and
                // isResetAndLogout set to false.
                showResetDialog(code,EMMInternalUtil.getUsername(LockVerifyActivity.this),false);
        } else if (6051 == code) {
            // This dialog shows the local device_state_logout text instead of the server message.
            EMMDialog.showDialog(this, getString(R.string.device_state_logout),
                                 getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocalBroadcastManager.getInstance(LockVerifyActivity.this)
                                    .sendBroadcast(new Intent("emm_logout"));

                        }
                    }, true);
        }
    }

    /**
     * Builds an expired (6043) or soon-to-expire (6046) prompt that leads to
     * EMMResetPasswordActivity with the username and isFromFragment set to true.
     */
    private void showResetDialog(int responseCode, final String name, boolean isResetAndLogout) {
        String title = null;
        String tip = null;

        DebugLogger.log(3, "LockVerifyActivity", "showResetDialog" + name + " code " + responseCode);
        if(responseCode == 6043) {
            // 密码已经过期 跳转到修改密码的界面 ！
            title = "密码已过期";
            tip = getResources().getString(R.string.sxbank_pwd_outdate);
        } else if(responseCode == 6046) {
            // 密码即将过期
            title = "密码即将过期";
            tip = getResources().getString(R.string.sxbank_pwd_going_outdate);
        } else {
            // Any other code closes the screen and returns without a dialog.
            if(!isFinishing()) {
                DebugLogger.log(3, "LockVerifyActivity", "isFinishing()");
                finish();
                return;
            }
        }

        // The action dialog adds a second button that just closes this screen. The single-button
        // dialog always goes on to the reset screen.
        if(isResetAndLogout) {
            EMMDialog.showActionDialog(LockVerifyActivity.this, title , tip, "", "", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(LockVerifyActivity.this,EMMResetPasswordActivity.class);
                    intent.putExtra("username", name);
                    intent.putExtra("isFromFragment", true);
                    startActivity(intent);
                    dialog.dismiss();
                    LockVerifyActivity.this.finish();
                }
            }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LockVerifyActivity.this.finish();
                }
            }, false);
        } else {
            EMMDialog.showDialog(this, title , tip, "", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(LockVerifyActivity.this,EMMResetPasswordActivity.class);
                    intent.putExtra("username", name);
                    intent.putExtra("isFromFragment", true);
                    startActivity(intent);
                    dialog.dismiss();
                    // Avoids a second finish if the activity is already closing.
                    if(!isFinishing()) {
                        LockVerifyActivity.this.finish();
                    }
                }
            }, false);
        }
    }

	/**
	 * The all parameter is true when a main screen already exists. This screen always finishes 500
	 * ms later, even if starting the target activity throws.
	 */
	public void goHome(boolean all) {
		try {
			// A share launch goes back to the sharing action with its file data, ahead of the all
			// check.
			if (fromShare) {
				Intent intent = new Intent();
				intent.setAction(fromShareAction);
				intent.putExtra("filePathJson", filePathJson);
				intent.putExtra("jq_from_share", true);
				startActivity(intent);

			} else if (!all) {
				// Closes other tracked activities and removes this one from the tracked set, so a
				// later exitAllUnless or exit will not try to close it again.
				ConfigUtil.getInst().exitAllUnless(LockVerifyActivity.this);
				ConfigUtil.getInst().activitySet.remove(LockVerifyActivity.this);
				Intent intent = new Intent();
				intent.setAction(getPackageName() + ".action.MAIN_ACTION");
				// A push launch forwards its "param" extra to the main screen.
				if (getIntent().getBooleanExtra("fromPush", false)) {
					intent.putExtra("param", getIntent().getStringExtra("param"));
					intent.putExtra("fromPush", true);
				}
				startActivity(intent);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delay lets the started activity come up before this one finishes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 500);

    }

    /**
     * Time of the last back press that showed the quit toast; 0 means no press yet.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // In the plain relaunch case, back cannot simply close the lock screen, so a second press
        // within two seconds ends the process.
        if (isResetPassword || isClosePassword) {
            finish();
        } else {
            // Example: with exitTime at 0, a press at 10000 ms shows the toast and stores 10000. A
            // second press at 11500 ms falls inside the 2000 ms window and exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.base_toast_quit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ConfigUtil.getInst().exit();
                finish();
                // 关闭进程
                System.exit(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Swaps in the empty base layout before the superclass teardown.
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }


}
