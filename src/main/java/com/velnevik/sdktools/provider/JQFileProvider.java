/*
 * Subclass of the support library FileProvider adding no behavior.
 */
package com.velnevik.sdktools.provider;

import android.support.v4.content.FileProvider;

public class JQFileProvider extends FileProvider {
    // FileProvider是ContentProvider的子类
}
