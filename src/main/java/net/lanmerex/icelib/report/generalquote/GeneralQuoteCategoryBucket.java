package net.lanmerex.icelib.report.generalquote;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * Groups quote entities by report main heading and by the option's main heading sort index. A null
 * heading becomes "Other". Entities go to a matching child bucket or to a sub-category bucket
 * obtained from the GeneralQuote at the root. XML output wraps the children in a quoteheading
 * element followed by a discount tag. Category and sortIndex are written to and restored from XML
 * fields.
 */
public class GeneralQuoteCategoryBucket extends GeneralQuoteReportNode
{
	protected String	category	= "null";
	private float sortIndex = 0;

	public GeneralQuoteCategoryBucket()
	{
		super();
	}

	public GeneralQuoteCategoryBucket(ReportNode rn, Reportable rItem)
	{
		super(rn, rItem);

		String category = null;
		category = getReportHeading(rItem);
		sortIndex = ((TypeableEntity)rItem).getCurrentOption().getReportMainHeadingIndex();

		if (category != null)
		{
			this.category = category;
		}
		else
		{
			this.category = "Other";
		}

		setDescription(this.category);
	}

	public String getName()
	{
		return category;
	}

	public boolean doesEntityFit(EntityObject e)
	{
		boolean doesFit;

		boolean hasCategory = true;
		// A non-null heading must equal the category exactly. A null heading fits the "Other"
		// bucket, or else falls back to the superclass rule.
		String tempCategory = getReportHeading(e);

		if (tempCategory != null)
			doesFit = hasCategory && category.equals(tempCategory);
		else if (category.equals("Other"))
			doesFit = true;
		else
			doesFit = super.doesEntityFit(e);

		// The sort index must match too, so two buckets with the same heading but different
		// indexes stay separate. The cast requires a TypeableEntity.
		float newSortIndex = ((TypeableEntity)e).getCurrentOption().getReportMainHeadingIndex();
		doesFit = doesFit && sortIndex == newSortIndex;

		return doesFit;
	}

	public ReportNode getBucketForEntity(EntityObject e)
	{
		ReportNode newNode = findMatchingBucket(e);

		if (newNode == null)
		{
			newNode = ((GeneralQuote) getRoot().getReportReference()).getSubCategoryBucket(this, e);
		}

		return newNode;
	}

	public boolean pushItemToChildBucket(EntityObject e)
	{
		return true;
	}

	public void getXML(StringBuffer sb)
	{
		if (isBucketEmpty())
			return;

		sb.append("<quoteheading>");
		sb.append("<title>");
		sb.append(replaceBadXMLCharacters(this.category));
		sb.append("</title>");

		{
			Vector<GeneralQuoteReportNode> children = getChildVector();
			for (GeneralQuoteReportNode gan : children)
			{
				gan.getXML(sb);
			}
		}

		sb.append("</quoteheading>");
		// The discount tag follows the closing quoteheading element, e.g. a discount of 0.125 is
		// written as "12.50".
		DecimalFormat df = new DecimalFormat("####0.00");
		tag(sb, "discount", df.format(100.0f * getDiscount()) + "");
	}

	protected void sortBucketHeading()
	{
		super.sortBucketHeading();
		sortChildBuckets();
	}

	protected float getSortIndex()
	{
		return sortIndex;
	}

	public void setFieldInfoFromXML(Node n)
	{
		super.setFieldInfoFromXML(n);

		// A missing category reads as "", not "Other"; a missing sortIndex keeps the current
		// value.
		category = XmlFileUtilities.getStringValueFromXML("category", n, "");
		sortIndex = XmlFileUtilities.getFloatValueFromXML("sortIndex", n, sortIndex);
	}

	@Override
	protected void writeXMLFields(XMLWriter writer) throws IOException
	{
		super.writeXMLFields(writer);
		writer.writeTextElement("category", category);
		writer.writeTextElement("sortIndex", sortIndex+"");
	}

	protected String getReportHeading(Reportable e)
	{
		return ((TypeableEntity) e).getReportMainHeading();
	}

}
