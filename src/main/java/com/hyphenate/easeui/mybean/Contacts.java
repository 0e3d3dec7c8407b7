/*
 * Holds the server endpoints and payment settings as public static strings. The base address is
 * read once from the urlroot system property, with a built-in default when the property is absent.
 * Each endpoint is that base with a fixed path appended. Every endpoint is joined together during
 * class initialization, so changing urlroot later leaves the endpoint strings unchanged.
 */
package com.hyphenate.easeui.mybean;

public class Contacts {
	public static String urlroot1 ="http://192.168.1.23/cx";
	/**
	 * Static fields initialize from top to bottom, so this line must stay above the endpoint
	 * fields. If it came after them, they would read a null base and start with the text null.
	 */
	public static String urlroot = System.getProperty("urlroot", "http://203.0.113.10/cx");

	/**
	 * Example: with urlroot set to a base B, urlregister becomes B followed by
	 * /home/user/register. No separator is added, so a B that ends in a slash yields a double
	 * slash.
	 */
	public static String urlregister = urlroot + "/home/user/register";
	public static String urllogin = urlroot + "/home/user/login";
	public static String urlindex = urlroot + "/home/app/index";
	public static String urledituser = urlroot + "/home/app/userinfo";
	public static String urluphead = urlroot + "/home/app/userhead";
	public static String urlpushdongtai = urlroot + "/home/app/weibo";
	public static String urlsendpinglun = urlroot + "/home/app/comment";
	public static String urldianzan = urlroot + "/home/app/like";
	public static String urlzhuborenzheng = urlroot + "/home/app/auth";
	public static String urlzhuboguanli = urlroot + "/home/app/anchor";
	public static String urlliwu = urlroot + "/home/app/goods";
	public static String urlpaihangbang = urlroot + "/home/app/rank";
	public static String urlguangchang = urlroot + "/home/app/square";
	public static String urlzhubodongtai = urlroot + "/home/app/anchorweibo";
	public static String urlshoucang0 = urlroot + "/home/app/follow";
	public static String urlshoucang1 = urlroot + "/home/app/unfollow";
	public static String urlzhubodetail = urlroot + "/home/app/anchorinfo";
	public static String urltongxunlu = urlroot + "/home/app/anchorlist";
	public static String urlsixin = urlroot + "/home/app/gettalk";
	public static String urladdtalk = urlroot + "/home/app/addtalk";
	public static String urldeletetalk = urlroot + "/home/app/deltalk";
	public static String urlsendpresend = urlroot + "/home/app/sendgoods";
	public static String urldeletedongtai = urlroot + "/home/app/weibodel";
	public static String urlshangcheng = urlroot + "/home/app/recharge";
	public static String urlcomplete = urlroot + "/home/app/complete";
	public static String urlgetfrom = urlroot + "/home/app/huanxin";
	public static String urlgetbiaoqian = urlroot + "/home/app/tag";
	public static String urlgetcode = urlroot + "/home/user/vcode";
	public static String urlxiugaimima = urlroot + "/home/user/repassword";
	public static String urlprechat = urlroot + "/home/app/prechat";
	public static String urlchat = urlroot + "/home/app/chat";
	public static String urlgetversion = urlroot + "/home/user/version";
	public static String urlgetshouru = urlroot + "/home/app/lvbi";
	public static String urltixian = urlroot + "/home/app/withdrawals";
	public static String urlupdatatalk = urlroot + "/home/app/updatetalk";
	public static String urlsendmessagepay = urlroot + "/home/app/textcost";
	public static String urlpaycord = urlroot + "/home/app/paycord";
	public static String urlisonline = urlroot + "/home/app/isonline";
	public static String urlgethtml = urlroot + "/home/app/html";
	public static String urluptime = urlroot + "/home/app/uptime";
	public static String urlxiugaimima1 = urlroot + "/home/user/editpassword";
	public static String urlgetliwu = urlroot + "/home/app/giftlist";
	public static String urlreport = urlroot + "/home/app/report";
	/**
	 * The payment notify address follows the same base-plus-path rule as the endpoints above, so
	 * it also changes with the urlroot property.
	 */
	public static String apaybackurl = urlroot + "/home/app/paynotify";
	// 支付平台的应用编号与密钥由商户提供,这里只是占位
	public static String apayappid = "YOUR_IAPPPAY_APPID";
	public static String apayprivatekey = "YOUR_IAPPPAY_PRIVATEKEY";

}
