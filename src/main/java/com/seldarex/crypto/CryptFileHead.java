package com.seldarex.crypto;

import com.velnevik.sdktools.util.JQStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *加密文件头.
 */
public class CryptFileHead {
    /** 加密MD5. */
    private byte[] md5Bytes;
    /** 文件标识. */
    private byte[] fileMark;
    /** 版本号. */
    private byte version;
    /** 文件uuid. */
    private byte[] fileUuid;
    /** 加密的NP密钥. */
    private byte[] cryptNpKey;
    /** 加密的RP证书. */
    private byte[] cryptRpCert;
    /** 加密类型. */
    private byte encryptType;
    /** 最后一块大小. */
    private byte lastBlockSize;
    /** 备用字节. */
    private byte[] reserveBytes;

    /**
     * byte[] 构造.
     * @param byteHead bytehead
     */
    public CryptFileHead(byte[] byteHead) {
        this.fileMark = JQStringUtil.copyOfRange(byteHead, 0, 7);
        this.version = byteHead[7];
        this.fileUuid = JQStringUtil.copyOfRange(byteHead, 8, 44);
        this.cryptNpKey = JQStringUtil.copyOfRange(byteHead, 44, 76);
        this.cryptRpCert = JQStringUtil.copyOfRange(byteHead, 76, 108);
        this.encryptType = byteHead[108];
        this.lastBlockSize = byteHead[109];
        this.reserveBytes = JQStringUtil.copyOfRange(byteHead, 110, 144);
    }

    /**
     * 构造.
     */
    public CryptFileHead() {

    }

    /** 读取文件前144字节得到其加密文件头.
     *  @param fullName 文件全路径
     *  @return CryptFileHead
     */
    public static CryptFileHead getCryptFileHead(String fullName) {
        FileInputStream in = null;
        byte[] byteHead = new byte[144];
        try {
            in = new FileInputStream(new File(fullName));
            in.read(byteHead);
            return new CryptFileHead(byteHead);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取加密的NP密钥.
     * @return byte[] 加密的NP密钥
     */
    public byte[] getCryptNpKey() {
        return cryptNpKey;
    }

    /**
     * 获取加密的RP证书.
     * @return 加密的RP证书
     */
    public byte[] getCryptRpCert() {
        return cryptRpCert;
    }

    /**
     * 获取加密类型.
     * @return encrypt　加密类型
     */
    public byte getEncryptType() {
        return this.encryptType;
    }

    /** 将加密文件头转成byte数组.
     *  @return byte[]
     */
    public byte[] getFileHeadBytes() {
        byte[] byteHead = new byte[144];
        JQStringUtil.formartBytes(this.fileMark, byteHead, 0);
        byteHead[7] = this.version;
        JQStringUtil.formartBytes(this.fileUuid, byteHead, 8);
        JQStringUtil.formartBytes(this.cryptNpKey, byteHead, 44);
        JQStringUtil.formartBytes(this.cryptRpCert, byteHead, 76);
        byteHead[108] = this.encryptType;
        byteHead[109] = this.lastBlockSize;
        JQStringUtil.formartBytes(this.reserveBytes, byteHead, 110);
        return byteHead;
    }

    /**
     * 获取文件标识.
     * @return byte[] 文件标识
     */
    public byte[] getFileMark() {
        return fileMark;
    }

    /**
     * 获取文件uuid.
     * @return byte[] 文件uuid
     */
    public byte[] getFileUuid() {
        return fileUuid;
    }

    /**
     * 获取最后块大小.
     * @return byte 最后块大小
     */
    public byte getLastBlockSize() {
        return lastBlockSize;
    }

    /**
     * 获取加密的MD5.
     * @return byte[] 加密MD5
     */
    public byte[] getMd5Bytes() {
        return md5Bytes;
    }

    /**
     * 获取备用字节.
     * @return byte[] 备用字节
     */
    public byte[] getReserveBytes() {
        return reserveBytes;
    }

    /**
     * 获取版本号.
     * @return byte 版本号
     */
    public byte getVersion() {
        return version;
    }

    /**
     * 修改加密的NP密钥.
     * @param cryptNpKey 加密的NP密钥
     */
    public void setCryptNpKey(byte[] cryptNpKey) {
        this.cryptNpKey = cryptNpKey;
    }

    /**
     * 修改加密的RP证书.
     * @param cryptRpCert　加密的RP证书
     */
    public void setCryptRpCert(byte[] cryptRpCert) {
        this.cryptRpCert = cryptRpCert;
    }

    /**
     * 修改加密类型.
     * @param encryptType　加密类型
     */
    public void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * 修改文件标识.
     * @param fileMark　文件标识
     */
    public void setFileMark(byte[] fileMark) {
        this.fileMark = fileMark;
    }

    /**
     * 修改文件uuid.
     * @param fileUuid　文件uuid
     */
    public void setFileUuid(byte[] fileUuid) {
        this.fileUuid = fileUuid;
    }

    /**
     * 修改最后文件块大小.
     * @param lastBlockSize　最后文件块大小
     */
    public void setLastBlockSize(byte lastBlockSize) {
        this.lastBlockSize = lastBlockSize;
    }
    
    /**
     * 修改文件MD5.
     * @param md5Bytes　文件MD5
     */
    public void setMd5Byte(byte[] md5Bytes) {
        this.md5Bytes = md5Bytes;
    }

    /** 修改备用字节.
     *  @param reserveBytes 备用字节
     */
    public void setReserveBytes(byte[] reserveBytes) {
        this.reserveBytes = reserveBytes;
    }

    /**
     * 修改版本号.
     * @param version　版本号
     */
    public void setVersion(byte version) {
        this.version = version;
    }
}
