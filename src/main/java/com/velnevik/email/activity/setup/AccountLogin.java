/*
 * Runs the first mail-account setup screen: it takes an address and password, picks
 * provider-template setup, configured POP3/IMAP setup or the account-type chooser, checks the
 * incoming and then the outgoing server, and finally commits the account, registers it with the
 * system AccountManager and opens the inbox or the security screen. Shared setup state (account,
 * flow mode, pending authenticator response, user name and password) lives in the static SetupData
 * holder, which onCreate initialises from the FLOW_MODE extra before anything reads it. When an
 * EmailConfig instance exists with open set, it fills in the address and supplies server names,
 * ports and a security index. Check results come back either through onCheckSettingsComplete (the
 * check fragment) or through mCheckTaskCallback (the check task), and mCheckMode picks the next
 * step in both.
 */
package com.velnevik.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.velnevik.email.Email;
import com.velnevik.email.EmailAddressValidator;
import com.velnevik.email.R;
import com.velnevik.email.VendorPolicyLoader;
import com.velnevik.email.activity.ActivityHelper;
import com.velnevik.email.activity.ActivityUtil;
import com.velnevik.email.activity.UiUtilities;
import com.velnevik.email.activity.Welcome;
import com.velnevik.email.data.EmailConfig;
import com.velnevik.email.provider.AccountBackupRestore;
import com.velnevik.email.service.MailService;
import com.velnevik.email.util.AccountCheckTask;
import com.velnevik.email.util.CheckTaskCallback;
import com.velnevik.email.util.ICEmailUtil;
import com.velnevik.email.util.SharedPreferencesUtils;
import com.velnevik.icolleague2.view.CustomDialog;

import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The activity listens for clicks on its two buttons and for text changes in both fields, and
 * receives results from the check-settings fragment.
 */
