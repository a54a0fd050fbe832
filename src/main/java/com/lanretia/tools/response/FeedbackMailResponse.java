package com.lanretia.tools.response;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.tools.entity.FeedbackMail;

import java.util.List;

/**
 * 意见反馈邮箱：{status:2000, datas:[{stremail}]}
 */
public class FeedbackMailResponse extends EMMBaseResponse {
    private List<FeedbackMail> datas;

    public List<FeedbackMail> getDatas() {
        return datas;
    }
}
