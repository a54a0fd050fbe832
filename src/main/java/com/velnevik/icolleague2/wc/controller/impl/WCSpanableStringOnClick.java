/*
 * A clickable span drawn in the link color without underline. It uses the widget's view tag as a
 * flag to tell a real tap from the tap delivered right after a long press.
 */
package com.velnevik.icolleague2.wc.controller.impl;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnevik.icolleague2.WCSpanClick;

/**
 * Clickable span that forwards clicks to a WCSpanClick listener, ignoring the click that follows a long click.
 */
public class WCSpanableStringOnClick extends ClickableSpan implements View.OnClickListener ,View.OnLongClickListener{

    private final WCSpanClick mListener;

    private String text;
    private Object object;

    public WCSpanableStringOnClick(String text, Object object, WCSpanClick listener) {
        this.mListener = listener;
        this.text = text;
        this.object = object;
    }

    @Override
    public void onClick(View widget) {
        String tag;
        // A tag that is not a String throws on the cast and is treated as empty, so that click
        // goes through.
        try{
            tag = (String)widget.getTag();
        }catch(Exception e){
            tag = "";
        }
        // The "textOnLongClick" tag is cleared when it is met, so only the one click that follows
        // it is dropped.
        if(TextUtils.equals("textOnLongClick", tag)){
            widget.setTag(null);
            return;
        }
        // The widget is tagged "clickType" before the listener runs, and the tag stays set for
        // other code on that view to read.
        widget.setTag("clickType");
        if (mListener != null) {
            mListener.spannableStringClick(text, object);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor is the link color the TextView has set on the paint.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); // No underline
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click.
        return true;
    }
}
