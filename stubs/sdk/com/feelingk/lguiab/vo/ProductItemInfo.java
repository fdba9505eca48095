// Stand-in for the LG U+ in-app purchase SDK's ProductItemInfo (com.feelingk.lguiab.vo), which can't be had:
// a product as the SDK reports it (end date as yyyyMMdd). The stand-in reports none.
package com.feelingk.lguiab.vo;

public class ProductItemInfo {
	private String pid;
	private String productName;
	private String endDate;

	public ProductItemInfo(String pid, String productName, String endDate) {
		this.pid = pid;
		this.productName = productName;
		this.endDate = endDate;
	}

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getEndDate() {
		return endDate;
	}
}
