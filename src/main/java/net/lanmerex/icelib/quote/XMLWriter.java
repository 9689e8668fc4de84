/*
 * Builds an XML purchase order for the current Quote in memory and writes it to the file in one
 * go, as UTF-8. writeToFile opens the file, and writeHeader puts together the whole Envelope:
 * vendor, language and currency, then getOrderInformation adds the project, the bill-to profile
 * and one OrderLineItem for each compiled bucket. Nesting and indentation depend on two shared
 * fields, tagStack and tabSpacing, which getComplexTag updates. Every complex tag must therefore
 * be requested twice, in strictly nested order: once to open it and once to close it.
 */
package net.lanmerex.icelib.quote;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;

public class XMLWriter
{
	private QuoteBucketCompiler qbc = null;
	private FileWriter fWriter;
	private File file;
	/**
	 * Holds the names of the open complex elements, with the innermost one on top; a name keeps
	 * any attribute text that was passed with it.
	 */
	private Stack tagStack = new Stack();
	/**
	 * Holds one tab per open complex element; both simple and complex tags are prefixed with it.
	 */
	private String tabSpacing = new String();


	public XMLWriter(QuoteBucketCompiler qbc)
	{
		this.qbc = qbc;
	}


	/**
	 * All output comes from writeHeader; an IOException is only printed to standard output and is
	 * not rethrown.
	 */
	public void writeToFile(File f)
	{
		this.file = f;

		try
		{
			openFileForWriting(f);

			//  Start with Intermediate File Header Info.
			writeHeader();

			// Close file officially
			closeFile();
		}
		catch(IOException io)
		{
			System.out.println("ERROR [XMLWriter:writeToFile] Exception occurred while attempting to write to file (" + f.getName() + "). Details: " + io.getMessage());
		}
	} // writeToFile


	protected String getSimpleTag(String tagName, float value)
	{
		return this.getSimpleTag(tagName, "" + value);
	}


	protected String getSimpleTag(String tagName, int value)
	{
		return this.getSimpleTag(tagName, "" + value);
	}


	/**
	 * A tag name may carry attributes: for "Name Type=\"FullName\"" the closing tag is </Name>,
	 * cut at the first space. A null value becomes an empty element.
	 */
	protected String getSimpleTag(String tagName, String value)
	{
		if(value == null)
			value = "";

		String closeTag = tagName;
		int iSpace = tagName.indexOf(" ");

		if(iSpace > -1)
			closeTag = tagName.substring(0, iSpace);

		return tabSpacing + "<" + tagName + ">" + escapeText(value) + "</" + closeTag + ">\n";
	}


