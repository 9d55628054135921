package com.norsavan.rubbish.c;

/**
 * 与APP相关的配置
 */
public class AppConfig {
	/***
	 * 是否启用清理功能
	 */
	public static boolean cleanEnabled = false;

	/**
	 * 日志Tag
	 */
	public static String logTag;

	/**
	 * 是否使用Sdcard
	 */
	public static boolean useSdcard = false;
}
