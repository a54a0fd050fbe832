/*
 * Checked exception the archive classes throw when opening or extracting fails, usually wrapping
 * the library's own exception as its cause.
 */
package com.velnevik.base.tools;

/**
 * 类描述：解压缩对应的异常类
 */
public class UncompressException extends Exception {

    private static final long serialVersionUID = -4593391986895047974L;

    public UncompressException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UncompressException(String detailMessage) {
        super(detailMessage);
    }

    public UncompressException(Throwable throwable) {
        super(throwable);
    }
}
