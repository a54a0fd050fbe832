/*
 * Marks one hit in a text by its start and end positions.
 */
package com.velnevik.sdktools.entity;

/**
 * 用于标记命中记录
 */
public class JQRecordHitInfo
{
	public JQRecordHitInfo()
	{
	}

	public JQRecordHitInfo(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int start;
	public int end;
}
