package net.lanmerex.icelib.quote;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounterInterface;

/**
 * Writes a quote as a SIF text file: a header, then one record of "TAG=value" lines per bucket,
 * then the freight and install records. Bucket data comes from the compiler if one was given,
 * otherwise from the report.
 */
public class SIFWriter
{
	private QuoteBucketCompiler qbc = null;
	private Report report = null;
	private FileWriter fWriter;
	private File file;

	public SIFWriter(QuoteBucketCompiler qbc)
	{
		this.qbc = qbc;
	}
	
	public SIFWriter(Report report)
	{
		this.report = report;
	}

	/**
	 * The steps run in a fixed order: header, buckets, then solution charges. An IOException is
	 * only printed to standard output, so callers get no failure signal.
	 */
	public void writeToFile(File f)
	{
		this.file = f;

		try
		{
			openFileForWriting(f);

			//  Start with Intermediate File Header Info.
			writeHeader();

			writeQuoteBuckets();

			writeSolutionInfo();
			
			closeFile();
		}
		catch (IOException io)
		{
			System.out.println("ERROR [SIFWriter:writeToFile] Exception occurred while attempting to write to file (" + f.getName() + "). Details: " + io.getMessage());
		}
	} // writeToFile


	protected String getTag(String tagName, float value)
	{
		return this.getTag(tagName, "" + value);
	}


	protected String getTag(String tagName, int value)
	{
		return this.getTag(tagName, "" + value);
	}


	/**
	 * Every field is one line ending in CRLF, and a null value becomes empty. Example:
	 * getTag("PL", 12.5f) gives "PL=12.5\r\n".
	 */
	protected String getTag(String tagName, String value)
	{
		if (value == null)
			value = "";

		return tagName + "=" + value + "\r\n";
	}


	private void writeQuoteBuckets() throws IOException
	{
		// The compiler takes precedence; the report is used only when no compiler was given.
		if(qbc != null)
		{
			Object unused = null;
	
			int quoteType = Quote.getInstance().getQuoteType();
		    
			Vector sortedBuckets = qbc.getSortedBuckets();
	
			for (int i = 0; i < sortedBuckets.size(); ++i)
			{
				QuoteBucket aBucket = (QuoteBucket)sortedBuckets.elementAt(i);
	
				// Buckets with both a zero count and a zero quantity produce no record.
				if (aBucket.getQtyCount() == 0 && aBucket.getQuantity() == 0)
					continue;
	
				writeBucket(aBucket, quoteType);
			}			
		}
		else if(report != null)
		{
			// The report receives this writer and does its own bucket output.
			report.doSpecialWriteToSofWriteToQuoteBuckets(this);
		}
	}
	
	private void writeSolutionInfo() throws IOException
	{
		Solution aSolution = IceBoxApp.getCurrentSolution();
		
		if(aSolution != null)
		{
			// Float.parseFloat throws on a null or non-numeric attribute, and that unchecked
			// exception is not caught by writeToFile. Charges of zero or less are not written.
			float freightCharge = Float.parseFloat(aSolution.getAttributeValueAsString("RCS_Freight"));
			float installCharge = Float.parseFloat(aSolution.getAttributeValueAsString("RCS_Install"));
			
			if(freightCharge > 0)
				writeGlobalValues(AttributeUtilities.getPrompt(aSolution.getAttributeObject("RCS_Freight")), freightCharge);
			
			if(installCharge > 0)
				writeGlobalValues(AttributeUtilities.getPrompt(aSolution.getAttributeObject("RCS_Install")), installCharge);
		}		
	}


