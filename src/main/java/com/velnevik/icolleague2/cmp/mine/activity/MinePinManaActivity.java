/*
 * Settings screen for the gesture lock: a toggle turns it on or off, one row resets the pattern,
 * and another picks the lock time in minutes. Each onResume rereads LockCache, so changes made in
 * the set, reset or verify screens show up on return; those screens are opened by implicit intents
 * on package-named actions. The on/off flag lives in mIsPinOn: refreshView derives it from the
 * cache, the toggle click sets it, and onStop writes it back. Time choices are stored in LockCache
 * and redisplayed by refreshData. A custom value kept in app data under ic-launch-open-pin-time
 * can be shown and offered as an extra choice.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.ui.pattern.LockCache;

import java.util.List;

/**
 * 设置手势密码
 */
public class MinePinManaActivity extends BaseActivity {

	protected TextView mTitleTv;
	protected CheckBox mToggleBtn;
	protected RelativeLayout mReSetLockLayout;
	protected RelativeLayout mStartLockLayout;
	protected TextView mLockTimeTv;
	/**
	 * Read from LockCache in refreshView and forced false there when no password is stored, set
	 * true by the toggle before the set screen opens, and written back to LockCache in onStop.
	 */
	private boolean mIsPinOn;// 手势登录是否打开

	protected TextView mOpenTv;
	protected TextView mResetTv;
	protected TextView mBackTv;

	/**
	 * Protected and overridable; all four fixed choices in showChoiceTime go through here, while
	 * the custom choice writes LockCache directly. 0 is the immediately choice.
	 */
	protected void setLockData(int time) {
		LockCache.saveOpenPatternTime(this, time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting_pin);
		initView();
		initListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after each return from the lock screens, so the toggle and rows reflect what those
		// screens stored.
		refreshView();
		refreshData();
	}

	protected void refreshView() {
		// The flag is read under LockCache's lock user id, while onStop writes it under
		// CacheUtil's user id.
		mIsPinOn = LockCache.getOpenPattern(this, LockCache.getLockUserId(this));

		mToggleBtn.setChecked(mIsPinOn);

		mReSetLockLayout.setVisibility(mIsPinOn ? View.VISIBLE : View.GONE);
		mLockTimeLayout.setVisibility(mIsPinOn ? View.VISIBLE : View.GONE);

		// 看动态pin是否默认打开，打开则隐藏重置和开启项
		List<PinItem> arrayPin = InitConfig.getInstance().pinList;
		if (arrayPin != null && !arrayPin.isEmpty()) {
			for (PinItem pin : arrayPin) {
				// Only an item with id icolleague2.0-dynamicpwd and defaultValue "true" counts;
				// the first match hides the reset and open rows and ends the scan, and the time
				// row keeps its visibility from above.
				if ("true".equals(pin.defaultValue) && "icolleague2.0-dynamicpwd".equals(pin.id)) {
					mReSetLockLayout.setVisibility(View.GONE);
					mStartLockLayout.setVisibility(View.GONE);
					break;
				}
			}
		}
		// 当前没有密码的情况下, 视为手势未开启
		if (TextUtils.isEmpty(LockCache.getPassword(this, LockCache.getLockUserId(this)))) {
			// Runs after the config check, so a missing password wins over the cached flag: cached
			// true with an empty password gives an unchecked toggle, a hidden reset row, and
			// onStop then saves false.
			mIsPinOn = false;
			mToggleBtn.setChecked(false);
			mReSetLockLayout.setVisibility(View.GONE);
		}
	}

	protected int getLockTime() {
		// LockCache returns a long; the cast narrows it to int for the switch in refreshData.
		return (int) LockCache.getOpenPatternTime(this);
	}

