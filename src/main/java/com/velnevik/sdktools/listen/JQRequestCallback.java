/*
 * Reports a request outcome: fail with status, content and error text, or success with status and
 * response.
 */
package com.velnevik.sdktools.listen;

/**
 * <p>
 * 自定义请求调用接口
 */

public interface JQRequestCallback {

    public abstract void fail(int statusCode, String content, String errorMessage);

    public abstract void success(int statusCode, String responseMessage);
}
