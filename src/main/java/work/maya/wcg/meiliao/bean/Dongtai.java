/*
 * Bean for one post, used by the square, the post list and the detail screen. The whole list is
 * put into a Bundle for the detail page, so the class is Serializable. Every field is a String or
 * an ArrayList of String, so serialization needs nothing custom. Flags such as isvip and iszhubo
 * are kept as "0"/"1" strings rather than booleans. offical, hot, recommend and top have setters
 * but no getters.
 */
package work.maya.wcg.meiliao.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态（广场、动态列表、动态详情），整个列表放进Bundle传给详情页，所以要可序列化
 */
public class Dongtai implements Serializable {
	/**
	 * Fixed version id, so a serialized Dongtai can be read back as long as the field layout
	 * matches.
	 */
	private static final long serialVersionUID = 1L;

	private String dongtaiid;//动态id
	private String content;//内容
	private String dianzan;//点赞数
	private String pinglun;//评论数
	/**
	 * Stored as a full address, so views can load it without adding a root.
	 */
	private String head;//头像（已带urlroot）
	private String time;//发布时间
	private String sex;//性别
	private String lv;//等级
	private String meili;//魅力值
	private String name;//昵称
	private String uid;//发布者id
	private String isvip;//是否vip 0/1
	private String iszhubo;//是否主播 0/1
	private String offical;//是否官方
	private String hot;//是否热门
	private String recommend;//是否推荐
	private String top;//是否置顶
	/**
	 * Full image addresses, as Aty_dongtai_gvshowadapter loads each entry directly. ArrayList
	 * keeps the field serializable.
	 */
	private ArrayList<String> listimgshow;//动态图片地址

	public String getDongtaiid() {
		return dongtaiid;
	}

	public void setDongtaiid(String dongtaiid) {
		this.dongtaiid = dongtaiid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDianzan() {
		return dianzan;
	}

	public void setDianzan(String dianzan) {
		this.dianzan = dianzan;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getMeili() {
		return meili;
	}

	public void setMeili(String meili) {
		this.meili = meili;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getIszhubo() {
		return iszhubo;
	}

	public void setIszhubo(String iszhubo) {
		this.iszhubo = iszhubo;
	}

	public void setOffical(String offical) {
		this.offical = offical;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public ArrayList<String> getListimgshow() {
		return listimgshow;
	}

	public void setListimgshow(ArrayList<String> listimgshow) {
		this.listimgshow = listimgshow;
	}
}
