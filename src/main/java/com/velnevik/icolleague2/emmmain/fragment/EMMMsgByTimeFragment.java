/*
 * Declares an empty fragment that adds nothing to its base.
 */
package com.velnevik.icolleague2.emmmain.fragment;

import com.velnevik.icolleague2.base.BaseFragment;

public class EMMMsgByTimeFragment extends BaseFragment{
}
