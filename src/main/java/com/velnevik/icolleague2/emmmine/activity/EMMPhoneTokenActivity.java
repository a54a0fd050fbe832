/*
 * Shows a six-digit soft token fetched through SSOUtil and counts down its 60-second lifetime on a
 * circular progress bar. The token and the time it was fetched are kept in a sandbox data
 * container, so setData can resume a token still under 60 seconds old when the screen reopens. The
 * countdown runnable clears both entries when time runs out. timeCount is shared state: 60 means
 * no countdown is running, so a tap may request a new token; any other value blocks requests.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.sso.SSOUtil;
import com.lanretia.sso.callback.SSOCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.view.CircularProgressBar;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

public class EMMPhoneTokenActivity extends BaseActivity implements
		View.OnClickListener
{
	private static final String TAG = "EMMPhoneTokenActivity";

	private TextView pwd1;
	private TextView pwd2;
	private TextView pwd3;
	private TextView pwd4;
	private TextView pwd5;
	private TextView pwd6;
	private CircularProgressBar mCircularProgressBar;
	private Toolbar mToolbar;
	private LinearLayout mRootLayout;
	private final String FILE_NAME = "softpwd.data";
	private final String KEY_TIME = "time";
	private final String KEY_SOFTPWD = "softpwd";
	/**
	 * Seconds left on the current token; 60 doubles as the idle value that onClick checks.
	 */
	private int timeCount = 60;

	private Handler handler = new Handler();
	/**
	 * Ticks once per second by reposting itself through handler. Each run decrements first, so
	 * progress is 60 minus the seconds left: from 60 the first run shows 59 with progress 1. At
	 * zero it blanks the stored token and time, shows the refresh title, restores timeCount to 60
	 * and stops reposting.
	 */
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			timeCount--;
			mCircularProgressBar.setTitle(timeCount
					+ getResources().getString(R.string.second));
			mCircularProgressBar.setTitleColor(Color.BLACK);
			mCircularProgressBar.setProgress(60 - timeCount);
			if (timeCount == 0)
			{
				DataContainer dataContainer = EMMSandboxUtil.getDataContainer(
						getApplicationContext(), FILE_NAME);
				dataContainer.put(KEY_SOFTPWD, "");
				dataContainer.put(KEY_TIME, Long.valueOf("0"));
				mCircularProgressBar.setTitle(getString(R.string.refresh));
				timeCount = 60;
				mCircularProgressBar.setTitleColor(getResources().getColor(
						R.color.circular_progress_default_title));
				mCircularProgressBar.setProgress(60);
			}
			else
			{
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_phone_token);
		initView();
		showBackButton();
		setData();
	}

	/**
	 * @Title: initView
	 * @Description: 实例化控件
	 * @return: void
	 */
	private void initView()
	{
		mRootLayout = (LinearLayout) findViewById(R.id.emm_phone_token_root_layout);
		setTitle(getResources().getString(
				R.string.emm_secure_phone_token));
		pwd1 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd1);
		pwd2 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd2);
		pwd3 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd3);
		pwd4 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd4);
		pwd5 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd5);
		pwd6 = (TextView) findViewById(R.id.emm_phone_token_tv_pwd6);
		mCircularProgressBar = (CircularProgressBar) findViewById(R.id.emm_phone_token_tv_getpwd);
		mCircularProgressBar.setOnClickListener(this);
	}

	/**
	 * @Title: setData
	 * @Description: 设置数据
	 * @return: void
	 */
	private void setData()
	{
		mCircularProgressBar.setMax(60);
		int second = 0;
		DataContainer dataContainer = EMMSandboxUtil.getDataContainer(
				getApplicationContext(), FILE_NAME);
		if (dataContainer != null)
		{
			String softpwd = dataContainer.getString(KEY_SOFTPWD);
			long lastTime = dataContainer.getLong(KEY_TIME, 0L);
			// Either a stored token or a nonzero stored time counts as a saved token.
			if (!TextUtils.isEmpty(softpwd) || lastTime != 0)
			{
				long currentTime = System.currentTimeMillis();
				// Example: a token fetched 25000 ms ago gives second 25, so timeCount becomes 35
				// and the countdown resumes from there. A value of 60 or more takes the else
				// branch and clears the stored entries. So does a negative one, when the clock
				// reads earlier than the stored time.
				second = (int) (currentTime - lastTime) / 1000;
				if (second < 60 && second >= 0)
				{
					timeCount = 60 - second;
					char[] nums = softpwd.toCharArray();
					setNumber(pwd1, nums[0]);
					setNumber(pwd2, nums[1]);
					setNumber(pwd3, nums[2]);
					setNumber(pwd4, nums[3]);
					setNumber(pwd5, nums[4]);
					setNumber(pwd6, nums[5]);
					// Progress starts at 0 and the runnable is posted with no delay, so the first
					// tick happens at once.
					mCircularProgressBar.setProgress(0);
					handler.postDelayed(runnable, 0);
					return;
				}
				else
				{
					dataContainer.put(KEY_TIME, Long.valueOf("0"));
					dataContainer.put(KEY_SOFTPWD, "");
				}
			}
		}
		// Full progress marks the idle state when no saved token is resumed.
		mCircularProgressBar.setProgress(60);
	}

	@Override
	protected void onDestroy()
	{
		// Removing the pending tick keeps the runnable from touching views after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		int vID = v.getId();
		if (vID == R.id.emm_phone_token_tv_getpwd)
		{
			// Taps during a running countdown are ignored.
			if (timeCount != 60 )
			{
				return;
			}
			SSOUtil.getSoftPwd(getApplicationContext(), new SSOCallback()
			{
				@Override
				public void onStart()
				{
					DebugLogger.log(1, "EMMPhoneTokenActivity onStart", "获取令牌号码中...");
					DialogUtil.getInstance().showProgressDialog(EMMPhoneTokenActivity.this);
				}

				@Override
				public void onError(int errorCode, String strErrorMessage)
				{
					DialogUtil.getInstance().cancelProgressDialog();
					DialogUtil.showToast(EMMPhoneTokenActivity.this, strErrorMessage);
				}

				@Override
				public void onSuccess(String data)
				{
					DebugLogger.log(1, "EMMPhoneTokenActivity onSuccess", data);
					DialogUtil.getInstance().cancelProgressDialog();
					try
					{
						// An empty result stores nothing and starts no countdown. The time saved
						// beside the token is what setData later measures the token's age against.
						// An exception while saving or showing the digits is printed; if it comes
						// before the post, no countdown starts.
						if (!TextUtils.isEmpty(data))
						{
							DataContainer dataContainer = EMMSandboxUtil.getDataContainer(
									getApplicationContext(), FILE_NAME);
							if (dataContainer != null)
							{
								dataContainer.put(KEY_SOFTPWD, data);
								dataContainer.put(KEY_TIME,
										Long.valueOf(System.currentTimeMillis()));
							}

							char[] nums = data.toCharArray();
							setNumber(pwd1, nums[0]);
							setNumber(pwd2, nums[1]);
							setNumber(pwd3, nums[2]);
							setNumber(pwd4, nums[3]);
							setNumber(pwd5, nums[4]);
							setNumber(pwd6, nums[5]);
							mCircularProgressBar.setProgress(0);
							handler.postDelayed(runnable, 0);

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errorCode, String strErrorMessage)
				{
					DialogUtil.getInstance().cancelProgressDialog();
					// Failure opens a prompt dialog built from the error code and message, whereas
					// onError only shows the message as a toast.
					EMMDialog.showFailurePromptDialog(getApplicationContext(), errorCode, strErrorMessage);
				}
			});
		}
	}

	/**
	 * @Title: setNumber
	 * @Description: 设置动态密码的数字
	 * @param pwd
	 * @param number
	 * @return: void
	 */
	public void setNumber(TextView pwd, char number)
	{
		// Each box shows one character of the token in black.
		pwd.setText(String.valueOf(number));
		pwd.setTextColor(Color.BLACK);
	}

	public static void launch(Context context, String title)
	{
		Intent intent = new Intent(context, EMMPhoneTokenActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
		// as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

}
