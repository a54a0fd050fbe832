/*
 * Converts attachment data between four shapes: AttachEntity objects, the ContentValues written to
 * attachtbl, Cursor rows read back as AttachUiVo, and protocol Attachment messages received from
 * the network. The build*AttachEntity helpers stamp each new entity with a fixed local mime type
 * and the current time in milliseconds. bulidAttachEntity parses the JSON content of a network
 * attachment, places the file under the audio directory, and maps the protocol type number to a
 * local mime type. The private switch helpers turn stored integer codes back into enums, and every
 * unknown code falls back to a default value.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachContentVo;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.cmp.clouddisk.DownloadStatus;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.io.File;

/**
 * 附件业务model层
 *
 */
public class AttachFactory {
    
    private static AttachFactory instance;
    
    private AttachFactory(){
        
    }
    
    /**
     * The whole method is synchronized, so each call takes the class lock, and only the first call
     * constructs the instance.
     */
    public static synchronized AttachFactory getInstance(){
        
        if(instance == null){
            instance = new AttachFactory();
        }
        
        return instance;
    }
    
    /**
     * 封装附加实体ContentValues
     * @param entity
     * @return
     */
    public ContentValues buildContentValues(AttachEntity entity){
        // Puts a string column only when its value is non-empty, so a null or "" field leaves that
        // column out of the insert. mime_type, file_size and add_time are always written. The
        // entity must carry a mime type, because getValue() is called on it unconditionally.
        ContentValues values = new ContentValues();
        String attachId = entity.getAttachId();
        String fileName = entity.getFileName();
        String filePath = entity.getFilePath();
        int mimeType = entity.getMimeType().getValue();
        String voiceTime = entity.getVoiceTime();
        long fileSize = entity.getFileSize();
        String md5 = entity.getMd5();
        
        if(!TextUtils.isEmpty(attachId)){
            values.put("attach_id", attachId);
        }
        if(!TextUtils.isEmpty(fileName)){
            values.put("file_name", fileName);
        }
        if(!TextUtils.isEmpty(filePath)){
            values.put("file_path", filePath);
        }
        values.put("mime_type", mimeType);
        if(!TextUtils.isEmpty(voiceTime)){
            values.put("voice_time", voiceTime);
        }
        if(!TextUtils.isEmpty(md5)){
            values.put("md5", md5);
        }
        values.put("file_size", fileSize);
        values.put("add_time", entity.getAddTime());
        return values;
    }
    
    /**
     * 将Cursor转换为AttachUiVo
     * @return
     */
    public AttachUiVo bulidAttachUiVo(Cursor cursor){
        // Reads the row the cursor currently points at, so the caller must position the cursor
        // first. Columns are looked up by name, and the two integer codes go through getMimeType
        // and getDownloadEntityStatus; for example, a stored mime_type of 2 becomes
        // MimeType.IMAGE.
        AttachUiVo vo = new AttachUiVo();
        vo.setAttachId(cursor.getString(cursor.getColumnIndex("attach_id")));
        vo.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        vo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        vo.setMimeType(getMimeType(cursor.getInt(cursor.getColumnIndex("mime_type"))));
        vo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        vo.setVoiceTime(cursor.getString(cursor.getColumnIndex("voice_time")));
        vo.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        vo.setDownloadStatus(getDownloadEntityStatus(cursor.getInt(cursor.getColumnIndex("download_status"))));
        vo.setAddTime(cursor.getLong(cursor.getColumnIndex("add_time")));
        return vo;
    }
    
