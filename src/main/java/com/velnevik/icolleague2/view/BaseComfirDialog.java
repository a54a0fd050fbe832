/*
 * A single-button notice dialog anchored to the bottom of the screen. The constructor only stores
 * the text, the button label, the color and the gravity. onCreate calls init(), which builds the
 * view: a scrollable message, an optional color and gravity, and a button that dismisses the
 * dialog. It also sets the window width to the screen width minus 80dp.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * "确定" 类型的Dialog
 */
public class BaseComfirDialog extends Dialog{
    private String content;
    private String btnStr;
    private Context context;
    private String messageColor;
    /**
     * The constructor always overwrites this default; a negative value keeps the layout's own
     * gravity and minimum height.
     */
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public BaseComfirDialog(Context context, String content, String btnStr, String messageColor, int gravity) {
        super(context, R.style.ActionSheetDialog);

        this.context = context;
        this.content = content;
        this.messageColor = messageColor;
        // A null or empty label falls back to the localized "sure" string resource.
        if(TextUtils.isEmpty(btnStr)){
            this.btnStr = context.getString(R.string.base_label_sure);
        }else{
            this.btnStr = btnStr;
        }
        this.gravity = gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        init();

    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.base_content_dialog, null);
        setContentView(view);
        TextView messageTv = (TextView)view.findViewById(R.id.content_tv);
        messageTv.setText(content);

        try {
            if(!TextUtils.isEmpty(messageColor)){
                // An invalid color string throws before the gravity step, so it also skips the
                // gravity and the 80dp minimum height below.
                messageTv.setTextColor(Color.parseColor(messageColor));
            }
            if(gravity > -1){
                messageTv.setGravity(gravity);
                messageTv.setMinHeight(DisplayUtil.dip2px(context, 80));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //支持滚动
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView confirmTv=(TextView)view.findViewById(R.id.confirmTv);
        //设置按钮文字
        confirmTv.setText(btnStr);
        confirmTv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The button only closes the dialog; no result or callback reaches the caller.
                dismiss();
            }
        });

        //处理dialog大小
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window .getAttributes();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // For example, a 1080px-wide screen where 80dp is 240px gives a dialog 840px wide.
        lp.width = width - DisplayUtil.dip2px(context, 80);
        window .setAttributes(lp);

    }
}
