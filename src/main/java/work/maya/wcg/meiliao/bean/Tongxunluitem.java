/*
 * Holds one entry of a followed list as plain strings, with no parsing or checks. Values that look
 * numeric, such as age or fans, stay exactly as they were set, and every field is null until set.
 */
package work.maya.wcg.meiliao.bean;

/**
 * 我的关注里的一个主播
 */
public class Tongxunluitem {
	private String head;//头像
	private String uid;//主播id
	private String name;//昵称
	private String sex;//性别
	/**
	 * A string, so an empty or non-numeric age is kept as given; any arithmetic must parse it
	 * first.
	 */
	private String age;//年龄
	private String star;//星座
	private String meili;//魅力值
	private String fans;//粉丝数
	private String angel;//天使

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getMeili() {
		return meili;
	}

	public void setMeili(String meili) {
		this.meili = meili;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public void setAngel(String angel) {
		this.angel = angel;
	}
}
