/*
 * Shows a plain-text collection item, turning bracketed emotion tags into images after trimming
 * any unclosed trailing "[" segment.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.emotion.EmotionUtil;

public class CollectionHolderViewText extends CollectionHolderViewBase {

    public TextView mContentTv;

    public CollectionHolderViewText(Context context, View view) {
        super(context, view);
        mContentTv = (TextView)view.findViewById(R.id.content_text_tv);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        if (mCollectionBean != null){




            //截掉末尾未闭合的[之后的内容，避免表情解析出错
            int lastIndex = mCollectionBean.content.lastIndexOf("[");
            // The trimmed text is written back into mCollectionBean.content, so the bean itself is
            // changed and later binds see the shortened string.
            if (lastIndex > mCollectionBean.content.lastIndexOf("]")){
                mCollectionBean.content = mCollectionBean.content.substring(0,lastIndex);
            }

            // The space is added only for display; the bracket test below checks the trimmed
            // content without it.
            SpannableString content = new SpannableString(" " + mCollectionBean.content);
            if (mCollectionBean.content.contains("[") && mCollectionBean.content.contains("]")){
                content = EmotionUtil.getInstance().convertSpannableStringToEmotion(mContext, content, null);
            }

            mContentTv.setText(content, TextView.BufferType.SPANNABLE);
        }
    }

}
