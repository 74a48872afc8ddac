/*
 * Holds one page of comments as built by Request.Get_PingLun: a list of hot comments, a list of
 * common ones, and the server's total count kept as a string.
 */
package com.talledor.duanzi.obj;

import java.util.ArrayList;

public class PingLunList {
	ArrayList<PingLun> hot;
	ArrayList<PingLun> common;
	String nums;

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public ArrayList<PingLun> getHot() {
		return hot;
	}

	public void setHot(ArrayList<PingLun> hot) {
		this.hot = hot;
	}

	public ArrayList<PingLun> getCommon() {
		return common;
	}

	public void setCommon(ArrayList<PingLun> common) {
		this.common = common;
	}

}