	/**
	 * Writes a charge as a bucket-shaped record so it reads like any other line: quantity 1, the
	 * same cost in every price field, and no discounts.
	 */
	private void writeGlobalValues(String sPrompt, float fCost) throws IOException
	{
		fWriter.write(getTag("PN", sPrompt));
		fWriter.write(getTag("TG", ""));	/* tag */
		fWriter.write(getTag("MC", "DWL"));							/* manufacturer code */
		fWriter.write(getTag("QT", 1));	/* count for the type of bucket -- length OR quantity */
		fWriter.write(getTag("GC", ""));				/* product line code */
		fWriter.write(getTag("PL", fCost + ""));		/* price list */
		fWriter.write(getTag("PS", fCost + ""));		/* price sell */
		fWriter.write(getTag("PB", fCost + ""));			/* price buy */
		fWriter.write(getTag("I1", fCost + ""));			/* item  list price */
		fWriter.write(getTag("I2", fCost + ""));			/* item sell price */

		// write out list, sell, buy discounts
		writeDiscountDefault(fWriter);

		fWriter.write(getTag("S-", "0|0|0|0"));		/* shield 0 (bucket) */
		fWriter.write(getTag("ON", ""));								/* option name 0 */
		fWriter.write(getTag("OD", ""));								/* option description 0 */
		fWriter.write(getTag("ON", ""));								/* option name 1 */
		fWriter.write(getTag("OD", ""));								/* option description 1 */
		fWriter.write(getTag("AN", ""));								/* name of monitored object (bucket) */
		fWriter.write(getTag("AD", ""));								/* description of monitored object (bucket) */
	}


	/**
	 * Writes out the default discount fields (0's).
	 *
	 * @param fWriter write out to the file writer provided.
	 * @exception IOException
	 */
	protected void writeDiscountDefault(FileWriter fWriter) throws IOException
	{
		fWriter.write(getTag("P%", "0|0|0|0"));
	}


	protected void writeDiscountFormatted(FileWriter fWriter, double discount) throws IOException
	{
		// Example: a discount of 15.0 writes "P%=15.0|15.0|0|0|0".
		fWriter.write(getTag("P%", String.valueOf(discount) + "|" + String.valueOf(discount) + "|0|0|0"));
	}


	/**
	 * Field order is fixed and ON/OD pairs repeat, so lines must not be reordered. The order is
	 * two fixed options, one pair per materials description, the AN/AD pair, then one
	 * category/name pair per materials list entry.
	 */
	private void writeBucket(QuoteBucket aBucket, int quoteType) throws IOException
	{
		TypeableEntity anEntity = aBucket.getTypeableEntity();
		
		fWriter.write(getTag("PN", this.formatPartNumberToFit(anEntity.getQuoteDescription()))); 

		Vector vWebDescription = anEntity.getMaterialsDescription();
		StringBuffer itemDescription = new StringBuffer();

		for (int i=0; i<vWebDescription.size(); i++)
		{
			itemDescription.append(((QuoteMaterialContainer)vWebDescription.get(i)).getDescription() + " ");
		}

		fWriter.write(getTag("TG", anEntity.getTagNameAttribute()));	/* tag */
		fWriter.write(getTag("MC", "DWL"));								/* manufacturer code */

		// Length buckets report getQtyCount; every other bucket reports getCount.
		if (aBucket instanceof LengthQuoteBucket)
			fWriter.write(getTag("QT", ((LengthQuoteBucket)aBucket).getQtyCount()));	/* count for the type of bucket -- length OR quantity */
		else
			fWriter.write(getTag("QT", aBucket.getCount())); 	/* count for the type of bucket -- length OR quantity */

		fWriter.write(getTag("GC", anEntity.getAttributeValueAsString("Product_Line_Code")));				/* product line code */
		double partnerPoints = PartnerPoints.getPartnerPointsForManufacturer(anEntity.getAttributeValueAsString("Manufacturer"));	/*this is the discount we want*/

		float maxDiscountPercent = 0.0f;
		float installAdditionalPercent = 0.0f;

		// Quantity and length buckets replace the RCS value with their bucket price.
		float priceList = aBucket.getRCS();
		
		if(aBucket instanceof QuantityQuoteBucket)
		{
			priceList = ((QuantityQuoteBucket)aBucket).getBucketPrice();
		}		

		if(aBucket instanceof LengthQuoteBucket)
		{
			priceList = ((LengthQuoteBucket)aBucket).getBucketPrice();
		}

		// The buy price is the list price less partner points taken as a percent. Example: list
		// 200 with 15 points gives 200 - 30 = 170.
		float priceBuy = (float)(priceList - (priceList * partnerPoints / 100.0));
		float priceSell = 0.0f;

		if (maxDiscountPercent != 0.0f)
			priceSell = priceList - (maxDiscountPercent * priceList);

		if (installAdditionalPercent != 0.0f)
			priceSell = priceBuy + (priceBuy * installAdditionalPercent);
		else
			priceSell = priceList;


		fWriter.write(getTag("PL", priceList));		/* price list */
		fWriter.write(getTag("PS", priceSell));		/* price sell */

		// Only quote type 4 carries the partner discount into the buy price and the P% line. Other
		// types write the list price and zero discounts.
		if (quoteType == 4)
			fWriter.write(getTag("PB", priceBuy));
		else
			fWriter.write(getTag("PB", priceList));

		fWriter.write(getTag("I1", priceList));		/* item price list */
		fWriter.write(getTag("I2", priceBuy)); 		/* item price sell */


		// write out list, sell, buy discounts
		if( quoteType == 4)
			writeDiscountFormatted(fWriter, partnerPoints);
		else
			writeDiscountDefault(fWriter);

		fWriter.write(getTag("S-", "0|0|0|0"));		/* shield 0 (bucket) */
		fWriter.write(getTag("ON", ""));								/* option name 0 */
		fWriter.write(getTag("OD", anEntity.getQuoteDescription()));	/* option description 0 */
		fWriter.write(getTag("ON", ""));								/* option name 1 */
		fWriter.write(getTag("OD", anEntity.getQuoteDetailLine()));		/* option description 1 */

		/* Write out description	*/
		for (int i=0; i< vWebDescription.size(); i++)
		{
			fWriter.write(getTag("ON", "")); 							    /* option name n */
			fWriter.write(getTag("OD",((QuoteMaterialContainer)vWebDescription.elementAt(i)).getDescription())); /* option description n*/
		}

		fWriter.write(getTag("AN", anEntity.getQuoteDescription()));		/* name of monitored object (bucket) */
		fWriter.write(getTag("AD", ""));									/* description of monitored object (bucket) */
		Vector vWebMaterialsList = anEntity.getMaterialsList();

		/* Write out web information for this entity.*/
		for (int i=0; i< vWebMaterialsList.size(); i++)
		{
			QuoteMaterialContainer amc = (QuoteMaterialContainer)vWebMaterialsList.elementAt(i);
			fWriter.write(getTag("ON", amc.getCategory()));	/* web entity grouping -- will contain the category - accessory, trim, etc */
			fWriter.write(getTag("OD", amc.getName()));		/* web entity data */
		}
	} // writeBucket
	
