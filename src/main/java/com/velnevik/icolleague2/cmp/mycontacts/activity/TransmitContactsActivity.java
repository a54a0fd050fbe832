/*
 * Hosts a contact picker fragment and, depending on the "Mode" extra, turns the chosen contact
 * either into a result for the caller or into a sent message. initData reads the extras, picks the
 * vertical or horizontal fragment from the cached "ic_contact_version" setting and installs it
 * with Mode and IS_CHOOSE. The fragment reports through fragmentCallback. A ContactVo goes
 * straight to dealResult; an Intent is started for a result, and the contact it returns reaches
 * dealResult through onActivityResult. findViews must run before initData, which sets the title on
 * the view that findViews looks up.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.BaseContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactVerticalFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;

public class TransmitContactsActivity extends BaseActivity implements View.OnClickListener {


    private int mode;
    private TextView headerBarTvTitle;
    private String attachId;
    private String content;
    private String warnText;
    private String warnErrorText;
    private BaseContactFragment myContactsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_transmit);
        findViews();
        initData ();
    }

    private void initData() {
        mode = getIntent().getIntExtra("Mode", 0);
        attachId = getIntent().getStringExtra("attachId");
        content = getIntent().getStringExtra("content");
        warnText = getIntent().getStringExtra("warnText");
        warnErrorText = getIntent().getStringExtra("warnErrorText");

        // Modes 37 and 38 get the choose title; every other mode, including the default 0, gets
        // the forward title.
        if (mode != 37 && mode != 38) {
            headerBarTvTitle.setText(R.string.contacts_title_forword);
        } else {
            headerBarTvTitle.setText(R.string.contacts_title_choice);
        }

        Bundle bundle = new Bundle();
        //根据缓存配置选择联系人界面
        boolean isVertical = TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_version"), "vertical");
        if (isVertical){
            //纵向
            myContactsFragment = new ContactVerticalFragment();
        } else {
            //横向
            myContactsFragment = new ContactFragment();
        }

        bundle.putInt("Mode", mode);
        bundle.putBoolean("IS_CHOOSE", true);//是选择联系人
        myContactsFragment.setArguments(bundle);
        myContactsFragment.setFragmentCallback(fragmentCallback);
        FragmentManager fm = getSupportFragmentManager();
        // myContactsFragment is always assigned just above, so in practice only fm decides whether
        // the fragment is installed.
        if (fm != null && myContactsFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_frame_content, myContactsFragment);
            ft.commit();
        }
    }

    private void findViews() {
        headerBarTvTitle = (TextView) this.findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setVisibility(View.VISIBLE);
        findViewById(R.id.header_bar_tv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.header_bar_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked, so any returned Intent is processed. A
        // missing "choseNum" gives a null vo, which dealResult ignores.
        if (data != null) {
            ContactVo contactVo = (ContactVo) data.getSerializableExtra("choseNum");
            String type = data.getStringExtra("type");
            dealResult(type, contactVo);
        }
    }

    //发送转发消息
    private void dealResult(String chatType, ContactVo vo) {

        if (vo == null)
            return;
        try {
            String chatId = vo.getContactId();
            // Only mode 37 sends a message from here. Mode 38 and every other mode hand the
            // contact back with RESULT_OK and finish.
            if (mode != 37) {
                //选择人 需要将结果给回来
                Intent intent = new Intent();
                // The caller reads these keys; attachId and content pass the launch extras back
                // unchanged.
                intent.putExtra("CHATID", chatId);
                intent.putExtra("userCode", vo.getContactCode());
                intent.putExtra("CHATTYPE", chatType);
                intent.putExtra("attachId", attachId);
                intent.putExtra("content", content);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // When a controller exists, the message is sent with this activity as the last
                // argument and the activity is not finished here. With no controller, a toast asks
                // the user to log in again and the activity closes.
                if (ICContext.getInstance().getMessageController() !=null){
                    ICContext.getInstance().getMessageController().sendExpandMsg(chatType, chatId, vo.contactName, content, warnText, warnErrorText, this);
                }else {
                    Toast.makeText(this,R.string.base_toast_data_exception_login_again, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception, for example from reading the contact's fields, is only printed; no
            // result is set and the activity stays open.
            e.printStackTrace();
        }
    }

    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String type, Object o) {
            if (o instanceof ContactVo) {
                ContactVo vo = (ContactVo)o;
                dealResult(type, vo);
            }else if (o instanceof Intent) {
                Intent intent = (Intent)o;
                if (intent != null){
                    // Request code 13 starts the fragment's Intent; its result comes back through
                    // onActivityResult.
                    startActivityForResult(intent, 13);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view, the extras and the fragment reference once the activity is destroyed.
        headerBarTvTitle = null;
        attachId = null;
        content = null;
        warnText = null;
        warnErrorText = null;
        myContactsFragment = null;
    }
}
