/*
 * Makes ClickableSpan text in a TextView tappable: it maps the touch point to a character offset
 * and fires the first span found there when the finger lifts.
 */
package com.velnevik.icolleague2.wc.controller.impl;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 使textview上面的布局可以点击的LinkMovementMethod
 *
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view, so padding is removed and scroll added
            // to reach layout coordinates; e.g. x=50 with 12 px total left padding and scrollX 0
            // gives 38.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            // Only ACTION_UP runs the click. An ACTION_DOWN over a span still returns true, so the
            // view keeps receiving the rest of the gesture.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
            }
            // Down and up are consumed even when no span lies under the finger.
            return true;
        } else {
            // Every other action, such as MOVE or CANCEL, clears any text selection and is also
            // consumed.
            Selection.removeSelection(buffer);
            return true;
        }
    }

}
