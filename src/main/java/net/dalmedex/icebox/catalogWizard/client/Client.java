/*
 * Holds one client's name, abbreviation, catalog date and unique SKU count together with its list
 * of catalogs. The lookups walk that list in order and compare short or long names without regard
 * to case, so when names repeat the first match wins. addCatalog stamps each new catalog with the
 * client's current abbreviation, so the abbreviation needs to be set before catalogs are added.
 */
package net.dalmedex.icebox.catalogWizard.client;

import java.util.ArrayList;

import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class Client {
	
	private String name;
	private String abbreviation;
	private String catalogCreateDate;
	
	private ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
	private int uniqueSKUCount;
	
	/**
	 * The no-argument form starts the name empty but leaves the abbreviation and catalog date
	 * null.
	 */
	public Client(){
		uniqueSKUCount = 0;
		name = "";
	}
	
	public Client(String name, String abbreviation){
		this.name = name;
		this.abbreviation = abbreviation;
		uniqueSKUCount = 0;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Never null: the field starts as an empty list and setCatalogs swaps null for one.
	 */
	public ArrayList<Catalog> getCatalogs() {
		return catalogs;
	}

	/**
	 * A non-null list is stored as the same reference, so later changes the caller makes to it
	 * show up here too.
	 */
	public void setCatalogs(ArrayList<Catalog> catalogs) {
		if(catalogs == null){
			catalogs = new ArrayList<Catalog>();
		}
		this.catalogs = catalogs;
	}

	public String getCatalogCreateDate() {
		return catalogCreateDate;
	}

	public void setCatalogCreateDate(String catalogCreateDate) {
		this.catalogCreateDate = catalogCreateDate;
	}

	/**
	 * There is no duplicate check: adding the same short name twice leaves two entries, and the
	 * lookups only ever return the first.
	 */
	public void addCatalog(String shortName, String longName){
		getCatalogs().add(new Catalog(abbreviation, shortName, longName));
	}
	
	@Override
	public String toString() {
		String str = "";
		
		// For name N and abbreviation A the first line reads "Mfg: N (A)". Each catalog's own text
		// is then appended with no separator added between catalogs.
		str += "Mfg: " + name + " (" + abbreviation + ")\n";
		str += "Catalog Date: " + catalogCreateDate + "\n";
		
		for(int x = 0; x < catalogs.size(); x++){
			str += catalogs.get(x).toString();
		}
		
		return str;
	}
	
	public boolean doesCatalogExist(String shortName){
		boolean doesCatalogExist = false;
		// True exactly when getIndexOfCatalog would return something other than -1.
		for(int y = 0; y < catalogs.size(); y++){
			if(catalogs.get(y).getShortName().equalsIgnoreCase(shortName)){
				doesCatalogExist = true;
				break;
			}
		}
		return doesCatalogExist;		
	}
	
	public int getIndexOfCatalog(String shortName){
		// -1 means no short name matched, which includes an empty list. A null argument also gives
		// -1, since equalsIgnoreCase(null) is false.
		int index = -1;
		for(int y = 0; y < catalogs.size(); y++){
			if(catalogs.get(y).getShortName().equalsIgnoreCase(shortName)){
				index = y;
				break;
			}
		}
		return index;		
	}
	
	/**
	 * The short names are copied in list order into a new list, so changing the result does not
	 * change the catalogs.
	 */
	public ArrayList<String> getListOfCatalogs(){
		ArrayList<String> list = new ArrayList<String>();
		for(int x = 0; x < getCatalogs().size(); x++){
			list.add(getCatalogs().get(x).getShortName());
		}
		return list;
	}
	
	public String[] getArrayOfCatalogs(){
		// The array is sized before the loop, so its length equals the catalog count and slot x
		// holds the short name of catalog x.
		String[] list = new String[getCatalogs().size()];
		for(int x = 0; x < getCatalogs().size(); x++){
			list[x] = getCatalogs().get(x).getShortName();
		}
		return list;
	}
	
	/**
	 * Same match and result as getCatalogByShortName: the first catalog whose short name matches,
	 * or null.
	 */
	public Catalog getCatalog(String shortName){
		Catalog catlg = null;
		for(int y = 0; y < catalogs.size(); y++){
			if(catalogs.get(y).getShortName().equalsIgnoreCase(shortName)){
				catlg = catalogs.get(y);
				break;
			}
		}
		return catlg;		
	}
	
	/**
	 * Matches on the long name, ignoring case, and returns null when no catalog matches.
	 */
	public Catalog getCatalogByLongName(String longName){
		Catalog catlg = null;
		for(int y = 0; y < catalogs.size(); y++){
			if(catalogs.get(y).getLongName().equalsIgnoreCase(longName)){
				catlg = catalogs.get(y);
				break;
			}
		}
		return catlg;		
	}
	
	public Catalog getCatalogByShortName(String shortName){
		Catalog catlg = null;
		for(int y = 0; y < catalogs.size(); y++){
			if(catalogs.get(y).getShortName().equalsIgnoreCase(shortName)){
				catlg = catalogs.get(y);
				break;
			}
		}
		return catlg;		
	}
	
	public int getUniqueSKUCount() {
		return uniqueSKUCount;
	}

	public void setUniqueSKUCount(int uniquePartCount) {
		this.uniqueSKUCount = uniquePartCount;
	}
}
