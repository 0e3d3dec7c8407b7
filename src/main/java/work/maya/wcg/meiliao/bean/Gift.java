/*
 * Gift bean. The image address is relative and needs urlroot in front of it for display. num is a
 * received count, and ischoosed holds selection as "0"/"1".
 */
package work.maya.wcg.meiliao.bean;

/**
 * 礼物
 */
public class Gift {
	private String name;//礼物名
	private String id;//礼物id
	private String imgurl;//图片相对地址，显示时前面加urlroot
	private String num;//收到的数量
	private String price;//价格
	/**
	 * Stored as the string "0" or "1" rather than a boolean, so comparisons must use string
	 * values.
	 */
	private String ischoosed;//是否选中 0/1

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIschoosed() {
		return ischoosed;
	}

	public void setIschoosed(String ischoosed) {
		this.ischoosed = ischoosed;
	}
}
