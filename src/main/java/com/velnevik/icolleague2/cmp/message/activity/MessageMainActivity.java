/*
 * Shows the message list screen in a MessageFragment. launch starts it with an optional title, and
 * initView settles the final title. On first creation onCreate adds the fragment with that title
 * and a back flag.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.fragment.MessageFragment;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.List;

public class MessageMainActivity extends ChatBaseActivity {

    private static final String TAG = "WCMsgListActivity";

    private MessageFragment mCurFragment;

    private FragmentManager fm;

    private String mTitle;

    /**
     * An empty or null title is allowed; initView then falls back to the config title or a
     * default.
     */
    public static void launch(Context ctx,String title) {
        Intent intent = new Intent(ctx, MessageMainActivity.class);
        intent.putExtra("title",title);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();

        // Only on first creation; after recreation the manager restores the fragment under TAG, so
        // mCurFragment and fm stay null.
        if (savedInstanceState == null) {
            mCurFragment = new MessageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title",mTitle);
            bundle.putBoolean("back",true);
            mCurFragment.setArguments(bundle);
            fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.container, mCurFragment, TAG).commit();
        }
    }

   /**
    * Title priority: the intent extra, then the first nav entry with id "chat_icolleague2" that
    * has a title, then the default string.
    */
   private  void initView(){
       mTitle =  getIntent().getStringExtra("title");
       if(TextUtils.isEmpty(mTitle)) {
           List<MenuItemNav> navs = InitConfig.getInstance().modelValue;
           if(navs != null){
               for (MenuItemNav  menuItemNav : navs){
                   if(TextUtils.equals(menuItemNav.id,"chat_icolleague2")){
                       mTitle = menuItemNav.title;
                       break;
                   }
               }
           }
       }
       if(TextUtils.isEmpty(mTitle)) {//如果title为空，使用默认标题
           mTitle = getString(R.string.message_title_main);
       }
    }
}
