/*
 * A shared set of constant codes and keys, plus one operate callback that adapters use to report
 * an item action as a numeric code with any arguments. Fields in an interface are implicitly
 * static and final, so implementers and callers can refer to these codes by name.
 */
package com.velnevik.icolleague2.wc.controller.impl;

public interface WCAdapterItemOperate {
    /**
     * The request codes 500 to 507, 510 and 511 sit apart from the item codes 10 to 22 and 25 to
     * 29, so no value in one group repeats a value in the other.
     */
    public final int requestCode = 500;
    public final int requestRefreshCode = 501;
    public final int requestAddCommentCode = 502;
    public final int requestEditTaskCode = 503;
    public final int requestAddTopicCode = 504;
    public final int requestDeleteTopicCode = 505;
    public final int requestWCSettingInfoCode = 506;
    public final int requestMsgByTopicCode = 507;
    public final int requestMidfyWCNameCode = 510;
    public final int requestDeleteWcCode = 511;
    public final int commentDeleteItem = 16;
    public final int activeJoinItem = 17;
    public final int wcChangeItem = 18;
    public final int intentItem = 19;
    public final int taskItem = 20;
    public final int voteItem = 21;
    public final int voteShowResultItem = 22;
    public final int choicePicItem = 25;
    public final int cameraItem = 26;
    public final int choiceVideoItem = 27;
    public final int videoItem = 28;
    public final int atPersonItem = 29;
    public final static String ADD_OR_DELETE_TOPIC = "topicList";
    public final static String TASK_ITEM_LIST = "taskItemList";
    public final static String ATTACH_LIST = "attachList";
    public final static String COMMENT = "comment";
    public final static String TASK_TITLE = "task_title";
    public final int msgCommentItem = 10;
    public final int msgDeleteItem = 11;
    public final int msgPriaseItem = 12;
    public final int msgCancelPriaseItem = 13;
    public final int msgCollectItem = 14;
    public final int msgCancelCollectItem = 15;

    /**
     * The values arrive as Object, so implementers must cast them to the types that go with the
     * given operateCode.
     */
    void operate(int operateCode, Object... values);
}
