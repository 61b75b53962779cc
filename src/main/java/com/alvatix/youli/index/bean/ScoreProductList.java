/*
 * Describes one value-added product as seven strings: an id, product and supplier names, a logo
 * url, and FHence, FDays and FBasePrice. ScoreIncrementAdapter shows FHence as is and puts FDays
 * and FBasePrice inside labels. It also passes Id to ScoreIncrementDetail when a product is
 * tapped.
 */
package com.alvatix.youli.index.bean;

/**
 * 现金券增值产品（GetMotorScoreProductList 的一项）
 */
public class ScoreProductList {
	/**
	 * The capitalised names are used as they stand, and every value, numbers included, is kept as
	 * text with no parsing.
	 */
	private String Id, ProductName, SupplierName, ProductLogo, FHence, FDays, FBasePrice;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getSupplierName() {
		return SupplierName;
	}

	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}

	public String getProductLogo() {
		return ProductLogo;
	}

	public void setProductLogo(String productLogo) {
		ProductLogo = productLogo;
	}

	public String getFHence() {
		return FHence;
	}

	public void setFHence(String fHence) {
		FHence = fHence;
	}

	public String getFDays() {
		return FDays;
	}

	public void setFDays(String fDays) {
		FDays = fDays;
	}

	public String getFBasePrice() {
		return FBasePrice;
	}

	public void setFBasePrice(String fBasePrice) {
		FBasePrice = fBasePrice;
	}
}