	private void refreshData() {
		int time = getLockTime();
		// Only 2, 5 and 10 get fixed labels; anything else, including 0, falls to the default
		// branch.
		switch (time) {
		case 2:// 两分钟
			mLockTimeTv.setText(R.string.mine_label_pin_time_two_min);
			break;
		case 5:// 五分钟
			mLockTimeTv.setText(R.string.mine_label_pin_time_five_min);
			break;
		case 10:// 十分钟
			mLockTimeTv.setText(R.string.mine_label_pin_time_ten_min);
			break;
		default:
			String lockTiemStr = getString(R.string.mine_label_pin_time_immediately);
			int lockTime = (int) LockCache.getOpenPatternTime(this);
			// 上次设置的时间不是两分钟、五分钟、十分钟时，需要单独显示
			String lastTime = CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time");
			boolean isLockTimeDefaultValue;
			isLockTimeDefaultValue = TextUtils
					.equals(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-open"), "true");
			// A custom label is built only when ic-launch-open-pin-open is "true" and the stored
			// custom value is non-empty and not 2, 5 or 10; otherwise the immediately label stays.
			if (isLockTimeDefaultValue && !TextUtils.isEmpty(lastTime) && !TextUtils.equals(lastTime, "2")
					&& !TextUtils.equals(lastTime, "5") && !TextUtils.equals(lastTime, "10")) {
				// Integer division: lockTime 2880 gives 48, shown as 2 days; 1440 gives exactly
				// 24, shown as 1 day.
				if ((lockTime / 60) >= 24) {// 转化成天为单位。
					lockTiemStr = getString(R.string.mine_label_pin_time_day, "" + (lockTime / (24 * 60)));
				} else if (lockTime >= 60) {// 转为小时为单位。
					// For example, 90 gives 1 hour; the remainder is dropped.
					lockTiemStr = getString(R.string.mine_label_pin_time_hour, "" + (lockTime / 60));
				} else if (lockTime < 60 && lockTime > 0) {// 转为分钟单位
					// The minute label shows the stored custom string, not lockTime; a lockTime of
					// 0 keeps the immediately label.
					lockTiemStr = getString(R.string.mine_label_pin_time_min, lastTime);
				}
			}
			mLockTimeTv.setText(lockTiemStr);
			break;
		}
		// Hands the raw time to setData once the label is set.
		setData(time);
	}

	/**
	 * Empty hook here; a subclass can override it to react to the current lock time.
	 */
	protected void setData(int time) {

	}

	/**
	 * The time row, shown together with the reset row while the lock is on.
	 */
	protected RelativeLayout mLockTimeLayout;

	protected TextView mLockTimeTipTv;

	protected void startLockResetActivity(Context context) {
		try {
			Intent intent = new Intent();
			// The action is built from the package name; if no activity handles it, startActivity
			// throws and the catch only prints the trace. The two extras mark this as a reset of
			// an existing pattern.
			intent.setAction(getPackageName() + ".action.LOCK_SET_ACTION");
			intent.putExtra("BUNDLE_IS_RESET_LOCK", true);
			intent.putExtra("isResetPassword", true);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void startLockSetActivity(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(getPackageName() + ".action.LOCK_SET_ACTION");
			intent.putExtra("BUNDLE_IS_RESET_LOCK", true);
			// Differs from the reset call only in passing isUnVerifyOld instead of
			// isResetPassword.
			intent.putExtra("isUnVerifyOld", true);
			startActivity(intent);
			// Rows are shown right away and recomputed by refreshView once the set screen returns;
			// these lines are skipped if startActivity throws.
			mReSetLockLayout.setVisibility(View.VISIBLE);
			mLockTimeLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void startLockVerifyActivity(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(getPackageName() + ".action.LOCK_VERIFY_ACTION");
			intent.putExtra("isClosePassword", true);
			startActivity(intent);
			// Hidden right away; onResume recomputes them after the verify screen returns.
			mReSetLockLayout.setVisibility(View.GONE);
			mLockTimeLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListeners() {
		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set on before the set screen opens; turning off is left to the verify
				// screen. onResume then re-reads the cached state when that screen returns.
				if (!mIsPinOn) {
					mIsPinOn = true;
					startLockSetActivity(MinePinManaActivity.this);
				} else {
					startLockVerifyActivity(MinePinManaActivity.this);
				}
			}
		});

		mReSetLockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLockResetActivity(MinePinManaActivity.this);
			}

		});

