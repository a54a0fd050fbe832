// Stand-in for Tencent X5's document reader (com.tencent.smtt.sdk.TbsReaderView). Without the X5
// core only what Android itself can render is shown: plain text files and images. preOpen answers
// false for every other type, so the caller falls back to its "cannot open" path.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final String[] TEXT_TYPES = {"txt", "log", "xml", "json", "csv", "html", "htm"};
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** True when the file type (extension) is one this view can show. */
    public boolean preOpen(String fileExt, boolean unused) {
        return isType(fileExt, TEXT_TYPES) || isType(fileExt, IMAGE_TYPES);
    }

    /** Shows the file named by the bundle's "filePath". */
    public void openFile(Bundle bundle) {
        removeAllViews();
        String path = bundle == null ? null : bundle.getString("filePath");
        if (path == null) {
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (isType(ext, IMAGE_TYPES)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else if (isType(ext, TEXT_TYPES)) {
            try {
                TextView textView = new TextView(getContext());
                textView.setText(readText(path));
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.addView(textView);
                addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStop() {
        removeAllViews();
    }

    private static boolean isType(String ext, String[] types) {
        if (ext == null) {
            return false;
        }
        String lower = ext.toLowerCase(Locale.ROOT);
        for (String t : types) {
            if (t.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
