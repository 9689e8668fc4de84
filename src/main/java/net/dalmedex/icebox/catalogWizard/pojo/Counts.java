/*
 * Seven int counters, all starting at zero, each read and written only through its own getter and
 * setter. Nothing here adds to a counter, so callers work out a total and store it with the
 * setter.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

public class Counts {
	/**
	 * A new instance reports zero for every count. The setters accept any int, including negative
	 * values, without checking.
	 */
	private int numberFolders = 0;
	private int numberSKUs = 0;
	private int numberSVGs = 0;
	private int numberASEs = 0;
	private int numberCAD = 0;
	private int numberProducts = 0;
	private int numberOptions = 0;

	public int getNumberProducts() {
		return numberProducts;
	}

	public void setNumberProducts(int numberProducts) {
		this.numberProducts = numberProducts;
	}

	public int getNumberOptions() {
		return numberOptions;
	}

	public void setNumberOptions(int numberOptions) {
		this.numberOptions = numberOptions;
	}

	public int getNumberFolders() {
		return numberFolders;
	}

	public void setNumberFolders(int numberFolders) {
		this.numberFolders = numberFolders;
	}

	public int getNumberSKUs() {
		return numberSKUs;
	}

	public void setNumberSKUs(int numberSKUs) {
		this.numberSKUs = numberSKUs;
	}

	public int getNumberSVGs() {
		return numberSVGs;
	}

	public void setNumberSVGs(int numberSVGs) {
		this.numberSVGs = numberSVGs;
	}

	public int getNumberASEs() {
		return numberASEs;
	}

	public void setNumberASEs(int numberASEs) {
		this.numberASEs = numberASEs;
	}

	public int getNumberCAD() {
		return numberCAD;
	}

	public void setNumberCAD(int numberCAD) {
		this.numberCAD = numberCAD;
	}

}
