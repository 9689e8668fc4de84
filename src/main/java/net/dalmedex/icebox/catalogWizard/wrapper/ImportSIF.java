/*
 * Produces the text files a catalog import needs. writeImport builds a key=value description of
 * the catalog's product fields and SIF paths, saves it as <short name>.import in the client date
 * folder, and returns that path or null. runSIFImport records the client's abbreviation and
 * catalog create date as a database row and writes the same values as an SQL insert to
 * <abbreviation>.sql. Building the import text replaces both stored fields with the catalog passed
 * in and its SIF data, so the getters reflect the last catalog written.
 */
package net.dalmedex.icebox.catalogWizard.wrapper;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFConfiguration;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.SIFData;

public class ImportSIF 	{
	private Catalog catalog;
	private SIFData sifData;
	/**
	 * Banner lines that open each section of the import file; endLine is a bare newline whatever
	 * the platform.
	 */
	private final String pHeader = 	
		"################################\n"+
		"# Product Data                 #\n"+
		"################################";
	private final String sdHeader = 
		"################################\n"+
		"# SIF Files                    #\n"+
		"################################";

	private final String endLine = "\n";

	FileOutputStream fos;
	DataOutputStream dos;
	
	/**
	 * Default constructor
	 *
	 */
	public ImportSIF(){
		this.catalog = new Catalog();
		this.sifData = new SIFData();
	}
	
	/**
	 * full constructor
	 *
	 */
	public ImportSIF(Catalog catalog, SIFData sifData) {
		this.catalog = catalog;
		this.sifData = sifData;
	}

	/**
	 * Does nothing.
	 */
	public void run() {
	}
	
	/**
	 * This will write the catalog import file
	 * @param catalog the catalog to write the import file for
	 * @return the path of the written file, or null if writing failed
	 */
	public String writeImport(Catalog catalog) {
		// The whole text is built before any file is opened, and building it also overwrites the
		// catalog and sifData fields.
		String importContent = createImportFile(catalog);
		
		try {
			// FileWriter replaces any existing file of this name. When writing fails, callers get
			// null rather than an exception, so they must check the result.
			String fullPathImport = DirectoryStructure.getDataClientDateFolder() + File.separator + catalog.getShortName() +	".import";
			System.out.println("Attempting to write: " + fullPathImport);
			BufferedWriter out = new BufferedWriter(new FileWriter(fullPathImport));
			out.write(importContent);
			out.close();
			
			return fullPathImport;			
		} catch (IOException e1) {
			e1.printStackTrace();
		}	

		return null;
		
	}
	
	/**
	 * A new implementation of the old main run.
	 * 
	 * @param importFileName
	 * @param CATALOG_SHORT_NAME
	 */
	public void runSIFImport(String importFileName, String CATALOG_SHORT_NAME){
		// Create SIF file
		File sif = new File(importFileName);
		System.out.println("creating file: " + sif);
		String sqlInsert = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// FileNotFoundException has to be caught before IOException, its superclass. In either
		// case the error is printed and the method still prints that the import finished.
		try {
			System.out.println("Starting SIF Import");
			SIFConfiguration importer = new SIFConfiguration(sif);
			String parsedDataLocation = DirectoryStructure.getCatalogsDateFolder() + File.separator;
	
			parsedDataLocation = WizardUtility.reverseSlashes(parsedDataLocation);
	
			MySqlUtility mysql = new MySqlUtility();
	
			// The database row and the SQL text below carry the same two values: the client
			// abbreviation and the catalog create date.
			mysql.addToBatch(mysql.formatCatalog(Registry.getClient()
					.getAbbreviation(), Registry.getClient().getCatalogCreateDate()));
	
			mysql.commitBatch();
	
			mysql.closeConnections();
	
			// Values pass through sqlString, so an abbreviation A'B becomes 'A''B' inside the
			// literal.
			sqlInsert = "insert into catalog values ('"
					+ sqlString(Registry.getClient().getAbbreviation()) + "','"
					+ sqlString(Registry.getClient().getCatalogCreateDate()) + "');";
	
			// This local shadows the catalog field and holds a file path, not a Catalog.
			String catalog = DirectoryStructure.getDataClientDateFolder() + File.separator + Registry.getClient().getAbbreviation() + ".sql";
	
			WizardUtility.writeFile(catalog, sqlInsert);
		} catch (FileNotFoundException e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
		System.out.println("Finished SIF Import");
	}

	/**
	 * Escapes a value for use inside a quoted SQL string literal.
	 */
	private static String sqlString(Object value) {
		// Backslashes and single quotes are both doubled, so the input a\b'c becomes a\\b''c.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Creates the import file contents.
	 * 
	 * @param catalog the catalog to build the import file for
	 * @return the import file contents
	 */
	private String createImportFile(Catalog catalog){
		String step2 = "";
		this.catalog = catalog;
		sifData = catalog.getSd();
		
		step2 += pHeader+endLine+endLine;
		step2 += "Product.ManufacturerName="+Registry.getClient().getName()+endLine;
		step2 += "Product.ManufacturerCode="+this.catalog.getManufacturerCode()+endLine;
		step2 += "Product.ProductLine="+this.catalog.getShortName()+endLine;
		step2 += "Product.Name="+this.catalog.getLongName()+endLine;
		step2 += endLine;
		step2 += sdHeader+endLine+endLine;
		// A separator is appended before reverseSlashes, so each path line ends in one.
		step2 += "SIF.Path1="+WizardUtility.reverseSlashes(sifData.getPath1()+File.separator)+endLine;
		step2 += "SIF.Path2="+WizardUtility.reverseSlashes(sifData.getPath2()+File.separator)+endLine;
		step2 += "SIF.Path3="+WizardUtility.reverseSlashes(sifData.getPath3()+File.separator)+endLine;
		step2 += "SIF.File1="+sifData.getFile1()+endLine;
		step2 += "SIF.File2="+sifData.getFile2()+endLine;
		step2 += "SIF.File3="+sifData.getFile3()+endLine;
		step2 += "REF.Path="+WizardUtility.reverseSlashes(sifData.getXrefPath()+File.separator)+endLine;
		step2 += "REF.File="+sifData.getXrefFile()+endLine;
		// The parser value is a simple class name appended to a fixed package: Foo gives
		// net.dalmedex.icebox.dataimport.sif.parsers.Foo.
		step2 += "SIF.File.Parser=net.dalmedex.icebox.dataimport.sif.parsers."+sifData.getParser()+endLine;

		return step2;
	}
	
	public Catalog getProduct()
	{
		return catalog;
	}
	public void setProduct(Catalog product)
	{
		this.catalog = product;
	}
	public SIFData getSIFData()
	{
		return sifData;
	}
	public void setSIFData(SIFData data)
	{
		this.sifData = data;
	}
}
