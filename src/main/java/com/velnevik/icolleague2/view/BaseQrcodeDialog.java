/*
 * Builds a dialog showing a contact's avatar, name and department, plus a QR code that encodes the
 * contact as a vCard. The Builder receives the contact either as JSON (a string or an object) or
 * as separate fields. create copies any JSON into those same fields before filling the views. The
 * avatar is loaded by ImageLoader from a url built from userId, and BitmapUtil.create2DCode draws
 * the QR bitmap. The dialog closes with Back or the close icon, but not on an outside touch.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class BaseQrcodeDialog extends Dialog {

    public BaseQrcodeDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseQrcodeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;


        private String userId;
        /**
         * Empty-string defaults mean missing values appear as empty text in the views and the
         * vCard rather than the text null.
         */
        private String userName = "";
        private String deptName = "";
        private String cellphone = "";
        private String email = "";
        private String fixNo = "";

        private static int IMAGE_HALFWIDTH = 25;

        private JSONObject jsonObject;

        /**
         * Shows the default header image while the avatar loads, and caches loaded images in
         * memory and on disk.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img)
                .cacheInMemory(true).cacheOnDisk(true).build();

        /**
         * An empty or unparsable string leaves jsonObject null, so create falls back to the field
         * defaults with userId null.
         */
        public Builder(Context context, String jsonObjectString) {
            this.context = context;
            try {
                if (!TextUtils.isEmpty(jsonObjectString)) {
                    jsonObject = new JSONObject(jsonObjectString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This form never sets fixNo or email, so both stay empty in the vCard.
         */
        public Builder(Context context, String userId, String userName, String cellphone, String deptName) {
            this.context = context;
            this.userId = userId;
            this.userName = userName;
            this.cellphone = cellphone;
            this.deptName = deptName;
        }

        public Builder(Context context, JSONObject jsonObject) {
            this.context = context;
            this.jsonObject = jsonObject;
        }

        public BaseQrcodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            BaseQrcodeDialog dialog = new BaseQrcodeDialog(context, R.style.customDialog);
            View layout = inflater.inflate(R.layout.base_dialog_qrcode, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            RoundedImageView iconIv = (RoundedImageView) layout.findViewById(R.id.iv_icon);
            ImageView qrIconIv = (ImageView) layout.findViewById(R.id.iv_QRCode);
            ImageView closeIcon = (ImageView) layout.findViewById(R.id.close_iv);
            TextView nameTv = (TextView) layout.findViewById(R.id.tv_name);
            TextView deptNameTv = (TextView) layout.findViewById(R.id.tv_deptName);

            dialog.setContentView(layout);
            dialog.setCancelable(true);
            // Outside touches do not close the dialog; Back and the close icon do.
            dialog.setCanceledOnTouchOutside(false);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // getString throws if userId is missing. That exception skips every later field in
            // this block, so they all keep their defaults.
            if (jsonObject != null) {
                try {
                    userId = jsonObject.getString("userId");
                    // Each optional field is copied only when it is present and non-empty, so an
                    // empty JSON value keeps the default.
                    if (jsonObject.has("userName")
                            && !TextUtils.isEmpty(jsonObject.getString("userName"))) {
                        userName = jsonObject.getString("userName");
                    }

                    if (jsonObject.has("deptName")
                            && !TextUtils.isEmpty(jsonObject.getString("deptName"))) {
                        deptName = jsonObject.getString("deptName");
                    }

                    if (jsonObject.has("cellphone")
                            && !TextUtils.isEmpty(jsonObject.getString("cellphone"))) {
                        cellphone = jsonObject.getString("cellphone");
                    }

                    if (jsonObject.has("fixNo")
                            && !TextUtils.isEmpty(jsonObject.getString("fixNo"))) {
                        fixNo = jsonObject.getString("fixNo");
                    }

                    if (jsonObject.has("email")
                            && !TextUtils.isEmpty(jsonObject.getString("email"))) {
                        email = jsonObject.getString("email");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            //set picture
            String url = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
            // The image loads asynchronously into iconIv, showing the placeholder from options
            // first.
            ImageLoader.getInstance().displayImage(url, iconIv, options);


            nameTv.setText(userName);
            deptNameTv.setText(deptName);


            // The fields are joined into a vCard with one property per line. For example, userName
            // A and cellphone 123 give the lines N:A and TEL;CELL:123.
            String str = "BEGIN:VCARD\nN:" + userName
                    + "\nTEL;CELL:" + cellphone
                    + "\nTEL;WORK:" + fixNo
                    + "\nEMAIL;PREF;INTERNET:" + email
                    + "\nORG:" + deptName
                    + "\nEND:VCARD";
            //set qrcode picture
            try {
                // The vCard bytes, encoded in the platform default charset, are re-read as
                // ISO-8859-1 so each byte becomes one char before create2DCode. On any failure,
                // the QR view is left without an image.
                qrIconIv.setImageBitmap(BitmapUtil.create2DCode(new String(str.getBytes(), "ISO-8859-1")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dialog;
        }


    }
}
