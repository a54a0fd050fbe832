/*
 * Shows a local document inside the app in a TbsReaderView and can add a share-to-chat button.
 * Callers start it through launch, which puts the path, display name and optional share map into
 * Intent extras. onCreate reads these back and, when no name is given, takes one from the path. It
 * then adds a full-size reader view to the container and calls displayFile. The share map is kept
 * in a field so that onClickRightButton can later pass it to the chat module, and onDestroy stops
 * the reader view.
 */
package com.velnevik.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnevik.base.ui.util.JQBaseUIUtil;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.sdktools.entity.JQSerializableMap;
import com.velnevik.sdktools.log.JQLogUtil;
import com.velnevik.sdktools.util.JQFileUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import org.json.JSONObject;

public class TBSOpenFileActivity extends JQBaseActivity implements TbsReaderView.ReaderCallback, View.OnClickListener{
    private static final String TAG = "TBSOpenFileActivity";
    private TbsReaderView mTbsReaderView;
    private RelativeLayout rl_tbsView;
    //文件路径
    private String filePath;
    private String fileName;
    //消息分享实体
    private JQSerializableMap jqSerializableMap;

    /**
     * 打开文件
     * @param context
     * @param filePath
     * @param fileName
     */
    public static void launch(Context context, String filePath,String fileName) {
        // Passes no share map, so onCreate will not show the share button on the opened page.
        launch(context,filePath,fileName,null);
    }

