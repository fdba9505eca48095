package com.priterix;

/**
 * 偵錯設定
 */
public class DebugConfig {

	/** 網路 */
	public static boolean HTTP = true;
	
}
