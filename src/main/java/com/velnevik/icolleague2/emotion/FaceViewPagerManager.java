package com.velnevik.icolleague2.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：放在 faceLayout 中，点击表情把标记插入输入框，最后一格为删除
 */
public class FaceViewPagerManager {

    private static final String DELETE = "⌫";

    private final Context mContext;

    private final LinearLayout mFaceLayout;

    private final EditText mEditText;

    public FaceViewPagerManager(Context context, LinearLayout faceLayout, EditText editText) {
        this.mContext = context;
        this.mFaceLayout = faceLayout;
        this.mEditText = editText;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public void init() {
        if (mFaceLayout == null) {
            return;
        }
        final EmotionUtil emotionUtil = EmotionUtil.getInstance();
        final List<String> keys = new ArrayList<>(emotionUtil.getEmotionKeys());
        keys.add(DELETE);
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(8);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(dp(6));
        gridView.setPadding(dp(6), dp(6), dp(6), dp(6));
        gridView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
                String key = keys.get(position);
                String emotion = emotionUtil.getEmotion(key);
                view.setText(emotion == null ? key : emotion);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = keys.get(position);
                if (DELETE.equals(key)) {
                    deleteOne();
                } else {
                    insert(key);
                }
            }
        });
        mFaceLayout.removeAllViews();
        mFaceLayout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
    }

    private void insert(String key) {
        if (mEditText == null) {
            return;
        }
        SpannableString span = EmotionUtil.getInstance().convertStringToSpannableString(mContext, key, EmotionType.CHAT_LIST);
        Editable editable = mEditText.getText();
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), span);
    }

    /**
     * 删除光标前的一个字符；光标前是完整的表情标记时整个删除
     */
    private void deleteOne() {
        if (mEditText == null) {
            return;
        }
        Editable editable = mEditText.getText();
        int cursor = mEditText.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        String before = editable.subSequence(0, cursor).toString();
        if (before.endsWith("]")) {
            int open = before.lastIndexOf('[');
            if (open >= 0 && EmotionUtil.getInstance().getEmotion(before.substring(open)) != null) {
                editable.delete(open, cursor);
                return;
            }
        }
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
