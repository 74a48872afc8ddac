package com.talledor.duanzi.obj;

public class PingLun {
	String id;
	String username;
	String face;
	String content;
	String time;
	String yesnum;
	String yseno;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getYesnum() {
		return yesnum;
	}

	public void setYesnum(String yesnum) {
		this.yesnum = yesnum;
	}

	public String getYseno() {
		return yseno;
	}

	public void setYseno(String yseno) {
		this.yseno = yseno;
	}

}
