/*
 * Holds the other side of a private chat as plain strings. Each field has a getter and setter,
 * with no checks or parsing, so any value stays null until it is set.
 */
package work.maya.wcg.meiliao.bean;

/**
 * 私信的对方
 */
public class Talker {
	private String uid;//用户id
	private String head;//头像
	private String name;//环信用户名
	private String nickname;//昵称
	/**
	 * Stored as a string like every other field here, so callers compare or parse it themselves.
	 */
	private String iszhubo;//是否主播
	private String price;//主播的价格

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
