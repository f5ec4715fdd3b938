/*
 * Sort request packet that extends QuoteMacsSortPacket with a CodeInfo list, a WPCodeInfo list and
 * a sort key string. Each setter stores the given reference as is, and each getter returns it, so
 * callers share the same list objects.
 */
package com.wellebex.main.hyqh.packet;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.main.hyqh.WPCodeInfo;

import java.util.List;

/**
 * 行情排序数据包
 */
public class QHQuoteMacsSortPacket extends QuoteMacsSortPacket {

	private List<CodeInfo> codeInfos;
	private List<WPCodeInfo> wpCodeInfos;
	private String sortKey;

	public List<CodeInfo> getCodeInfos() {
		return codeInfos;
	}

	public void setCodeInfos(List<CodeInfo> codeInfos) {
		this.codeInfos = codeInfos;
	}

	public List<WPCodeInfo> getWpCodeInfos() {
		return wpCodeInfos;
	}

	public void setWpCodeInfos(List<WPCodeInfo> wpCodeInfos) {
		this.wpCodeInfos = wpCodeInfos;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
