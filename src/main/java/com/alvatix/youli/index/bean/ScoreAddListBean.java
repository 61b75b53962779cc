/*
 * Plain holder for one score-list record, with a getter and setter per field. Every value is a
 * String, including TotalScore, Days and StartDate, so any arithmetic or date handling must parse
 * them first. Fields stay null until set.
 */
package com.alvatix.youli.index.bean;

public class ScoreAddListBean {
	/**
	 * Field names are capitalised while accessors use camel case, for example setFHence stores
	 * into FHence.
	 */
	private String OrderId,FHence,SupplierName,ProductName,OrderStatus,TotalScore,StartDate,Days,ProductLogo;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getProductLogo() {
		return ProductLogo;
	}

	public void setProductLogo(String productLogo) {
		ProductLogo = productLogo;
	}

	public String getDays() {
		return Days;
	}

	public void setDays(String days) {
		Days = days;
	}

	public String getFHence() {
		return FHence;
	}

	public void setFHence(String fHence) {
		FHence = fHence;
	}

	public String getSupplierName() {
		return SupplierName;
	}

	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getTotalScore() {
		return TotalScore;
	}

	public void setTotalScore(String totalScore) {
		TotalScore = totalScore;
	}
	
	
}
