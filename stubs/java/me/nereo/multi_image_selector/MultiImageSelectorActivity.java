// Stand-in for multi-image-selector's picker screen (me.nereo.multi_image_selector.MultiImageSelectorActivity):
// a grid of the device's images (MediaStore). Extras: "max_select_count" (default 9),
// "select_count_mode" (0 single, 1 multiple), "show_camera" (a first cell that takes a photo) and
// "EXTRA_UNCOMPRESS_IMAGE" (offer an "original image" choice). Result: "select_result", the chosen
// paths, and, when that choice was offered, "select_full_image".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> mImages = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;
    private int mMode;
    private boolean mShowCamera;
    private boolean mOfferOriginal;
    private CheckBox mOriginalBox;
    private Button mDoneButton;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        mMode = intent.getIntExtra("select_count_mode", MODE_MULTI);
        mShowCamera = intent.getBooleanExtra("show_camera", false);
        mOfferOriginal = intent.getBooleanExtra("EXTRA_UNCOMPRESS_IMAGE", false);
        loadImages();
        setContentView(buildContent());
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    mImages.add(path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShowCamera && position == 0) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    return;
                }
                onImageTapped((String) mAdapter.getItem(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if (mOfferOriginal) {
            mOriginalBox = new CheckBox(this);
            mOriginalBox.setText("原图");
            bar.addView(mOriginalBox);
        }
        if (mMode == MODE_MULTI) {
            mDoneButton = new Button(this);
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(mSelected);
                }
            });
            bar.addView(mDoneButton);
            updateDoneButton();
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onImageTapped(String path) {
        if (mMode == MODE_SINGLE) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        }
        updateDoneButton();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        mDoneButton.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", new ArrayList<String>(paths));
        if (mOriginalBox != null) {
            data.putExtra("select_full_image", mOriginalBox.isChecked());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        ArrayList<String> one = new ArrayList<String>();
        one.add(file.getAbsolutePath());
        finishWith(one);
    }

    private final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mShowCamera ? (position == 0 ? null : mImages.get(position - 1)) : mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            String path = (String) getItem(position);
            if (path == null) {
                TextView camera = new TextView(MultiImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setLayoutParams(new AbsListViewParams(size));
                return camera;
            }
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(MultiImageSelectorActivity.this);
            image.setLayoutParams(new AbsListViewParams(size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(decodeThumbnail(path, size));
            image.setBackgroundColor(mSelected.contains(path) ? Color.parseColor("#3F51B5") : Color.TRANSPARENT);
            image.setPadding(4, 4, 4, 4);
            return image;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    private static final class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
        AbsListViewParams(int size) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, size);
        }
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
