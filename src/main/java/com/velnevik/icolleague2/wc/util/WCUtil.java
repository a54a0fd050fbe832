/*
 * Turns picked Uris into file paths, builds attachment and preview objects from those paths, and
 * renders message text into a TextView with tappable, coloured spans. getPath chooses a lookup by
 * the Uri's provider authority and hands most cases to getDataColumn, which reads the MediaStore
 * DATA column. onAddVideoPictureShow saves a scaled video frame as a JPEG and wraps its path in an
 * Image. The two span methods run the same steps: emotion conversion, link spans, @mention spans,
 * a trailing unfold-marker span and a prefix span, then set the text and the movement method.
 * setSpannableString also prepends the prefix, strips HTML and shortens the text first.
 */
package com.velnevik.icolleague2.wc.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velnevik.bean.HtmlAMatch;
import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.ImageUtil;
import com.velnevik.icolleague2.wc.controller.impl.WCSpanableStringOnClick;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class WCUtil {

	 /**
  * 判断路径所属类型
  */
 public static String getPath(final Context context, final Uri uri) {

// These stay null on the downloads path and are only filled for media documents, where they select
// a single row by _ID.
String selection = null;
String[] selectionArgs = null;
     // Uri is different in versions after KITKAT (Android 4.4), we need to 判断所得的uri是否属于API 19 之后
     final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
     if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
         if (isExternalStorageDocument(uri)) {//判断是否是外部存储文档
             String docId = DocumentsContract.getDocumentId(uri);
             // A document id looks like "primary:DCIM/a.jpg", so split[0] is the volume and
             // split[1] is the path relative to that volume's root; non-primary volumes fall
             // through to the final null.
             final String[] split = docId.split(":");
             final String type = split[0];
             if ("primary".equalsIgnoreCase(type)) {
                 return Environment.getExternalStorageDirectory() + "/" + split[1];
             }
         }

         else if (isDownloadsDocument(uri)) {//判断是否是解析downloads文件夹
             final String id = DocumentsContract.getDocumentId(uri);
             // Ids starting with "raw:" already carry a filesystem path, so dropping the
             // 4-character prefix returns it directly without a query.
             if (id != null && id.startsWith("raw:")) {
                 return id.substring(4);
             }
             try {
                 // Long.valueOf throws NumberFormatException for ids that are not numeric; the
                 // catch turns that into a null path.
                 final Uri contentUri = ContentUris.withAppendedId(
                         Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                 return getDataColumn(context, contentUri, null, null);
             } catch (NumberFormatException e) {
                 return null;
             }
         }

         else if (isMediaDocument(uri)) {//判断是什么类型的路径 例如图片类型或是视频类型
             final String docId = DocumentsContract.getDocumentId(uri);
             final String[] split = docId.split(":");
             final String type = split[0];
             Uri contentUri = null;
             if ("image".equals(type)) {
                 contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
             }
             else if ("video".equals(type)) {
                 contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
             }
             else if ("audio".equals(type)) {
                 contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
             }
             // For an id like "image:42" this queries the images table with _ID=42; the same _ID
             // column name is used for video and audio rows.
             selection = MediaStore.Images.Media._ID + "=?";
             selectionArgs = new String[]{split[1]};
             return getDataColumn(context, contentUri, selection, selectionArgs);
         }
     }
     else if ("content".equalsIgnoreCase(uri.getScheme())) {
         return getDataColumn(context, uri, null, null);
     }
     else if ("file".equalsIgnoreCase(uri.getScheme())) {
         return uri.getPath();
     }
     return null;
 }

 /**
  * 根据不同类型的Uri向数据库获取图片真实路径
  */
 public static String getDataColumn(Context context, Uri uri, String selection,
                                    String[] selectionArgs) {
     // Only the DATA column is projected, and only the first matching row is read; an empty result
     // or a null cursor yields null.
     Cursor cursor = null;
     final String column = MediaStore.Images.Media.DATA;
     final String[] projection = {column};
     try {
         cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                 null);
         if (cursor != null && cursor.moveToFirst()) {
             // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
             // expose DATA, which propagates to the caller after the finally block closes the
             // cursor.
             int column_index = cursor.getColumnIndexOrThrow(column);
             return cursor.getString(column_index);
         }
     }
     finally {
         // The finally block also runs on the early return above, so the cursor is closed on every
         // path.
         if (cursor != null) {
             cursor.close();
         }
     }
     return null;
 }

 /**
  * 判断Uri是否是外部文件，例如SD卡
  */
 public static boolean isExternalStorageDocument(Uri uri) {
     return "com.android.externalstorage.documents".equals(uri.getAuthority());
 }

 /**
  * 判断Uri是否 Downloads文件夹下
  */
 public static boolean isDownloadsDocument(Uri uri) {
     return "com.android.providers.downloads.documents".equals(uri.getAuthority());
 }

 /**
  * 判断Uri是否是多媒体格式
  */
 public static boolean isMediaDocument(Uri uri) {
     return "com.android.providers.media.documents".equals(uri.getAuthority());
 }
 
 /**
  * 得到视频缩略图
  * @param filePath
  * @param width
  * @param height
  * @param kind
  * @return
  */
 public static Bitmap getVideoThumbnail(String filePath, int width, int height,
         int kind) {
     Bitmap bitmap = null;

     // 获取视频的缩略图
     bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
     // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame once the scaled
     // copy is made, so only the width x height bitmap is returned.
     bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
             ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
     return bitmap;
 }
 
 
