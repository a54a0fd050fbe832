/*
 * Base for the launcher screens. From onCreate to onDestroy it listens for a private finish
 * broadcast, and while resumed it routes NFC tag dispatch to ExitAppService. When the broadcast
 * arrives, the launcher policy is turned off, the activity finishes and the process exits.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.Manifest;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmain.service.ExitAppService;

public class LauncherBaseActivity extends BaseActivity {

	public static final String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_a";
	private FinishActivityRecevier mRecevier;
	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecevier = new FinishActivityRecevier();
		registerExitReceiver();
	}

	public void registerExitReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION_FINISH_A);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the receiver is registered as not exported. Older versions instead
			// require senders to hold the app's custom permission.
			registerReceiver(mRecevier, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRecevier, intentFilter, Manifest.permission.SAFE_ACCESS, null);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so the activity does not leak it.
		if (mRecevier != null)
			unregisterReceiver(mRecevier);
	}

	@Override
	public void onStart() {
		super.onStart();
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Rebuilt on each start. A tag scanned while this activity is in front starts
		// ExitAppService.
		mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, ExitAppService.class), PendingIntent.FLAG_UPDATE_CURRENT);

	}

	@Override
	public void onResume() {
		super.onResume();
		if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.NFC)== PackageManager.PERMISSION_GRANTED) {
			if (mNfcAdapter != null) {
				// Null filters and tech lists send every discovered tag to this activity while it
				// is resumed.
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Checks the same permission as onResume, so dispatch is disabled only when it could have
		// been enabled.
		if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.NFC)== PackageManager.PERMISSION_GRANTED) {
			if (mNfcAdapter != null) {
				mNfcAdapter.disableForegroundDispatch(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public class FinishActivityRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (RECEIVER_ACTION_FINISH_A.equals(action)) {
				// Clears the open-launcher flag before exiting, so the flag is already off when
				// the app next starts.
				EMMPolicyDataUtil.setOpenLauncher(LauncherBaseActivity.this,false);
				LauncherBaseActivity.this.finish();
				System.exit(0);
			}
		}
	}
}
