/*
 * Plain holder for six string values, each with its own getter and setter. Nothing is checked or
 * converted, and every field stays null until its setter runs.
 */
package com.alvatix.youli.index.bean;

public class AppBean {
	/**
	 * Package-private, so code in this package can also read or write them directly.
	 */
	String telphone,userrule,instructions,integralrule,aboutus,version;

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getUserrule() {
		return userrule;
	}

	public void setUserrule(String userrule) {
		this.userrule = userrule;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getIntegralrule() {
		return integralrule;
	}

	public void setIntegralrule(String integralrule) {
		this.integralrule = integralrule;
	}

	public String getAboutus() {
		return aboutus;
	}

	public void setAboutus(String aboutus) {
		this.aboutus = aboutus;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	
}