	/**
	 * Same record layout as the QuoteBucket overload, public so a report can write its own
	 * buckets. Here the sell price always equals the list price.
	 */
	public void writeBucket(GeneralQuoteFirstLevelBucket aBucket, int quoteType) throws IOException
	{
		TypeableEntity anEntity = aBucket.getTypeableEntity();
		
		fWriter.write(getTag("PN", this.formatPartNumberToFit(anEntity.getQuoteDescription()))); 
	
		fWriter.write(getTag("TG", anEntity.getTagNameAttribute()));	/* tag */
		fWriter.write(getTag("MC", "DWL"));								/* manufacturer code */

		// The float cast makes length entities print with a decimal part, for example "QT=12.0"
		// instead of "QT=12".
		if (anEntity instanceof LengthCounterInterface)
			fWriter.write(getTag("QT", (float)aBucket.getTotalBucketQuantity()));	/* count for the type of bucket -- length OR quantity */
		else
			fWriter.write(getTag("QT", aBucket.getTotalBucketQuantity())); 	/* count for the type of bucket -- length OR quantity */

		fWriter.write(getTag("GC", anEntity.getAttributeValueAsString("Product_Line_Code")));				/* product line code */
		double partnerPoints = PartnerPoints.getPartnerPointsForManufacturer(anEntity.getAttributeValueAsString("Manufacturer"));	/*this is the discount we want*/

		float priceList = aBucket.getBucketPrice(quoteType);

		float priceBuy = (float)(priceList - (priceList * partnerPoints / 100.0));

		fWriter.write(getTag("PL", priceList));		/* price list */
		fWriter.write(getTag("PS", priceList));		/* price sell */

		if (quoteType == 4)
			fWriter.write(getTag("PB", priceBuy));
		else
			fWriter.write(getTag("PB", priceList));

		fWriter.write(getTag("I1", priceList));		/* item price list */
		fWriter.write(getTag("I2", priceBuy)); 		/* item price sell */


		// write out list, sell, buy discounts
		if( quoteType == 4)
			writeDiscountFormatted(fWriter, partnerPoints);
		else
			writeDiscountDefault(fWriter);

		fWriter.write(getTag("S-", "0|0|0|0"));		/* shield 0 (bucket) */
		fWriter.write(getTag("ON", ""));								/* option name 0 */
		fWriter.write(getTag("OD", anEntity.getQuoteDescription()));	/* option description 0 */
		fWriter.write(getTag("ON", ""));								/* option name 1 */
		fWriter.write(getTag("OD", anEntity.getQuoteDetailLine()));		/* option description 1 */

		/* Write out description	*/
		for (QuoteMaterialContainer amc : anEntity.getMaterialsDescription())
		{
			fWriter.write(getTag("ON", ""));
			fWriter.write(getTag("OD", amc.getDescription())); /* option description n */
		}

		fWriter.write(getTag("AN", anEntity.getQuoteDescription()));		/* name of monitored object (bucket) */
		fWriter.write(getTag("AD", ""));									/* description of monitored object (bucket) */

		/* Write out web information for this entity.*/
		for (Object matObj : anEntity.getMaterialsList())
		{
			// Entries that are not QuoteMaterialContainer are skipped without output.
			if (matObj instanceof QuoteMaterialContainer)
			{
				fWriter.write(getTag("ON", ((QuoteMaterialContainer)matObj).getCategory()));	/* web entity grouping -- will contain the category - accessory, trim, etc */
				fWriter.write(getTag("OD", ((QuoteMaterialContainer)matObj).getName()));		/* web entity data */
			}
		}
	}

