/*
 * Groups quote items into sections keyed by the entity's "TagName1" user tag. The constructor
 * stores that tag, or "" when there is none, as category, and category is also returned as the
 * node's name and tag and set as its description. doesEntityFit compares tags case-insensitively,
 * and items with no tag go only to the section whose name is empty. When no existing child
 * matches, getBucketForEntity asks the root's GeneralQuote report for a category bucket. getXML
 * writes a quotesection with its title, its children's XML and four subtotals, and category is
 * saved and restored through writeXMLFields and setFieldInfoFromXML.
 */
package net.lanmerex.icelib.report.generalquote;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class GeneralQuoteSectionBucket extends GeneralQuoteReportNode
{
    /**
     * Public and static, so this one format object serves all sections; 1234.5 prints as "1234.50"
     * and 0.5 as ".50".
     */
    public static DecimalFormat format = new DecimalFormat("#.00");

    /**
     * The no-arg constructor leaves this as the four-letter text "null" until setFieldInfoFromXML
     * replaces it.
     */
    protected String category = "null";

    public GeneralQuoteSectionBucket()
    {
    }

    public GeneralQuoteSectionBucket(ReportNode parent, Reportable reportItem)
    {
        super(parent, reportItem);
        // buildUserTag returns "" for a missing tag, so untagged items always give a section with
        // empty category.
        String userTag = buildUserTag(reportItem);
        if (userTag != null && userTag.length() > 0)
        {
            category = userTag;
        }
        else
        {
            category = "";
        }
        // The description mirrors category, including the empty category of the untagged section.
        setDescription(category);
    }

    public String buildUserTag(Reportable reportItem)
    {
        // The cast throws ClassCastException for a Reportable that is not a TypeableEntity. A null
        // or empty tag is turned into "" below.
        String toReturn = ((TypeableEntity) reportItem).getUserTagNameAttribute("TagName1");
        if (isTagValid(toReturn))
        {
            return toReturn;
        }
        return "";
    }

    public boolean isTagValid(String userTag)
    {
        boolean tagOK = false;

        if (userTag != null && userTag.length() > 0)
        {
            tagOK = true;
        }

        return tagOK;
    }

    @Override
    public String getTag()
    {
        return category;
    }

    @Override
    public void initNode(Reportable reportItem)
    {
        // The superclass initialisation runs first, then this section gets its own new CompareNode
        // as its compare tree.
        super.initNode(reportItem);
        setCompareTree(new CompareNode());
    }

    @Override
    public String getName()
    {
        return category;
    }

    @Override
    public boolean doesEntityFit(EntityObject eo)
    {
        // A section named "Lobby" accepts the tag "LOBBY". An item with no tag fits only the
        // section named "", and a tagged item never fits that empty section.
        boolean usesTest = false;
        TypeableEntity theItem = (TypeableEntity) eo;

        String userTag = buildUserTag((TypeableEntity) eo);

        if (userTag != null && userTag.length() > 0)
        {
            if (getName().equalsIgnoreCase(userTag))
            {
                usesTest = true;
            }
        }
        else
        {
            if (getName().length() == 0)
            {
                usesTest = true;
            }
        }
        return usesTest;
    }

    @Override
    public ReportNode getBucketForEntity(EntityObject eo)
    {
        // An existing child that accepts the entity is used first; only when none does is a
        // category bucket requested from the report.
        ReportNode toReturn = findMatchingBucket(eo);
        if (toReturn == null)
        {
            // Casts the root's report reference to GeneralQuote, so this lookup expects the tree
            // to belong to a general quote report.
            GeneralQuote report = (GeneralQuote) getRoot().getReportReference();
            toReturn = report.getCategoryBucket(this, eo);
        }
        return toReturn;
    }

    @Override
    public boolean pushItemToChildBucket(EntityObject eo)
    {
        // Returns true for every entity, whatever its tag.
        return true;
    }

    @Override
    public void getXML(StringBuffer toQuote)
    {
        // Sections with no items write nothing at all, not even an empty quotesection element.
        if (isBucketEmpty())
        {
            return;
        }
        
        toQuote.append("<quotesection>");
        toQuote.append("<title>");
        toQuote.append(replaceBadXMLCharacters(category));
        toQuote.append("</title>");
        for (Iterator it = getChildVector().iterator(); it.hasNext();)
        {
            // Every child must be a GeneralQuoteReportNode, or the cast throws ClassCastException.
            GeneralQuoteReportNode child = (GeneralQuoteReportNode) it.next();
            child.getXML(toQuote);
        }
        // The four subtotals are the total, list, sell and purchase prices of this section, each
        // in two-decimal format.
        toQuote.append("<subtotal>");
        toQuote.append(format.format(getTotalPrice()));
        toQuote.append("</subtotal>");
        toQuote.append("<list_subtotal>");
        toQuote.append(format.format(getTotalListPrice()));
        toQuote.append("</list_subtotal>");
        toQuote.append("<sell_subtotal>");
        toQuote.append(format.format(getTotalSellPrice()));
        toQuote.append("</sell_subtotal>");
        toQuote.append("<purchase_subtotal>");
        toQuote.append(format.format(getTotalPurchasePrice()));
        toQuote.append("</purchase_subtotal>");
        toQuote.append("</quotesection>");
    }

    @Override
    public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting()
    {
        // A section adds no node of its own; the result joins the lists from each child, in child
        // order.
        Vector<GeneralQuoteReportNode> subNodes = new Vector<GeneralQuoteReportNode>();
        Iterator i = getChildren();
        while (i.hasNext())
        {
            GeneralQuoteReportNode nextNode = (GeneralQuoteReportNode) i.next();
            subNodes.addAll(nextNode.getAllNodesForDiscounting());
        }

        return subNodes;
    }

    @Override
    protected void sortBucketHeading()
    {
        super.sortBucketHeading();
        // Children are sorted after the superclass's heading sort has run.
        sortChildBuckets();
    }

    @Override
    public void collectListSubTotals(TreeMap<String, Float> subTotalMap)
    {
        // The superclass adds its entries first, then this section adds its list total to the same
        // map; the sell and purchase versions below follow the same order.
        super.collectListSubTotals(subTotalMap);
        addSubTotal(subTotalMap, getTotalListPrice());
    }

    @Override
    public void collectSellSubTotals(TreeMap<String, Float> subTotalMap)
    {
        super.collectSellSubTotals(subTotalMap);
        addSubTotal(subTotalMap, getTotalSellPrice());
    }

    @Override
    public void collectPurchaseSubTotals(TreeMap<String, Float> subTotalMap)
    {
        super.collectPurchaseSubTotals(subTotalMap);
        addSubTotal(subTotalMap, getTotalPurchasePrice());
    }

    @Override
    public void setFieldInfoFromXML(Node xml)
    {
        super.setFieldInfoFromXML(xml);
        // A missing "category" element gives "", which matches the untagged section. The element
        // name must match the one written in writeXMLFields.
        category = XmlFileUtilities.getStringValueFromXML("category", xml, "");
    }

    @Override
    protected void writeXMLFields(XMLWriter xout) throws IOException
    {
        super.writeXMLFields(xout);
        //code to write xml data fields for the object
        xout.writeTextElement("category", category);
    }
}
