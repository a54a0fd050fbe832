/*
 * Callback pair through which FileUncompresUtil reports whether an extraction failed or succeeded.
 */
package com.velnevik.icolleague2.utils;

public interface FileUncompressListener {

    void fail();

    void success();
}
