/*
 * Reads phone contacts from the device contacts provider and the SIM card provider into maps of
 * LocalContactBean, and parses @-mention markup of the form @{userId...userName=...} in text. One
 * kind of contact read groups rows by contact id and joins several numbers of one contact with
 * semicolons. Another indexes rows by phone number. The contact queries share one column
 * projection whose positions are fixed by the index constants. Failures in the contact reads are
 * caught and printed, so callers get whatever was gathered before the error.
 */
package com.velnevik.icolleague2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.velnevik.bean.LocalContactBean;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtil {
    /**
     * Column order here defines the index constants below: name 0, number 1, photo id 2, contact
     * id 3. Reordering it without changing them reads the wrong columns.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.DATA1,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;


    /**
     * @return Map<String , LocalContactBean>
     * @function:得到手机通讯录联系人信息
     */
    public static Map<String, LocalContactBean> getLocalContacts(Context mContext) {
        // Phone contacts load first and SIM contacts merge into the same map, keyed by contact id
        // as a string.
        HashMap<String, LocalContactBean> contactNum = new HashMap<>();
        getPhoneContacts(mContext, contactNum);
        getSIMContacts(mContext, contactNum);
        return contactNum;
    }

    /**
     * @return Map<String   ,       LocalContactBean>
     * @function:得到手机通讯录联系人信息
     */
    public static Map<String, LocalContactBean> getPhoneContacts(Context mContext, Map<String, LocalContactBean> contactNum) {
        // A null map is replaced by a new one, so in that case the caller must use the return
        // value.
        if(contactNum == null){
            contactNum = new HashMap<>();
        }
        try {
            ContentResolver resolver = mContext.getContentResolver();

            // 获取手机联系人
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {

                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;

                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    //得到联系人ID
                    Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                    //得到联系人头像ID
                    Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                    LocalContactBean mContactBean = new LocalContactBean();
                    mContactBean.photoId = photoid;
                    mContactBean.contactId = contactid;
                    mContactBean.name = contactName;
                    mContactBean.phoneNumber = phoneNumber;

                    // One contact id can appear on several rows, one per number. If the id is
                    // already stored and this number differs from the stored string, the number is
                    // prepended with a semicolon: stored 111 plus row 222 gives 222;111. The first
                    // row's name and photo id are kept.
                    if (contactNum.get(contactid + "") != null) {
                        if (!TextUtils.equals(contactNum.get(contactid + "").phoneNumber,phoneNumber)) {//该联系人有多个手机号码
                            contactNum.get(contactid + "").phoneNumber = phoneNumber + ";" + contactNum.get(contactid + "").phoneNumber;
                        }

                    } else {
                        contactNum.put( contactid + "", mContactBean);
                    }

                }
            phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactNum;


    }

    /**
     * @return Map<String   ,       LocalContactBean>
     * @function:得到手机SIM卡联系人人信息
     */
    public static Map<String, LocalContactBean> getSIMContacts(Context mContext, Map<String, LocalContactBean> contactNum) {
        try {
            if(contactNum == null){
                contactNum = new HashMap<>();
            }

            // 获取sim卡联系人
            Uri uri = Uri.parse("content://icc/adn");
            // The SIM provider is queried with the same projection, and the photo id is left unset
            // on these beans.
            Cursor phoneCursor = mContext.getContentResolver().query(uri, PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {

                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;

                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    //Sim卡中没有联系人头像
                    //得到联系人ID
                    Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                    LocalContactBean mContactBean = new LocalContactBean();
                    mContactBean.name = contactName;
                    mContactBean.phoneNumber = phoneNumber;
                    mContactBean.contactId = contactid;

                    // This merges by contact id like the phone pass, so a SIM row whose id is
                    // already in the map only adds its number.
                    if (contactNum.get(contactid + "") != null) {
                        if (!TextUtils.equals(contactNum.get(contactid + "").phoneNumber,phoneNumber)) {//该联系人有多个手机号码
                            contactNum.get(contactid + "").phoneNumber = phoneNumber + ";" + contactNum.get(contactid + "").phoneNumber;
                        }

                    } else {
                        contactNum.put(contactid + "", mContactBean);
                    }

                }
                phoneCursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return contactNum;

    }

    /**
     * 判断是否是图片格式文件
     *
     * @param url
     * @return
     */
    public static boolean isImage(String url) {
        // lastIndexOf returns -1 when there is no dot, so there is no extension to check.
        if (TextUtils.isEmpty(url) || url.lastIndexOf(".") <= -1) {
            return false;
        }
        // The extension runs from the last dot and is compared case-insensitively. photo.JPG
        // counts as an image, but archive.jpg.zip does not.
        String c = url.substring(url.lastIndexOf("."));
        if (c.equalsIgnoreCase(".jpg") || c.equalsIgnoreCase(".png") || c.equalsIgnoreCase(".jpeg")) {
            return true;
        }
        return false;
    }

    /**
     * 将带id的文字格式化成只有名字的文字
     */
    public static String getFormatUserToName(String text) {
    	if(TextUtils.isEmpty(text)){
    		return "";
    	}
        String result = text;
        // The lazy match between the lookbehind @{userId and the lookahead } takes one mention
        // body at a time, and (?s) lets a body span line breaks.
        Pattern pattern = Pattern.compile("(?s)(?<=\\@\\{userId).+?(?=\\})"); // 需要解析的文本内容的匹配正则
        Matcher matcher = pattern.matcher(text); // 批量替换文本内容
        while (matcher.find()) {
            String key = matcher.group();
            // Only the text after the last userName= (9 characters) is kept. For
            // @{userId=42,userName=Ann} the key is =42,userName=Ann, userName= starts at 4, the
            // name starts at 13, and the mention becomes @Ann. replace rewrites every identical
            // mention at once.
            result = result.replace("@{userId" + key + "}", "@" + key.substring(key.lastIndexOf("userName=") + 9));
        }
        return result;
    }

    public static List<ContactVo> getFormatContentToUserList(String text){
		List<ContactVo> list=new ArrayList<ContactVo>();
		String result = text;
		if(!TextUtils.isEmpty(text)){
			Pattern pattern = Pattern.compile("(?s)(?<=\\@\\{userId).+?(?=\\})");
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				try{
					ContactVo bean=new ContactVo();
					String key = matcher.group();
					try{
						// The id lies between the character after userId and the one before
						// userName=. For =42,userName=Ann this is substring(1, 3), which gives 42.
						// If this throws, the error is printed and the name is still parsed.
						bean.setContactId(key.substring(1,key.lastIndexOf("userName=") - 1));
					}catch(Exception e){
						e.printStackTrace();
					}
					String rawMention=" @{userId" + key + "}";
					bean.setContactName(key.substring(key.lastIndexOf("userName=") + 9));
					result=result.replace(rawMention, " @" + bean.getContactName());
					//把id不为空的@的人存入到列表中
					if(!TextUtils.isEmpty(bean.getContactId())){
						list.add(bean);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return list;
	}

    /**
     * 将带id的文字格式化成只有名字的文字,并且把@的联系人id和联系人name存到map中
     */
    public static Map<String,ContactVo> getFormatContentToUserMap(String text) {
        // This parses like getFormatContentToUserList but keys the results by contact id. A user
        // mentioned twice appears once and keeps the bean from the last mention.
        Map<String,ContactVo> map=new HashMap<String,ContactVo>();
        if(!TextUtils.isEmpty(text)){
        	String result = text;
        	Pattern pattern = Pattern.compile("(?s)(?<=\\@\\{userId).+?(?=\\})"); // 需要解析的文本内容的匹配正则
        	Matcher matcher = pattern.matcher(text); // 批量替换文本内容
            while (matcher.find()) {
            	try{
            		ContactVo bean=new ContactVo();
            		String key = matcher.group();
            		try{
            			bean.setContactId(key.substring(1,key.lastIndexOf("userName=") - 1));
            		}catch(Exception e){
            			e.printStackTrace();
            		}
            		String rawMention=" @{userId" + key + "}";
            		bean.setContactName(key.substring(key.lastIndexOf("userName=") + 9));
            		result=result.replace(rawMention, " @" + bean.getContactName());
            		//把id不为空的@的人存入到Map中
            		if(!TextUtils.isEmpty(bean.getContactId())){
            			map.put(bean.getContactId(), bean);
            		}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
        }
        return map;
    }
    
    
    /**
	 * 获取手机通讯录联系人和SIM联系人的电话号码和联系人名称
	 * @param mContext
	 * @return
	 */
	public static Map<String, LocalContactBean> getLocalContactPhoneNum(Context mContext) {
		// Unlike getLocalContacts, entries are keyed by the phone number string as stored. A
		// contact with two numbers gives two entries, and numbers formatted differently stay
		// distinct.
		Map<String,LocalContactBean> phoneNumMap  = new  HashMap<String, LocalContactBean>();
		try{
			//读取手机联系人
			ContentResolver resolver = mContext.getContentResolver();
			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
					null, null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					//得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					//当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;
					//得到联系人名称
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					
					//得到联系人ID
					Long contactid = phoneCursor.getLong(3);
					LocalContactBean mContactBean = new LocalContactBean();
					mContactBean.name = contactName;
					mContactBean.phoneNumber = phoneNumber;
					// contactid came from column 3, the contact id position in PHONES_PROJECTION.
					mContactBean.contactId = contactid;
					
					phoneNumMap.put(phoneNumber, mContactBean);
				}
				phoneCursor.close();
			}
			
			//读取SIM卡联系人
			Uri uri = Uri.parse("content://icc/adn");
			// SIM rows are read after phone rows, so a SIM entry with a number already present
			// replaces the phone contact's entry.
			Cursor phoneCursor2 = mContext.getContentResolver().query(uri, PHONES_PROJECTION,null, null, null);
			if (phoneCursor2 != null) {
				while (phoneCursor2.moveToNext()) {
					//得到手机号码
					String phoneNumber = phoneCursor2.getString(PHONES_NUMBER_INDEX);
					//当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					//得到联系人名称
					String contactName = phoneCursor2.getString(PHONES_DISPLAY_NAME_INDEX);
					//得到联系人ID
					Long contactid = phoneCursor2.getLong(PHONES_CONTACT_ID_INDEX);
					LocalContactBean mContactBean = new LocalContactBean();
					mContactBean.name = contactName;
					mContactBean.phoneNumber = phoneNumber;
					mContactBean.contactId = contactid;
					phoneNumMap.put(phoneNumber,mContactBean);
				}
				phoneCursor2.close();
			}
		}catch(Exception e){
			// Both passes share this one try block, so an exception in the phone pass skips the
			// SIM pass too. The map keeps what was added before the error.
			e.printStackTrace();
		}
		return phoneNumMap;
	}
}
