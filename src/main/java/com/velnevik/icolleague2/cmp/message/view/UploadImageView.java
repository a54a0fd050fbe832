/*
 * A rounded image view that draws upload progress over itself, updated through IResourceObserver.
 * notifyMessage passes each progress value to updateHandler. The handler runs on the looper of the
 * thread that created the view; it stores the value and triggers a redraw. A successful message
 * also queues a completion message. After the first notification, onDraw darkens the part of the
 * image that is not yet uploaded, shrinking from the bottom up, and prints the percentage in the
 * centre; after completion the label is drawn transparent.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

/**
 * Description:带圆角ImageView控件，显示上传进度
 */
public class UploadImageView extends RoundedImageView implements IResourceObserver {
    public final static String TAG = "UploadImageView";

    public UploadImageView(Context context){
        super(context);
    }

    public UploadImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * The drawing formulas assume a value from 0 to 100.
     */
    private  int progress=0;

    /**
     * Neither flag is ever reset, so the overlay stays active and the label stays hidden once
     * completion has been reached.
     */
    private boolean isStartUpload;//是否开始上传
    private boolean isFinishUpload;//是否完成上传

    /**
     * what 0 marks completion and what 1 carries a new progress value as an Integer.
     */
    Handler updateHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0://完成上传
                    isFinishUpload=true;
                    invalidate();
                    break;
                case 1://刷新上传进度
                    progress=(Integer) msg.obj ;
                    setProgress(progress);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Paint paint;
    {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn before the first notifyMessage call.
        if(isStartUpload){
            // 设置实心
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // 设置灰色
            paint.setColor(Color.parseColor("#70000000"));
            // 进度条走到哪里停止
            int currentX = getWidth();
            // The dark top band ends at height minus the uploaded share. With a height of 200 and
            // progress 30, 200*30/100 is 60, so the band covers 0 to 140.
            canvas.drawRect(0, 0, currentX, getHeight()-getHeight() * progress / 100, paint);
            paint.setColor(Color.parseColor("#00000000"));
            // 进度条走到哪里停止
            currentX = getWidth();
            // The lower band is painted fully transparent, so the uploaded part of the image shows
            // through unchanged.
            canvas.drawRect(0, getHeight()-getHeight() * progress / 100, currentX, getHeight(), paint);
            paint.setTextSize(30);
            if(isFinishUpload)
                paint.setColor(Color.parseColor("#00000000"));
            else
                paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStrokeWidth(2);
            Rect rect = new Rect();
            // The label is centred using the width of "100%", so its left edge stays fixed as the
            // digits change.
            paint.getTextBounds("100%", 0, 4, rect);
            // The y value is a baseline, so the text sits just above the vertical centre.
            canvas.drawText(progress + "%" , getWidth()/2 - rect.width()/2, getHeight()/2 , paint);
        }
    }

    @Override
    public void notifyMessage(ResourceMessage message) {
        isStartUpload = true;
        // A fractional progress is cut down to a whole number.
        progress = (int) message.getProgress();
        Log.i(TAG,"progress:"+progress);
        Message updateMessage=new Message();
        updateMessage.what=1;
        updateMessage.obj=progress;
        updateHandler.sendMessage(updateMessage);
        // The completion message is queued after the progress message. The handler processes them
        // in order, so the final percentage is stored before the label turns transparent.
        if (message.isSuccess()) {
            disposeMessage(message);
        }
    }

    private void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    private void disposeMessage(ResourceMessage message) {
        Message msg=new Message();
        msg.what=0;
        msg.obj = message;
        updateHandler.sendMessage(msg);
    }
}
