/*
 * Mutable holder pairing a code string with an integer value.
 */
package com.wellebex.main.hyqh.model;

public class StockDataModel {
	public String code;
	public int value;
}
