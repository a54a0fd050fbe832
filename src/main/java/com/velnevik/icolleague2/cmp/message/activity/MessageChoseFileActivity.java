/*
 * Runs a two-tab file picker whose selection is a map of files keyed by path. A radio group swaps
 * two fragments in one container. The public choiceFile and fileHasChoice let other code change
 * and query the selection, and a file returned by the system chooser also enters through
 * choiceFile. After each change choiceFile rebuilds the image subset and the total size, then
 * updates the send label, the preview button and the size text. Send returns the selected paths
 * under "SELECT_FILE" with RESULT_OK, and preview opens LookPicActivity with the images.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.fragment.AppFileChoiceFragment;
import com.velnevik.icolleague2.cmp.message.fragment.LocalFileChoiceFragment;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.filechooser.FileChooserActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件选择
 */
public class MessageChoseFileActivity extends BaseActivity {

    private Button sendButton, previewButton;
    private RadioGroup radioGroup;
    private RadioButton radioButton, locatRadioButton;
    private TextView allFileTv, choseeFileTv;

    /**
     * Keyed by filePath, so choosing the same path twice keeps one entry; choiceFile keeps its
     * size at or below maxNum.
     */
    private Map<String, FileInfoBean> selected = new HashMap<String, FileInfoBean>();
    /**
     * Derived from selected on every choiceFile call: only entries whose extension marks an image;
     * it feeds the preview button.
     */
    private List<FileInfoBean> imagePaths = new ArrayList<FileInfoBean>();
    private AppFileChoiceFragment appFileChoiceFragment;
    private LocalFileChoiceFragment localFileChoiceFragment;
    /**
     * Only emptiness matters: non-empty switches the button wording from the send strings to the
     * sure strings.
     */
    private String labelText;
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_choice_file);
        findViews();
        initRadioStyle();
        // The recent tab is shown first; initRadioStyle must run after findViews because it styles
        // the radio buttons found there.
        initData(R.id.recent_rbtn);
    }

    private void initData(int position) {

        // Re-read on every tab switch as well; 10 is used when the caller passes no limit.
        maxNum = getIntent().getIntExtra("max_select_count", 10);
        labelText = getIntent().getStringExtra("sure_label_text");
        // The button gets the fixed sure string, not the passed text itself.
        if(!TextUtils.isEmpty(labelText)) {
            sendButton.setText(R.string.base_label_sure);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == R.id.recent_rbtn) {
            // Looking up by tag first reuses a fragment the manager restored after recreation
            // instead of adding a second copy to frame_content.
            if (appFileChoiceFragment == null) {
                appFileChoiceFragment = (AppFileChoiceFragment) getSupportFragmentManager().findFragmentByTag("appFileChoiceFragment");
            }
            if (appFileChoiceFragment == null) {
                appFileChoiceFragment = new AppFileChoiceFragment();
            }
            if (!appFileChoiceFragment.isAdded()) {
                transaction.add(R.id.frame_content, appFileChoiceFragment, "appFileChoiceFragment");
            } else {
                transaction.show(appFileChoiceFragment);
                if (localFileChoiceFragment != null) {
                    transaction.hide(localFileChoiceFragment);
                }
            }
            // The all-files header text, which opens the system file chooser, is shown only on the
            // local tab.
            allFileTv.setVisibility(View.GONE);
        } else if (position == R.id.local_rbtn) {
            if (localFileChoiceFragment == null) {
                localFileChoiceFragment = (LocalFileChoiceFragment) getSupportFragmentManager().findFragmentByTag("localFileChoiceFragment");
            }
            if (localFileChoiceFragment == null) {
                localFileChoiceFragment = new LocalFileChoiceFragment();
            }
            if (!localFileChoiceFragment.isAdded()) {
                transaction.add(R.id.frame_content, localFileChoiceFragment, "localFileChoiceFragment");
                if (appFileChoiceFragment != null) {
                    transaction.hide(appFileChoiceFragment);
                }
            } else {
                transaction.show(localFileChoiceFragment);
                if (appFileChoiceFragment != null) {
                    transaction.hide(appFileChoiceFragment);
                }
            }
            allFileTv.setVisibility(View.VISIBLE);
        }
        // Unlike commit, this does not throw when the switch happens after the activity state was
        // saved.
        transaction.commitAllowingStateLoss();
    }


    private void findViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        sendButton = (Button) findViewById(R.id.send_btn);
        previewButton = (Button) findViewById(R.id.preview_btn);
        radioButton = (RadioButton) findViewById(R.id.recent_rbtn);
        locatRadioButton = (RadioButton) findViewById(R.id.local_rbtn);
        allFileTv = (TextView) findViewById(R.id.header_bar_tv_back);
        choseeFileTv = (TextView) findViewById(R.id.chosee_file_tv);

        // Restyle first so the checked tab's colours follow the new checked id, then swap the
        // fragment for that id.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                initRadioStyle();
                initData(radioGroup.getCheckedRadioButtonId());
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap does nothing and the screen stays open.
                if (selected != null && selected.size() > 0) {
                    ArrayList<String> sourceFiles = new ArrayList<String>();
                    Iterator<Map.Entry<String, FileInfoBean>> iterator = selected
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, FileInfoBean> entry = iterator.next();
                        // The path list follows HashMap iteration order, not the order files were
                        // chosen.
                        sourceFiles.add(selected.get(entry.getKey()).filePath);
                    }
                    Intent i = new Intent();
                    i.putStringArrayListExtra(
                            "SELECT_FILE", sourceFiles);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        allFileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MessageChoseFileActivity.this, FileChooserActivity.class);
                // onActivityResult does not check this request code; any RESULT_OK with data is
                // treated as a chosen file.
                startActivityForResult(i, 111);
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image becomes a local (non-network) BasePhotoBean; the ArrayList is passed
                // as a Serializable extra.
                if (imagePaths != null && imagePaths.size() > 0) {
                    List<BasePhotoBean> imgs = new ArrayList<BasePhotoBean>();

                    for (int i = 0; i < imagePaths.size(); i++) {
                        BasePhotoBean basePhotoBean = new BasePhotoBean();
                        basePhotoBean.url = imagePaths.get(i).filePath;
                        basePhotoBean.isNetResource = false;
                        imgs.add(basePhotoBean);
                    }
                    Intent intent = new Intent(MessageChoseFileActivity.this, LookPicActivity.class);
                    intent.putExtra("images", (Serializable) imgs);
                    startActivity(intent);
                }
            }
        });

        // Closes without setting a result.
        findViewById(R.id.header_bar_tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 文件是否被选择
     */
    public boolean fileHasChoice(FileInfoBean fileDetail) {
        // A null bean counts as not chosen; otherwise membership is a lookup by filePath.
        if (fileDetail != null) {
            return selected.get(fileDetail.filePath) != null;
        } else {
            return false;
        }
    }

    /**
     * Files over 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) are refused with a toast before the
     * map is touched, even when isAdd is false. Otherwise a file is added or removed, then every
     * derived display is recomputed from the whole map.
     */
    public void choiceFile(FileInfoBean fileDetail, boolean isAdd) {
        //限定文件选择上限，Toast提示；
        if(FileUtil.getFileSize(new File(fileDetail.filePath)) > 50 * 1024 * 1024) {
            Toast.makeText(this, com.velnevik.icolleague2.base.R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
        } else {
            if (selected == null) {
                selected = new HashMap<String, FileInfoBean>();
            }
            if (isAdd) {
                // Checked before the put: with maxNum 10 and 10 files chosen, adding shows the
                // limit toast with 10, even if the path is already in the map.
                if (selected.size() == maxNum) {
                    Toast.makeText(this, getString(R.string.base_toast_file_amount_limit, selected.size()),Toast.LENGTH_SHORT).show();
                } else {
                    // Re-adding a chosen path replaces its entry, so the count does not grow.
                    selected.put(fileDetail.filePath, fileDetail);
                }
            } else {
                selected.remove(fileDetail.filePath);
            }

            // Four labels: send or sure, each with the count when the map is non-empty and without
            // it at zero.
            if (TextUtils.isEmpty(labelText)) {
                if (selected.size() > 0) {
                    sendButton.setText(getString(R.string.base_label_send_amount, selected.size()));
                } else {
                    sendButton.setText(R.string.base_label_send);
                }
            } else {
                if (selected.size() > 0) {
                    sendButton.setText(getString(R.string.base_label_sure_amount, selected.size()));
                } else {
                    sendButton.setText(R.string.base_label_sure);
                }
            }

            // Cleared and refilled each time so removed files leave the preview list.
            if (imagePaths == null) {
                imagePaths = new ArrayList<FileInfoBean>();
            } else {
                imagePaths.clear();
            }

            // Sum of the on-disk sizes of all selected files, formatted into the size text below.
            long allCapacity = 0;

            Iterator<Map.Entry<String, FileInfoBean>> iterator = selected
                    .entrySet().iterator();
            FileInfoBean fileInfoBean;
            String extention;
            while (iterator.hasNext()) {
                Map.Entry<String, FileInfoBean> entry = iterator.next();
                fileInfoBean = selected.get(entry.getKey());
                extention = fileInfoBean.fileExt;
                // Exact, case-sensitive match on a dot-prefixed extension, so ".PNG" or ".gif" is
                // not added to the preview list.
                if (TextUtils.equals(extention, ".png") || TextUtils.equals(extention, ".jpg")
                        || TextUtils.equals(extention, ".jpeg") || TextUtils.equals(extention, ".bmp")) {
                    imagePaths.add(fileInfoBean);
                }
                allCapacity += FileUtil.getFileSize(new File(fileInfoBean.filePath));
            }

            // Preview appears only while at least one selected file is an image.
            if (imagePaths.size() > 0) {
                previewButton.setVisibility(View.VISIBLE);
            } else {
                previewButton.setVisibility(View.GONE);
            }
            choseeFileTv.setText(getString(R.string.base_label_choice_amount, FileUtil.getFolderSize(allCapacity)));
        }
    }

    /**
     * Builds a FileInfoBean from the returned URI's path and adds it through choiceFile; any
     * exception, such as a null URI, is printed and the selection is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            try {
                String path = data.getData().getPath();
                // A path without an extension is refused as an unsupported format.
                if(TextUtils.isEmpty(FileUtil.getExtentionName(path))) {
                    Toast.makeText(this, R.string.base_toast_file_not_support_foormat , Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        File recorderFile = new File(path);
                        FileInfoBean fileInfoBean = new FileInfoBean();
                        fileInfoBean.fileName = recorderFile.getName();
                        fileInfoBean.filePath = recorderFile.getPath();
                        fileInfoBean.fileSize = recorderFile.length();
                        fileInfoBean.fileFormatSize = FileUtil.getFolderSize(recorderFile.length());
                        fileInfoBean.fileLastEditTime = recorderFile.lastModified();
                        fileInfoBean.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(recorderFile.lastModified());
                        // Group title and formatted time come from the file's last-modified time,
                        // like the fields above.
                        fileInfoBean.groupTitle = DateUtil.getRecentFormatTime(recorderFile.lastModified());
                        fileInfoBean.fileExt = FileUtil.getExtentionName(path);
                        // The same 50 MB limit that choiceFile checks again.
                        if (FileUtil.getFileSize(recorderFile) > 50 * 1024 * 1024) {
                            Toast.makeText(this, com.velnevik.icolleague2.base.R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
                        } else {
                            choiceFile(fileInfoBean, true);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Paints the two radio buttons as one pill-shaped segmented control from cached theme colours.
     * This happens only on API 16 and up, where setBackground exists, and only when both colour
     * values are non-empty; otherwise the layout's own styling stays.
     */
    private void initRadioStyle() {
        try {
            String topTextCoclor = CacheUtil.getInstance().getAppData("top-text-color");
            String topBackgroundColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(topBackgroundColor) && !TextUtils.isEmpty(topTextCoclor)) {
                //创建背景样式
                int rightTextOrg = Color.parseColor(topTextCoclor);
                int rightBackgroundCoclor = Color.parseColor(topBackgroundColor);
                // Stroke width 1 dp and corner radius 18 dp, converted to pixels for this screen.
                int left2Right = DisplayUtil.dip2px(this, 1);
                int roundAim = DisplayUtil.dip2px(this, 18);
                //左侧选中时候的颜色
                GradientDrawable gradientDrawable1 = new GradientDrawable();//创建drawable
                gradientDrawable1.setColor(rightTextOrg);
                // Radii go in x,y pairs: top-left, top-right, bottom-right, bottom-left. This one
                // rounds only the left corners; the right button's arrays round only its right
                // corners.
                gradientDrawable1.setCornerRadii(new float[]{roundAim, roundAim, 0, 0, 0, 0, roundAim, roundAim});
                gradientDrawable1.setStroke(left2Right, Color.parseColor(topTextCoclor));
                //左侧未选中时候的颜色
                GradientDrawable gradientDrawable2 = new GradientDrawable();//创建drawable
                gradientDrawable2.setColor(rightBackgroundCoclor);
                gradientDrawable2.setCornerRadii(new float[]{roundAim, roundAim, 0, 0, 0, 0, roundAim, roundAim});
                gradientDrawable2.setStroke(left2Right, Color.parseColor(topTextCoclor));
                //右侧选中时候的颜色
                GradientDrawable gradientDrawable3 = new GradientDrawable();
                gradientDrawable3.setColor(rightTextOrg);
                gradientDrawable3.setCornerRadii(new float[]{0, 0, roundAim, roundAim, roundAim, roundAim, 0, 0});
                gradientDrawable3.setStroke(left2Right, Color.parseColor(topTextCoclor));
                //右侧未选中时候的颜色
                GradientDrawable gradientDrawable4 = new GradientDrawable();
                gradientDrawable4.setColor(rightBackgroundCoclor);
                gradientDrawable4.setCornerRadii(new float[]{0, 0, roundAim, roundAim, roundAim, roundAim, 0, 0});
                gradientDrawable4.setStroke(left2Right, Color.parseColor(topTextCoclor));
                // The checked button is filled with the text colour and uses the background colour
                // for its text; the unchecked one is the inverse.
                if (radioGroup.getCheckedRadioButtonId() == R.id.recent_rbtn) {
                    radioButton.setBackground(gradientDrawable1);
                    locatRadioButton.setBackground(gradientDrawable4);
                    radioButton.setTextColor(rightBackgroundCoclor);
                    locatRadioButton.setTextColor(rightTextOrg);
                } else {
                    radioButton.setBackground(gradientDrawable2);
                    locatRadioButton.setBackground(gradientDrawable3);
                    radioButton.setTextColor(rightTextOrg);
                    locatRadioButton.setTextColor(rightBackgroundCoclor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops references to views, fragments and the selection once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendButton = null;
        previewButton = null;
        allFileTv = null;
        radioButton = null;
        radioGroup = null;
        locatRadioButton = null;
        selected = null;
        imagePaths = null;
        appFileChoiceFragment = null;
        localFileChoiceFragment = null;
    }
}
