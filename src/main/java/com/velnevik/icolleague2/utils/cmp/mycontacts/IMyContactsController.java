/*
 * Declares contact hooks: a friend notice that takes two ids, and a count refresh.
 */
package com.velnevik.icolleague2.utils.cmp.mycontacts;

public interface IMyContactsController {

    public void friendMsgNotice(String hostId,String myId);

    void refreshContactNum();
}
