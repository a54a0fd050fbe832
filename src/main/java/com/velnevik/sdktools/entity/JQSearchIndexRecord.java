/*
 * Pairs a query and its searched text with the hit spans found.
 */
package com.velnevik.sdktools.entity;

import java.util.List;

/**
 * 用于保存一条记录的命中信息
 */
public class JQSearchIndexRecord
{
	public String query;

	public String text;

	public List<JQRecordHitInfo> recordHitInfos;
}
