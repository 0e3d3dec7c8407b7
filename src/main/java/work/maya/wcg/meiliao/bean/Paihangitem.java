/*
 * Bean for one row of a ranking or fan list: avatar, nickname, anchor flag, user id, amount and
 * rank. All are strings, so the rank and amount are shown as received.
 */
package work.maya.wcg.meiliao.bean;

/**
 * 排行榜、粉丝榜的一行
 */
public class Paihangitem {
	private String imgpath;//头像
	private String nickname;//昵称
	private String iszhubo;//是否主播
	private String id;//用户id
	private String money;//金额
	private String position;//名次

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIszhubo() {
		return iszhubo;
	}

	public void setIszhubo(String iszhubo) {
		this.iszhubo = iszhubo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
