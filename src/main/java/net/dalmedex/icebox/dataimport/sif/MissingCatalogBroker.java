/*
 * Serves as a CatalogBroker for a catalog that has no source data, answering from four Catalog
 * attributes read once in the constructor. Lookups all succeed: getPart and getType return new
 * objects carrying only the requested name, isAvailable returns true and the part list is empty.
 * The table of contents and product version are null, and the creation date is the time of each
 * call.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.TableOfContents;

public class MissingCatalogBroker implements CatalogBroker {

	private String productName;
	private String productCode;
	private String manufacturerName;
	private String manufacturerCode;
	
	/**
	 * Manufacturer name and code both read the Catalog_Manufacturer_Code attribute, so the two
	 * getters return the same value.
	 */
	public MissingCatalogBroker(Catalog catalog){
		this.productName = catalog.getAttributeValueAsString("Catalog_Name");
		this.productCode = catalog.getAttributeValueAsString("Catalog_Product_Code");
		this.manufacturerName = catalog.getAttributeValueAsString("Catalog_Manufacturer_Code");
		this.manufacturerCode = catalog.getAttributeValueAsString("Catalog_Manufacturer_Code");
	}
	
	
	
    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#close()
     */
    public void close() {
        // NOOP

    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getTableOfContents()
     */
    public List<TableOfContents> getTableOfContents() throws IOException {
        return null;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getType(java.lang.String)
     */
    public Type getType(String name) throws IOException, MissingTypeException {
        // Returns a new Type on each call with no caching, so two calls give distinct objects;
        // MissingTypeException is never thrown here.
        return new Type(name);
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getPart(java.lang.String)
     */
    public Part getPart(String code) throws IOException {
        // Returns a new Part with no attributes or options on each call.
        return new Part(code);
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getParts()
     */
    public SortedSet<String> getParts() {
        return new TreeSet<String>();
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getProductName()
     */
    public String getProductName() {
        return this.productName;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getProductCode()
     */
    public String getProductCode() {
        return this.productCode;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getManufacturerName()
     */
    public String getManufacturerName() {
        return this.manufacturerName;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getManufacturerCode()
     */
    public String getManufacturerCode() {
        return this.manufacturerCode;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#getCreated()
     */
    public Date getCreated() {
        // The current time at each call, so repeated calls return different values.
        return new Date();
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#isAvailable(java.lang.String)
     */
    public boolean isAvailable(String partCode) {
        // Every part code counts as available, matching getPart, which never returns null.
        return true;
    }

    /**
     * @see net.dalmedex.icebox.dataimport.sif.CatalogBroker#open()
     */
    public void open() throws IOException {
        // NOOP
    }

	@Override
	public HashMap<String, ArrayList<String>> getSortKeys() {
		// A new empty map on each call.
		return new HashMap<String,ArrayList<String>>();
	}

	@Override
	public void search(Map<TokenComparator, Map<String, String>> tokenMap) throws IOException {
		// NOOP		
	}



	@Override
	public String getProductVersion() {
		return null;
	}



	@Override
	public boolean isClayModel() {
		return false;
	}

}
