/*
 * Holds one material's description, code, name, category and image path for a quote, and renders
 * it either as a flat `<mat>` XML fragment or as an indented `Option` block. When a
 * `MaterialEntity` is attached, the `Option` rendering is handed to that entity instead. `equals`
 * compares the five string fields ignoring case. `isSameMaterial` compares the generated `<mat>`
 * XML exactly, so it is case-sensitive. `getImagePath` can return a clear-glass image in place of
 * the stored path.
 */
package net.lanmerex.icelib.quote;

import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.MaterialEntity;

public class QuoteMaterialContainer {
	String description = new String();
	String code = new String();
	String imagePath = new String();
	String name = new String();
	String category = new String();
	int level = 0;
	MaterialEntity mat = null;
	public QuoteMaterialContainer(MaterialEntity aMat , String aDescription, String aName, String aCategory, String aCode, String anImagePath) {
		super();
		description = aDescription;
		name = aName;
		code = aCode;
		category = aCategory;
		imagePath = anImagePath;
		mat = aMat;
	}
	
	/**
	 * Each field goes into its own element in a fixed order. The image path is written twice: once
	 * as stored under `mat-image`, and once under `image` with `"../../"` put in front.
	 */
	public String getMaterialXML() {
		StringBuffer buff = new StringBuffer();
		buff.append("<mat>");
		buff.append("<mat_description>");
		buff.append(description);
		buff.append("</mat_description>");
		buff.append("<code>");
		buff.append(code);
		buff.append("</code>");
		buff.append("<category>");
		buff.append(category);		
		buff.append("</category>");
		buff.append("<name>");
		buff.append(name);
		buff.append("</name>");
		buff.append("<mat-image>");
		buff.append(imagePath);
		buff.append("</mat-image>");
		buff.append("<image>");
		buff.append("../../" + imagePath); 
		buff.append( "</image>");
		buff.append("</mat>");
		return buff.toString();
	}
	
	/**
	 * An attached `MaterialEntity` takes priority. The container's own fields are used only when
	 * no entity was given to the constructor or set through `setMaterial`.
	 */
	public String getOFDAXML(int l, String ident){
		String res = "";
		if (mat != null) {
			res = mat.getOFDAXML(l, ident);
		}else {
			res = getOwnOFDAXML(l, ident);
		}
		return res;
	}
	
	/**
	 * The `sequence` is always `"0"` and `GroupDescription` is always empty. `Code` joins code and
	 * name with one space, so code `"A12"` and name `"Oak"` give `<Code>A12 Oak</Code>`.
	 */
	public String getOwnOFDAXML(int l, String ident){
		StringBuffer buff = new StringBuffer();
		String indent = ident;
		buff.append(indent + "<Option sequence=\"0\" level=\"" + l + "\">\n");
		buff.append(indent + "\t<Code>" + code + " " + name + "</Code>\n");
		buff.append(indent + "\t<Type>" + category + "</Type>\n");
		buff.append(indent + "\t<GroupDescription></GroupDescription>\n");
		buff.append(indent + "\t<Description>" + description + "</Description>\n");
		
		buff.append(indent + "</Option>\n");
		return buff.toString(); 
	}
	
	public String toString() {
		return "Material ("+hashCode()+") desc=" + description + ", code=" + code + "; category=" + category + "; name=" + name;
	}

	public void setMaterialLevel(int l) {
		level = l;
	}

	public void setMaterial(MaterialEntity mat) {
		this.mat = mat;
	}
	/**
	 * Any object that is not a `QuoteMaterialContainer` gives false. Otherwise all five string
	 * fields must match ignoring case; the attached entity and the level are not compared.
	 */
	public boolean equals (Object other) {
		boolean res = false;
		if ((other instanceof  QuoteMaterialContainer)) {
			QuoteMaterialContainer color = (QuoteMaterialContainer)other;
			res = description.equalsIgnoreCase( color.getDescription() )
				&& code.equalsIgnoreCase( color.getCode() )
				&& category.equalsIgnoreCase( color.getCategory() )
				&& name.equalsIgnoreCase( color.getName() )
				&& imagePath.equalsIgnoreCase( color.imagePath );
		}
		return res;
	}
	public boolean isValidMaterial() {
		boolean res = false;
		// A code is valid only if it is non-empty and has no `'~'`. For example, `"AB12"` passes,
		// while `"AB~12"` and `""` fail.
		if (code.indexOf('~')<=-1  && code.length() >=1 ) { res = true; }
		return res;
		
	}
	
	public boolean hasValidPicture() {
		boolean res = true;
		// Every image path counts as a valid picture except the exact text `"nullnull"`, compared
		// ignoring case.
		if (imagePath.equalsIgnoreCase("nullnull")) {
			res = false;
		}
		return res;
		
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		// clear materials without their own picture get the clear glass image
		if (description.toLowerCase().indexOf("clear")!=-1 && imagePath!=null && imagePath.indexOf("na.gif")!=-1) {
			// The `replace` acts only on the literal suffix, not on the `RESOURCES_DIRECTORY`
			// prefix.
			return FileNameConstants.RESOURCES_DIRECTORY+"/ProductParts/Lanmerex/finishes/clearGlass.JPG".replace("\\", "//");
		}
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public MaterialEntity getMat() {
		return mat;
	}
	
	/**
	 * The `getMaterialXML` output contains the stored image path, not the substituted one from
	 * `getImagePath`, and the attached entity plays no part.
	 */
	public boolean isSameMaterial(QuoteMaterialContainer color) {
		return getMaterialXML().equals(color.getMaterialXML());
	}
	
}
