/*
 * Writes a solution's quote to a file as an OFDA-style purchase order in XML. writeToFile opens a
 * UTF-8 writer, then writeHeader builds the whole document in one StringBuffer and writes it in a
 * single call before the file is closed. The document holds the envelope, the vendor, the order
 * and client profile, one OrderLineItem per bucket-level report node, and the bookmark references.
 * getComplexTag opens or closes an element depending on the top of a shared tag stack, and
 * tabSpacing tracks the current depth, so every complex tag must be called twice, in properly
 * nested order.
 */
package net.lanmerex.icelib.quote;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

public class OFDAReportWriter
{
	/**
	 * Source of the line items; only nodes at report level 2 are turned into OrderLineItem
	 * elements.
	 */
	private Report report = null;
	private FileWriter fWriter;
	private File file;
	private String schemaPath = null;

	/**
	 * Open complex tags, innermost on top; together with tabSpacing this is the writer's only
	 * nesting state and persists between calls.
	 */
	private Stack tagStack = new Stack();
	/**
	 * One tab per open complex tag, prefixed to every emitted line.
	 */
	private String tabSpacing = new String();
	
	/**
	 * Supplies the project title, file name and the client attributes used in the order
	 * information.
	 */
	private Solution solution = null;
	
	public OFDAReportWriter(Report report, Solution solution, String schemaPath)
	{
		this.report = report;
		this.solution = solution;
		this.schemaPath = schemaPath;
	}

	public void writeToFile(File file)
	{
		this.file = file;
		
		try
		{
			// The file is created or truncated before anything is built, so a later failure can
			// leave it empty.
			openFileForWriting(file);
			
			writeHeader();
			
			closeFile();
		}
		catch (IOException e)
		{
			System.out.println("ERROR [OFDAReportWriter:writeToFile] " +
					"Exception occurred while attempting to write to file (" +
					file.getName() + "). Details: " + e.getMessage());
		}
	}

	//not used!
	private void writeReport()
	{
	}


	protected String getSimpleTag(String key, float value)
	{
		return getSimpleTag(key, ""+value);
	}//end getSimpleTag()


	protected String getSimpleTag(String key, int value)
	{
		return getSimpleTag(key, ""+value);
	}//end getSimpleTag()


	/**
	 * Only the value is escaped; the key may carry attributes, so the closing tag uses the text
	 * before the first space, e.g. key Country Type="ISO 3166 ALPHA-3" with value CAN gives
	 * <Country Type="ISO 3166 ALPHA-3">CAN</Country>. A null value yields an empty element.
	 */
	protected String getSimpleTag(String key, String value)
	{
		if(value == null)
			value = "";
		String subKey = key;
		int index = key.indexOf(" ");
		if(index > -1)
			subKey = key.substring(0, index); 
		return (tabSpacing + "<" + key + ">" + escapeXml(value) + "</" + subKey + ">\n");
	}//end getSimpleTag()

