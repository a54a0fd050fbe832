/*
 * Keeps a local table of app feature codes and their virus types in step with a remote service.
 * VirusDao does all storage, and SmartICEClient carries requests as SIMsgBasic messages chosen by
 * str_name. A local lookup inserts a placeholder row typed -1 when nothing matches.
 * updateLocalSoftwareRepository later rewrites types by feature code from the server's answer. The
 * update helpers pass their match condition to VirusDao inside the same parameter map as the
 * column values.
 */
package com.lanretia.secure.scan;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.mdm.net.client.SmartICEClient;
import com.lanretia.sandbox.util.StringUtil;
import com.seldarex.JBlowSnow.SIMsgBasic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirusService {
	private VirusDao virusDao;

	protected VirusService(Context context) {
		virusDao = new VirusDao(context);
	}

	/**
	 * 检查本地病毒库中ID 返回值：-1 未检查 0 安全 1 病毒
	 **/

	protected List<Map<String, String>> checkLocalSoftware(
			Map<String, String> params) {
		// 本地安全库中查询
		List<Map<String, String>> results = virusDao
				.querySoftwareByFeatureCode(params.get("strfeaturecode"),
						params.get("strapppackage"));
		// 如果本地安全库中不存在，则增加-1条数到安全库中
		if (results == null || results.isEmpty()) {
			// This writes into the caller's map, so afterwards params also carries the new UID and
			// type -1; querying again returns the row just stored instead of an empty list.
			params.put("uidvirusid", StringUtil.createUID());
			params.put("ivirustype", "-1");
			virusDao.insertSoftware(params);
			results = virusDao.querySoftwareByFeatureCode(
					params.get("strfeaturecode"),
					params.get("strapppackage"));
		}
		return results;
	}

	/**
	 * 检查远程病毒库中featureID 安全软件：0 病毒：1
	 */
	protected List<Map<String, String>> checkRemoteSoftware(String featureCode) {
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		SIMsgBasic basic = new SIMsgBasic();
		basic.str_name = "queryRemoteVirusSoftware";
		basic.str1 = featureCode;
		SIMsgBasic resVirus = (SIMsgBasic) SmartICEClient
				.sendBasicInfo(basic);

		// The list holds at most one map, the server's ms; a missing reply or map gives an empty
		// list, never null.
		if (resVirus != null && resVirus.ms != null) {
			results.add(resVirus.ms);
		}
		return results;
	}

	protected boolean updateLocalSoftwareRepository() {

		// 获取本地病毒库中的所有 featureCode
		List<String> localFeatureCodes = getAllLocalSoftwareFeatureCode();
		// 远程服务器查询 featureCode
		SIMsgBasic basic = new SIMsgBasic();
		basic.str_name = "queryRemoteVirusFeatureCode";
		basic.vs = localFeatureCodes;
		SIMsgBasic resVirus = (SIMsgBasic) SmartICEClient
				.sendBasicInfo(basic);
        // With no reply, every local row stays as it was and the method reports false.
        if (resVirus == null || resVirus.ms == null) {
            return false;
        }
        // One map serves every update: each pass overwrites the feature code, the type and the
        // whereClause and whereArgs keys that updateLocalSoftwareByFeatureCode adds.
        Map<String,String> virusMap = new HashMap<>();
		for (String featureCode : resVirus.ms.keySet()) {
            virusMap.put("strfeaturecode", featureCode);
            virusMap.put("ivirustype", resVirus.ms.get(featureCode));
            // 计算差集，更新本地库
            updateLocalSoftwareByFeatureCode(virusMap);
        }
        // Local codes absent from the reply are set to type 0. For local [A, B, C] and reply {A:
        // "1"}, A becomes 1, then B and C become 0; removeAll drops every copy of a returned code.
        localFeatureCodes.removeAll(resVirus.ms.keySet());
        for (String lFeatureCode : localFeatureCodes) {
            virusMap.put("strfeaturecode", lFeatureCode);
            virusMap.put("ivirustype", "0");
            updateLocalSoftwareByFeatureCode(virusMap);
        }
		return true;
	}

	/**
	 * 获取所有本地病毒库中的featureCode
	 */
	private List<String> getAllLocalSoftwareFeatureCode() {
		List<String> localFeatureCode = new ArrayList<String>();

		List<Map<String, String>> localVirusSets = virusDao
				.getAllSoftware();
		for (Map<String, String> set : localVirusSets) {
			localFeatureCode.add(set.get("strfeaturecode"));
		}
		return localFeatureCode;
	}

	protected boolean isExistLocalSoftware() {
		return virusDao.querySoftwareCount() > 0;
	}

	protected void insertLocalSoftware(Map<String, String> params) {
		virusDao.insertSoftware(params);
	}

	protected void updateLocalSoftwareByID(Map<String, String> params) {
		// Does nothing unless both the id and the new type are non-empty; otherwise the where keys
		// are added to the caller's own map before the update.
		if(TextUtils.isEmpty(params.get("uidvirusid")) || TextUtils.isEmpty(params.get("ivirustype"))) {
			return;
		}
		params.put("whereClause", " uidVirusID = ? ");
		params.put("whereArgs", params.get("uidvirusid"));
		virusDao.updateSoftware(params);
	}

	private void updateLocalSoftwareByFeatureCode(Map<String, String> params) {
		if(TextUtils.isEmpty(params.get("strfeaturecode")) || TextUtils.isEmpty(params.get("ivirustype"))) {
			return;
		}
		params.put("whereClause", " strFeatureCode = ? ");
		params.put("whereArgs", params.get("strfeaturecode"));
		virusDao.updateSoftware(params);
	}

}
