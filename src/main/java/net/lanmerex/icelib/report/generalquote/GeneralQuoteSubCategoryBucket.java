/*
 * Groups quote items under a report sub-heading, keyed by both the heading text and the
 * sub-heading index of the entity's current option. The constructor takes the heading, or "Other"
 * when it is null, and the index from the first item. doesEntityFit needs both to match, and
 * getSortIndex exposes the index. When no child accepts an item, getBucketForEntity gets a
 * first-level bucket from the root's GeneralQuote report. getXML writes a quotesubhead with its
 * heading and its children, and both fields are saved and restored through XML.
 */
package net.lanmerex.icelib.report.generalquote;

import java.io.IOException;
import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class GeneralQuoteSubCategoryBucket extends GeneralQuoteReportNode
{
    /**
     * The no-arg constructor leaves the text "null" here until setFieldInfoFromXML sets it.
     */
    protected String subcategory = "null";
    /**
     * Set from the first item's current option and compared exactly with each later item's index.
     */
    private float sortIndex = 0f;

    public GeneralQuoteSubCategoryBucket()
    {
    }

    public GeneralQuoteSubCategoryBucket(ReportNode parent, Reportable reportItem)
    {
        super(parent, reportItem);
        TypeableEntity theItem = null;
        String searchSubCategory = getReportSubHeading(reportItem);
        // Throws ClassCastException if the item is not a TypeableEntity.
        sortIndex = ((TypeableEntity) reportItem).getCurrentOption().getReportSubHeadingIndex();
        if (searchSubCategory != null)
            subcategory = searchSubCategory;
        else
            subcategory = "Other";
        setDescription(subcategory);
    }

    @Override
    public String getName()
    {
        return subcategory;
    }

    @Override
    public boolean doesEntityFit(EntityObject eo)
    {
        boolean matchingSubCategory = false;
        //only do subcategory logic if the entity has one assigned
        String searchSubCategory = getReportSubHeading(eo);
        // An item with no heading is not matched by text against the "Other" bucket; superclass
        // matching decides instead.
        if (searchSubCategory != null)
        {
            //we have a subcategory, let's check if it is a match, since we need one first
            matchingSubCategory = (matchingSubCategory || this.subcategory.equals(searchSubCategory));
        }
        else
            //otherwise fall back to the default matching
            matchingSubCategory = (matchingSubCategory || super.doesEntityFit(eo));

        //now let's see if we have the correct heading index
        float entityHeadingIndex = ((TypeableEntity) eo).getCurrentOption().getReportSubHeadingIndex();
        // The index must match exactly as a float. A "Chairs" bucket with index 2.0 accepts a
        // "Chairs" item with index 2.0 but rejects one with index 3.0.
        matchingSubCategory = matchingSubCategory && sortIndex == entityHeadingIndex;

        return matchingSubCategory;
    }

    @Override
    public ReportNode getBucketForEntity(EntityObject eo)
    {
        // An existing child that accepts the entity is used first; only when none does is a
        // first-level bucket requested from the report.
        ReportNode toReturn = findMatchingBucket(eo);
        if (toReturn == null)
        {
            GeneralQuote report = (GeneralQuote) getRoot().getReportReference();
            toReturn = report.getFirstLevelBucket(this, eo);
        }
        return toReturn;
    }

    @Override
    public boolean pushItemToChildBucket(EntityObject eo)
    {
        return true;
    }

    @Override
    public void getXML(StringBuffer toQuote)
    {
        // Empty buckets write no element, so no bare sub-heading appears in the quote.
        if (isBucketEmpty())
        {
            return;
        }
        
        toQuote.append("<quotesubhead>");
        toQuote.append("<quotesubheading>");
        toQuote.append(replaceBadXMLCharacters(subcategory));
        toQuote.append("</quotesubheading>");
        for (Iterator it = getChildVector().iterator(); it.hasNext();)
        {
            // Every child must be a GeneralQuoteReportNode, or the cast throws ClassCastException.
            GeneralQuoteReportNode child = (GeneralQuoteReportNode) it.next();
            child.getXML(toQuote);
        }
        toQuote.append("</quotesubhead>");
    }

    @Override
    protected void sortBucketHeading()
    {
        super.sortBucketHeading();
        // Children are sorted after the superclass's heading sort has run.
        sortChildBuckets();
    }

    @Override
    protected float getSortIndex()
    {
        return this.sortIndex;
    }

    @Override
    public void setFieldInfoFromXML(Node xml)
    {
        super.setFieldInfoFromXML(xml);
        // A missing "subcategory" element gives "", not "Other". A missing "sortIndex" keeps the
        // current value, which is 0 for a node made with the no-arg constructor.
        this.subcategory = XmlFileUtilities.getStringValueFromXML("subcategory", xml, "");
        this.sortIndex = XmlFileUtilities.getFloatValueFromXML("sortIndex", xml, this.sortIndex);
    }

    @Override
    protected void writeXMLFields(XMLWriter xout) throws IOException
    {
        super.writeXMLFields(xout);
        //code to write xml data fields for the object
        xout.writeTextElement("subcategory", this.subcategory);
        // The float is written by concatenation, so an index of 2 is stored as "2.0", which the
        // float reader in setFieldInfoFromXML reads back.
        xout.writeTextElement("sortIndex", this.sortIndex + "");
    }

    /**
     * Returns the report sub heading of the given item; subclasses may override it.
     * @param reportItem
     * @return
     */
    protected String getReportSubHeading(Reportable reportItem)
    {
        return ((TypeableEntity) reportItem).getReportSubHeading();
    }
}
