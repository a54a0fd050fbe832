/*
 * Empty abstract subclass of BaseActivity for main fragment activities.
 */
package com.velnevik.icolleague2.base;

public abstract class BaseMainFragmentActivity extends BaseActivity {
}
