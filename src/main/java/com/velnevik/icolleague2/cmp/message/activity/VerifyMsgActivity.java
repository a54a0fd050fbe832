/*
 * Screen where the user types a short verification message and sends it, with a chat id taken from
 * the launching intent, as an ApplyInChatRequest. onCreate must inflate the layout, read the chat
 * id, look up the views and only then attach listeners, because the listeners reference the view
 * fields. The text watcher caps input at 60 characters and keeps a counter label in sync. Sending
 * checks connectivity, shows a progress dialog and handles the reply on the UI thread; a reply
 * code of 1000 closes the screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.ApplyInChatRequest;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.sdktools.net.entity.JQBaseResponse;

import okhttp3.Response;

public class VerifyMsgActivity extends ChatBaseActivity {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView headerBarRightTv;
    private EditText editText;
    private TextView numTv;


    // 群id
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_msg);
        // May be null if the intent has no "CHAT_ID" extra; it is passed to the request unchanged.
        chatId = getIntent().getStringExtra("CHAT_ID");
        findViews();
        // Must follow findViews, since each listener dereferences a view field that findViews
        // assigns.
        initListener();
    }

    private void initListener() {
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendRequest();

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Reads the field's current text rather than s. Pasting 70 characters cuts it to
                // the first 60. The setText call re-enters this watcher with 60 characters, which
                // are not truncated again and only refresh the counter.
                String string = editText.getText().toString();
                if (string.length() > 60) {
                    editText.setText(string.substring(0, 60));
                    // setText resets the cursor, so it is put back at the end of the truncated
                    // text.
                    editText.setSelection(60);
                    Toast.makeText(VerifyMsgActivity.this, getString(R.string.base_toast_over_max_count_num, "", 60), Toast.LENGTH_SHORT).show();
                }
                // Counter shows current length over the cap, e.g. "45/60".
                numTv.setText(editText.getText().length() + "/60");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        numTv = (TextView) findViewById(R.id.numTv);
        editText = (EditText) findViewById(R.id.verify_et);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setText(R.string.base_label_send);
        headerBarTvTitle.setText(R.string.message_title_verify_message);

        // Initial value for the empty field; later updates come only from the text watcher.
        numTv.setText("0/60");
    }

    /**
     * 向服务器发送请求
     */
    private void sendRequest() {
        // When offline, only a toast is shown: no dialog opens and no request is built.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The message is sent as typed, empty or not; the watcher has already limited it to 60
            // characters.
            ApplyInChatRequest Applyrequest = new ApplyInChatRequest(chatId, editText.getText().toString());
            NetWork.getInstance().sendRequest(Applyrequest, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... ints) {
                    // If the screen is already closing, the callback returns before the dialog is
                    // cancelled or any toast is posted.
                    if (VerifyMsgActivity.this.isFinishing()) {
                        return;
                    }
                    // UI work is posted through runOnUiThread so dialog and toast calls run on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Gson gson = new Gson();
                            JQBaseResponse baseResponse;
                            // A JSON parse failure is handled the same way as a null result: one
                            // generic failure toast.
                            try {
                                baseResponse = gson.fromJson(responseString, JQBaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            if (baseResponse == null) {
                                Toast.makeText(VerifyMsgActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The server's own message is always shown first. Any code other than
                            // 1000 adds a second, generic failure toast.
                            Toast.makeText(VerifyMsgActivity.this, baseResponse.message, Toast.LENGTH_SHORT).show();
                            if (baseResponse.code == 1000) {
                                finish();
                            } else {
                                Toast.makeText(VerifyMsgActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void fail(int code, String msg, Object... obj) {
                    if (VerifyMsgActivity.this.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(VerifyMsgActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears view and chat id references once the activity is destroyed.
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightTv = null;
        editText = null;
        chatId = null;
    }
}
