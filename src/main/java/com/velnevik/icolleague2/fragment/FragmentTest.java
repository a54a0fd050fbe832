/*
 * A test screen whose buttons each start one demo action: show a progress dialog, copy files
 * between external storage and the EMM sandbox root, open the file chooser, share a cloud-file
 * chat message, or open the calendar. Copying shows the shared DialogUtil progress dialog on the
 * UI thread, does the copy on a new worker thread, then posts the dialog's cancellation back to
 * the UI thread through copyFileFinish.
 */
package com.velnevik.icolleague2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velnevik.base.ui.selector.file.FileChooserActivity;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.choicedate.CalendarActivity;
import com.velnevik.sdktools.entity.JQSerializableMap;
import com.velnevik.sdktools.util.JQEMMSdkUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTest extends BaseFragment{

	private EditText pwdEt;
	private EditText userNameEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flagment_test,null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.show_progress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		view.findViewById(R.id.copy_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyFile(1);
			}
		});

		view.findViewById(R.id.copy_file2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyFile(2);
			}
		});

		view.findViewById(R.id.open_sandbox_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filePath extra starts the chooser at the EMM sandbox root, while the sdcard
				// button below passes only openFile.
				Intent intent = new Intent(getActivity(),FileChooserActivity.class);
				intent.putExtra("openFile",true);
				intent.putExtra("filePath", JQEMMSdkUtil.getEMMSandboxRootPath());
				startActivity(intent);
			}
		});

		view.findViewById(R.id.share_cloud_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no chat control is registered, the click does nothing and no message is
				// built.
				if(JQModuleControlManager.getInstance().getiChatControl() != null)
				{
					JQSerializableMap jqSerializableMap = new JQSerializableMap();
					JSONObject jsonObject = new JSONObject();
					// A JSONException is only printed, so the message is still shared with
					// whichever fields were put before the failure.
					try {
						jsonObject.put("title","文件云分享");
						jsonObject.put("content", "test.pdf");
						jsonObject.put("fileName", "test.pdf");
						jsonObject.put("param", "0989000");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The chat control receives two entries: the message type and the JSON payload
					// flattened to a string.
					jqSerializableMap.getMap().put("jq_share_message_type", "cloudFileShare");
					jqSerializableMap.getMap().put("jq_share_message_content", jsonObject.toString());
					//分享到聊天(群聊、单聊)
					JQModuleControlManager.getInstance().getiChatControl().shareExpandMessage(getContext(), jqSerializableMap);
				}
			}
		});

		view.findViewById(R.id.open_sdcard_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),FileChooserActivity.class);
				intent.putExtra("openFile",true);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.calendar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CalendarActivity.class));
			}
		});

	}

	private void showDialog() {
		DialogUtil.getInstance().showProgressDialog(getActivity());
	}

	/**
	 * A type of 1 copies the sandbox root into external "/test"; any other value copies external
	 * "/test1" into the sandbox root.
	 */
	private void copyFile(final int type)
	{
		DialogUtil.getInstance().showProgressDialog(getActivity());
		// The copy runs off the main thread, and the progress dialog is shown first so it is
		// visible while the worker runs.
		new Thread() {
			@Override
			public void run() {
				super.run();
				if(type == 1)
				{
					String toFile = Environment.getExternalStorageDirectory().getPath() + "/test";
					JQFileUtil.copy(JQEMMSdkUtil.getEMMSandboxRootPath() + "/",toFile);
				}
				else
				{
					String fromFile = Environment.getExternalStorageDirectory().getPath() + "/test1";
					JQFileUtil.copy(fromFile,JQEMMSdkUtil.getEMMSandboxRootPath() + "/");
				}

				// Runs on the worker thread once JQFileUtil.copy returns.
				copyFileFinish();
			}
		}.start();
	}

	private void copyFileFinish()
	{
		// The fragment may have been detached or its activity may be finishing by the time the
		// copy ends; in that case no cancellation is posted.
		if(getActivity() != null && !getActivity().isFinishing())
		{
			// The dialog is a UI object, so it is cancelled on the main thread rather than from
			// the worker.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}
}
