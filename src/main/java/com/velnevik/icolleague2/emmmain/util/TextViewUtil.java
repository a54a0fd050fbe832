/*
 * A text view that widens letter spacing by putting a non-breaking space between each pair of
 * characters and then scaling each inserted space horizontally. setText and setSpacing both
 * rebuild the shown text from the stored original, while getText returns that original without the
 * inserted spaces.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewUtil extends AppCompatTextView {
    /**
     * With the default of 0 the scale is (0 + 1) / 10 = 0.1, so each gap is one tenth of a space
     * wide.
     */
    private float spacing = Spacing.NORMAL;
    private CharSequence originalText = "";

    public TextViewUtil(Context context) {
        super(context);
    }

    public TextViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getSpacing() {
        return this.spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The buffer type passed in is ignored; the shown text is always set as spannable.
        originalText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applySpacing() {
        // A null text returns early and leaves the text shown before it in place.
        if (this.originalText == null) return;
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if(i+1 < originalText.length()) {
                builder.append("\u00A0"); // 不断行的空白
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if(builder.toString().length() > 1) {
            // The inserted spaces sit at the odd indices: "abc" becomes a, space, b, space, c,
            // with spans on indices 1 and 3.
            for(int i=1; i<builder.toString().length(); i+=2) {
                // 缩放插入的空白以调整字间距
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, TextView.BufferType.SPANNABLE);
    }

    public class Spacing {
        // Normal spacing
        public static final float NORMAL = 0;
    }

}
