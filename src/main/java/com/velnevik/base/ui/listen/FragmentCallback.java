/*
 * Callback through which a fragment reports a named action with arguments.
 */
package com.velnevik.base.ui.listen;

public interface FragmentCallback {
   public void onFragmentOperate(String action, Object... t);
}