public class AccountLogin extends AccountSetupActivity implements View.OnClickListener, TextWatcher,
        AccountCheckSettingsFragment.Callbacks {
    /**
     * Bundle key for mProvider; onCreate restores the provider only when the saved state contains
     * this key.
     */
    private static final String STATE_KEY_PROVIDER =
            "AccountLogin.provider";

    /**
     * Extras read only in flow mode 4 to build an account without user input; onCreate requires
     * all four to be non-empty.
     */
    private static final String EXTRA_CREATE_ACCOUNT_EMAIL = "EMAIL";
    private static final String EXTRA_CREATE_ACCOUNT_USER = "USER";
    private static final String EXTRA_CREATE_ACCOUNT_INCOMING = "INCOMING";
    private static final String EXTRA_CREATE_ACCOUNT_OUTGOING = "OUTGOING";
    /**
     * Fallback ports. The SSL variant is used when the security flags contain HostAuth.FLAG_SSL,
     * as decided in getIPortFromSecurityType, getSPortFromSecurityType and setupOutgoing.
     */
    private static final int POP3_PORT_NORMAL = 110;
    private static final int POP3_PORT_SSL = 995;
    private static final int IMAP_PORT_NORMAL = 143;
    private static final int IMAP_PORT_SSL = 993;
    private static final int SMTP_PORT_NORMAL = 587;
    private static final int SMTP_PORT_SSL = 465;

    /**
     * While false, forced creation in flow mode 4 goes ahead only when ActivityManager reports a
     * test harness.
     */
    private static final Boolean DEBUG_ALLOW_NON_TEST_HARNESS_CREATION = false;


    private final EmailAddressValidator mEmailValidator = new EmailAddressValidator();

    /**
     * Lookback written for new EAS accounts by setFlagsForProtocol, and the value onAccountOptions
     * searches the mail-window options for. DEFAULT_ACCOUNT_CHECK_INTERVAL is the sync interval
     * for every protocol except EAS.
     */
    private static final int SYNC_WINDOW_EAS_DEFAULT = -2;
    private static final int DEFAULT_ACCOUNT_CHECK_INTERVAL = 15;


    /**
     * Set in onPause and cleared in onResume. DuplicateCheckTask drops its result while this is
     * true, so it never shows a fragment over a paused activity.
     */
    private boolean mPaused;
	private Button mManualButton;
	private Button mNextButton;
	/**
	 * True from DuplicateCheckTask's constructor until its onPostExecute. While it is true,
	 * onClick ignores Next, so a second duplicate check cannot overlap the first.
	 */
	private boolean mNextButtonInhibit;
	private TextView mWelcomeView;
	private EditText mEmailView;
	private EditText mPasswordView;
	private CheckBox mDefaultView;
	private static final String EXTRA_FLOW_MODE = "FLOW_MODE";
	private boolean hasDefaultSetting = false;


    /**
     * Provider found for the address domain in onNext. finishAutoSetup expands its templates, and
     * onSaveInstanceState keeps it across recreation.
     */
    private AccountSettingsUtils.Provider mProvider;

    /**
     * Indeterminate progress shown while onAccountOptions commits and registers the account.
     * mAccountManagerCallback dismisses it on success and on failure.
     */
    private ProgressDialog mWaitingDialog;

    /**
     * When true, finish() tells the AccountManager caller that setup was cancelled. It is armed
     * when an authenticator response arrives in the intent and is cleared only in the default
     * branch of onCheckSettingsComplete after a passing check.
     */
    private boolean mReportAccountAuthenticatorError;
    /**
     * Which check is running: 1 while the incoming server is checked, 2 while the outgoing one is,
     * 0 before either. Both onCheckSettingsComplete and mCheckTaskCallback branch on it.
     */
    private int mCheckMode = 0;
    /**
     * Drives the chain started by steupIncoming: an incoming check (mode 1), then setupOutgoing
     * and an outgoing check (mode 2), then onAccountOptions.
     */
    private CheckTaskCallback mCheckTaskCallback = new CheckTaskCallback() {

        @Override
        public void onProceedNext(int checkMode) {
            // Stored before the task starts so that onCheckSettingsComplete knows which half just
            // finished. The task is kept so that onCheckingDialogCancel and onDestroy can cancel
            // it.
            AccountLogin.this.mCheckMode = checkMode;
            mAccountCheckTask = (AccountCheckTask) new AccountCheckTask(AccountLogin.this, checkMode,
                    SetupData.getAccount(), mCheckTaskCallback).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }

        @Override
        public void onEnableProceedButtons(boolean enable) {

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onCheckSettingsComplete(final int settingsResult) {
            // Provider writes run in doInBackground, off the UI thread. Navigation runs in
            // onPostExecute on the UI thread. A non-zero settingsResult does nothing in either
            // method, so the user stays on the form.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (settingsResult == 0) {
                        final Account account = SetupData.getAccount();

                        // In flow mode 3 the passing half is written straight to the provider and
                        // the backup is refreshed. Every other flow mode only changes the
                        // in-memory account, which onAccountOptions commits later.
                        if (SetupData.getFlowMode() == 3) {
                            if (mCheckMode == 1) {
                                account.update(AccountLogin.this, account.toContentValues());
                                account.mHostAuthRecv.update(AccountLogin.this,
                                        account.mHostAuthRecv.toContentValues());
                            } else if (mCheckMode == 2) {
                                account.mHostAuthSend.update(AccountLogin.this,
                                        account.mHostAuthSend.toContentValues());
                            }
                            AccountBackupRestore.backup(AccountLogin.this);
                        } else {
                            // Once the incoming check passes in a new-account flow, the outgoing
                            // side copies the incoming login and password and takes an SMTP server
                            // name inferred from the incoming address. Its protocol, port and
                            // flags are kept.
                            if (mCheckMode == 1) {
                                HostAuth incoming = account.getOrCreateHostAuthRecv(AccountLogin.this);
                                HostAuth outgoing = account.getOrCreateHostAuthSend(AccountLogin.this);
                                String server = AccountSettingsUtils.inferServerName(incoming.mAddress, null,
                                        HostAuth.SCHEME_SMTP);
                                outgoing.setLogin(incoming.mLogin, incoming.mPassword);
                                outgoing.setConnection(outgoing.mProtocol, server,
                                        outgoing.mPort, outgoing.mFlags);

                            }
                        }

                    }
                    return null;
                };

                // On incoming success, setupOutgoing runs after doInBackground, so its
                // EmailConfig-based SMTP server, port and security replace the inferred server
                // before the mode 2 check starts. Outgoing success goes on to onAccountOptions.
                protected void onPostExecute(Void result) {
                    if (settingsResult == 0) {
                        if (mCheckMode == 1) {
                            AccountLogin.this.setupOutgoing();
                            onProceedNext(2);
                        } else if (mCheckMode == 2) {
                            onAccountOptions();
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        }

        @Override
        public void onCheckingDialogCancel() {
            // Cancels the task and clears the reference, so onDestroy does not cancel it a second
            // time.
            Utility.cancelTaskInterrupt(mAccountCheckTask);
            mAccountCheckTask = null;
        }

    };

    /**
     * Sets the outgoing SMTP connection from EmailConfig. For example, with open set, smptPort
     * "465" and smptSecurityType "3", the port is 465 and the security is securityTypeValues[3],
     * which is 2. With no config the server is an empty string, the port is -1 and the security
     * index is 1.
     */
    public void setupOutgoing() {
        Account account = SetupData.getAccount();
        HostAuth outgoing = account.getOrCreateHostAuthSend(this);
        EmailConfig config = EmailConfig.getInstance(AccountLogin.this);
        String smtpServer = "";
        if (config != null) {
            smtpServer = config.smptServer;
        }
        int port = -1;
        // Index 1 of securityTypeValues is the default security choice throughout this class.
        int securityType = securityTypeValues[1];
        // Used when a port is configured. The port is taken as given; if parsing fails it stays -1
        // and no fallback port is applied in this branch.
        if (config != null && config.open && !TextUtils.isEmpty(config.smptPort)) {
            try {
                port = Integer.parseInt(config.smptPort);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The parsed index must lie in 0..4 to address securityTypeValues; a parse failure
            // keeps index 1.
            int index = 1;
            try {
                if (!TextUtils.isEmpty(config.smptSecurityType)) {
                    index = Integer.parseInt(config.smptSecurityType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            securityType = securityTypeValues[index];
        } else if (config != null && config.open && !TextUtils.isEmpty(config.smptSecurityType)) {
            try {
                port = Integer.parseInt(config.smptPort);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (port < 0) {
                // A FLAG_SSL bit in the security value selects 465; otherwise 587.
                if ((securityType & HostAuth.FLAG_SSL) != 0) {
                    port = SMTP_PORT_SSL;
                } else {
                    port = SMTP_PORT_NORMAL;
                }
            }
        }
        outgoing.setConnection(HostAuth.SCHEME_SMTP, smtpServer, port, securityType);
        // The domain field carries the IMAP path prefix for incoming servers; SMTP has none, so it
        // is cleared.
        outgoing.mDomain = null;
    }

    /**
     * Starts the screen with flow mode 2, which onCreate passes to SetupData.init.
     */
    public static void actionNewAccount(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AccountLogin.class);
        intent.putExtra(EXTRA_FLOW_MODE, 2);
        fromActivity.startActivity(intent);
    }


     /**
      * Intent action that makes onCreate initialise flow mode 4 (forced creation), unless a
      * FLOW_MODE extra overrides it.
      */
     private static final String ACTION_CREATE_ACCOUNT = "com.velnevik.email.CREATE_ACCOUNT";


     private AccountCheckTask mAccountCheckTask;
     /**
      * Receives the outcome of registering the system account in onAccountOptions.
      * future.getResult throws on failure, which sends control to the catch block.
      */
     AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
         @Override
         public void run(AccountManagerFuture<Bundle> future) {
             try {
                 Bundle bundle = future.getResult();
                 bundle.keySet();
                 // Success continues only if the activity is not finishing. The dialog and
                 // optionsComplete are run on the UI thread.
                 if (!isFinishing()) {
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             if (mWaitingDialog != null) {
                                 mWaitingDialog.dismiss();
                             }
                             optionsComplete();
                         }
                     });
                 }
             } catch (Exception e) {
                 // The dismiss is guarded so that a failing dismiss cannot stop the error dialog
                 // below from showing.
                 try {
                     if (mWaitingDialog != null) {
                         mWaitingDialog.dismiss();
                     }
                 } catch (Exception e2) {
                 }
                 // The error dialog's only button finishes the activity, and finish() may then
                 // report cancellation to the AccountManager caller.
                 showErrorDialog(R.string.account_setup_failed_dlg_auth_message,
                         R.string.system_account_create_failed);
             }
         }
     };


     /**
      * Started in onCreate and read by getOwnerName, which blocks until it is done. The callable
      * yields the current default account's sender name, or null when Account.getDefaultAccountId
      * returns -1 or the account cannot be restored.
      */
     FutureTask<String> mOwnerLookupTask = null;
     private final Callable<String> mOwnerLookupCallable = new Callable<String>() {
         @Override
         public String call() {
             String ownerName = null;
             long defaultId = Account.getDefaultAccountId(AccountLogin.this);
             if (defaultId != -1) {
                 Account account = Account.restoreAccountWithId(AccountLogin.this, defaultId);
                 if (account != null) {
                     ownerName = account.getSenderName();
                 }
             }

             return ownerName;
         }
     };

     /**
      * Labels that match securityTypeValues by index. Any index read from EmailConfig must stay
      * within 0..4, the bounds of these arrays.
      */
     private String[] securityTypes = {"无", "SSL/TLS", "SSL/TLS（接受所有证书）",
             "STARTTLS", "STARTTLS（接受所有证书）"
     };
     private int[] securityTypeValues = {0, 1, 9, 2, 10};

     /**
      * deletePolicieValues[1] (2) is the value actionIncomingSettings applies to POP3;
      * setFlagsForProtocol writes 2 directly for IMAP and EAS.
      */
     private String[] deletePolicies = {"undelete", "delete"};
     private int[] deletePolicieValues = {0, 2};

     /**
      * IMAP path prefix without its leading slash. When it is empty, actionIncomingSettings stores
      * null as the domain; otherwise it stores "/" plus the prefix.
      */
     private String mImapPathPrefix = "";

     /**
      * Posts to the UI thread because mAccountManagerCallback can call it from elsewhere, and does
      * nothing once the activity is finishing. args are formatted into the message string.
      */
     private void showErrorDialog(final int msgResId, final Object... args) {
         if (!isFinishing()) {
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     new CustomDialog.Builder(AccountLogin.this )
                     .setTitle(getString(R.string.account_setup_failed_dlg_title))
                     .setMessage(getString(msgResId, args))
                     .setPositiveButton(
                             getString(R.string.account_setup_failed_dlg_edit_details_action),
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     AccountLogin.this.finish();
                                 }
                             }).create().show();
                 }
             });
         }
     }

     /**
      * Final step after both checks pass. It returns at once for an account that is already saved,
      * so a repeated call cannot commit twice. Otherwise it fixes the display name, flags, EAS
      * lookback and default flag, shows progress, and commits and registers the account on a
      * background thread.
      */
     private void onAccountOptions() {
         final Account account = SetupData.getAccount();
         if (account.isSaved()) {
             return;
         }
         account.setDisplayName(account.getEmailAddress());
         int newFlags = account.getFlags() & ~0x101;
         account.setFlags(newFlags);

         HostAuth loginHostAuth = account.getOrCreateHostAuthRecv(this);
         String incomingProtocol = (loginHostAuth != null) ? loginHostAuth.mProtocol : "";

         if (HostAuth.SCHEME_EAS.equals(incomingProtocol)) {
             CharSequence[] mailWindowEntries = getResources().getTextArray(
                     R.array.account_settings_mail_window_entries);
             CharSequence[] mailWindowValues = getResources().getTextArray(
                     R.array.account_settings_mail_window_values);
             int defaultIndex = -1;
             int mailWindowEntriesSize = mailWindowEntries.length;
             Policy policy = SetupData.getAccount().mPolicy;
             // A policy with a non-zero mMaxEmailLookback cuts the options down to the first
             // mMaxEmailLookback + 1 entries. For example, 3 keeps entries 0..3. That count must
             // not exceed the number of entries in the arrays.
             if (policy != null && policy.mMaxEmailLookback != 0) {
                 mailWindowEntriesSize = policy.mMaxEmailLookback + 1;
             }
             SpinnerOption mailWindowOptions[] = new SpinnerOption[mailWindowEntriesSize];
             for (int i = 0; i < mailWindowEntriesSize; i++) {
                 int val = Integer.valueOf(mailWindowValues[i].toString());
                 mailWindowOptions[i] = new SpinnerOption(
                         val, mailWindowEntries[i].toString());
                 if (val == SYNC_WINDOW_EAS_DEFAULT) {
                     defaultIndex = i;
                 }
             }
             // If SYNC_WINDOW_EAS_DEFAULT was not among the kept options, the lookback keeps
             // whatever value it already had.
             if (defaultIndex != -1) {
                 account.setSyncLookback((Integer) mailWindowOptions[defaultIndex].value);
             }
         }

         account.setDefaultAccount(mDefaultView.isChecked());

         // Checked after the EAS branch above. The exception stops processing before any dialog is
         // shown or anything is committed.
         if (account.mHostAuthRecv == null) {
             throw new IllegalStateException("in AccountSetupOptions with null mHostAuthRecv");
         }
         // Bit 0x10 stays set in the committed account until optionsComplete clears it and commits
         // again.
         account.mFlags |= 0x10;
         if (HostAuth.SCHEME_EAS.equals(account.getOrCreateHostAuthRecv(this).mProtocol)
                 && SetupData.getPolicy() != null) {
             // An EAS account with a pending policy is committed on security hold. optionsComplete
             // then routes to AccountSecurity, and saveAccountAndFinish clears the hold.
             account.mFlags |= Account.FLAGS_SECURITY_HOLD;
             account.mPolicy = SetupData.getPolicy();
         }

         String waitinfMsg = getString(R.string.waitinf_for_sync_message_1);
         mWaitingDialog = new ProgressDialog(this);
         mWaitingDialog.setIndeterminate(true);
         mWaitingDialog.setMessage(waitinfMsg);
         // Cancel only dismisses the dialog; the background commit and registration carry on, and
         // their callback still runs.
         mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_action),
                 new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 });
         mWaitingDialog.show();

         // commitSettings runs before saveAccountId reads account.mId. Registration then reports
         // its result to mAccountManagerCallback, which moves on to optionsComplete or to the
         // error dialog.
         Utility.runAsync(new Runnable() {
             @Override
             public void run() {
                 Context context = AccountLogin.this;
                 AccountSettingsUtils.commitSettings(context, account);
                 AccountUtil.saveAccountId(context, account.mId + "");
                 MailService.setupAccountManagerAccount(context, account, false, false, false,
                         mAccountManagerCallback);
             }
         });
     }

     /**
      * Answers any pending authenticator response with a null bundle and clears it from SetupData,
      * so a later finish() finds no response and reports no cancellation. It then clears bit 0x10,
      * commits, and either opens the security screen (request 1) or saves and finishes.
      */
     private void optionsComplete() {
         AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
         if (response != null) {
             Bundle accountAuthenticatorResult = null;
             response.onResult(accountAuthenticatorResult);
             SetupData.setAccountAuthenticatorResponse(null);
         }
         final Account account = SetupData.getAccount();
         int newFlags = account.mFlags & ~0x10;
         account.mFlags = newFlags;
         AccountSettingsUtils.commitSettings(this, account);
         if ((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) {
             Intent intent = AccountSecurity.actionUpdateSecurityIntent(this, account.mId, false);
             startActivityForResult(intent, 1);
         } else {
             saveAccountAndFinish();
         }
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         if (requestCode == 1) {
             saveAccountAndFinish();
         } else if (requestCode == 1001) {
             finishActivity();
         }
     }

     /**
      * On a background thread it clears the security hold, commits, enables mail services and
      * resets the display name to the address. It then starts the profile-name lookup and
      * FinalSetupTask, which are not ordered against each other.
      */
     private void saveAccountAndFinish() {
         Utility.runAsync(new Runnable() {
             @Override
             public void run() {
                 final Context context = AccountLogin.this;
                 final Account account = SetupData.getAccount();
                 account.mFlags &= ~Account.FLAGS_SECURITY_HOLD;
                 AccountSettingsUtils.commitSettings(context, account);
                 Email.setServicesEnabledSync(context);

                 final String email = account.mEmailAddress;
                 if (!TextUtils.isEmpty(email)) {
                     account.setDisplayName(email);
                 }

                 // The profile lookup runs only for non-EAS accounts that already have a sender
                 // name. Its result replaces that name on the in-memory account.
                 if (!HostAuth.SCHEME_EAS.equals(account.mHostAuthRecv.mProtocol)
                         && account.getSenderName() != null) {
                     new EmailAsyncTask<Void, Void, String>(null) {
                         @Override
                         protected String doInBackground(Void... params) {
                             final String[] NAME_PROJECTION = new String[] {ContactsContract.Profile.DISPLAY_NAME};
                             return Utility.getFirstRowString(context, ContactsContract.Profile.CONTENT_URI,
                                     NAME_PROJECTION, null, null, null, 0);
                         }

                         @Override
                         public void onSuccess(String profileName) {
                             account.setSenderName(profileName);
                         }
                     }.executeParallel((Void[]) null);
                 }
                 // SERIAL_EXECUTOR queues this task behind other serial AsyncTasks instead of
                 // running it on the thread pool.
                 new FinalSetupTask(account).executeOnExecutor(
                         AsyncTask.SERIAL_EXECUTOR, new Void[0]);

             }
         });
     }

     /**
      * Any non-zero flow mode relaunches this activity in flow mode 5, and that instance finishes
      * itself at once. Flow mode 0 relaunches it in mode 6 to open the new account's inbox, or
      * goes to Welcome when SetupData has no account.
      */
     private void finishActivity() {

         final boolean accountFlow =
                 SetupData.getFlowMode() != 0;

         if (accountFlow) {
             AccountLogin.actionAccountCreateFinishedAccountFlow(this);
         } else {
             final Account account = SetupData.getAccount();
             if (account != null) {
                 final long accountId = account.mId;
                 AccountLogin.actionAccountCreateFinished(this, accountId);
             } else {
                 Welcome.actionStart(this);
             }
         }
         finish();
     }

     /**
      * Builds an intent for flow mode 1, where onNext always goes to manual setup.
      */
     public static Intent actionSetupExchangeIntent(Context context) {
         Intent i = new Intent(context, AccountLogin.class);
         i.putExtra(EXTRA_FLOW_MODE, 1);
         return i;
     }

     /**
      * Builds an intent for flow mode 0, the mode in which finishActivity opens the new account's
      * inbox.
      */
     public static Intent actionSetupPopImapIntent(Context context) {
         Intent i = new Intent(context, AccountLogin.class);
         i.putExtra(EXTRA_FLOW_MODE, 0);
         return i;
     }

     /**
      * SetupData is set to mode 5 before the start. The new intent has no FLOW_MODE extra, so
      * onCreate reads mode 5 from SetupData and finishes.
      */
     public static void actionAccountCreateFinishedAccountFlow(Activity fromActivity) {
         Intent i = new Intent(fromActivity, AccountLogin.class);
         SetupData.init(5);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         fromActivity.startActivity(i);
     }

     /**
      * Restores the account by id on a background thread and stores it in SetupData with mode 6.
      * onCreate then opens its inbox when the id is 0 or more, or shows the form otherwise.
      */
     public static void actionAccountCreateFinished(final Activity fromActivity,
             final long newAccountId) {
         Utility.runAsync(new Runnable() {
             @Override
             public void run() {
                 Intent i = new Intent(fromActivity, AccountLogin.class);
                 Account account = Account.restoreAccountWithId(fromActivity, newAccountId);
                 SetupData.init(6, account);
                 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 fromActivity.startActivity(i);
             }
         });
     }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        ActivityHelper.debugSetWindowFlags(this);

        ActivityUtil.addActivity(this);

		ActionBar actionBar = getActionBar();
		ICEmailUtil.setActionBarStyle(this, actionBar);

		Intent intent = getIntent();
		if (ACTION_CREATE_ACCOUNT.equals(intent.getAction())) {
			SetupData.init(4);
		}
		// -1 means there is no FLOW_MODE extra. In that case the mode already in SetupData is
		// kept, which is how relaunches from finishActivity pass modes 5 and 6.
		int mode = getIntent().getIntExtra(EXTRA_FLOW_MODE, -1);
		if (mode != -1) {
			SetupData.init(mode);
		} else {
			mode = SetupData.getFlowMode();
		}
		if (mode == 5) {
			finish();
			return;
		} else if (mode == 6) {
			Account account = SetupData.getAccount();
			if (account != null && account.mId >= 0) {
				Welcome.actionOpenAccountInbox(this, account.mId);
				finish();
				return;
			}
		}

		setContentView(R.layout.account_setup_basics);

		if (findViewById(android.R.id.list) != null) {
			findViewById(android.R.id.list).setFitsSystemWindows(true);
		}

		mWelcomeView = UiUtilities.getView(this, R.id.instructions);

		mEmailView = UiUtilities.getView(this, R.id.account_email);
		mPasswordView = UiUtilities.getView(this, R.id.account_password);
		mDefaultView = UiUtilities.getView(this, R.id.account_default);

		mEmailView.addTextChangedListener(this);
		mPasswordView.addTextChangedListener(this);
		// Counts accounts off the UI thread; the default-account checkbox and its dividers are
		// shown only when at least one account exists.
		new DisplayCheckboxTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Flow mode 1 uses the Exchange title and welcome text, in their alternate form when the
		// vendor policy asks for it.
		if (mode == 1) {
			boolean alternateStrings = VendorPolicyLoader.getInstance(this)
					.useAlternateExchangeStrings();
			setTitle(alternateStrings ? R.string.account_setup_basics_exchange_title_alternate
					: R.string.account_setup_basics_exchange_title);
			mWelcomeView
					.setText(alternateStrings ? R.string.accounts_welcome_exchange_alternate
							: R.string.accounts_welcome_exchange);
		}

		mManualButton = UiUtilities.getView(this, R.id.manual_setup);
		mNextButton = UiUtilities.getView(this, R.id.next);
		mManualButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);

		// Both buttons stay disabled until validateFields accepts the fields.
		onEnableProceedButtons(false);

		mNextButtonInhibit = false;
		Intent i = getIntent();
		// The response is stored so that optionsComplete can answer it on success. Its presence
		// arms the cancellation report in finish().
		AccountAuthenticatorResponse accountAuthenticatorResponse = (AccountAuthenticatorResponse) i
				.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		SetupData
				.setAccountAuthenticatorResponse(accountAuthenticatorResponse);
		if (accountAuthenticatorResponse != null) {
			mReportAccountAuthenticatorError = true;
		}

		// User name and password handed over through SetupData are consumed once. The password is
		// taken under the same username check.
		String username = SetupData.getUsername();
		if (username != null) {
			mEmailView.setText(username);
			SetupData.setUsername(null);
		}

		String password = SetupData.getPassword();
		if (username != null) {
			mPasswordView.setText(password);
			SetupData.setPassword(null);
		}

		// Forced creation builds the account from the four extras and calls
		// onCheckSettingsComplete(0). With mCheckMode still 0, that opens the options screen and
		// disarms the cancellation report. A missing extra, or running outside a test harness,
		// logs the problem and finishes.
		if (SetupData.getFlowMode() == 4) {
			if (DEBUG_ALLOW_NON_TEST_HARNESS_CREATION
					|| ActivityManager.isRunningInTestHarness()) {
				String email = intent
						.getStringExtra(EXTRA_CREATE_ACCOUNT_EMAIL);
				String user = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_USER);
				String incoming = intent
						.getStringExtra(EXTRA_CREATE_ACCOUNT_INCOMING);
				String outgoing = intent
						.getStringExtra(EXTRA_CREATE_ACCOUNT_OUTGOING);
				if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(user)
						&& !TextUtils.isEmpty(incoming)
						&& !TextUtils.isEmpty(outgoing)) {
					forceCreateAccount(email, user, incoming, outgoing);
					onCheckSettingsComplete(0);
					return;
				} else {
					Log.e("Email",
							"ERROR: Force account create requires "
									+ "extras EMAIL, USER, INCOMING, OUTGOING");
				}
			} else {
				Log.e("Email",
						"ERROR: Force account create only allowed while in test harness");
			}

			finish();
			return;
		}
		if (icicle != null && icicle.containsKey(STATE_KEY_PROVIDER)) {
			mProvider = (AccountSettingsUtils.Provider) icicle.getSerializable(STATE_KEY_PROVIDER);
		}


		// Started early so that getOwnerName rarely has to wait when Next or manual setup is
		// pressed.
		mOwnerLookupTask = new FutureTask<String>(mOwnerLookupCallable);
		Utility.runAsync(mOwnerLookupTask);

		EmailConfig emailConfig = EmailConfig.getInstance(AccountLogin.this);
		// When the configuration is open, the address becomes the stored user name, "@", then
		// emailExt. This overwrites any prefill, empties the password and discards any user name
		// or password still in SetupData.
		if (emailConfig != null && emailConfig.open) {
			hasDefaultSetting = true;
			String mailBoxName = SharedPreferencesUtils.getICUserName(this) + "@"
					+ emailConfig.emailExt;

			mEmailView.setText(mailBoxName);
			SetupData.setUsername(null);
			mPasswordView.setText("");
			SetupData.setPassword(null);

			if (!TextUtils.isEmpty(mailBoxName)) {
				// Delayed by 100 ms so that the focus request and soft keyboard run after onCreate
				// has returned and the layout is showing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPasswordView.setFocusable(true);
						mPasswordView.setFocusableInTouchMode(true);
						mPasswordView.requestFocus();
						mPasswordView.findFocus();
						InputMethodManager inputManager = (InputMethodManager) AccountLogin.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mPasswordView, 0);
					}
				}, 100);
			}

		}
	}

    @Override
    public void onPause() {
        super.onPause();

        mPaused = true;
    }


	@Override
    public void onResume() {
        super.onResume();

        mPaused = false;

    }

    @Override
    public void finish() {
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse response =
                SetupData.getAccountAuthenticatorResponse();
            if (response != null) {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
		super.finish();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mProvider != null) {
            outState.putSerializable(STATE_KEY_PROVIDER, mProvider);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);

        return retVal;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			if (mNextButtonInhibit) {
				return;
			}
			onNext();
			break;

		case R.id.manual_setup:
			onManualSetup(false);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		validateFields();
	}

    /**
     * Valid means both fields are non-empty and the validator accepts the trimmed address. The
     * password-space check also runs on every change.
     */
    private void validateFields() {
        final boolean valid = Utility.isTextViewNotEmpty(mEmailView)
                && Utility.isTextViewNotEmpty(mPasswordView) && mEmailValidator
                .isValid(mEmailView.getText().toString().trim());
        onEnableProceedButtons(valid);

        AccountSettingsUtils.checkPasswordSpaces(this, mPasswordView);
    }



    /**
     * Blocks until the owner lookup finishes. Interruption or a failed lookup gives a null sender
     * name.
     */
    private String getOwnerName() {
        String ownerName = null;
        try {
            ownerName = mOwnerLookupTask.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        return ownerName;
    }

    /**
     * Expands the provider templates with the address, sets both servers from the provider URIs
     * with the provider user names and the typed password, fills in SetupData, then checks for a
     * duplicate of the incoming host and login. A malformed URI falls back to manual setup with
     * automaticSetupFailed set to true.
     */
    private void finishAutoSetup() {
        final String email = mEmailView.getText().toString().trim();
        final String password = mPasswordView.getText().toString();
        try {
            mProvider.expandTemplates(email);
            Account account = SetupData.getAccount();
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            HostAuth.setHostAuthFromString(recvAuth, mProvider.incomingUri);
            recvAuth.setLogin(mProvider.incomingUsername, password);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(sendAuth, mProvider.outgoingUri);
            sendAuth.setLogin(mProvider.outgoingUsername, password);

            populateSetupData(getOwnerName(), email, mDefaultView.isChecked());

            new DuplicateCheckTask(this, recvAuth.mAddress, mProvider.incomingUsername)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (URISyntaxException use) {
            onManualSetup(true);
        }
    }

    /**
     * Flow mode 1 always goes to manual setup. Otherwise the domain after the first "@" picks a
     * provider. This relies on the buttons being enabled only for an address the validator
     * accepted.
     */
    private void onNext() {
        if (SetupData.getFlowMode() == 1) {
            onManualSetup(true);
            return;
        }

        String email = mEmailView.getText().toString().trim();
        String domain = email.split("@")[1].trim();
        mProvider = AccountSettingsUtils.findProviderForDomain(this, domain);

        if (mProvider != null) {
            // A provider note is shown first; finishAutoSetup runs only when the user confirms it
            // in NoteDialogFragment.
            if (mProvider.note != null) {
                NoteDialogFragment dlg = NoteDialogFragment.newInstance(mProvider.note);
                dlg.show(getFragmentManager(), NoteDialogFragment.TAG);
            } else {
                finishAutoSetup();
            }
        } else {
            onManualSetup(true);
        }
    }


    /**
     * Splits the address into user and domain and sets both server records to a placeholder
     * protocol with the domain as server. EmailConfig can replace the server and port for POP3 or
     * IMAP. It then follows the configured server type, or opens the account-type chooser when no
     * type is configured.
     */
    private void onManualSetup(boolean automaticSetupFailed) {
        final String email = mEmailView.getText().toString().trim();
        final String password = mPasswordView.getText().toString();
        final String[] emailParts = email.split("@");
        final String user = emailParts[0].trim();
        final String domain = emailParts[1].trim();
        // Hidden entry into the debug settings screen
        if ("d@d.d".equals(email) && "debug".equals(password)) {
            mEmailView.setText("");
            mPasswordView.setText("");
            AccountSettings.actionSettingsWithDebug(this);
            return;
        }

        Account account = SetupData.getAccount();
        // When SetupData holds no account, nothing further happens.
        if (account != null) {

            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            EmailConfig emailConfig = EmailConfig.getInstance(this);
            String server = domain;
            if (emailConfig != null && emailConfig.open
                    && !TextUtils.isEmpty(emailConfig.serverType)) {
                if (TextUtils.equals(emailConfig.serverType, HostAuth.SCHEME_POP3)) {
                    server = emailConfig.popServer;
                    try {
                        recvAuth.mPort = Integer.parseInt(emailConfig.popPort);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.equals(emailConfig.serverType, HostAuth.SCHEME_IMAP)) {
                    server = emailConfig.imapServer;
                    try {
                        recvAuth.mPort = Integer.parseInt(emailConfig.imapPort);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            recvAuth.setLogin(user, password);
            recvAuth.setConnection("placeholder", server, -1, 0);

            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            sendAuth.setLogin(user, password);
            sendAuth.setConnection("placeholder", server, -1, 0);

            // The sender name comes from getOwnerName, which may wait for the owner lookup started
            // in onCreate.
            populateSetupData(getOwnerName(), email, mDefaultView.isChecked());
            SetupData.setAllowAutodiscover(automaticSetupFailed);

            if (emailConfig != null && emailConfig.open
                    && !TextUtils.isEmpty(emailConfig.serverType)) {
                setEmailType(emailConfig.serverType);
            } else {
                AccountSetupAccountType.actionSelectAccountType(this);
            }
        }
    }

    /**
     * Builds both servers from the URIs in the intent extras. A URISyntaxException only shows a
     * toast, and onCreate still continues to onCheckSettingsComplete(0).
     */
    private void forceCreateAccount(String email, String user, String incoming, String outgoing) {
        Account account = SetupData.getAccount();
        try {
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            HostAuth.setHostAuthFromString(recvAuth, incoming);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(sendAuth, outgoing);
            populateSetupData(user, email, false);
        } catch (URISyntaxException use) {
            Toast.makeText(this, R.string.account_setup_username_password_toast, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Requires account.mHostAuthRecv to be set, because its protocol is read last to choose the
     * flags. The display name starts out as the email address.
     */
    private void populateSetupData(String senderName, String emailAddress, boolean defaultFlag) {
        Account account = SetupData.getAccount();
        account.setSenderName(senderName);
        account.setEmailAddress(emailAddress);
        account.setDisplayName(emailAddress);
        account.setDefaultAccount(defaultFlag);
        SetupData.setDefault(defaultFlag);
        setFlagsForProtocol(account, account.mHostAuthRecv.mProtocol);
    }

    /**
     * IMAP gets delete policy 2 and bit 0x800. EAS gets delete policy 2, sync interval -2 and the
     * EAS default lookback. Every other protocol, IMAP included, gets a 15-minute interval.
     */
    static void setFlagsForProtocol(Account account, String protocol) {
        if (HostAuth.SCHEME_IMAP.equals(protocol)) {
            account.setDeletePolicy(2);
            account.mFlags |= 0x800;
        }
        if (HostAuth.SCHEME_EAS.equals(protocol)) {
            account.setDeletePolicy(2);
            account.setSyncInterval(-2);
            account.setSyncLookback(SYNC_WINDOW_EAS_DEFAULT);
        } else {
            account.setSyncInterval(DEFAULT_ACCOUNT_CHECK_INTERVAL);
        }
    }


    @Override
    public void onCheckSettingsComplete(int result) {
        if (mCheckMode == 1) {
            onCheckSettingIncomeComplete(result);
        } else if (mCheckMode == 2) {
            AccountSetupOptions.actionOptions(this);
            finish();
        } else {
            if (result == 0) {
                AccountSetupOptions.actionOptions(this);
                mReportAccountAuthenticatorError = false;
                finish();
            }
        }
    }

    /**
     * The copy from the incoming to the outgoing credentials happens only on success and outside
     * flow mode 3. onPostExecute still calls actionOutgoingSettings in every case.
     */
    private void onCheckSettingIncomeComplete(final int result) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (result == 0) {
                    if (SetupData.getFlowMode() != 3) {
                        Account account = SetupData.getAccount();
                        HostAuth incoming = account.getOrCreateHostAuthRecv(AccountLogin.this);
                        HostAuth outgoing = account.getOrCreateHostAuthSend(AccountLogin.this);
                        String server = AccountSettingsUtils.inferServerName(incoming.mAddress, null,
                                HostAuth.SCHEME_SMTP);
                        outgoing.setLogin(incoming.mLogin, incoming.mPassword);
                        outgoing.setConnection(outgoing.mProtocol, server,
                                outgoing.mPort, outgoing.mFlags);
                    }
                }
                return null;
            };

            protected void onPostExecute(Void result) {
                actionOutgoingSettings();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    @Override
    public void onAutoDiscoverComplete(int result, HostAuth settings) {
        throw new IllegalStateException();
    }

	/**
	 * Both buttons are always enabled or disabled together.
	 */
	private void onEnableProceedButtons(boolean enabled) {
		mManualButton.setEnabled(enabled);
		mNextButton.setEnabled(enabled);
	}

    /**
     * Matches the literal "pop" and the IMAP scheme; any other value opens the account-type
     * chooser. The callers pass a non-empty serverType, since a switch on a null string would
     * throw.
     */
    private void setEmailType(String protocol) {
        switch (protocol) {
            case "pop":
                onPop();
                break;
            case HostAuth.SCHEME_IMAP:
                onImap();
                break;
            default:
                AccountSetupAccountType.actionSelectAccountType(this);
                break;
        }
    }

    /**
     * The login becomes the user name plus "@" plus emailExt, or plus the current address, which
     * still holds the domain or configured server from onManualSetup. The address is then replaced
     * by an inferred POP3 server name, and setup continues on the incoming-settings screen in
     * check mode 3.
     */
    private void onPop() {
        Account account = SetupData.getAccount();

        HostAuth recvAuth = account.mHostAuthRecv;
        recvAuth.mProtocol = HostAuth.SCHEME_POP3;
        EmailConfig emailConfig = EmailConfig.getInstance(this);
        if (emailConfig != null && emailConfig.open && !TextUtils.isEmpty(emailConfig.emailExt)) {
            recvAuth.mLogin = recvAuth.mLogin + "@" + emailConfig.emailExt;
        } else {
            recvAuth.mLogin = recvAuth.mLogin + "@" + recvAuth.mAddress;

        }
        recvAuth.mAddress = AccountSettingsUtils.inferServerName(recvAuth.mAddress,
                HostAuth.SCHEME_POP3, null);

        setFlagsForProtocol(account, HostAuth.SCHEME_POP3);
        SetupData.setCheckSettingsMode(3);
        AccountSetupIncoming.actionIncomingSettings(this, SetupData.getFlowMode(), account);
    }

    /**
     * Same login and server rewriting as onPop, but for IMAP. Setup then stays on this screen and
     * goes through steupIncoming.
     */
    private void onImap() {
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.mHostAuthRecv;
        recvAuth.mProtocol = HostAuth.SCHEME_IMAP;
        EmailConfig emailConfig = EmailConfig.getInstance(this);
        if (emailConfig != null && emailConfig.open && !TextUtils.isEmpty(emailConfig.emailExt)) {
            recvAuth.mLogin = recvAuth.mLogin + "@" + emailConfig.emailExt;
        } else {
            recvAuth.mLogin = recvAuth.mLogin + "@" + recvAuth.mAddress;

        }
        recvAuth.mAddress = AccountSettingsUtils.inferServerName(recvAuth.mAddress,
                HostAuth.SCHEME_IMAP, null);

        setFlagsForProtocol(account, HostAuth.SCHEME_IMAP);
        SetupData.setCheckSettingsMode(3);

        SetupData.setAccount(account);
        steupIncoming();

    }

    /**
     * Looks for another account, apart from mAccountId, with the same host and login. A match
     * shows a warning and stops; no match starts the incoming check (mode 1) through
     * onProceedNext.
     */
    private class DuplicateCheckTask1 extends AsyncTask<Void, Void, Account> {
        private final long mAccountId;
        private final String mCheckHost;
        private final String mCheckLogin;
        private final int mCheckSettingsMode;

        public DuplicateCheckTask1(long accountId, String host, String login, int checkSettingsMode) {
            mAccountId = accountId;
            mCheckHost = host;
            mCheckLogin = login;
            mCheckSettingsMode = checkSettingsMode;
        }

        @Override
        protected Account doInBackground(Void... params) {
            return Utility.findExistingAccount(AccountLogin.this, mAccountId, mCheckHost,
                    mCheckLogin);
        }

        @Override
        protected void onPostExecute(Account duplicate) {
            if (duplicate != null) {
                showWarningDialog(duplicate.mDisplayName);
            } else {
                onProceedNext(1, null);
            }
        }
    }

    /**
     * Runs on the UI thread. The OK button only dismisses the dialog, so the user stays on the
     * form to change the details.
     */
    private void showWarningDialog(final String accountName) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountLogin.this)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setTitle(R.string.account_duplicate_dlg_title)
                                .setMessage(getString(R.string.account_duplicate_dlg_message_fmt, accountName))
                                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The protocol argument is not used; the FLAG_SSL bit alone chooses 465 or 587.
     */
    private int getSPortFromSecurityType(int securityType, String protocol) {

        if ((securityType & HostAuth.FLAG_SSL) != 0) {
            return SMTP_PORT_SSL;
        } else {
            return SMTP_PORT_NORMAL;
        }

    }

    /**
     * Defaults to the IMAP ports; POP3 switches to its own ports. For example, FLAG_SSL set with
     * POP3 gives 995, and no SSL with IMAP gives 143.
     */
    private int getIPortFromSecurityType(int securityType, String protocol) {
        boolean sslSet = (securityType & HostAuth.FLAG_SSL) != 0;
        int serverPort = (sslSet ? IMAP_PORT_SSL : IMAP_PORT_NORMAL);
        if (HostAuth.SCHEME_POP3.equals(protocol)) {
            serverPort = (sslSet ? POP3_PORT_SSL : POP3_PORT_NORMAL);
        }
        return serverPort;
    }

    /**
     * Sets both sides to EAS and adds FLAG_SSL while keeping the existing flag bits. It then
     * applies the EAS defaults, records check mode 4 and hands over to the Exchange settings
     * screen before finishing.
     */
    private void onExchange() {
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        recvAuth.setConnection(HostAuth.SCHEME_EAS, recvAuth.mAddress, recvAuth.mPort,
                recvAuth.mFlags | HostAuth.FLAG_SSL);
        HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
        sendAuth.setConnection(HostAuth.SCHEME_EAS, sendAuth.mAddress, sendAuth.mPort,
                sendAuth.mFlags | HostAuth.FLAG_SSL);
        setFlagsForProtocol(account, HostAuth.SCHEME_EAS);

        SetupData.setCheckSettingsMode(4);
        AccountSetupExchange.actionIncomingSettings(this, SetupData.getFlowMode(), account);
        finish();
    }

    /**
     * Uses the full typed address as the login and the default security index 1, with the port
     * derived from that security. It sets the POP3 delete policy and the IMAP path prefix, then
     * runs a duplicate check that starts a mode 1 check when no duplicate exists.
     */
    private void actionIncomingSettings(Account account) {
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        String mEmail = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        recvAuth.setLogin(mEmail, password);
        if (HostAuth.SCHEME_POP3.equals(recvAuth.mProtocol)) {
            account.setDeletePolicy(deletePolicieValues[1]);
        }
        String server = recvAuth.mAddress;
        int securityType = securityTypeValues[1];

        int serverPort = getIPortFromSecurityType(securityType, recvAuth.mProtocol);

        recvAuth.setConnection(recvAuth.mProtocol, server, serverPort, securityType);

        if (HostAuth.SCHEME_IMAP.equals(recvAuth.mProtocol)) {
            recvAuth.mDomain = !TextUtils.isEmpty(mImapPathPrefix) ? "/" + mImapPathPrefix : null;
        } else {
            recvAuth.mDomain = null;
        }

        new DuplicateCheckTask1(account.mId, server, mEmail, 1)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

    }

    /**
     * Clears the outgoing login and uses SMTP with the default security and its matching port. It
     * keeps the server set earlier and starts the outgoing (mode 2) check.
     */
    private void actionOutgoingSettings() {
        Account account = SetupData.getAccount();
        HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
        sendAuth.setLogin(null, null);
        String server = sendAuth.mAddress;
        int securityType = securityTypeValues[1];

        int serverPort = getSPortFromSecurityType(securityType, HostAuth.SCHEME_SMTP);

        sendAuth.setConnection(HostAuth.SCHEME_SMTP, server, serverPort, securityType);
        sendAuth.mDomain = null;
        onProceedNext(2, null);

    }

    /**
     * Adds the check fragment as a headless fragment, with the mode and a hasCheckMode marker in
     * its arguments. It is on the back stack, so Back removes it. Its result arrives in
     * onCheckSettingsComplete.
     */
    public void onProceedNext(int checkMode, AccountServerBaseFragment target) {
        mCheckMode = checkMode;
        AccountCheckSettingsFragment checkingFrag = new AccountCheckSettingsFragment();
        Bundle arg = new Bundle();
        arg.putInt("checkMode", mCheckMode);
        arg.putBoolean("hasCheckMode", true);
        checkingFrag.setArguments(arg);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transcation = manager.beginTransaction();
        transcation.add(checkingFrag, "AccountCheckSettingsFragment");
        transcation.addToBackStack("back");
        transcation.commit();
    }

    /**
     * Keeps the login, password and server already on the incoming record. EmailConfig is
     * consulted only when the port is still -1: the port is taken from it only when
     * emailConfig.emailExt is set, and the security index only when open and serverType are set.
     * The finished record goes to the shared duplicate check, whose outcome reaches
     * mCheckTaskCallback.
     */
    private void steupIncoming() {
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        String userName = recvAuth.mLogin;

        String password = recvAuth.mPassword;
        String server = recvAuth.mAddress;
        recvAuth.setLogin(userName, password);

        int serverPort = recvAuth.mPort;
        int securityIndex = 1;
        if (serverPort == -1) {
            EmailConfig emailConfig = EmailConfig.getInstance(this);
            if (emailConfig != null && emailConfig.open
                    && !TextUtils.isEmpty(emailConfig.serverType)) {
                if (!TextUtils.isEmpty(emailConfig.emailExt)) {
                    if (TextUtils.equals(emailConfig.serverType, HostAuth.SCHEME_IMAP)) {
                        try {
                            serverPort = Integer.parseInt(emailConfig.imapPort);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(emailConfig.serverType, HostAuth.SCHEME_POP3)) {
                        try {
                            serverPort = Integer.parseInt(emailConfig.popPort);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    securityIndex = Integer.parseInt(emailConfig.securityType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An index outside 0..4, for example one read from emailConfig.securityType, would fall
        // outside securityTypeValues.
        int securityType = securityTypeValues[securityIndex];


        recvAuth.setConnection(account == null || account.mHostAuthRecv == null ? "protocol" : account.mHostAuthRecv.mProtocol, server, serverPort, securityType);

        // Normalises the IMAP path prefix: a stored "/INBOX" becomes "INBOX" and then "/INBOX"
        // again, while an empty or null domain becomes null.
        if (HostAuth.SCHEME_IMAP.equals(recvAuth.mProtocol)) {
            // Strip the leading "/" of the stored path prefix before rebuilding it
            String pathPrefix = (recvAuth.mDomain == null || recvAuth.mDomain.length() <= 0) ? ""
                    : recvAuth.mDomain.substring(1);

            recvAuth.mDomain = !TextUtils.isEmpty(pathPrefix) ? "/" + pathPrefix : null;
        } else {
            recvAuth.mDomain = null;
        }

        new com.velnevik.email.util.DuplicateCheckTask(AccountLogin.this,
                account.mId, recvAuth.mAddress, userName, 1, mCheckTaskCallback)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAccountCheckTask != null) {
            Utility.cancelTaskInterrupt(mAccountCheckTask);
            mAccountCheckTask = null;
        }
    }

	/**
	 * Counts accounts off the UI thread. Only a positive count reveals the default checkbox and
	 * its two dividers.
	 */
	private class DisplayCheckboxTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return EmailContent.count(AccountLogin.this, Account.CONTENT_URI);
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (count > 0) {
                UiUtilities.setVisibilitySafe(mDefaultView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(AccountLogin.this, R.id.account_default_divider_1,
                        View.VISIBLE);
                UiUtilities.setVisibilitySafe(AccountLogin.this, R.id.account_default_divider_2,
                        View.VISIBLE);
            }
        }
    }

    /**
     * The constructor runs on the UI thread and sets the inhibit flag at once. The search excludes
     * no account (id -1). When there is no duplicate, a mode 3 check fragment starts, and its
     * result is handled by onCheckSettingsComplete according to mCheckMode.
     */
    private class DuplicateCheckTask extends AsyncTask<Void, Void, Account> {
        private final Context mContext;
        private final String mCheckHost;
        private final String mCheckLogin;

        public DuplicateCheckTask(Context context, String host, String login) {
            mContext = context;
            mCheckHost = host;
            mCheckLogin = login;
            mNextButtonInhibit = true;
        }

        @Override
        protected Account doInBackground(Void... params) {
            return Utility.findExistingAccount(mContext, -1, mCheckHost, mCheckLogin);
        }

        @Override
        protected void onPostExecute(Account duplicate) {
            mNextButtonInhibit = false;
            // The inhibit flag is cleared even when paused, so Next works again after resume,
            // although this result is dropped.
            if (mPaused) {
                return;
            }
            if (duplicate != null) {
                DuplicateAccountDialogFragment dialogFragment =
                        DuplicateAccountDialogFragment.newInstance(duplicate.mDisplayName);
                dialogFragment.show(getFragmentManager(),
                        "DuplicateAccountDialogFragment");
            } else {
                AccountCheckSettingsFragment checkingFrag =
                        AccountCheckSettingsFragment.newInstance(3, null);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transcation = manager.beginTransaction();
                transcation.add(checkingFrag, "AccountCheckSettingsFragment");
                transcation.addToBackStack("back");
                transcation.commit();
            }
        }
    }

    /**
     * Writes the display name, the sender name and isDefault = true straight to the provider,
     * refreshes the backup, then reads the security hold back from the provider. A held account
     * goes to AccountSecurity (request 1001); any other account ends through finishActivity.
     */
    private class FinalSetupTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final Account mAccount;

        public FinalSetupTask(Account account) {
            mAccount = account;
            mContext = AccountLogin.this;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ContentValues cv = new ContentValues();
            cv.put("displayName", mAccount.getDisplayName());
            cv.put("senderName", mAccount.getSenderName());
            cv.put("isDefault", true);
            int id = mAccount.update(mContext, cv);
            Log.i("info", "id = " + id);
            int count = AccountBackupRestore.backup(AccountLogin.this);
            Log.i("info", "id back up = " + count);
            if (Account.isSecurityHold(mContext, mAccount.mId)) {
                return true;
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean securityHold) {
            // A cancelled task leaves the activity where it is.
            if (!isCancelled()) {
                if (securityHold) {
                    Intent intent = AccountSecurity.actionUpdateSecurityIntent(AccountLogin.this,
                            mAccount.mId, false);
                    startActivityForResult(intent,
                            1001);
                } else {
                    finishActivity();
                }
            }
        }

    }

    /**
     * A static nested class with its note in the arguments, so the system can recreate it. OK
     * resumes finishAutoSetup on the hosting AccountLogin; Cancel only closes the dialog and
     * leaves the form as it was.
     */
    public static class NoteDialogFragment extends DialogFragment {

        private final static String BUNDLE_KEY_NOTE = "NoteDialogFragment.Note";
        private final static String TAG = "NoteDialogFragment";

        public static NoteDialogFragment newInstance(String note) {
            NoteDialogFragment f = new NoteDialogFragment();
            Bundle b = new Bundle();
            b.putString(BUNDLE_KEY_NOTE, note);
            f.setArguments(b);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            String note = getArguments().getString(BUNDLE_KEY_NOTE);
            AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(note)
                    .setPositiveButton(R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity a = getActivity();
                                    if (a instanceof AccountLogin) {
                                        AccountLogin setupActivity = (AccountLogin)a;
                                        setupActivity.finishAutoSetup();
                                    }
                                    dismiss();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel_action), null);
            return b.create();
        }
    }
}
