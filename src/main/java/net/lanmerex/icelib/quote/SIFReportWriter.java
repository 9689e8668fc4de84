/*
 * Writes a quote as lines of `NAME=value` tags into a file. `writeToFile` runs the sequence in
 * order: open a temporary file into the shared `fWriter`, call the header hook, write every
 * first-level bucket found breadth-first in the report, close, copy to the target, then delete the
 * temporary file. Each bucket with a typed entity contributes part number, description,
 * manufacturer and catalog codes, quantity, tag name, prices, percentage tags and its global
 * options. The write methods use `fWriter` directly, so they need `openFileForWriting` to have run
 * first. Subclasses hook in through `writeOutExtraHeader`, `writeOutSellPercent` and
 * `sifInfoMessage`.
 */
package net.lanmerex.icelib.quote;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.Customizable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class SIFReportWriter extends ReportNode {

	private static Logger logger = Logger.getLogger(SIFReportWriter.class);

	private Report report;
	
	private Solution solution;
	
	/**
	 * When a non-null message is present after a successful write, it is shown to the user once
	 * and then reset to null.
	 */
	protected String sifInfoMessage = null;
	
	/**
	 * Created by `openFileForWriting` and shared by every write method. It is null before that
	 * call, and a closed writer is not reopened by `closeFile`.
	 */
	public FileWriter fWriter;
	
	public File file;
	
	
	public SIFReportWriter(Report report, Solution solution) {
		this.report = report;
		this.solution = solution;
	}
	
		
	/**
	 * `filePath` is only the copy destination; the content is always built in the temporary SIF
	 * file first. The temporary file is deleted in the `finally` block, on success, on failure,
	 * and after the early return.
	 */
	public void writeToFile(File filePath, boolean useManufacturer) {
		file = new File(Path.getTempSIFFile());
		try {
			openFileForWriting(file);
			writeOutExtraHeader();
			writeQuoteBuckets(useManufacturer);
			// The writer must be closed before the copy so its buffered text reaches the temporary
			// file. If the copy ran first it could miss the last lines.
			closeFile();
			IceFileUtilities.copyFile(file, filePath);
			if(sifInfoMessage != null) {
				GuiUtilities.showInfoMsg(IEViewer.getInstance(), sifInfoMessage);
				sifInfoMessage = null;
			}
			
		
		} catch (final Exception e) {
			System.out.println("Automatically Generated Exception Log(SIFReportWriter.java,71)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			// The error message is raised on a new thread, so `writeToFile` returns without
			// waiting for it.
			Thread thread = new Thread( new Runnable() {
				public void run() {
					IceApp.showLogError("A problem occurred while writing out SIF. File could not be written.");
				}});
				thread.start();
				return;
		} finally {
			file.delete();
		}
	
	}


	
	/**
	 * Empty here; subclasses can write lines that come before the buckets.
	 */
	protected void writeOutExtraHeader() throws IOException {
		
	}
	
	
	public String getTag(String name, float value) {
		return getTag(name,""+value);
	}
	
	
	public String getTag(String name, int value) {
		return getTag(name,""+value);
	}
	
	/**
	 * A null value is written as empty. Every tag ends in CRLF, so `getTag("QT", 3)` gives
	 * `"QT=3\r\n"` and a float `2.5f` gives `"PL=2.5\r\n"`.
	 */
	public static String getTag(String name, String value) {
		if(value == null) value = "";
		return name + "=" + value + "\r\n";
	}
	
	public void writeQuoteBuckets(boolean useManufacturer) throws IOException {
		
		EntityObject entity = null;
		int quoteType = Quote.getInstance().getQuoteType();
		
		// Nodes are visited breadth-first, and only `GeneralQuoteFirstLevelBucket` nodes are
		// written, in that order; all other node types are skipped.
		Enumeration children = report.getBreadthFirstEnumeration();
		while (children.hasMoreElements()) {
			ReportNode node = (ReportNode) children.nextElement();
			if (node instanceof GeneralQuoteFirstLevelBucket) {
				
				writeFirstLevelBucketEntity((GeneralQuoteFirstLevelBucket) node, useManufacturer);
			}
		}
	
		
	}
	
	/**
	 * A null bucket, or a bucket whose entity is not a `TypeableEntity`, writes nothing. The tags
	 * are written in a fixed order: PN, PD, optional MG, MC, QT, TG, PL, BP, SP, PB, PS, the
	 * percentage tags, then the global options.
	 */
	public void writeFirstLevelBucketEntity(GeneralQuoteFirstLevelBucket bucket, boolean useManufacturer) throws IOException {
		if(bucket != null) {
			EntityObject entity = (bucket.getAEntity());
			
			try {
			
					if(entity instanceof TypeableEntity) {
							
							TypeableEntity typeableEntity = (TypeableEntity) entity;
							
							fWriter.write(getTag("PN", getSKUForXML((TypeableEntity)entity)));
					
							fWriter.write(getTag("PD", entity.getDescription()));
							
							String manufacturer = "";
							String quoteCode = "";
							
							// With a catalog part, the codes come from that part's catalog.
							// Without one, both the quote code and the manufacturer are read from
							// the option's `"Product_Manufacturer"` attribute.
							if(typeableEntity.getCurrentOption().getCatalogPart() != null) {
								quoteCode = typeableEntity.getCurrentOption().getCatalogPart().getCatalog().getProduceCode();
								manufacturer = typeableEntity.getCurrentOption().getCatalogPart().getCatalog().getManufacturerCode();
							} else {
								quoteCode = typeableEntity.getCurrentOption().getAttributeValueAsString( "Product_Manufacturer" );
								manufacturer = typeableEntity.getCurrentOption().getAttributeValueAsString( "Product_Manufacturer" );
							}

							// If either value is null, both are replaced by the entity's custom
							// codes, including the one that was not null.
							if(quoteCode == null || manufacturer == null) {
								quoteCode = typeableEntity.getAttributeValueAsString( "Custom_Catalog_Code" );
								manufacturer = typeableEntity.getAttributeValueAsString("Custom_Manufacturer_Code");
							}
							
							if(manufacturer == null) {
								manufacturer = "";
							}
							
							if(quoteCode == null) {
								quoteCode = "";
							}
							
							if(manufacturer.equalsIgnoreCase("KNL")) {
								manufacturer = "KNO";
							}
							

							// The MG tag is written only when the caller asks for manufacturers;
							// MC is always written.
							if(useManufacturer) {
							
								fWriter.write(getTag("MG", manufacturer));
							
							}
												
							fWriter.write(getTag("MC", quoteCode));
							fWriter.write(getTag("QT", bucket.getTotalBucketQuantity()));
										
							fWriter.write(getTag("TG", typeableEntity.getUserTagNameAttribute("TagName1")));
						    
							
							fWriter.write(getTag("PL",bucket.getListPriceForXML()));
						    
							fWriter.write(getTag("BP",bucket.getPurchasePriceForXML()));
						    
							fWriter.write(getTag("SP",bucket.getSellPriceForXML()));
						    
							// PB and PS repeat the same purchase and sell values already written
							// as BP and SP.
							fWriter.write(getTag("PB", bucket.getPurchasePriceForXML()));
						    
							fWriter.write(getTag("PS",bucket.getSellPriceForXML()));

						
							// Write the sell and purchase percentage tags
							writeOutSellPercent(typeableEntity, bucket);
							writeOutPurchasePercent(typeableEntity, bucket);
							
							
							// Add the global options to the component
							bucket.writeGOsOut(fWriter);
								
							}
			}
			catch (IOException e) {
				logger.debug("Quote encountered error writing First Level Bucket for entity: " + (entity != null ? entity.toString() : "NULL"));
				throw(e);
			}	
		}
	}
				

    
	
	/**
	 * Empty here, so no sell-percentage tag is written unless a subclass overrides it.
	 */
	protected void writeOutSellPercent(TypeableEntity entity, GeneralQuoteFirstLevelBucket bucket) throws IOException {
		
	}
	
	/**
	 * Writes one `P%` tag: the entity's purchase discount times 100, then three stored
	 * percentages, joined by `'|'`. For example, discount 0.25 with attributes 10, 0 and 0 gives
	 * `"P%=25.0|10.0|0.0|0.0"`.
	 */
	protected void writeOutPurchasePercent(TypeableEntity entity, GeneralQuoteFirstLevelBucket bucket) throws IOException {
		
	    // Retrieving the Purchase factors to write in SIF file
	      
        float pp1 = 0.0f, pp2 = 0.0f, pp3 = 0.0f;
        
        pp1 = entity.getAttributeValueAsFloat("PurchasePercent1");
             
        pp2 = entity.getAttributeValueAsFloat("PurchasePercent2");
        
        pp3 = entity.getAttributeValueAsFloat("PurchasePercent3");
		
        float chimneyPurchasePercent = entity.getPurchaseDiscount() * 100.0f;
        String purchasePercentageString = "P%";  
        
        fWriter.write(getTag(purchasePercentageString,chimneyPurchasePercent + "|" + pp1 + "|" + pp2 + "|" + pp3));
		
	}
	
	protected String getSKUForXML(TypeableEntity entity) {
		// For a custom entity, the part number is its `customizable_optioncode` attribute. It
		// falls back to the SKU when that attribute is null, empty or a single space.
		if(entity instanceof Customizable && ((Customizable)entity).isCustom()) {
			String s = ((Customizable)entity).getAttributeValue("customizable_optioncode", String.class);
			if(s == null || s.equals(" ") || s.equals("")) {
				s = entity.getSKU();
			}
			
			return s;
		}
		else {
			// For other entities, the catalog part name is used when there is a catalog part,
			// otherwise the SKU. A value of `"TBD"` in any case becomes empty.
			CatalogOptionObject catalog = (entity.getCurrentOption().getCatalogPart());
			String SKU = "";
			if(catalog != null) {
				SKU = catalog.getPartName();
			}
			else {
				SKU = entity.getSKU();
			}
			if(SKU.equalsIgnoreCase("TBD")) {
				SKU = "";
			}			    				
			return SKU;
		}
	    	    	   	
	}

	
	/**
	 * Depth-first: writes ON and OD for this entity, then recurses into each `TypeableEntity`
	 * child that has an `"ON"` attribute. Children without that attribute are skipped together
	 * with their descendants.
	 */
	public void writeSelfOut(EntityObject entity) throws IOException {
		if(entity != null) {
    		fWriter.write(getTag("ON",entity.getAttributeValueAsString("ON")));
    		fWriter.write(getTag("OD",entity.getAttributeValueAsString("OD")));
 
    		for(EntityObject entityChild : entity.getChildrenVector()) {
    			if(entityChild instanceof TypeableEntity && entityChild.containsAttributeKey("ON")) {
    				writeSelfOut(entityChild);
    			}
    			
    		}
            
        }
	}
	
    /**
     * Only names longer than 19 characters are shortened, and only by the first matching rule. For
     * example, `"DWL_CornerPanelLarge"` (20 characters) becomes `"CornerPanelLarge"`. The result
     * can still be longer than 19, and shorter names are only trimmed.
     */
    public String formatPartNumberToFit(String partName) {
        if(partName.length() > 19) {
            if(partName.indexOf("DWL_") != -1) {
                return replaceAllWords(partName, "DWL_", " ").trim();
            }
            else if(partName.indexOf("DWL") != -1) {
                return replaceAllWords(partName, "DWL", " ").trim();
            }
            else if(partName.indexOf("Intersection") != -1) {
                return replaceAllWords(partName, "Intersection", "Inter").trim();
            }
        }
        return partName.trim();
    }
	
    static String replaceAllWords(String origin, String toReplace, String replacement) {
        // `toReplace` is compiled as a regular expression; the three literals passed by
        // `formatPartNumberToFit` contain no special characters.
        return Pattern.compile(toReplace).matcher(origin).replaceAll(replacement);
    }	

	
	
	public void writeHeader() throws IOException {
		// SF holds the absolute path of the temporary file (`file`), not of the copy destination,
		// so `file` must be set before this runs.
		fWriter.write(getTag("SF",file.getAbsolutePath()));
		fWriter.write(getTag("ST",""));
	}


	
	
	public void openFileForWriting(File aFile) throws IOException {
		fWriter = new FileWriter(aFile);
	}

	public void closeFile() {
		
		try {
			fWriter.close();
		}
		catch (IOException e) {
			// A failed close is printed and rethrown, so writeToFile does not copy the file.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


}
