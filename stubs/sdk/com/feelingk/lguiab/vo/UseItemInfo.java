// Stand-in for the LG U+ in-app purchase SDK's UseItemInfo (com.feelingk.lguiab.vo), which can't be had:
// a product's use count as the SDK reports it. The stand-in reports none.
package com.feelingk.lguiab.vo;

public class UseItemInfo {
	private String pid;
	private String productName;
	private int cnt;

	public UseItemInfo(String pid, String productName, int cnt) {
		this.pid = pid;
		this.productName = productName;
		this.cnt = cnt;
	}

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public int getCnt() {
		return cnt;
	}
}
