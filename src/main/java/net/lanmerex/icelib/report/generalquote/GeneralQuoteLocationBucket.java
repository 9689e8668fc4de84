package net.lanmerex.icelib.report.generalquote;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;

/**
 * Groups quote entities by floor location ID. LocationTagable entities with a non-empty ID join
 * the bucket of that name; all other entities join the bucket with an empty name. Entities with no
 * matching child get a new GeneralQuoteSectionBucket. XML output lists the children inside
 * quotelocation, followed by a status flag and the sell subtotal. collectLocationSubTotals adds
 * this bucket's purchase total under its tag.
 */
public class GeneralQuoteLocationBucket extends GeneralQuoteReportNode
{
	/**
	 * Shared formatter with two forced decimals, e.g. 1234.5 becomes "1234.50" and 0.5 becomes
	 * ".50".
	 */
	private static DecimalFormat df = new DecimalFormat("#.00");
	
	protected String category;
	boolean isTagged = false;
	
	public GeneralQuoteLocationBucket()
	{
		super();
	}
	
	public GeneralQuoteLocationBucket(ReportNode rn, Reportable rItem)
	{
		super(rn, rItem);
		String category = null;
		if(rItem instanceof LocationTagable)
		{
			category = ((EntityObject)rItem).getEntityFloorLocationID((LocationTagable)rItem);
		}

		// An empty ID is treated like a missing one, so the bucket is named "" and isTagged stays
		// false.
		if (category != null && category.length() > 0)
		{
			this.category = category;
			isTagged = true;
		}
		else
		{
			this.category = "";
		}
		
		setDescription(this.category);
		
	}
	
	public boolean isTagged()
	{
		return isTagged;
	}
	
	@Override
	public String getTag()
	{
		return category;
	}
	
	@Override
	public void initNode(Reportable rItem)
	{
		super.initNode(rItem);
		setCompareTree(new CompareNode());
	}
	
	public String getName()
	{
		return category;
	}
	
	public boolean doesEntityFit(EntityObject e)
	{
		boolean doesFit = false;
		TypeableEntity i = (TypeableEntity)e;
		String locName = null;
		if(e instanceof LocationTagable)
			locName = e.getEntityFloorLocationID((LocationTagable) e);
		if (locName != null && locName.length() > 0)
		{
			// Only the entity's ID is trimmed; the bucket name is compared as stored, ignoring
			// case.
			if(this.getName().equalsIgnoreCase(locName.trim()))
			{
				doesFit = true;
			}
		}
		else // item has no location
		{
			if (this.getName().length() == 0)
				doesFit = true;
		}
		
		return doesFit;
	}
	
	public ReportNode getBucketForEntity(EntityObject e)
	{
		ReportNode newNode = findMatchingBucket(e);
		
		if (newNode == null)
		{
			newNode = new GeneralQuoteSectionBucket(this,e);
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
		sb.append("<quotelocation>");
		sb.append("<title>");
		String locationDesc = "";
		boolean isTagged = false;
		
		// location_status follows the local flag, not the field. The flag is set, and the
		// "Location " title is written, when the category is non-null and non-empty.
		if (this.category != null && locationDesc.equalsIgnoreCase(this.category) == false)
		{
			sb.append("Location " + replaceBadXMLCharacters(this.category));
			isTagged = true;
		}

		sb.append("</title>");
		
		getTotalPrice();
		float totalSellPrice = getTotalSellPrice(); 
		{
			Vector<GeneralQuoteReportNode> children = getChildVector();
			for (GeneralQuoteReportNode gan : children)
			{
				gan.getXML(sb);
			}
		}
		sb.append("<location_status>");
		if (isTagged)
		{
			sb.append("1");
		}
		else
		{
			sb.append("0");
		}
		sb.append("</location_status>");
		
		sb.append("<sell_subtotal>");
		String floatString = df.format(totalSellPrice);
		sb.append(floatString);
		sb.append("</sell_subtotal>");
		
		sb.append("</quotelocation>");
	}
	
	/**
	 * Gathers only what the children return, recursively; this bucket adds nothing of its own.
	 */
	public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting()
	{
		Vector<GeneralQuoteReportNode> v = new Vector<GeneralQuoteReportNode>();
		Iterator iterator = getChildren();
		while (iterator.hasNext())
		{
			v.addAll(((GeneralQuoteReportNode) iterator.next()).getAllNodesForDiscounting());

		}

		return v;
	}
	
	protected void sortBucketHeading()
	{
		super.sortBucketHeading();
		sortChildBuckets();
	}
	
	public void collectLocationSubTotals(TreeMap<String, Float> locationSubTotals)
	{
		super.collectLocationSubTotals(locationSubTotals);
		
		addLocationSubTotal(locationSubTotals, getTotalPurchasePrice());
	}
	
	/**
	 * Adds the price to any total already under the same tag, e.g. two buckets tagged "A" with 100
	 * and 50 give 150. Empty buckets and blank tags are skipped.
	 */
	private void addLocationSubTotal(TreeMap<String, Float> locationSubTotals, float price)
	{
		if( !isBucketEmpty() )
		{
			NumberFormat.getCurrencyInstance().format(price);
			String			tag			=  getTag();
			if(tag != null && !"".equals(tag.trim()))
			{
				if(locationSubTotals.containsKey(tag))
				{
					locationSubTotals.put(tag, price + locationSubTotals.get(tag));
				}
				else
				{
					locationSubTotals.put(tag, price);
				}	
			}
		}
	}
	
}
