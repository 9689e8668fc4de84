/*
 * Holds seven path strings for a catalog run, all defaulting to empty: a sif folder, three sif
 * files, an xref file, and the 2D and 3D asset files. Each has a getter and a setter.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

public class RawCatalogData {
	/**
	 * Empty defaults mean a path that was never set reads as "" rather than null.
	 */
	private String sifFolder = "";
	private String sifFile1 = "";
	private String sifFile2 = "";
	private String sifFile3 = "";
	private String xrefFile = "";
	private String asset2DFile = "";
	private String asset3DFile = "";

	public String getSifFile1() {
		return sifFile1;
	}

	public void setSifFile1(String sifFile1) {
		this.sifFile1 = sifFile1;
	}

	public String getSifFile2() {
		return sifFile2;
	}

	public void setSifFile2(String sifFile2) {
		this.sifFile2 = sifFile2;
	}

	public String getSifFile3() {
		return sifFile3;
	}

	public void setSifFile3(String sifFile3) {
		this.sifFile3 = sifFile3;
	}

	public String getSifFolder() {
		return sifFolder;
	}

	public void setSifFolder(String sifFolder) {
		this.sifFolder = sifFolder;
	}

	public String getXrefFile() {
		return xrefFile;
	}

	/**
	 * This is the setter for the field that getXrefFile returns.
	 */
	public void setXrefFolder(String xrefFolder) {
		this.xrefFile = xrefFolder;
	}

	public String getAsset2DFile() {
		return asset2DFile;
	}

	public void setAsset2DFile(String asset2dFile) {
		asset2DFile = asset2dFile;
	}

	public String getAsset3DFile() {
		return asset3DFile;
	}

	public void setAsset3DFile(String asset3dFile) {
		asset3DFile = asset3dFile;
	}
}
