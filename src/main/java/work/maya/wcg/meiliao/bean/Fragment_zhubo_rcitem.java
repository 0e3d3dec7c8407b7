/*
 * Bean for one row of the anchor list. Row 0 fills only the three banner lists. Every other row
 * fills the a fields and, when present, the b fields. Fragment_zhubo_rc_adapter reads the banner
 * lists at the same index. It treats a null zhuboidb as an empty b card and hides that card.
 */
package work.maya.wcg.meiliao.bean;

import java.util.ArrayList;

/**
 * 主播列表的一行：第0行是轮播图（三个列表同一下标是同一张图），其余每行两个主播a、b，b可能为空
 */
public class Fragment_zhubo_rcitem {
	private String namea;
	private String nameb;
	private String sexa;
	private String sexb;
	private String constellationa;
	private String constellationb;
	private String imga;
	private String imgb;
	private String agea;
	private String ageb;
	/**
	 * A null zhuboida or zhuboidb makes bindzhubo hide that card. The other fields of a hidden
	 * card are not read.
	 */
	private String zhuboida;
	private String zhuboidb;
	/**
	 * banners, itemtypes and zhuboids are parallel. Index i of each describes the same banner
	 * page, so they must be filled together.
	 */
	private ArrayList<String> banners;//轮播图地址
	private ArrayList<String> itemtypes;//轮播图类型
	private ArrayList<String> zhuboids;//轮播图对应的主播id

	public String getNamea() {
		return namea;
	}

	public void setNamea(String namea) {
		this.namea = namea;
	}

	public String getNameb() {
		return nameb;
	}

	public void setNameb(String nameb) {
		this.nameb = nameb;
	}

	public String getSexa() {
		return sexa;
	}

	public void setSexa(String sexa) {
		this.sexa = sexa;
	}

	public String getSexb() {
		return sexb;
	}

	public void setSexb(String sexb) {
		this.sexb = sexb;
	}

	public String getConstellationa() {
		return constellationa;
	}

	public void setConstellationa(String constellationa) {
		this.constellationa = constellationa;
	}

	public String getConstellationb() {
		return constellationb;
	}

	public void setConstellationb(String constellationb) {
		this.constellationb = constellationb;
	}

	public String getImga() {
		return imga;
	}

	public void setImga(String imga) {
		this.imga = imga;
	}

	public String getImgb() {
		return imgb;
	}

	public void setImgb(String imgb) {
		this.imgb = imgb;
	}

	public String getAgea() {
		return agea;
	}

	public void setAgea(String agea) {
		this.agea = agea;
	}

	public String getAgeb() {
		return ageb;
	}

	public void setAgeb(String ageb) {
		this.ageb = ageb;
	}

	public String getZhuboida() {
		return zhuboida;
	}

	public void setZhuboida(String zhuboida) {
		this.zhuboida = zhuboida;
	}

	public String getZhuboidb() {
		return zhuboidb;
	}

	public void setZhuboidb(String zhuboidb) {
		this.zhuboidb = zhuboidb;
	}

	public ArrayList<String> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<String> banners) {
		this.banners = banners;
	}

	public ArrayList<String> getItemtypes() {
		return itemtypes;
	}

	public void setItemtypes(ArrayList<String> itemtypes) {
		this.itemtypes = itemtypes;
	}

	public ArrayList<String> getZhuboids() {
		return zhuboids;
	}

	public void setZhuboids(ArrayList<String> zhuboids) {
		this.zhuboids = zhuboids;
	}
}
