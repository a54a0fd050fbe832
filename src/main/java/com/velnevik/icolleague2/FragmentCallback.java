/*
 * Single-method callback delivering a string tag and an arbitrary object.
 */
package com.velnevik.icolleague2;

public interface FragmentCallback {
    void onFragmentOperate(String tag, Object object);
}
