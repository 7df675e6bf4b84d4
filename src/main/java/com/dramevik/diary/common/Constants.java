/*
 * Shared constants: ON_NET_DATA is the broadcast action DiaryServer sends when an upload pass
 * ends, and the rest are integer codes.
 */
package com.dramevik.diary.common;

public class Constants {
	public static final String ON_NET_DATA="com.xuanbao.diary.netdata";
	public static final int VIP_LOGOUT=-1;
	public static final int VIP=0;
	public static final int VIP_NO_MONEY=1;
	public static final int VIP_Expire=2;
	public static final int REQUEST_CODE_CATEGORY=10000;
	public static final int REQUEST_CODE_DIARY_VIEW=10002;
	
	//登录
	public static final int REQUEST_CODE_LOGIN=10002;//登录
	
}
