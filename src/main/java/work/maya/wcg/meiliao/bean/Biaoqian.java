/*
 * Tag bean: name, id, hot flag and user count, all kept as strings; only the name has a getter.
 */
package work.maya.wcg.meiliao.bean;

/**
 * 标签
 */
public class Biaoqian {
	private String name;//标签名
	private String id;//标签id
	private String ifhot;//是否热门
	private String usercount;//使用人数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIfhot(String ifhot) {
		this.ifhot = ifhot;
	}

	public void setUsercount(String usercount) {
		this.usercount = usercount;
	}
}
