/*
 * Declares the Xiao Yu meeting contract. It covers SDK setup with an Application and client id,
 * showing a meeting notice, joining a meeting without login, creating a meeting, and building an
 * invite-members Intent.
 */
package com.velnevik.icolleague2.utils.cmp.xiaoyu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface ICXiaoYuController {

    public void initXiaoYuSDK(Application application, String clientId);

    public void onShowMeetingNoticeDialog(final Context context, String meetingId);

    /**
     * Joins the meeting with an explicit isVideo flag. The overload below omits the flag and
     * leaves the choice to the implementation.
     */
    public void onCallMeetingByNoLogin(Context context, String confId, boolean isVideo);

    public void onCallMeetingByNoLogin(Context context, String confId);

    /**
     * The needPassword flag is passed alongside password, so an implementation can receive a
     * password it is told not to require.
     */
    void onCreateMeeting(Context context, String title, String password, boolean needPassword, boolean okOpenVideo);

    Intent getXiaoYuInviteMmembersIntent(Context context);
}
