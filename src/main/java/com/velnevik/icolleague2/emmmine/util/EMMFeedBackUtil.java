/*
 * Builds and opens a feedback e-mail. onFeedBacks first requests the two storage permissions
 * through Dexter. Whatever that request returns, onFeedBack then zips the debug log into an
 * archive named by time and device id, and opens a chooser for a send-multiple intent that carries
 * the archive, the recipient list and ROM info. The archive path is kept in the static mZipPath so
 * onDeleteFile can remove it later, and only the archive from the most recent onFeedBack call can
 * be removed that way.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.base.dexter.MultiplePermissionsReport;
import com.lanretia.base.dexter.PermissionToken;
import com.lanretia.base.dexter.listener.PermissionRequest;
import com.lanretia.base.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.lanretia.base.dexter.listener.multi.MultiplePermissionsListener;
import com.lanretia.base.rom.RomUtils;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.emmmine.dexter.Dexter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EMMFeedBackUtil {
    /**
     * Both permissions are requested as a pair before the log zip is built; the listener below
     * never inspects whether they were granted.
     */
    static final String[] PERMISSION_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set by onFeedBack and read by onDeleteFile; each new feedback overwrites it, so an older
     * archive is no longer reachable from here.
     */
    private static String mZipPath;

    public static void onFeedBacks(final Activity activity) {
        Dexter.withActivity(activity)
                .withPermissions(PERMISSION_STORAGE)
                .withListener(new CompositeMultiplePermissionsListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Runs for any report, granted or denied, so the mail is always offered;
                        // if the zip path is empty or the file does not exist, the attachment is
                        // just left out.
                        onFeedBack(activity);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system permission dialog appear even
                        // though no rationale UI is shown.
                        token.continuePermissionRequest();
                    }
                }))
                .check();
    }

    private static void onFeedBack(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        String emailStr = "helpdesk@mailbox.example";
        if (TextUtils.isEmpty(emailStr)) {
            Toast.makeText(context, "此设备未对邮箱进行相关配置", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] emails = null;
        //未配置反馈邮箱时使用默认邮箱
        String feedbackMail = EMMLoginDataUtil.getInstance(context).getFeedbackMail();
        // A non-empty stored value is parsed as a JSON array of strings, so an array of two
        // strings gives a two-element recipient array; malformed JSON falls back to the single
        // default recipient.
        boolean isArray = !TextUtils.isEmpty(feedbackMail);
        if (isArray) {
            try {
                Gson gson = new Gson();
                List<String> emailList = gson.fromJson(feedbackMail, new TypeToken<List<String>>() {
                }.getType());
                emails = new String[emailList.size()];
                emailList.toArray(emails);
            } catch (Exception e) {
                e.printStackTrace();
                emails = new String[]{"helpdesk@mailbox.example"};
            }
        } else {
            emails = new String[]{"helpdesk@mailbox.example"};
        }
        String deviceID = EMMInternalUtil.getDeviceID(context);//设备id
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // The name is the yyyy-MM-dd-HH-mm-ss timestamp, an underscore and the device id, so two
        // feedbacks from one device within the same second get the same name.
        String logZipFile = str + "_" + deviceID + ".zip";
        mZipPath = DebugLogger.zipLog(logZipFile);

        if (!TextUtils.isEmpty(mZipPath)) {
            File f = new File(mZipPath);
            if (f.exists()) {
                ArrayList<Uri> uris = new ArrayList<>();
                // A file Uri is used, so the receiving mail app reads the archive straight from
                // its path.
                Uri u = Uri.fromFile(f);
                uris.add(u);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, "反馈");
        String customeSystemInfo = RomUtils.getCustomeSystemInfo();
        if (!TextUtils.isEmpty(customeSystemInfo)) {
            // The ROM info line is only added when RomUtils returns something; otherwise the mail
            // has no body text.
            intent.putExtra(Intent.EXTRA_TEXT, "定制版本：" + customeSystemInfo);
        }

        // This type replaces the one set earlier, and setType keeps the extras already added, so
        // the chooser lists apps that handle mail messages.
        intent.setType("message/rfc822");
        Intent it = Intent.createChooser(intent, "反馈");
        try {
            // NEW_TASK lets the chooser start from a Context that is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The boolean extra formEMM goes on the chooser intent itself, not on the inner send
            // intent.
            it.putExtra("formEMM", true);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the archive from the latest onFeedBack and does nothing if none was built or it
     * is already gone; mZipPath is not cleared, so repeated calls do no harm.
     */
    public static void onDeleteFile() {
        if (!TextUtils.isEmpty(mZipPath)) {
            File file = new File(mZipPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
