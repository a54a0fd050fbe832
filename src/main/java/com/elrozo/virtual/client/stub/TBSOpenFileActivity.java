/*
 * Shows a document in an embedded TbsReaderView, mapping the path from the "filePath" intent extra
 * into the virtual storage root under the app's files directory. onCreate builds the view and the
 * root path. displayFile then chooses the mapping by encryption type and asks the reader whether
 * it can open the extension. If it can, the file is opened; otherwise reader kernel initialization
 * starts, a message is shown and the activity finishes. A print button, hidden at start, hands the
 * original path and this package to a separate print activity.
 */
package com.elrozo.virtual.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.elrozo.virtual.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class TBSOpenFileActivity extends Activity implements TbsReaderView.ReaderCallback, View.OnClickListener {


    private String filePath;

    String TAG = "MAINACTIVITY";
    private TbsReaderView mTbsReaderView;
    private RelativeLayout rl_tbsView;
    private Button printFileButton;
    /**
     * Filled in onCreate with the files directory, a "/" and the configured storage root name;
     * displayFile builds every path from it.
     */
    private String vaRootPath = "";
    /**
     * 是否禁用沙盒环境 true ：禁用， false ：不禁用
     */
    private boolean isDisableSandbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_tbs_open_file);

        rl_tbsView = (RelativeLayout) findViewById(R.id.root_tbs);
        printFileButton = (Button) findViewById(R.id.print_file);
        printFileButton.setVisibility(View.GONE);

        Intent start = getIntent();
        filePath = start.getStringExtra("filePath");
        isDisableSandbox = start.getBooleanExtra("isDisableSandbox", false);
        mTbsReaderView = new TbsReaderView(this, this);
        rl_tbsView.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Must run before displayFile, which reads vaRootPath.
        vaRootPath = getFilesDir().getAbsolutePath() + "/" + EMMInitSettingUtil.getInstance().getInitSettings().getVpStorageRootPath();
        displayFile();
        printFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(TBSOpenFileActivity.this, "com.velnevik.seldarex.emm.activity.EMMPrintActivity");
                intent.putExtra("path", filePath);
                intent.putExtra("pkg", getPackageName());
                startActivity(intent);
            }
        });
    }

    private void displayFile() {
        Bundle bundle = new Bundle();
        String path = null;
        if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
            if (filePath.startsWith("file://")) {
                path = filePath.replace("file://", "");
            } else {
                path = filePath;
            }
            path = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), vaRootPath);
            bundle.putString("filePath", path);
            Log.e(TAG, "displayFile: 66666 " + path);
        } else {
            path = vaRootPath + filePath;
            Log.e(TAG, "displayFile: 61 " + path);
            bundle.putString("filePath", path);
        }


        // tempPath is the parent directory of the mapped path, while the extension below is taken
        // from the unmapped filePath.
        bundle.putString("tempPath", new File(path).getParent());
        String fileExt = parseFormat(filePath);
        // The check ignores case: "doc.v2.PDF" yields "PDF", which still matches "pdf".
        if (!fileExt.toLowerCase().contains("pdf")) {
            printFileButton.setVisibility(View.GONE);
        }
        // preOpen reports whether the reader supports this extension. On false, kernel init is
        // started with a null callback and the activity closes at once, so the file is not shown
        // on this attempt.
        boolean result = mTbsReaderView.preOpen(fileExt, false);
        Log.e(TAG, "displayFile: 164 " + result + "   " + path);
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            // The message is looked up by name in this package's resources at runtime.
            int tbs_init = getResources().getIdentifier(getPackageName() + ":string/x5_kernel_init", null, null);
//            更新TBS的内核文件
            QbSdk.initX5Environment(this, null);
            Toast.makeText(this, getResources().getString(tbs_init), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private String parseFormat(String fileName) {
        // Returns the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
        // comes back, e.g. "README" stays "README".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        mTbsReaderView.onStop();
    }


    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {

    }

    @Override
    public void onClick(View v) {

    }
}
