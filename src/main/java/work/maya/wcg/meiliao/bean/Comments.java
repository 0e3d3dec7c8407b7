/*
 * Bean for one comment on a post: its text, the commenter's nickname and head image address, and
 * the time, all strings.
 */
package work.maya.wcg.meiliao.bean;

/**
 * 动态的一条评论
 */
public class Comments {
	private String content;//评论内容
	private String nickname;//评论人昵称
	private String time;//评论时间
	private String headurl;//评论人头像

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
}