public static void onRecycledBitmap(Bitmap bm) {
 // public boolean isRecycled ()
 // 判断该bitmap是否进行了回收，如果返回的是true就表示已经回收了，那么就意味着我们无法再使用他来进行decode了，decode将会说失败，也就是说decodeByteArray等方法返回的bitmap将会是null值；如果返回的是false，说明该图片没有进行过回收，当然也就可以继续对其进行decode了。
 if((bm != null) && (!bm.isRecycled())&&(!bm.isRecycled())) {
     // 只检查回收状态，并不调用recycle()
     bm.isRecycled();
 }
}
 
 /**
  * 添加附件文件
  * @param filepath 
  * @return
  */
 public static AttachBean addAttachList(String filepath,String type) {
     // Returns null for an empty path or a file that does not exist; type and url are only kept
     // when the file is found.
     if(!TextUtils.isEmpty(filepath)) {
     	AttachBean ap = new AttachBean();
     	ap.type = type;
     	ap.url = filepath;
         File file = new File(filepath);
         if(file.exists()) {
         	ap.name = file.getName();
         	ap.size = file.length();
         	return ap;
         }
     }
     return null;
 }
 
 /**
  * 添加视频文件显示
  * @param filepath
  * @param thumbsize thumb大小
  * @return
  */
 public static Image onAddVideoPictureShow(String filepath,int thumbsize) {
     if(!TextUtils.isEmpty(filepath) ) {
     	//generate video thumb picture      	
         Bitmap thumb = getVideoThumbnail(filepath, thumbsize, thumbsize,
                 MediaStore.Video.Thumbnails.MINI_KIND);//MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96    
         // The name is the current time in milliseconds plus ".jpg", so two calls within the same
         // millisecond write to the same file.
         String temppath = System.currentTimeMillis()+".jpg";
         ImageUtil.saveBitmap2JPGE(thumb, FilePathUtil.getInstance().getImagePath()+temppath);
         Image p = new Image(FilePathUtil.getInstance().getImagePath()+temppath, temppath, 0);
         onRecycledBitmap(thumb);
         return p;
     }
     return null;
 }
 
 /**
  * 添加图片文件显示
  * @param filepath
  * @param fileName
  * @return
  */
 public static Image onAddPhotoPictureShow(String filepath,String fileName) {
     return new Image(filepath, fileName, 0);
 }
 
 /**
  * 添加文件显示
  * @param filepath
  * @param fileName
  * @return
  */
 public static Image onAddFileShow(String filepath,String fileName) {
     return new Image(filepath, fileName, 0);
 }
 
 
 public static void setSpannableString(Context context, WCSpanClick wcSpanClick,TextView textView,
		 WCMsgBean wcMsgBean, List<UserBean> atContactList,
		 String result, int wordUnfoldLength, boolean showUnfold,
		 String preStr,String fullText,int maxLen,int textColor) {
	 try {
		 //加上人名的预存信息的字符串
 		if(!TextUtils.isEmpty(preStr))
 			result	= preStr + result;
 		
 		// slength is the cut point in the plain text, counted in characters, before the unfold
 		// marker is appended; it starts at wordUnfoldLength.
 		int slength = wordUnfoldLength;
 		List<HtmlAMatch> htmlAList = HtmlUtil.getMatchHtmlContent(result);
 		//去掉html标签之后，只剩纯文本
 		String txtResult = HtmlUtil.getTextFromHtml(result);
 		if(showUnfold ) {
         	//如果第一个换行符的位置已经不小于预设全文所标识的长度，就直接显示到该换行符为止的string
     		int length = txtResult.indexOf("\n");
     		if(length >= wordUnfoldLength) {
     			slength = length;
     		}else { //如果在预设长度前有换行符，那么计算放得下几行字符
     			if(length > -1) { //存在"\n"换行符
             		int pos = length;
             		int lineNum =1;
             		// Counts lines up to three: with newlines at 10, 30 and 50, pos ends at 50 and
             		// lineNum at 3; if the text has fewer than three newlines, pos ends at -1.
             		do {
             			pos = txtResult.indexOf("\n",pos + 1);
             			lineNum ++;
             			if(lineNum >= 3) {
             				break;
             			}
             		}while(pos > -1 );
             		//如果放得下全文才把slength标识长度加上,放不下，就显示maxLen字符
             		if(lineNum < 3 || pos < 0) {
             			slength = wordUnfoldLength;
             		}else  {
             			// With the third newline at 50 and a 2-character fullText, 52 <= 100, so
             			// slength becomes 52 and the text is cut at that newline.
             			if(pos + fullText.length() <= wordUnfoldLength ) //可以放得下全文
             				slength = pos + fullText.length();
             			else {
                 			if(txtResult.indexOf("\n",pos +1) > -1) {//存在第四行，去第四行的3/4长度
                 				// With the third newline at 99 and maxLen 80, slength becomes 99 +
                 				// 60 = 159.
                 				slength = pos + maxLen * 3/4;
                 			}else {//不存在第四行，那显示到第三行到结尾
                 				slength = txtResult.length();
                 			}    				
             			}
             		}
     			}
     		}
 		}
     	if(showUnfold ) {
     		try {
     			// Subtracting fullText.length() leaves room for the marker: slength 52 gives 50
     			// kept characters and slength 100 gives 98, but slength 159 fails the test and
     			// keeps all 159.
     			if(wordUnfoldLength > slength - fullText.length())
         			txtResult = txtResult.substring(0, slength - fullText.length());
     			else txtResult = txtResult.substring(0, slength );
     		} catch (Exception e) {
     			// 截取越界时保留完整文本
     		}
     		//如果slice之后，字符串最后一个字符为“[”,那么去掉字符串中带有表情的字符
     		int etypIndex = txtResult.lastIndexOf("[");
     		// A "[" after the last "]" marks an emotion code cut in half, e.g. "ab[smi" becomes
     		// "ab".
     		int etypIndexEnd = txtResult.lastIndexOf("]");
     		if(etypIndex > etypIndexEnd) {
     			txtResult = txtResult.substring(0, etypIndex );
     		}
     		txtResult = txtResult + fullText;
     		
     	}
		// htmlAList was taken from the untruncated HTML, so anchors whose text was cut away simply
		// find no match below.
		SpannableString spanableInfo = new SpannableString(txtResult);
		if(txtResult.contains("[") && txtResult.contains("]"))
			spanableInfo = EmotionUtil.getInstance().convertSpannableStringToEmotion(context, spanableInfo, null);
		//兼容所有html和所有文本的match
		//将url地址和html地址给进行匹配
		if(htmlAList!= null && htmlAList.size() > 0) {
			for(int i =0;i < htmlAList.size();i++) {
		        String text = ( htmlAList.get(i).content );
				int start = 0;
		        int end = 0;
		        // An empty anchor text is skipped because indexOf("") matches at every position
		        // with end equal to start, and the loop would never end.
		        int matchTextIndex = TextUtils.isEmpty(text) ? -1 : txtResult.indexOf(text);
		        while (matchTextIndex > -1) {
		            start = matchTextIndex;
		            end = start + text.length();
		            // Every occurrence of the anchor text gets the span, not only the one that was
		            // a link; the bound keeps setSpan inside the spannable's length.
		            if (start > -1 && end <= spanableInfo.length()) {
		            	spanableInfo.setSpan(new WCSpanableStringOnClick(htmlAList.get(i).href, text, wcSpanClick), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            	spanableInfo.setSpan(new ForegroundColorSpan(textColor), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            }
		            matchTextIndex = txtResult.indexOf(text, end);
		        }
			}
		}
		// From here on txtResult is one character longer than spanableInfo, which is why the
		// unfold-marker offset below subtracts an extra one.
		txtResult = txtResult + " ";//主要解决全文过了长度，后端没有返回附加@人员名称的问题。
		//全文所包含人员的变色
		if(atContactList != null) {
	        for(int i =0;i < atContactList.size();i++) {
	        	UserBean up = atContactList.get(i);
	    		String atName = "@" + up.auserName +" ";
				int start = 0;
		        int end = 0;
		        // The pattern includes a trailing space, so "@bob" does not match inside "@bobby";
		        // an occurrence whose end passes spanableInfo's length is skipped by the bound
		        // check.
		        int matchTextIndex = txtResult.indexOf(atName);
		        while (matchTextIndex > -1) {
		            start = matchTextIndex;
		            end = start + atName.length();
		            if (start > -1 && end <= spanableInfo.length()) {
		            	spanableInfo.setSpan(new WCSpanableStringOnClick("", up, wcSpanClick), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            	spanableInfo.setSpan(new ForegroundColorSpan(  textColor), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            }
		            matchTextIndex = txtResult.indexOf(atName, end);
		        }
		    }
		}
        //部分字符串全文的变色
		if(showUnfold ) {
	        String text = fullText;
	        //点击全文时传入去掉预存信息的原始内容
	        String fullContent = !TextUtils.isEmpty(preStr) ? result.substring(preStr.length()) : result;
			// The marker sits just before the added space: with a 100-character txtResult plus
			// space and a 2-character fullText, the span covers 98 to 100.
			int start = txtResult.length() - fullText.length() -1;
	        int end = start + text.length();
	        spanableInfo.setSpan(new WCSpanableStringOnClick(fullText, fullContent, wcSpanClick), start, end,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        spanableInfo.setSpan(new ForegroundColorSpan(  textColor), start, end,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //助手标识的变颜色
        if(!TextUtils.isEmpty(preStr)) {
        	// The prefix span covers positions 0 to preStr.length(), the place where preStr was
        	// prepended to the text.
        	spanableInfo.setSpan(new WCSpanableStringOnClick("wc", wcMsgBean, wcSpanClick), 0, preStr.length(),
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	spanableInfo.setSpan(new ForegroundColorSpan(  textColor), 0, preStr.length(),
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
		// The text is set only after every span is in place; LinkMovementMethod is needed for taps
		// on the text to reach the click spans.
		textView.setText(spanableInfo, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
	 } catch (Exception e) {
            // Any exception before setText leaves the TextView showing its previous content.
            e.printStackTrace();
	 }
 }
 
 /**
  * 
  * @param context
  * @param wcSpanClick
  * @param textView
  * @param wcMsgBean
  * @param atContactList
  * @param result 可能不是全文的需要显示的内部
  * @param htmlContent 全文
  * @param showUnfold
  * @param preStr
  * @param fullText
  * @param textColor
  */
 public static void setSpannableStringAll(Context context, WCSpanClick wcSpanClick,TextView textView,
		 WCMsgBean wcMsgBean, List<UserBean> atContactList,
		 String result,String htmlContent, boolean showUnfold,
		 String preStr,String fullText,int textColor) {
	 try {

		// Unlike setSpannableString, result is used as given, with no prefix added, no HTML
		// stripping and no truncation, while the link list comes from htmlContent.
		List<HtmlAMatch> htmlAList = HtmlUtil.getMatchHtmlContent(htmlContent);
		SpannableString spanableInfo = new SpannableString(result);
		if(result.contains("[") && result.contains("]"))
			spanableInfo = EmotionUtil.getInstance().convertSpannableStringToEmotion(context, spanableInfo, null);
		//兼容所有html和所有文本的match
		//将url地址和html地址给进行匹配
		if(htmlAList!= null && htmlAList.size() > 0) {
			for(int i =0;i < htmlAList.size();i++) {
		        String text = ( htmlAList.get(i).content );
				int start = 0;
		        int end = 0;
		        // The matching loops here mirror setSpannableString but search result directly,
		        // which has no added trailing space.
		        int matchTextIndex = TextUtils.isEmpty(text) ? -1 : result.indexOf(text);
		        while (matchTextIndex > -1) {
		            start = matchTextIndex;
		            end = start + text.length();
		            if (start > -1 && end <= spanableInfo.length()) {
		            	spanableInfo.setSpan(new WCSpanableStringOnClick(htmlAList.get(i).href, text, wcSpanClick), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            	spanableInfo.setSpan(new ForegroundColorSpan(textColor), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            }
		            matchTextIndex = result.indexOf(text, end);
		        }
			}
		}
		//全文所包含人员的变色
		if(atContactList != null) {
	        for(int i =0;i < atContactList.size();i++) {
	        	UserBean up = atContactList.get(i);
	    		String atName = "@" + up.auserName +" ";
				int start = 0;
		        int end = 0;
		        int matchTextIndex = result.indexOf(atName);
		        while (matchTextIndex > -1) {
		            start = matchTextIndex;
		            end = start + atName.length();
		            if (start > -1 && end <= spanableInfo.length()) {
		            	spanableInfo.setSpan(new WCSpanableStringOnClick("", up, wcSpanClick), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            	spanableInfo.setSpan(new ForegroundColorSpan(  textColor), start, end,
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            }
		            matchTextIndex = result.indexOf(atName, end);
		        }
		    }
		}
        //部分字符串全文的变色
		if(showUnfold ) {
	        String text = fullText;
	        //有预存信息时传入去掉预存信息的内容，否则传空串
	        String fullContent = !TextUtils.isEmpty(preStr) ? result.substring(preStr.length()) : "";
			// The marker is taken to be the last fullText.length() characters of result, so
			// callers must already have appended it; with no added space, no extra one is
			// subtracted.
			int start = result.length() - text.length();
	        int end = result.length();
	        spanableInfo.setSpan(new WCSpanableStringOnClick(fullText, fullContent, wcSpanClick), start, end,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        spanableInfo.setSpan(new ForegroundColorSpan(  textColor), start, end,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //助手标识的变颜色
        if(!TextUtils.isEmpty(preStr)) {
        	spanableInfo.setSpan(new WCSpanableStringOnClick("wc", wcMsgBean, wcSpanClick), 0, preStr.length(),
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	spanableInfo.setSpan(new ForegroundColorSpan(  textColor), 0, preStr.length(),
        			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
		textView.setText(spanableInfo, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
	 } catch (Exception e) {
            e.printStackTrace();
	 }
 }
			
}
