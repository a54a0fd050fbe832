/*
 * Callback interface that hands an implementer result lists, either contact whitelist entries or
 * MMS entities.
 */
package com.velnevik.icolleague2.emmmain.util;

import com.lanretia.base.entity.MmsEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

public interface FilterListener {

    public void getFilterData(List<SecpolicyBean.ContactWhiteListEntity> list);

    public void getFilterDatas(List<MmsEntity> entities);

}
