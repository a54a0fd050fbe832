/*
 * Subclasses the support-library FileProvider unchanged, adding no behavior of its own.
 */
package com.velnevik.icolleague2.utils.provider;

import android.support.v4.content.FileProvider;

public class ICFileProvider extends FileProvider {
}