		// Looks up the same view held in mLockTimeLayout.
		findViewById(R.id.mine_pin_time_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showChoiceTime();
			}
		});

	}

	private void showChoiceTime() {
		ActionSheet actionSheet = new ActionSheet(this);
		// 需要数据做处理。
		String lastTime = CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time");

		// Same condition as in refreshData; when it holds, lastTime is turned from raw minutes
		// into a display label.
		boolean isLockTimeDefaultValue = TextUtils
				.equals(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-open"), "true");
		if (isLockTimeDefaultValue && !TextUtils.isEmpty(lastTime) && !TextUtils.equals(lastTime, "2")
				&& !TextUtils.equals(lastTime, "5") && !TextUtils.equals(lastTime, "10")) {
			// Read as minutes: 30 gives a minute label, 1440 or more gives days (2880 gives 2),
			// and 60 to 1439 gives whole hours (150 gives 2).
			double minuteNum = Integer.parseInt(lastTime);
			if (minuteNum < 60) {// 分钟
				lastTime = getString(R.string.mine_label_pin_time_min, lastTime);
			} else if (minuteNum / (24 * 60) >= 1) {// 天，
				lastTime = getString(R.string.mine_label_pin_time_day, "" + (Integer.parseInt(lastTime) / (24 * 60)));
			} else {// 小时
				lastTime = getString(R.string.mine_label_pin_time_hour, "" + (Integer.parseInt(lastTime) / 60));
			}
		}

		// Each fixed choice stores its value through setLockData, then redraws the label with
		// refreshData.
		actionSheet.addMenuItem(getString(R.string.mine_label_pin_time_immediately), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setLockData(0);
				refreshData();
			}
		});
		actionSheet.addMenuItem(getString(R.string.mine_label_pin_time_two_min), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setLockData(2);
				refreshData();
			}
		});
		actionSheet.addMenuItem(getString(R.string.mine_label_pin_time_five_min), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setLockData(5);
				refreshData();
			}
		});
		actionSheet.addMenuItem(getString(R.string.mine_label_pin_time_ten_min), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setLockData(10);
				refreshData();
			}
		});

		// The extra item appears whenever lastTime is non-empty; it carries the formatted label
		// when the condition above held and the raw stored string otherwise.
		if (!TextUtils.isEmpty(lastTime)) {
			actionSheet.addMenuItem(lastTime, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Re-reads the raw stored minutes rather than the label; a parse failure
						// is caught and printed, leaving the stored time unchanged.
						LockCache.saveOpenPatternTime(MinePinManaActivity.this,
								Long.parseLong(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time")));
						refreshData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		actionSheet.show();
	}

	private void initView() {
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);

		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mLockTimeTv = (TextView) findViewById(R.id.set_lock_time_tv);
		// launch(Context, String) supplies this extra; a missing or empty title falls back to the
		// default string.
		if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			mTitleTv.setText(R.string.mine_title_pin_manager);
		} else {
			mTitleTv.setText(getIntent().getStringExtra("title"));
		}
		mToggleBtn = (CheckBox) findViewById(R.id.pin_mana_toggle);
		mLockTimeTipTv = (TextView) findViewById(R.id.pin_lock_time_tip);
		mReSetLockLayout = (RelativeLayout) findViewById(R.id.reset_pin_mana_layout);
		mStartLockLayout = (RelativeLayout) findViewById(R.id.start_pin_mana_layout);
		mLockTimeLayout = (RelativeLayout) findViewById(R.id.mine_pin_time_layout);

		mOpenTv = (TextView) findViewById(R.id.pin_open_tv);
		mResetTv = (TextView) findViewById(R.id.pin_reset_tv);
		// Texts from the parsed pin config replace the layout's labels only when non-empty.
		PinConfigBean bean = new ParseXmlFile().parsePinConfigBeanXml(this);
		if (!TextUtils.isEmpty(bean.settingOpenLockText)) {
			mOpenTv.setText(bean.settingOpenLockText);
		}
		if (!TextUtils.isEmpty(bean.settingChangeLockText)) {
			mResetTv.setText(bean.settingChangeLockText);
		}
	}

	@Override
	protected void onStop() {
		// Runs on each stop, including when the set or verify screen covers this one, so the flag
		// set true by the toggle is saved before the set screen's result is known.
		LockCache.saveOpenPattern(this, CacheUtil.getInstance().getUserId(), mIsPinOn);
		super.onStop();
	}

	/**
	 * Opens the screen with the default title.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, MinePinManaActivity.class));
	}

	/**
	 * Opens the screen with a caller-supplied title, read back in initView.
	 */
	public static void launch(Context context, String title) {
		Intent intent = new Intent(context, MinePinManaActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
