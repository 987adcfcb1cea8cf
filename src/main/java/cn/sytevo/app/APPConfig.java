/*
 * Static app-wide settings: the id that SytevoApplication registers with WXAPIFactory, a topic
 * string, and identity-document choices built once at class load, in display order.
 */
package cn.sytevo.app;

import java.util.ArrayList;

public class APPConfig {

	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static final String TOPUCS_STAR_RECEIVER = "c.sytevo.topics.star";
	public static ArrayList<String> cardList;
	static {
		cardList = new ArrayList<String>();
		cardList.clear();
		cardList.add("不需要证件");
		cardList.add("可选证件");
		cardList.add("护照");
		cardList.add("港澳通行证");
		cardList.add("台湾通行证");
		cardList.add("身份证");
	}
}
