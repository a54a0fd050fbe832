/*
 * Keeps emoji out of an EditText by checking each edit. beforeTextChanged saves the text and
 * cursor, and onTextChanged checks any insertion of two or more chars at that cursor. If the
 * insertion holds a char outside the accepted ranges, the saved text is restored and the cursor
 * goes to the end. The resetText flag stops that restoring setText from being filtered again.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 
 * 禁止输入emoji表情的editText
 */
public class ContainsEmojiEditText extends EditText {
    private Context mContext;
    private String inputAfterText;
    /**
     * True only while the restoring setText runs: beforeTextChanged then skips saving, and
     * onTextChanged clears the flag without filtering.
     */
    private boolean resetText;
    private int cursorPos;

    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEditText();
    }

    private void initEditText() {
        cursorPos = ContainsEmojiEditText.this.getSelectionEnd();// 首先获取光标所在位置
        ContainsEmojiEditText.this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (resetText) {
                    resetText = false;
                } else {
                    // Only pure insertions (before == 0) are checked; replacing a selection, or
                    // inserting a single char, is let through.
                    if (before == 0) {
                        if (count >= 2) {// 表情符号的字符长度最小为2
                            // cursorPos is the selection end saved in beforeTextChanged, where the
                            // insertion began. Example: typing 😀 after "hi" (cursor 2) gives count
                            // 2, so s[2..4] is checked.
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            if (containsEmoji(input.toString())) {
                                resetText = true;
                                // 是表情符号就将文本还原为输入表情符号之前的内容
                                setText(inputAfterText);
                                CharSequence text = getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    // Puts the cursor at the end of the restored text rather than
                                    // where it was before.
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                    // inputAfterText也就改变了，那么表情过滤就失败了
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char that isEmojiCharacter rejects; an empty string returns
        // false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     * 
     * @param codePoint
     *            比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD, so true marks an ordinary char
        // despite the name. Rejected are the other control chars, 0xFFFE–0xFFFF and the surrogate
        // halves 0xD800–0xDFFF. Characters above 0xFFFF, such as most emoji, appear in a Java
        // String as those surrogate halves.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || (codePoint >= 0x20) && (codePoint <= 0xD7FF)
                || (codePoint >= 0xE000) && (codePoint <= 0xFFFD) || (codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF);
    }

}
