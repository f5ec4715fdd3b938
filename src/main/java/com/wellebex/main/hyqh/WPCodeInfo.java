/*
 * Extends CodeInfo with a name and a type string, each held in a private field behind a getter and
 * setter and null until set.
 */
package com.wellebex.main.hyqh;

import com.wellebex.armo.quote.CodeInfo;

/**
 * 外盘码表实体，添加name type属性
 */
public class WPCodeInfo extends CodeInfo{
	
	private String WPCodeName;
	private String WPCodeType;
	public String getWPCodeName() {
		return WPCodeName;
	}
	public void setWPCodeName(String wPCodeName) {
		WPCodeName = wPCodeName;
	}
	public String getWPCodeType() {
		return WPCodeType;
	}
	public void setWPCodeType(String wPCodeType) {
		WPCodeType = wPCodeType;
	}
	
	
}
