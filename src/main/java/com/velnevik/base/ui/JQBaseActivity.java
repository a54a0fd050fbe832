/*
 * Base Activity that wires up an optional header bar. Each show or set method looks up one header
 * view by id and does nothing if the layout lacks it; otherwise it makes the view visible and
 * attaches a click listener. The back views call back, which hides the soft keyboard and finishes
 * the activity. The two right text buttons and the two right images send clicks to the empty
 * onClickRightButton, onClickRightButton2, onClickRightImage and onClickRightImage2 hooks, which
 * subclasses override. Because the lookups search the current content, these methods work only
 * after setContentView.
 */
package com.velnevik.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;

/**
 * 描述：带标题栏按钮处理的基础Activity
 */
public class JQBaseActivity extends BaseActivity {

    @Override
    protected void setTitle(String title) {
        // The null check lets layouts without a title view use this class without error.
        if (findViewById(R.id.header_bar_tv_title) != null) {
            ((TextView) findViewById(R.id.header_bar_tv_title)).setText(title);
        }
    }

    @Override
    protected void showBackButton() {
        try {
            // The view is final so the anonymous listener can capture it and hand it to back for
            // its window token.
            final View backButton = findViewById(R.id.header_bar_tv_back);
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back(backButton);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed, so a header problem never
            // reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * 显示返回文字按钮样式
     * @param resid
     */
    protected void showBackTextButton(String resid) {
        try {
            if (findViewById(R.id.header_bar_tv_back) != null) {
                final TextView backButton = (TextView) findViewById(R.id.header_bar_tv_back);
                backButton.setVisibility(View.VISIBLE);
                backButton.setText(resid);
                // Clearing all four compound drawables removes any icon the layout gave the back
                // view, so only the text passed in as resid is shown.
                backButton.setCompoundDrawables(null, null, null, null);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back(backButton);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示返回按钮图片样式
     * @param resid
     */
    protected void showBackButton(int resid) {
        try {
            if (findViewById(R.id.header_bar_tv_back) != null) {
                final TextView backButton = (TextView) findViewById(R.id.header_bar_tv_back);
                // A resid of 0 or less keeps the current icon but still shows the button; a
                // positive id replaces the left drawable.
                if (resid > 0) {
                    Drawable drawable = getResources().getDrawable(resid);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // drawable first gets bounds at its own minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    backButton.setCompoundDrawables(drawable, null, null, null);
                }
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back(backButton);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：展示右边的文字按钮，这个是默认的样式
     *
     * @param resid
     */
    protected void showRightButton(int resid) {
        // Only positive ids are resolved; 0, the usual "no resource" value, leaves the button
        // untouched.
        if (resid > 0) {
            try {
                // getString throws for an unknown id, and the catch keeps that exception from
                // reaching the caller.
                showRightButton(getString(resid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 描述：展示右边的文字按钮，这个是默认的样式
     *
     * @param name
     */
    protected void showRightButton(String name) {
        try {
            if (findViewById(R.id.header_bar_tv_more) != null) {
                final TextView rightButton = (TextView) findViewById(R.id.header_bar_tv_more);
                rightButton.setText(name);
                // Repeated calls replace the text and the listener; no method in this class hides
                // the button again.
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightButton();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showRightButton(int), but for the second right text view, whose clicks go to
     * onClickRightButton2.
     */
    protected void showRightButton2(int resid) {
        if (resid > 0) {
            try {
                showRightButton2(getString(resid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 描述：展示右边的文字按钮，这个是默认的样式
     *
     * @param name
     */
    protected void showRightButton2(String name) {
        try {
            if (findViewById(R.id.header_bar_tv_more2) != null) {
                final TextView rightButton = (TextView) findViewById(R.id.header_bar_tv_more2);
                rightButton.setText(name);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightButton2();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showRightImage, this also sets the enabled state; a disabled view does not deliver
     * taps as clicks, so onClickRightImage does not fire while isEnabled is false.
     */
    protected void setRightImageEnabled(boolean isEnabled, int resid) {
        try {
            if (findViewById(R.id.header_bar_iv_more) != null) {
                ImageView rightImageView = (ImageView) findViewById(R.id.header_bar_iv_more);
                rightImageView.setEnabled(isEnabled);
                if (resid > 0) {
                    rightImageView.setImageResource(resid);
                }
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightImage();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first right image; a resid of 0 or less keeps the current image, and clicks go to
     * onClickRightImage.
     */
    protected void showRightImage(int resid) {
        try {
            if (findViewById(R.id.header_bar_iv_more) != null) {
                ImageView rightImageView = (ImageView) findViewById(R.id.header_bar_iv_more);
                if (resid > 0) {
                    rightImageView.setImageResource(resid);
                }
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightImage();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setRightImageEnabled, but for the second right image, whose clicks go to
     * onClickRightImage2.
     */
    protected void setRightImage2Enabled(boolean isEnabled, int resid) {
        try {
            if (findViewById(R.id.header_bar_iv_more2) != null) {
                ImageView rightImageView = (ImageView) findViewById(R.id.header_bar_iv_more2);
                rightImageView.setEnabled(isEnabled);
                if (resid > 0) {
                    rightImageView.setImageResource(resid);
                }
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightImage2();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showRightImage, but for the second right image, whose clicks go to
     * onClickRightImage2.
     */
    protected void showRightImage2(int resid) {
        try {
            if (findViewById(R.id.header_bar_iv_more2) != null) {
                ImageView rightImageView = (ImageView) findViewById(R.id.header_bar_iv_more2);
                if (resid > 0) {
                    rightImageView.setImageResource(resid);
                }
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickRightImage2();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void back(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through the clicked view's window token before finish, so it
        // closes together with the screen.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void hideHeaderLine() {
        View mLine = findViewById(R.id.header_line_view);
        if (mLine != null) {
            // GONE, unlike INVISIBLE, also frees the line's space in the layout; a layout without
            // the line is ignored.
            mLine.setVisibility(View.GONE);
        }
    }

    /**
     * 描述：点击了右边按钮
     *
     */
    protected void onClickRightButton() {

    }

    /**
     * Click hook for the second right text button; it is empty here, and subclasses override it to
     * react.
     */
    protected void onClickRightButton2() {

    }

    /**
     * 描述：点击了右边图片
     *
     */
    protected void onClickRightImage() {

    }

    /**
     * Click hook for the second right image; it is empty here, and subclasses override it to
     * react.
     */
    protected void onClickRightImage2() {

    }
}
