package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;

/**
 * One option of a finish type as read from a SIF: its number (ON), description (OD), three
 * prices, the types it requires and its other tags.
 */
public class FinishOption {
	private String number;
	private String description;
	private String price1;
	private String price2;
	private String price3;
	private ArrayList<String> requiredTypes = new ArrayList<String>();
	private ArrayList<ValuePair> attributes = new ArrayList<ValuePair>();

	public FinishOption() {
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice1() {
		return price1;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getPrice3() {
		return price3;
	}

	public void setPrice3(String price3) {
		this.price3 = price3;
	}

	/**
	 * The live list of required type names.
	 */
	public ArrayList<String> getRequiredTypes() {
		return requiredTypes;
	}

	/**
	 * The live list of the option's other tags.
	 */
	public ArrayList<ValuePair> getAttributes() {
		return attributes;
	}

	public String toString() {
		return number;
	}
}
