/*
 * ClickableSpan that passes its URL and source object to a WCSpanClick listener. It uses the
 * widget tag to tell a tap apart from a long press.
 */
package com.velnevik.icolleague2;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

public class WCSpanableStringOnClick extends ClickableSpan implements View.OnClickListener, View.OnLongClickListener {
    private final WCSpanClick mListener;
    private String text;
    private Object object;

    public WCSpanableStringOnClick(String url, Object object, WCSpanClick listener) {
        mListener = listener;
        this.text = url;
        this.object = object;
    }

    @Override
    public void onClick(View widget) {
        // The tag acts as a flag. "textOnLongClick" means a long press just happened, so the click
        // is dropped and the tag cleared. Otherwise the tag becomes "clickType" and the listener
        // runs. A non-String tag fails the cast and counts as a normal click.
        String type = "";
        try {
            type = (String) widget.getTag();
        } catch (Exception e) {
        }
        if (TextUtils.equals("textOnLongClick", type)) {
            widget.setTag(null);
        } else {
            widget.setTag("clickType");
            mListener.spannableStringClick(text, object);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Uses the link colour from the paint.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); //去掉下划线
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

}