    /**
     * 将文件附加封装成AttachEntity对象
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public AttachEntity buildFileAttachEntity(String attachId,String fileName,String filePath,String md5){
        // File size and voice time are not set here, so they keep whatever defaults AttachEntity
        // gives them.
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        entity.setMimeType(MimeEntityType.APPLICATION);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 将图片封装成AttachEntity对象
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public AttachEntity buildImageAttachEntity(String attachId,String fileName,String filePath,String md5){
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        entity.setMimeType(MimeEntityType.IMAGE);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 将视频封装成AttachEntity对象
     * @param attachId
     * @param fileName
     * @param filePath
     * @param md5
     * @return
     */
    public AttachEntity buildVideoAttachEntity(String attachId,String fileName,String filePath,String md5){
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setFileName(fileName);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        entity.setMimeType(MimeEntityType.VIDEO);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 将富文本封装成AttachEntity
     * @return
     */
    public AttachEntity buildExpandAttachEntity(String attachId){
        // Only the id, type and time are set; name, path and md5 stay unset, so buildContentValues
        // leaves those columns out.
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setMimeType(MimeEntityType.EXPANDTEXT);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 将位置信息封装成AttachEntity
     * @param attachId
     * @return
     */
    public AttachEntity buildLocationAttachEntity(String attachId){
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setMimeType(MimeEntityType.LOCATION);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 构建语音消息
     * @param attachId 文件id
     * @param filename  文件名
     * @param filePath  文件路径
     * @param md5       MD5文件校验
     * @param voiceTime 语音时长
     * @return
     */
    public AttachEntity buildAttachEntity(String attachId, String filename,
            String filePath, String md5,String voiceTime) {
        // The only builder in this class that sets a voice time; the type is always AUDIO.
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachId);
        entity.setFileName(filename);
        entity.setFilePath(filePath);
        entity.setMd5(md5);
        entity.setMimeType(MimeEntityType.AUDIO);
        entity.setVoiceTime(voiceTime);
        entity.setAddTime(System.currentTimeMillis());
        return entity;
    }
    
    /**
     * 根据传入的附件实体对象构建AttachEntity
     * @param attachment
     * @return
     */
    public AttachEntity bulidAttachEntity(IcolleagueProtocol.Attachment attachment){
        // The content is decoded only for types other than RICHTEXT. For a rich-text attachment,
        // md5, name, path and size stay unset, and voiceTime remains "".
        AttachEntity entity = new AttachEntity();
        entity.setAttachId(attachment.getAttachId());
        String voiceTime = "";
        AttachContentVo attachContentVo = null;
        String content = attachment.getContent();
        if(!attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)){
            Gson gson = new Gson();
            // Gson fills AttachContentVo from the JSON string, and its fields supply md5, name,
            // size and the time value.
            attachContentVo = gson.fromJson(content,AttachContentVo.class);
            entity.setMd5(attachContentVo.getMd5());
            entity.setFileName(attachContentVo.getFileName());
            // For every non-rich-text type the local path is the audio directory plus the last
            // segment of the sent file name; for example, "docs/a.pdf" becomes audio path +
            // "a.pdf".
            entity.setFilePath(FilePathUtil.getInstance().getAudioPath() + getBaseFileName(attachContentVo.getFileName()));
            entity.setFileSize(attachContentVo.getFileSize());
            voiceTime = attachContentVo.getTime();
        }
        entity.setAddTime(System.currentTimeMillis());
        // 按附件类型的协议编号映射本地类型
        switch (attachment.getAttachmentType().getNumber()) {
        case 2:
            // Makes sure the audio directory exists before the file is written to it. The result
            // of mkdirs is not checked.
            File amrFile = new File(FilePathUtil.getInstance().getAudioPath());
            if(!amrFile.exists()){
                amrFile.mkdirs();
            }
            entity.setVoiceTime(voiceTime);
            entity.setMimeType(MimeEntityType.AUDIO);
            break;
        case 3:
            entity.setMimeType(MimeEntityType.IMAGE);
            break;
        case 100:
            entity.setMimeType(MimeEntityType.LOCATION);
            break;
        case 102:
            entity.setMimeType(MimeEntityType.EXPANDTEXT);
            break;
        case 5:
        default:
            entity.setMimeType(MimeEntityType.APPLICATION);
            break;
        }
        return entity;
    }
    
    /**
     * 取文件名的最后一段，去掉其中的目录部分
     * @param fileName
     * @return
     */
    private String getBaseFileName(String fileName){
        // A null name yields null, which the caller concatenates as the text "null".
        if(fileName == null){
            return null;
        }
        return new File(fileName).getName();
    }
    
    /**
     * int类型转mime类型
     * @param mimeType
     * @return
     */
    private MimeEntityType getEntityMimeType(int mimeType){
        // Uses the same code table as getMimeType, but returns MimeEntityType. Code 0 and any code
        // not listed map to TEXT.
        MimeEntityType type = MimeEntityType.TEXT;
        switch (mimeType) {
        case 1:
            type = MimeEntityType.AUDIO;
            break;
        case 2:
            type = MimeEntityType.IMAGE;
            break;
        case 3:
            type = MimeEntityType.VIDEO;
            break;
        case 4:
            type = MimeEntityType.APPLICATION;
            break;
        case 5:
            type = MimeEntityType.LOCATION;
            break;
        case 102:
            type = MimeEntityType.EXPANDTEXT;
            break;
        case 0:
        default:
            type = MimeEntityType.TEXT;
            break;
        }
        return type;
    }
    
    /**
     * int类型转换成MimeType
     * @param mimeType
     * @return 
     */
    private MimeType getMimeType(int mimeType){
        // Turns the stored mime_type column back into MimeType, for example 1 to AUDIO and 102 to
        // EXPANDTEXT. Code 0 and any code not listed map to TEXT.
        MimeType type = MimeType.TEXT;
        switch (mimeType) {
        case 1:
            type = MimeType.AUDIO;
            break;
        case 2:
            type = MimeType.IMAGE;
            break;
        case 3:
            type = MimeType.VIDEO;
            break;
        case 4:
            type = MimeType.APPLICATION;
            break;
        case 5:
            type = MimeType.LOCATION;
            break;
        case 102:
            type = MimeType.EXPANDTEXT;
            break;
        case 0:
        default:
            type = MimeType.TEXT;
            break;
        }
        return type;
    }
    
    /**
     * 将附件实体的交互类型转成本地model的mimetype互动类型
     * @param attachmmentType
     * @return
     */
    public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType attachmmentType) {
        // Compares the enum constant itself, so the argument must not be null. RICHTEXT maps to
        // EXPANDTEXT, Location maps to LOCATION, and any constant not listed falls through to
        // TEXT.
        if (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION)) {
            return MimeEntityType.APPLICATION;
        } else if (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {
            return MimeEntityType.AUDIO;
        } else if (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE)) {
            return MimeEntityType.IMAGE;
        } else if (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.TEXT)) {
            return MimeEntityType.TEXT;
        } else if (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO)) {
            return MimeEntityType.VIDEO;
        } else if(attachmmentType.equals(IcolleagueProtocol.AttachmmentType.Location)){
            return MimeEntityType.LOCATION;
        }else if(attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)){
            return MimeEntityType.EXPANDTEXT;
        }

        return MimeEntityType.TEXT;

    }

    
    /**
     * int类型转换成下载状态
     * @param status
     * @return
     */
    private DownloadEntityStatus getDownloadEntityStatus(int status){
        // -1 and any value outside -1 to 2 map to DEFAULT; for example, a stored 2 becomes
        // DOWNLOADING and 7 becomes DEFAULT.
        DownloadEntityStatus downloadStatus = DownloadEntityStatus.DEFAULT;
        switch (status) {
        case -1:
            downloadStatus = DownloadEntityStatus.DEFAULT;
            break;
        case 0:
            downloadStatus = DownloadEntityStatus.DOWNLOAD_FAIL;
            break;
        case 1:
            downloadStatus = DownloadEntityStatus.DOWNLOAD_SUCCESS;
            break;
        case 2:
            downloadStatus = DownloadEntityStatus.DOWNLOADING;
            break;
        }
        return downloadStatus;
    }
    
    /**
     * Same code table as getDownloadEntityStatus, but it produces the DownloadStatus enum and is
     * public.
     */
    public DownloadStatus getDownloadStatus(int status){
        DownloadStatus downloadStatus = DownloadStatus.DEFAULT;
        switch (status) {
        case -1:
            downloadStatus = DownloadStatus.DEFAULT;
            break;
        case 0:
            downloadStatus = DownloadStatus.DOWNLOAD_FAIL;
            break;
        case 1:
            downloadStatus = DownloadStatus.DOWNLOAD_SUCCESS;
            break;
        case 2:
            downloadStatus = DownloadStatus.DOWNLOADING;
            break;
        }
        return downloadStatus;
    }

}