	private String escapeXml(String s)
	{
		// Ampersands must be replaced first; otherwise the & in the entities added for < and >
		// would be escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	protected String getComplexTag(String key)
	{
		String returnVal = null;

		StringBuffer buf = null;
		String TAB = "\t";
		
		if(tagStack.size() > 0)
		{
			// A key matching the innermost open tag (ignoring case) closes it, and any other key
			// opens a new level. A tag left open therefore makes a later call with its parent's
			// key open a nested element instead of closing the parent.
			if( ((String)tagStack.peek()).equalsIgnoreCase(key))
			{
				String tag = (String)tagStack.pop();
				if(!(tag.equalsIgnoreCase(key)))
				{
					System.out.println("ERROR [XMLWriter:getComplexTag] Tags do not match: " +
							"Stack=" + tag + " vs. Requested=" + key);
				}
				// Indentation is reduced before building the closing line, so the close lines up
				// with its opening tag.
				if(tabSpacing.length() > 0)
					tabSpacing = tabSpacing.substring(0, tabSpacing.length()-1);
				
				// Attributes kept on the stacked key are dropped so the closing tag is just the
				// element name.
				int index = key.indexOf(" ");
				if(index > -1)
					key = key.substring(0, index);
					
				returnVal = (tabSpacing
							+ "</" + key + ">\n");

			} else {
				returnVal = (tabSpacing 
							+ "<" + key + ">"
							+ "\n");

				tabSpacing += TAB;
				tagStack.push(key);
			}
		} else {
			returnVal = (tabSpacing 
					+ "<" + key + ">"
					+ "\n");
			
			tabSpacing += TAB;
			tagStack.push(key);
		}
		
		return returnVal;

	}//end getComplexTag()
	
	protected void getTag(StringBuffer buf, String key, String value)
	{
		buf.append(getSimpleTag(key, value));
	}
	
	protected void getTag(StringBuffer buf, String key)
	{
		buf.append(getComplexTag(key));
	}
	
	protected void appendBuckets(StringBuffer buf) throws IOException
	{
		int count = 0;
		// Breadth-first order means line items follow the tree level by level rather than
		// depth-first.
		Enumeration geometry = report.getBreadthFirstEnumeration();
		while (geometry.hasMoreElements())
		{
			ReportNode element = (ReportNode) geometry.nextElement();
			if (element.getReportLevel() == 2)	//bucket level
			{
				appendBucket(buf, element, 0, count);
				
				// Incremented for every level-2 node, including ones appendBucket skips for
				// lacking an entity, so numbering starts at 0 and can have gaps.
				count++;
			}
		}
	}
	
	
	/**
	 * The tabSpacing parameter shadows the field; callers pass the field's current value so
	 * material XML is indented at the current depth.
	 */
	protected void appendMaterials( StringBuffer buf, ReportNode element, String tabSpacing)
	{
		TypeableEntity typeEnt = element.getTypeableEntity();
		Vector materials = typeEnt.getMaterialsList();
		
		for (int i=0; i<materials.size(); i++)
		{

			QuoteMaterialContainer curMat = (QuoteMaterialContainer) materials.elementAt(i);
			buf.append(curMat.getOFDAXML(0, tabSpacing));
		}
		
		
	}

	protected void appendBucket(StringBuffer buf, ReportNode element, int indent, int count) throws IOException
	{
		TypeableEntity typeEnt = element.getTypeableEntity();
		
		// Nodes without an entity produce no output at all.
		if (typeEnt != null)
		{
			getTag(buf, "OrderLineItem");
			
			getTag(buf, "VendorRef", typeEnt.getManufacturerCode());
			getTag(buf, "Status","Complete");
			getTag(buf, "OtherStatus","");
			getTag(buf, "Quantity", "" + element.getQuantity());
			getTag(buf, "LineItemNumber", "" + count);
			// Opens Price; the second Price call below closes it, so the tags between them become
			// its children.
			getTag(buf, "Price");
			{
				getTag(buf, "EndCustomerPrice", "" + element.getBucketRCS());
				getTag(buf, "EndCustomerPriceExt", "" + element.getTotalBucketPrice());
				getTag(buf, "OrderDealerPrice", "0");
				getTag(buf, "OrderDealerPriceExt", "0");
				getTag(buf, "PriceListVersion", "");
			}
			getTag(buf, "Taxable", "true");	//TODO determine if the item is taxable
			getTag(buf, "Price");
			
			getTag(buf, "Comment");
			getTag(buf, "Type", "Item Extended Info");
			getTag(buf, "Description", typeEnt.getSKU());
			getTag(buf, "Comment");
			
			
			getTag(buf, "Tag");
			getTag(buf, "Type", "ManufacturingTag");
			getTag(buf, "Value", 
					typeEnt.getManufactureLabel()+"/"+typeEnt.getManufactureTag());
			getTag(buf, "Tag");

			getTag(buf, "SpecItem");
			getTag(buf, "Number", typeEnt.getCurrentOption().getId());
			getTag(buf, "Description", typeEnt.getCurrentOption().getDescription());
			getTag(buf, "PackageCount", "1");
			getTag(buf, "SerialNumber", typeEnt.getOptionId());
			getTag(buf, "UNSPSC", "1234567890");

			//Materials
			appendMaterials(buf, element, tabSpacing);
				

			getTag(buf, "SpecItem");
			getTag(buf, "OrderLineItem");
		}
	}
	
	private String getFormattedAttributeValue(EntityObject obj, String key)
	{
		// Returns an empty string for missing attributes, so callers such as getISOCountryCode
		// never receive null.
		String returnVal = obj.getAttributeValueAsString(key);
		if (returnVal == null)	{returnVal = "";}
		return returnVal;
	}
	
	protected String getISOCountryCode(String country)
	{		
		String returnCode = "N/A";
		// Matching ignores case; any other name, including an empty one, maps to N/A.
		if(country.equalsIgnoreCase("Canada"))
			returnCode = "CAN";
		else if(country.equalsIgnoreCase("USA") || country.equalsIgnoreCase("U.S.A.") || country.equalsIgnoreCase("US"))
			returnCode = "USA";
		return returnCode;
	}
	
	protected String getOrderInformation()
	{
		StringBuffer buf = new StringBuffer();
		getTag(buf, "PurchaseOrder");
			{	//General order info
				getTag(buf, "Project");
					{//Title
						getTag(buf, "Title", solution.getId());
						getTag(buf, "Comment");
						getTag(buf, "Type", solution.getId());
						getTag(buf, "Description", solution.getDescription());
						getTag(buf, "Comment");
					}
				
					{	//software info
						getTag(buf, "SpecifierFile");
						getTag(buf, "Name", solution.getIceFileName());
						getTag(buf, "SpecifierSoftware Version=\"String\""
									, "Ice " + IceBoxApp.getIceVersion());
						getTag(buf, "SpecifierFile");
					}
					getTag(buf, "BusinessSoftware Version=\"String\""
							, "Ice " + IceBoxApp.getIceVersion());
					
				getTag(buf, "Project");
				

			
			
				getTag(buf, "Profile");		
					{	//Client billing address info
						getTag(buf, "Type", "BillTo");
						getTag(buf, "OtherType", "String");
						getTag(buf, "Code", "String");
					}
					{	
						getTag(buf, "Location");
						getTag(buf, "Type", "Business");
						getTag(buf, "Code", "Location Code");
						{	//Address info
							
							getTag(buf, "Address", getFormattedAttributeValue(solution, "ClientAddress"));
							getTag(buf, "City", getFormattedAttributeValue(solution, "ClientCity"));
							getTag(buf, "StateOrProvince", getFormattedAttributeValue(solution, "ClientProvince"));
							getTag(buf, "Country Type=\"ISO 3166 ALPHA-3\"", 
									getISOCountryCode(getFormattedAttributeValue(solution, "ClientCountry")));
							getTag(buf, "PostalCode", getFormattedAttributeValue(solution, "ClientPostalCode"));

							getTag(buf, "DUNSNumber", "00000");
						}
						getTag(buf, "Location");
					}
					{	//Contact info
						getTag(buf, "Name", getFormattedAttributeValue(solution, "ClientName"));
						getTag(buf, "Contact");
						getTag(buf, "Type", "Business");
						getTag(buf, "Code", "Contact Code");
						{	//Name
							getTag(buf, "Name Type=\"FullName\"", getFormattedAttributeValue(solution, "ClientContactName"));
							getTag(buf, "Prefix", "Mr.");
							getTag(buf, "Title", "Project manager");
						}
						{	//Phone info
							getTag(buf, "Phone");
							getTag(buf, "Type", "Business");
							getTag(buf, "OtherType", "String");
							getTag(buf, "Number", getFormattedAttributeValue(solution, "ClientPhone"));
							getTag(buf, "Extension", "");
							getTag(buf, "Phone");
						}
						{	//Email info
							getTag(buf, "Email Type=\"String\"", getFormattedAttributeValue(solution, "ClientEmail"));
						}
						
						getTag(buf, "Contact");
					}
				getTag(buf, "Profile");
			}
			
			// Buckets
			try
			{
				// An I/O failure while adding line items is only printed; the closing
				// PurchaseOrder tag is still emitted so the envelope stays balanced.
				appendBuckets(buf);
			}
			catch (IOException e)
			{
				System.out.println(
								"ERROR [XMLWriter:getOrderInformation] I/O Exception occurred. "
										+ e.getMessage());
			}

		getTag(buf, "PurchaseOrder");
		return buf.toString();
	}

	protected void writeHeader() throws IOException
	{
		// enclosing tag and stuff
		StringBuffer headerBuffer = new StringBuffer();

		headerBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		// The envelope is written directly, not through the tag stack, so nested tags start at the
		// current tabSpacing; schemaPath is prepended to the schema file name.
		headerBuffer.append("<Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
						+ " xsi:noNamespaceSchemaLocation=\""
						+ schemaPath
						+ "OFDAOrder_02_04_02.xml\"" + " SchemaVersion=\"02.04.02\">\n");
		{
			// Vendor holds an Enterprise element and a Code element; each complex tag is called
			// once to open and once to close.
			getTag(headerBuffer, "Vendor");
				getTag(headerBuffer, "Enterprise");
				getTag(headerBuffer, "Code", "WRT");
				getTag(headerBuffer, "Enterprise");

				getTag(headerBuffer, "Code", "WRT");
			getTag(headerBuffer, "Vendor");
		
			getTag(headerBuffer, "Language", "en-us");
			getTag(headerBuffer, "Currency", IceBoxConfiguration.getISOHomeCurrency());
		}
			
		// Order information must follow the currency and precede the external references to keep
		// the element order the document uses.
		headerBuffer.append(getOrderInformation());

		writeExternalReferences(headerBuffer);
		
		headerBuffer.append("</Envelope>");
		
		fWriter.write(headerBuffer.toString());

	}
	
	private void writeExternalReferences(StringBuffer buf)
	{
		getTag(buf, "SpecExternalReferenceType");
		// Only bookmarks flagged for the proposal contribute a FileName and Description pair; with
		// none flagged an empty SpecExternalReferenceType element is written.
		for (BookmarkScene bs : ControlView3D.getCurrentAnimationBookmarks())
		{
			if(bs.getSaveInProposal())
			{
				getTag(buf, "FileName", bs.getFilename());
				getTag(buf, "Description", bs.getName());
			}
		}
		getTag(buf, "SpecExternalReferenceType");
	}

	protected void openFileForWriting(File file) throws IOException
	{
		// UTF-8 matches the encoding declared in the XML prolog written by writeHeader.
		fWriter = new FileWriter(file, StandardCharsets.UTF_8);
	}

	protected void closeFile() throws IOException
	{
		fWriter.close();
	}
}