    /**
     * 打开文件
     * @param context
     * @param filePath
     * @param fileName
     * @param jqSerializableMap
     */
    public static void launch(Context context, String filePath,String fileName,JQSerializableMap jqSerializableMap) {
        Intent intent = new Intent(context, TBSOpenFileActivity.class);
        // Null or empty values are left out of the Intent, so onCreate then reads null for that
        // extra.
        if(!TextUtils.isEmpty(filePath)){
            intent.putExtra("jq_file_path", filePath);
        }
        if(!TextUtils.isEmpty(fileName)){
            intent.putExtra("jq_file_name", fileName);
        }

        //判断是否存在需要进行分享的消息体
        if(jqSerializableMap != null){
            // The map goes in as a Serializable extra, and onCreate casts it back with
            // getSerializableExtra.
            intent.putExtra("jq_serializable_map", jqSerializableMap);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jq_base_tbs_open_file);
        if(null != findViewById(R.id.header_line_view)) {
            findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
        }

        rl_tbsView = findViewById(R.id.container);
        showBackButton();
        Intent intent = getIntent();
        filePath = intent.getStringExtra("jq_file_path");
        fileName = intent.getStringExtra("jq_file_name");

        //判断是否需要设置右上角
        if(intent.hasExtra("jq_serializable_map")){
            jqSerializableMap = (JQSerializableMap) intent.getSerializableExtra("jq_serializable_map");
            //判断是否可以分享到聊台，有的话就展示右上角
            if(jqSerializableMap != null){
                try {
                    // The button appears only when jq_share_to_chat is a true Boolean. A value of
                    // another type throws ClassCastException, the catch below swallows it, and the
                    // button stays hidden.
                    if(jqSerializableMap.getMap().get("jq_share_to_chat") != null &&
                            ((Boolean)jqSerializableMap.getMap().get("jq_share_to_chat"))){
                        String shareBtnText;
                        // Uses jq_share_btn_text when it is present and non-empty; otherwise it
                        // falls back to the default share label from resources.
                        if((jqSerializableMap.getMap().get("jq_share_btn_text") != null)
                                && !TextUtils.isEmpty((String)jqSerializableMap.getMap().get("jq_share_btn_text"))){
                            shareBtnText = (String)jqSerializableMap.getMap().get("jq_share_btn_text");
                        }else {
                            shareBtnText = getString(R.string.jq_base_label_share);
                        }
                        showRightButton(shareBtnText);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // With no name passed, the title comes from the path through JQFileUtil.getFileName.
        if(TextUtils.isEmpty(fileName)) {
            fileName = JQFileUtil.getFileName(filePath);
        }
        setTitle(fileName);

        // The activity itself is the ReaderCallback, and its onCallBackAction ignores every event.
        mTbsReaderView = new TbsReaderView(this, this);
        rl_tbsView.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        //显示文件
        displayFile();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does anything only when a chat control is registered with JQModuleControlManager. For
     * file-type shares it first replaces jq_share_message_content with the file's name and path.
     * It then passes the whole map to shareExpandMessage and ignores the boolean result.
     */
    @Override
    protected void onClickRightButton() {
        //发送到聊天中
        if(JQModuleControlManager.getInstance().getiChatControl() != null){
            //file的消息体要处理一下
            if(TextUtils.equals((String)jqSerializableMap.getMap().get("jq_share_message_type"),
                    "jq_share_message_type_file")){
                try{
                    //file类型的消息体转化一下
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileName",fileName);
                    fileObject.put("filePath",filePath);
                    // The content is stored as a JSON string, e.g.
                    // {"fileName":"a.pdf","filePath":"/x/a.pdf"}, not as a nested object.
                    jqSerializableMap.getMap().put("jq_share_message_content",fileObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            JQModuleControlManager.getInstance().getiChatControl().shareExpandMessage(this,jqSerializableMap);
        }
    }


    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }



    /**
     * preOpen checks whether the reader can handle the extension; if it can, openFile renders the
     * file, using the app's files directory as the temp path. Otherwise the method starts X5
     * initialisation, allows downloads without Wi-Fi, shows a toast and closes the activity. Any
     * exception shows an open-failed toast, is logged at level 3, and also closes the activity.
     */
    private void displayFile() {
        try{
            Bundle bundle = new Bundle();
            // Takes the text after the last dot, so 'report.PDF' gives 'PDF' here, while the check
            // further down lowercases it to 'pdf'.
            String ext = parseFormat(filePath);
            bundle.putString("filePath", filePath);
            bundle.putString("tempPath", getFilesDir().getAbsolutePath());
            boolean result = mTbsReaderView.preOpen(ext,false);
            if(result){
                mTbsReaderView.openFile(bundle);
            }else{
                //无法打开时：支持的文件类型提示下载组件，否则提示不支持打开
                QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                        //x5內核初始化完成的回调
                    }
                });

                QbSdk.setDownloadWithoutWifi(true);
                // Same extension as ext but lowercased, so 'DOCX' matches the office and PDF list
                // below; those types get the component-download toast, and any other type gets the
                // unsupported toast.
                String type = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
                if(TextUtils.equals(type, "ppt") || TextUtils.equals(type, "pptx") || TextUtils.equals(type, "doc") ||
                        TextUtils.equals(type, "docx") || TextUtils.equals(type, "xls") || TextUtils.equals(type, "xlsx") || TextUtils.equals(type, "pdf")){
                    JQBaseUIUtil.showToast(getApplicationContext(), R.string.jq_base_toast_component_download);
                }else {
                    JQBaseUIUtil.showToast(getApplicationContext(), R.string.jq_base_toast_unsurport_file);
                }
                // Closes right after the toast without waiting for kernel init; both init
                // callbacks are empty.
                finish();
            }

        }catch (Exception e){
            e.printStackTrace();
            JQBaseUIUtil.showToast(getApplicationContext(), R.string.jq_base_toast_open_file_fail);
            JQLogUtil.log(3, TBSOpenFileActivity.class.getSimpleName(), "displayFile Exception = " + e.getMessage());
            finish();
        }

    }

    /**
     * 获取文件的格式
     * @param filepath
     * @return
     */
    private String parseFormat(String filepath) {
        // With no dot, lastIndexOf returns -1 and the whole path is returned. A null path throws
        // NullPointerException, which displayFile catches.
        return filepath.substring(filepath.lastIndexOf(".") + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader view that onCreate created and attached.
        mTbsReaderView.onStop();
    }




}
