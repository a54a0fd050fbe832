/*
 * Clickable text span that draws in the link color without underline and passes its text and
 * attached object to a listener on click. A view tag of "textOnLongClick" makes the next click be
 * swallowed and the tag cleared; any other click tags the view "clickType" before notifying.
 */
package com.velnevik.icolleague2;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

public class BaseSpanableStringOnClick extends ClickableSpan implements View.OnClickListener, View.OnLongClickListener {

    private final BaseSpanClick mListener;
    private String text;
    private Object object;

    public BaseSpanableStringOnClick(String text, Object object, BaseSpanClick listener) {
        this.mListener = listener;
        this.text = text;
        this.object = object;
    }

    @Override
    public void onClick(View v) {
        String type = "";

        try {
            // A non-String tag throws on the cast and is ignored, leaving type empty so the click
            // goes through.
            type = (String)v.getTag();
        } catch (Exception e) {
        }

        if (TextUtils.equals("textOnLongClick", type)) {
            v.setTag(null);
            return;
        }

        /// 我们手动进行指定
        v.setTag("clickType");
        if (mListener != null) {
            mListener.spannableStringClick(text, object);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
