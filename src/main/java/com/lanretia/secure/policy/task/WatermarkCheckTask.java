/*
 * Turns the policy's watermark entries into Watermark objects, hands them to EMMWatermarkDataUtil
 * and saves a formatted copy through EMMVAPolicyUtil. Each return gives a result marked as passed,
 * so the task only distributes watermark settings and never reports a violation.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMVAPolicyUtil;
import com.lanretia.watermark.EMMWatermark;
import com.lanretia.watermark.EMMWatermarkDataUtil;
import com.lanretia.watermark.entity.Watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印检测任务
 *
 */
public class WatermarkCheckTask extends SimplePolicyTask {
    /**
     * Set once by the constructor; null or empty means there is nothing to apply.
     */
    private List<SecpolicyBean.SecpolicylistEntity.WatermarkEntity> watermarkEntities;

    public WatermarkCheckTask(Context context, EMMPolicyTaskManager manager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity data, List<SecpolicyBean.SecpolicylistEntity.WatermarkEntity> watermarkEntities) {
        super(context, manager, data);
        this.watermarkEntities = watermarkEntities;
    }

    @Override
    public PolicyCheckResult check() {
        PolicyCheckResult result = new PolicyCheckResult();
        result.setResult(true);
        // With no entries, the watermarks stored earlier are left as they were rather than
        // cleared.
        if (watermarkEntities == null || watermarkEntities.isEmpty()) {
            return result;
        }
        List<Watermark> list = new ArrayList<>();
        // Each entry becomes exactly one Watermark, kept in the same order. Empty or null numeric
        // fields become 0 and empty text fields become ""; a non-numeric field such as "12px"
        // makes Integer.parseInt throw NumberFormatException, which is not caught here, so neither
        // store below is updated.
        for (SecpolicyBean.SecpolicylistEntity.WatermarkEntity item : watermarkEntities) {
            Watermark watermark = new Watermark();
            watermark.setiLineSpacing(TextUtils.isEmpty(item.ilinespacing) ? 0 : Integer.parseInt(item.ilinespacing));
            watermark.setiColumnSpacing(TextUtils.isEmpty(item.icolumnspacing) ? 0 : Integer.parseInt(item.icolumnspacing));
            watermark.setiWatermarkTransparent(TextUtils.isEmpty(item.iwatermarktransparent) ? 0 : Integer.parseInt(item.iwatermarktransparent));
            watermark.setiFontSize(TextUtils.isEmpty(item.ifontsize) ? 0 : Integer.parseInt(item.ifontsize));
            watermark.setStrContentPattern(TextUtils.isEmpty(item.strcontentpattern) ? "" : item.strcontentpattern);
            watermark.setiFontStyle(TextUtils.isEmpty(item.ifontstyle) ? 0 : Integer.parseInt(item.ifontstyle));
            watermark.setiHeight(TextUtils.isEmpty(item.iheight) ? 0 : Integer.parseInt(item.iheight));
            watermark.setiWidth(TextUtils.isEmpty(item.iwidth) ? 0 : Integer.parseInt(item.iwidth));
            watermark.setiShowMode(TextUtils.isEmpty(item.ishowmode) ? 0 : Integer.parseInt(item.ishowmode));
            watermark.setiXStart(TextUtils.isEmpty(item.ixstart) ? 0 : Integer.parseInt(item.ixstart));
            watermark.setiYStart(TextUtils.isEmpty(item.iystart) ? 0 : Integer.parseInt(item.iystart));
            watermark.setStrColor(TextUtils.isEmpty(item.strcolor) ? "" : item.strcolor);
            watermark.setUidsecpolicyid(TextUtils.isEmpty(item.uidsecpolicyid) ? "" : item.uidsecpolicyid);
            list.add(watermark);
        }
        // The list goes to EMMWatermarkDataUtil first and the formatted text is saved second, so
        // both hold the same watermarks after a run that gets this far.
        EMMWatermarkDataUtil.getInstance(context).setWatermarkList(list);
        if (list.isEmpty()) {
            EMMVAPolicyUtil.saveWatermarkList("");
        } else {
            EMMVAPolicyUtil.saveWatermarkList(EMMWatermark.formaterWatermarkList(list));
        }
        return result;
    }


}
