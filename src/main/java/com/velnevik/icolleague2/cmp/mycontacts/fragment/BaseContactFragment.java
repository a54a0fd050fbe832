/*
 * Common base for the contact fragments. In onCreate it copies the mode, contact type and
 * choose/email/label flags from the fragment arguments into protected fields that subclasses read,
 * and it clears its context reference on destroy.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Context;
import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

public class BaseContactFragment extends BaseFragment {
    protected Context activity;
    protected int mode;
    protected boolean isChoose;
    protected boolean isEmail;
    protected int contactType;
    protected boolean showEmailLabel;
    protected int fragmentKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // With no arguments bundle every field keeps its Java default (0 or false). A missing
        // boolean key also falls back to false.
        if (getArguments() != null) {
            mode = getArguments().getInt("Mode");
            contactType = getArguments().getInt("CONTACT_TYPE");
            isChoose = getArguments().getBoolean("IS_CHOOSE", false);
            isEmail = getArguments().getBoolean("isEmail", false);
            showEmailLabel = getArguments().getBoolean("showEmailLabel", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment holds no Activity after destruction, so subclasses must not use
        // activity once onDestroy has run.
        activity = null;
    }

    /**
     * No-op hook for subclasses to override.
     */
    public void changePerson(ContactVo contactVo, int pageIndex){

    }
}
