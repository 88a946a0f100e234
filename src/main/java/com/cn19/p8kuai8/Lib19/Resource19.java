/*
 * Keeps process-wide mutable state in public static fields, with no methods or synchronization:
 * the logged-in user's details and login flag, platform credentials and session, affiliate and
 * site settings, and the active search keyword.
 */
package com.cn19.p8kuai8.Lib19;

public class Resource19 {
	//登录相关
	public static String avatarUrl="";
	public static boolean  isLogin=false;
	public static String  UserId="";
	public static Long LoginTime=Long.valueOf(0);
	public static String  nick="";
	//平台及业务相关
	public static String PlatformAppkey="abc123";
	public static String PlatformPwd="";
	public static String PlatformSession="";
	public static String taobaoke_pid="YOUR_TAOBAOKE_PID";
    public static String AppUrl="http://www.shop.example";
    //app功能参数
	public static String AppIntro="我爱9块9  最方便的优惠券购物APP";
    public static String SearchKeyword="";
}