	private static String escapeText(String s)
	{
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	/**
	 * Works as a toggle. If the requested name matches the top of the stack (case ignored), the
	 * element is closed; otherwise it is opened. For example, with [OrderLineItem] on the stack,
	 * "Price" returns one tab plus "<Price>" and the indent grows to two tabs; the next "Price"
	 * closes it. Because of this, an element cannot be nested directly inside another element of
	 * the same name.
	 */
	protected String getComplexTag(String tagName)
	{
		String tagString = null;
		String szTab = "\t";

		//push a tag on the stack
		//pop a tag from the stack
		if(tagStack.size() > 0)
		{
			if(((String)tagStack.peek()).equalsIgnoreCase(tagName))//pop
			{
				String sString = (String) tagStack.pop();
				if(!sString.equalsIgnoreCase(tagName))
				{
					System.out.println("ERROR [XMLWriter:getComplexTag] Tags do not match: Stack=" + sString + " vs. Requested=" + tagName);
				}

				// The closing tag must line up with its opening tag, so one tab is removed before
				// the string is built.
				if(tabSpacing.length() > 0)
					tabSpacing = tabSpacing.substring(0, tabSpacing.length() - 1);

				String closeTag = tagName;
				int iSpace = tagName.indexOf(" ");

				if(iSpace > -1)
					closeTag = tagName.substring(0, iSpace);

				tagString = tabSpacing + "</" + closeTag + ">\n";
			}
			else //push
			{
				tagString = tabSpacing + "<" + tagName + ">\n";
				tabSpacing += szTab;
				tagStack.push(tagName);
			}
		}
		else
		{
			// With an empty stack, any name opens a new element.
			tagString = tabSpacing + "<" + tagName + ">\n";
			tabSpacing += szTab;
			tagStack.push(tagName);
		}

		return tagString;
	}


	/**
	 * Writes a leaf element with text; the two-argument overload below opens or closes a complex
	 * element instead.
	 */
	protected void getTag(StringBuffer aBuffer, String tagName, String value)
	{
		aBuffer.append(this.getSimpleTag(tagName, value));
	}


	protected void getTag(StringBuffer aBuffer, String tagName)
	{
		aBuffer.append(this.getComplexTag(tagName));
	}


	protected void appendBuckets(StringBuffer aBuffer) throws IOException
	{
		QuoteBucket aBucket = null;

		int quoteType = Quote.getInstance().getQuoteType();
		// The loop index is used as LineItemNumber, so line numbers start at 0.
		for(int i=0; i<qbc.getNumberOfBuckets(); i++)
		{
			aBucket = qbc.getBucket(i);
			this.appendBucket(aBuffer, aBucket, quoteType, i);
		}
	}


	/**
	 * Uses the bucket's own materials list only when the entity's list is empty. Each material
	 * writes its own XML at the indent it is given.
	 */
	protected void appendMaterials(StringBuffer aBuffer, QuoteBucket aBucket, String tabs)
	{
		Vector vWebMaterialsList = aBucket.getTypeableEntity().getMaterialsList();
		if(vWebMaterialsList.size() == 0)
		{
			vWebMaterialsList = aBucket.getMaterialsList();
		}
		QuoteMaterialContainer amc = null;

		for(int i=0; i<vWebMaterialsList.size(); i++)
		{
			amc = (QuoteMaterialContainer)vWebMaterialsList.elementAt(i);
			aBuffer.append(amc.getOFDAXML(0, tabs));
		}
	}


	/**
	 * Each complex tag name appears twice: Price opens here and is closed after Taxable, and
	 * OrderLineItem and SpecItem close at the end. Removing one call of a pair would throw off the
	 * nesting of everything after it.
	 */
	protected void appendBucket(StringBuffer aBuffer, QuoteBucket aBucket, int quoteType, int count) throws IOException
	{
		TypeableEntity anEntity = aBucket.getTypeableEntity();

		getTag(aBuffer, "OrderLineItem");
		getTag(aBuffer, "VendorRef", anEntity.getManufacturerCode());
		getTag(aBuffer, "Status", "Complete");
		getTag(aBuffer, "OtherStatus", "");
		// The int cast drops any fractional part of the quantity.
		getTag(aBuffer, "Quantity", "" + (int)aBucket.getQuantity());
		getTag(aBuffer, "LineItemNumber", "" + count);
		getTag(aBuffer, "Price");
		getTag(aBuffer, "EndCustomerPrice", "" + aBucket.getBucketPrice());
		getTag(aBuffer, "EndCustomerPriceExt", "" + aBucket.getBucketTotal());
		getTag(aBuffer, "OrderDealerPrice", "0");
		getTag(aBuffer, "OrderDealerPriceExt", "0");
		getTag(aBuffer, "PriceListVersion", "");
		getTag(aBuffer, "Taxable", "true");
		getTag(aBuffer, "Price");
		getTag(aBuffer, "Comment");
		getTag(aBuffer, "Type", "Item Extended Info");
		getTag(aBuffer, "Description", anEntity.getOptionId());
		getTag(aBuffer, "Comment");
		getTag(aBuffer, "Tag");
		getTag(aBuffer, "Type", "ManufacturingTag");
		getTag(aBuffer, "Value", anEntity.getManufactureLabel() + "/" + anEntity.getManufactureTag() );
		getTag(aBuffer, "Tag");
		getTag(aBuffer, "SpecItem");
		getTag(aBuffer, "Number", anEntity.getCurrentOption().getId());
		getTag(aBuffer, "Description", anEntity.getCurrentOption().getDescription());
		getTag(aBuffer, "PackageCount", "1");
		getTag(aBuffer, "SerialNumber", anEntity.getOptionId());
		getTag(aBuffer, "UNSPSC", "1234567890");

		// This passes the current indent, which is inside SpecItem, so the material elements nest
		// under it.
		this.appendMaterials(aBuffer, aBucket, this.tabSpacing);

		getTag(aBuffer, "SpecItem");
		getTag(aBuffer, "OrderLineItem");
	}


	/**
	 * A null attribute becomes an empty string, so it is written as an empty element and
	 * getISOCountryCode never gets null.
	 */
	private String getFormattedAttributeValue(EntityObject aEntity, String aAttName)
	{
		String value = aEntity.getAttributeValueAsString(aAttName);

		if(value == null)
			value = "";

		return value;
	}


	/**
	 * The match ignores case: "u.s.a." gives USA, and any other text, the empty string included,
	 * gives N/A.
	 */
	protected String getISOCountryCode(String country)
	{
		String ISOCode = "N/A";

		if(country.equalsIgnoreCase("Canada"))
			ISOCode = "CAN";
		else if(country.equalsIgnoreCase("USA") || country.equalsIgnoreCase("U.S.A.") || country.equalsIgnoreCase("US"))
			ISOCode = "USA";

		return ISOCode;
	}


	/**
	 * Puts together the Project, the bill-to Profile and the line items inside one PurchaseOrder
	 * element. A bucket IOException is printed here, and the closing PurchaseOrder tag is still
	 * added afterwards.
	 */
	protected String getOrderInformation()
	{
		StringBuffer aBuffer = new StringBuffer();
		Quote quote = Quote.getInstance();
		Solution solution = quote.getSolution();

		getTag(aBuffer, "PurchaseOrder");
		getTag(aBuffer, "Project");
		getTag(aBuffer, "Title", solution.getId());
		getTag(aBuffer, "Comment");
		getTag(aBuffer, "Type", solution.getId());
		getTag(aBuffer, "Description", solution.getDescription());
		getTag(aBuffer, "Comment");
		getTag(aBuffer, "SpecifierFile");
		getTag(aBuffer, "Name", solution.getIceFileName());
		// The attribute text stays on the opening tag only; the element closes as
		// </SpecifierSoftware>.
		getTag(aBuffer, "SpecifierSoftware Version=\"String\"", "Ice " + IceBoxApp.getIceVersion());
		getTag(aBuffer, "SpecifierFile");
		getTag(aBuffer, "BusinessSoftware Version=\"String\"", "Ice " + IceBoxApp.getIceVersion());
		getTag(aBuffer, "Project");
		getTag(aBuffer, "Profile");
		getTag(aBuffer, "Type", "BillTo");
		getTag(aBuffer, "OtherType", "String");
		getTag(aBuffer, "Code", "String");
		getTag(aBuffer, "Location");
		getTag(aBuffer, "Type", "Business");
		getTag(aBuffer, "Code", "Location Code");
		getTag(aBuffer, "Address", this.getFormattedAttributeValue(solution, "ClientAddress"));
		getTag(aBuffer, "City", this.getFormattedAttributeValue(solution, "ClientCity"));
		getTag(aBuffer, "StateOrProvince", this.getFormattedAttributeValue(solution, "ClientProvince"));
		getTag(aBuffer, "Country Type=\"ISO 3166 ALPHA-3\"", this.getISOCountryCode(this.getFormattedAttributeValue(solution, "ClientCountry")));
		getTag(aBuffer, "PostalCode", this.getFormattedAttributeValue(solution, "ClientPostalCode"));
		getTag(aBuffer, "DUNSNumber", "00000");
		getTag(aBuffer, "Location");
		getTag(aBuffer, "Name", this.getFormattedAttributeValue(solution, "ClientName"));
		getTag(aBuffer, "Contact");
		getTag(aBuffer, "Type", "Business");
		getTag(aBuffer, "Code", "Contact Code");
		getTag(aBuffer, "Name Type=\"FullName\"", this.getFormattedAttributeValue(solution, "ClientContactName"));
		getTag(aBuffer, "Prefix", "Mr.");
		getTag(aBuffer, "Title", "Project manager");
		getTag(aBuffer, "Phone");
		getTag(aBuffer, "Type", "Business");
		getTag(aBuffer, "OtherType", "String");
		getTag(aBuffer, "Number", this.getFormattedAttributeValue(solution, "ClientPhone"));
		getTag(aBuffer, "Extension", "");
		getTag(aBuffer, "Phone");
		getTag(aBuffer, "Email Type=\"String\"", this.getFormattedAttributeValue(solution, "ClientEmail"));
		getTag(aBuffer, "Contact");
		getTag(aBuffer, "Profile");

		try
		{
			this.appendBuckets(aBuffer);
		}
		catch(IOException e)
		{
			System.out.println("ERROR [XMLWriter:getOrderInformation] I/O Exception occurred. " + e.getMessage());
		}

		getTag(aBuffer, "PurchaseOrder");

		return aBuffer.toString();
	}


	/**
	 * The prolog and the Envelope element are written as literal text, not through getComplexTag,
	 * so Envelope is not on the stack and its children start with no indent.
	 */
	protected void writeHeader() throws IOException
	{
		StringBuffer aBuffer = new StringBuffer();

		aBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		aBuffer.append("<Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"C:\\OFDAXML\\OFDAOrder_02_04_02.xml\" SchemaVersion=\"02.04.02\">\n");

		// The second "Enterprise" call closes the element, so the second Code element falls
		// directly under Vendor.
		getTag(aBuffer, "Vendor");
		getTag(aBuffer, "Enterprise");
		getTag(aBuffer, "Code", "LANMEREX");
		getTag(aBuffer, "Enterprise");
		getTag(aBuffer, "Code", "LANMEREX");
		getTag(aBuffer, "Vendor");
		getTag(aBuffer, "Language", "en-us");
		getTag(aBuffer, "Currency", IceBoxConfiguration.getISOHomeCurrency());

		aBuffer.append(this.getOrderInformation());

		aBuffer.append("</Envelope>");

		this.fWriter.write(aBuffer.toString());
	}


	protected void openFileForWriting(File f) throws java.io.IOException
	{
		// The writer's charset matches the UTF-8 encoding declared in the XML prolog.
		this.fWriter = new FileWriter(f, StandardCharsets.UTF_8);
	}


	protected void closeFile() throws IOException
	{
		this.fWriter.close();
	}
}
