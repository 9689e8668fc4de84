/*
 * Root node of the general-quote tree. It keeps the report that owns the tree and hands out
 * increasing UIDs. It also holds a changed flag and accepts a single `Solution` as its only item.
 * Entities that match no bucket are sent to a section bucket from the `GeneralQuote` report. It
 * writes the outer quote XML and a "Root" CSV line carrying the grand total.
 */
package net.lanmerex.icelib.report.generalquote;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;

public class GeneralQuoteRoot extends GeneralQuoteReportNode implements ReportRootInterface
{
	private Report reportReference = null;
	/**
	 * Highest UID issued or registered so far.
	 */
	private long uidPool = 0;
	private boolean changed = false;

	public GeneralQuoteRoot()
	{
		super();
		init();
	}

	public GeneralQuoteRoot(ReportNode parent, Reportable bucketSource)
	{
		super(parent, bucketSource);
		init();
	}

	private void init()
	{
		setDescription("All");
		setCompareTree(new CompareNode());
	}

	public Report getReportReference()
	{
		return reportReference;
	}

	public void setReportReference(Report reportReference)
	{
		this.reportReference = reportReference;
	}

	public long getNextAvailableUID()
	{
		// Increments before returning, so the first call gives 1, and after `registerUID(41)` the
		// next call gives 42.
		return ++uidPool;
	}

	public void registerUID(long uid)
	{
		// Only raises the pool, so registering a lower UID cannot make higher UIDs be issued
		// again.
		if(uid > uidPool)
			uidPool = uid;
	}

	public boolean hasChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public void addItem(EntityObject refObject)
	{
		// Only the first `Solution` is kept; later solutions and other entities are ignored.
		if(refObject instanceof Solution && items.size() == 0)
		{
			items.addElement(refObject);
			refObject.addReferenceToReportBucket(this);
			setRootChanged();
		}
	}

	public ReportNode getBucketForEntity(EntityObject entity)
	{
		ReportNode node = findMatchingBucket(entity);
		if(node == null)
		{
			// Requires the root's report to be a `GeneralQuote`, or this cast throws.
			node = ((GeneralQuote)getRoot().getReportReference()).getSectionBucket(this, entity);
		}
		return node;
	}

	public void getXML(StringBuffer xml)
	{
		xml.append("<reconfiguration>");
		xml.append(IceApp.getCurrentSolution().isReconfigurationFile());
		xml.append("</reconfiguration>");
		xml.append("<quote>");
		Iterator children = getClonedChildren();
		while(children.hasNext())
		{
			ReportNode child = (ReportNode) children.next();
			child.getXML(xml);
		}
		xml.append("</quote>");
	}

	protected boolean shouldWriteCSVLine()
	{
		return true;
	}

	protected String getValueForHeading(String headingText)
	{
		if(GeneralColumnNames.ITEM.equals(headingText))
		{
			return "Root";
		}
		else if(GeneralColumnNames.PRICE.equals(headingText))
		{
			return getTotalPrice() + "";
		}
		else
			return "";
	}

	/**
	 * Returns a new vector, unlike the inherited overload, which appends to one passed in.
	 */
	public Vector<GeneralQuoteFirstLevelBucket> getFirstLevelBuckets(ReportNode node)
	{
		Vector<GeneralQuoteFirstLevelBucket> firstLevelBuckets = new Vector<GeneralQuoteFirstLevelBucket>();
		Iterator children = node.getChildren();
		while(children.hasNext())
		{
			ReportNode child = (ReportNode)children.next();
			if(child instanceof GeneralQuoteFirstLevelBucket)
				firstLevelBuckets.add((GeneralQuoteFirstLevelBucket)child);
			else
				firstLevelBuckets.addAll(getFirstLevelBuckets(child));
		}
		return firstLevelBuckets;
	}

}
