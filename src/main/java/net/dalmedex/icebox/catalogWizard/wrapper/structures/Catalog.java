/*
 * Holds one catalog's identity (manufacturer code, short and long name) and the wizard data
 * gathered for it: SIF data, raw data, counts, product information, options, finishes and the
 * product tree. Each getter for these data objects creates an empty one on first access and keeps
 * it, so callers can fill the returned object directly and never receive null. Setters replace the
 * stored object, and setting null makes the next get build a fresh empty one.
 */
package net.dalmedex.icebox.catalogWizard.wrapper.structures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.dalmedex.icebox.catalogWizard.pojo.Counts;
import net.dalmedex.icebox.catalogWizard.pojo.FinishType;
import net.dalmedex.icebox.catalogWizard.pojo.ProductInformation;
import net.dalmedex.icebox.catalogWizard.pojo.ProductNode;
import net.dalmedex.icebox.catalogWizard.pojo.RawCatalogData;

public class Catalog {
	private String manufacturerCode;
	private String shortName;
	private String longName;
	private SIFData sd;
	private RawCatalogData rawData;
	/**
	 * Starts false; being a Boolean, it can become null through the setter.
	 */
	private Boolean informationVerified = false;
	private Counts counts;
	/**
	 * LinkedHashMap keeps entries in insertion order, as does finishList.
	 */
	private LinkedHashMap<String , ProductInformation> productInformation;
	private List<String> optionsList; 
	private LinkedHashMap<String, FinishType> finishList;
	private ProductNode productTree;
	
	/**
	 * Empty strings rather than null keep toString and the name getters non-null for a default
	 * catalog.
	 */
	public Catalog(){
		this.manufacturerCode = "";
		this.shortName = "";
		this.longName = "";
	}
	
	/**
	 * Values are stored as given, with no null check.
	 */
	public Catalog(String mfgCode, String shortName, String longName){
		this.manufacturerCode = mfgCode;
		this.shortName = shortName;
		this.longName = longName;	
	
	}

	public String getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	/**
	 * Created on the first call and reused afterwards, so changes to the returned object persist
	 * in this catalog.
	 */
	public SIFData getSd() {
		if(sd == null){
			sd = new SIFData();
		}
		return sd;
	}

	public void setSd(SIFData sd) {
		this.sd = sd;
	}

	@Override
	public String toString(){
		// e.g. code ABC, short name X, long name Y gives "Mfg Code: ABC:  Product: X Name: Y"
		// followed by a newline.
		return "Mfg Code: " + this.manufacturerCode + ":  Product: " + this.shortName + " Name: " + this.longName + "\n";
	}

	public RawCatalogData getRawData() {
		if(rawData == null){
    		rawData = new RawCatalogData();
    	}
		return rawData;
	}

	public void setRawData(RawCatalogData rawData) {
		this.rawData = rawData;
	}

	/**
	 * May return null if null was set, unlike the lazily created getters.
	 */
	public Boolean getInformationVerified() {
		return informationVerified;
	}

	public void setInformationVerified(Boolean informationVerified) {
		this.informationVerified = informationVerified;
	}

	public Counts getCounts() {
		if(counts == null){
			counts = new Counts();
		}
		return counts;
	}

	public void setCounts(Counts counts) {
		this.counts = counts;
	}

	public LinkedHashMap<String, ProductInformation> getProductInformation() {
		if(productInformation == null){
			productInformation = new LinkedHashMap<String, ProductInformation>();
		}
		return productInformation;
	}

	public void setProductInformation(
			LinkedHashMap<String, ProductInformation> productInformation) {
		this.productInformation = productInformation;
	}

	public List<String> getOptionsList() {
		if(optionsList == null){
			optionsList = new ArrayList<String>();
		}
		return optionsList;
	}

	public void setOptionsList(List<String> optionsList) {
		this.optionsList = optionsList;
	}

	public ProductNode getProductTree() {
		if(productTree== null){
			productTree = new ProductNode(); 
		}
		return productTree;
	}

	public void setProductTree(ProductNode productTree) {
		this.productTree = productTree;
	}

	public LinkedHashMap<String, FinishType> getFinishList() {
		if(finishList == null){
			finishList = new LinkedHashMap<String, FinishType>();
		}
		return finishList;
	}

	public void setFinishList(LinkedHashMap<String, FinishType> finishList) {
		this.finishList = finishList;
	}
	
}