	/**
	 * For names over 19 characters, only the first token found among "DWL_", "DWL" and
	 * "Intersection" is replaced, at every occurrence. The result can still exceed 19. Example:
	 * "DWL_Wall_Panel_Long_A" becomes "Wall_Panel_Long_A".
	 */
	private String formatPartNumberToFit(String sPartNumber)
	{
		String sFormattedPartNumber = sPartNumber.trim();

		// Part numbers longer than 19 characters get shortened.
		if (sPartNumber.length() > 19)
		{
			if (sPartNumber.indexOf("DWL_") != -1)
			{
				sPartNumber = SIFWriter.replaceAllWords(sPartNumber,"DWL_"," ").trim();
				sFormattedPartNumber = sPartNumber;
			}
			else if (sPartNumber.indexOf("DWL") != -1)
			{
				sPartNumber = SIFWriter.replaceAllWords(sPartNumber,"DWL"," ").trim();
				sFormattedPartNumber = sPartNumber;
			}
			else if (sPartNumber.indexOf("Intersection") != -1)
			{
				sPartNumber = SIFWriter.replaceAllWords(sPartNumber, "Intersection", "Inter").trim();
				sFormattedPartNumber = sPartNumber;
			}
		}
		return sFormattedPartNumber;
	}


	/**
	 * The pattern is compiled as a regular expression and the replacement follows Matcher rules,
	 * so regex metacharacters, "$" and "\" are not taken literally. Every match is replaced.
	 */
	static String replaceAllWords(String source, String pattern, String replacement)
	{
		String toBeReturned = source;
		Pattern words = Pattern.compile(pattern);
		Matcher m = words.matcher(source);
		toBeReturned = m.replaceAll(replacement);
		return toBeReturned;
	}


	/**
	 * Needs the file set first; writeToFile sets it before calling.
	 */
	private void writeHeader() throws IOException
	{
		//Write the parameters out to the SIF header.
		fWriter.write(getTag("SF", this.file.getAbsolutePath()));

		fWriter.write(getTag("ST", ""));
	}


	private void openFileForWriting(File f) throws IOException
	{
		fWriter = new FileWriter(f);
	}


	private void closeFile() throws IOException
	{
		fWriter.close();
	}

}
