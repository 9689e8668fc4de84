/*
 * Loads import settings from a text file the user picks. Lines of the form key=value fill single
 * settings or append to keyword and filter lists. Three action keys construct Action subclasses,
 * which register themselves in Action's static list instead of being stored here. The three SIF
 * files are built from path and name pairs once all lines are read. If the dialog is cancelled,
 * nothing is parsed, and the getters return null, false or 0.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.FilterIndicatorDescription;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ModifyAttributeValues;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ReplaceIndicator;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.common.ui.IceFileChooser;

public class ImportData {
	private String finishClass;
	private String gradeClass;
	private String defaultClass;
	private String manufacturerCode;
	private String productLine;
	/**
	 * After a parse this always holds exactly three files, even when their keys are absent.
	 */
	private File[] SIFFiles;
	private String texturePath;
	private String textureExtension;
	private String imagePath;
	private String imageExtension;
	private String iceDB;
	private String furnitureDB;
	/**
	 * Stays 0 when Key.Range is absent.
	 */
	private int range;
	private String altManufacturerCode;
	private String altProductLine;
	private boolean shouldUseAltPrefix;
	private List<String> finishKeywords;
	private List<String> gradeKeywords;
	private List<String> defaultFilters;
	
	/**
	 * Opens a modal file chooser with no parent window as soon as the object is built.
	 */
	public ImportData() {
		IceFileChooser specDialog = new IceFileChooser();
		specDialog.setApproveButtonText("Open");
		if (specDialog.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			parseImport(IceFileUtilities.getFileContent(specDialog.getSelectedFile()));
		}
	}
	
	// Parses "key=value" lines; lines starting with '#' are comments.
	private void parseImport(String importFileContent) {
		// Splits on "\n" only. Any trailing "\r" from Windows line ends is removed by the trim
		// below.
		StringTokenizer tokens = new StringTokenizer(importFileContent, "\n");
		String SIFFilePath1 = null;
		String SIFFilePath2 = null;
		String SIFFilePath3 = null;
		String SIFFileName1 = null;
		String SIFFileName2 = null;
		String SIFFileName3 = null;
		// Finish keywords are collected locally and assigned after the loop, while grade keywords
		// and default filters go straight into their fields.
		List<String> finishKeywordsList = new LinkedList<String>();
		gradeKeywords = new LinkedList<String>();
		defaultFilters = new LinkedList<String>();
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			token = token.trim();
			// Lines without '=' are skipped as well as '#' comments, so blank lines are ignored.
			if (token.indexOf('=') == -1 || token.startsWith("#")) continue;
			
			// Keys match case-insensitively, but spaces around '=' are not trimmed, so
			// "Product.ProductLine = X" has a key ending in a space and matches nothing. A
			// repeated single-valued key keeps its last value, and unknown keys are ignored.
			if (getKey(token).equalsIgnoreCase("Product.ManufacturerCode")) manufacturerCode = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Product.ProductLine")) productLine = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Product.Alt.ManufacturerCode")) altManufacturerCode = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Product.Alt.ProductLine")) altProductLine = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Product.Alt.ShouldUse")) shouldUseAltPrefix = Boolean.parseBoolean(getValue(token));
			
			else if (getKey(token).equalsIgnoreCase("SIF.Path1")) SIFFilePath1 = getValue(token);
			else if (getKey(token).equalsIgnoreCase("SIF.Path2")) SIFFilePath2 = getValue(token);
			else if (getKey(token).equalsIgnoreCase("SIF.Path3")) SIFFilePath3 = getValue(token);
			else if (getKey(token).equalsIgnoreCase("SIF.File1")) SIFFileName1 = getValue(token);
			else if (getKey(token).equalsIgnoreCase("SIF.File2")) SIFFileName2 = getValue(token);
			else if (getKey(token).equalsIgnoreCase("SIF.File3")) SIFFileName3 = getValue(token);
			
			else if (getKey(token).equalsIgnoreCase("Finish.Database")) iceDB = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Furniture.Database")) furnitureDB = getValue(token);

			else if (getKey(token).equalsIgnoreCase("Key.Range")) range = Integer.parseInt(getValue(token));
			
			else if (getKey(token).equalsIgnoreCase("Texture.FileExt")) textureExtension = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Texture.Path")) texturePath = getValue(token);
			
			else if (getKey(token).equalsIgnoreCase("Image.FileExt")) imageExtension = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Image.Path")) imagePath = getValue(token);
			
			else if (getKey(token).equalsIgnoreCase("Finish.Keyword")) finishKeywordsList.add(getValue(token));
			else if (getKey(token).equalsIgnoreCase("Grade.Keyword")) gradeKeywords.add(getValue(token));
			
			else if (getKey(token).equalsIgnoreCase("Finish.Class")) finishClass = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Grade.Class")) gradeClass = getValue(token);
			else if (getKey(token).equalsIgnoreCase("Default.Class")) defaultClass = getValue(token);
			
			else if (getKey(token).equalsIgnoreCase("Modify.Attribute.Value")) new ModifyAttributeValues(getValue(token));
			else if (getKey(token).equalsIgnoreCase("Modify.Indicator.Name")) new ReplaceIndicator(getValue(token));
			else if (getKey(token).equalsIgnoreCase("Filter.Indicator.Description")) new FilterIndicatorDescription(getValue(token));
			
			else if (getKey(token).equalsIgnoreCase("Default.Option.Filter")) defaultFilters.add(getValue(token));
		}
		finishKeywords = finishKeywordsList;
		// Path and name are joined without a separator, so each path needs its own trailing one. A
		// missing key contributes the text "null", for example "dir/" with no SIF.File2 gives
		// "dir/null".
		SIFFiles = new File[]{ new File(SIFFilePath1 + SIFFileName1), new File(SIFFilePath2 + SIFFileName2), new File(SIFFilePath3 + SIFFileName3) };
	}
	
	/**
	 * Takes everything after the first '=', so "Image.Path=a=b" yields "a=b".
	 */
	private String getValue(String token) { return token.substring(token.indexOf('=') + 1, token.length()); }
	/**
	 * Takes everything before the first '='. Callers only reach this after checking that '=' is
	 * present.
	 */
	private String getKey(String token) { return token.substring(0, token.indexOf('=')); }

	public String getFinishClass() { return finishClass; }
	public String getManufacturerCode() { return manufacturerCode; }
	public String getProductLine() { return productLine; }
	public File[] getSIFFiles() { return SIFFiles; }
	public String getTexturePath() { return texturePath; }
	public String getTextureExtension() { return textureExtension; }
	public String getImagePath() { return imagePath; }
	public String getImageExtension() { return imageExtension; }
	public List<String> getFinishKeywords() { return finishKeywords; }
	public List<String> getGradeKeywords() { return gradeKeywords; }
	public String getIceDB() { return iceDB; }
	public int getRange() { return range; }
	public String getGradeClass() { return gradeClass; }
	public String getDefaultClass() { return defaultClass; }
	public String getFurnitureDB() { return furnitureDB; }
	public List<String> getDefaultFilters() { return defaultFilters; }
	public String getAltManufacturerCode() { return altManufacturerCode; }
	public String getAltProductLine() { return altProductLine; }
	public boolean getShouldUseAltPrefix() { return shouldUseAltPrefix; }
}
