/*
 * Entry screen for shared content; BaseShareActivity handles it, and this class only supplies the
 * target intent, which opens ChatShareFileActivity.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseShareActivity;

/**
 * Description: 分享跳转转发跳转页面
 */
public class ChatShareToActivity extends BaseShareActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent getShareIntent(){
        return new Intent(this,ChatShareFileActivity.class);
    }
}
