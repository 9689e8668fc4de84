/*
 * Forms the top of the fabric cutting list tree and owns the report reference, a changed flag and
 * a UID counter saved to and read from XML. It keeps at most one item, a Solution. It finds
 * buckets by scanning its direct children for the first one the entity fits, and makes a new child
 * under itself when none fits. It also builds custom IDs by ranking the buckets that share a
 * Material_ID.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class CuttingListFabricReportRoot extends CuttingListFabricReportNode implements ReportRootInterface
{
 	private Report reportReference = null;
 	private long uidPool = 0;
 	private boolean changed = false;
 	
	public CuttingListFabricReportRoot()
	{
		super();
	}

	public boolean hasChanged()
	{
		return changed;
	}
	
	public void setChanged(boolean chg)
	{
		changed = chg;
	}

	public void addItem(EntityObject ent)
	{
		// The item is accepted only if it is a Solution and the list is still empty, so any later
		// call is ignored.
		if (ent instanceof Solution && items.size() == 0)
		{
			items.addElement(ent);//have to add directly because of the EntityObject rule	
			ent.addReferenceToReportBucket(this);
			setRootChanged();
		}
	}	
	
	public ReportNode getBucketForEntity(EntityObject ent)
	{
		ReportNode bucket = null;
		bucket = findMatchingBucket(ent);

		if (bucket == null)//Make a new node
		{
			bucket = new CuttingListFabricReportNode(this, ent);
		}

		return bucket;
	}
	

	public ReportNode findMatchingBucket(EntityObject ent)
	{		
		ReportNode match = null;
		
		for (int i=0; i<getChildCount(); i++)
		{
			ReportNode bucket = getChildAt(i);
			// The first fitting child wins, in child order; later children that also fit are never
			// returned.
			if (bucket.doesEntityFit(ent))
			{
				match = bucket;
				break;
			}			
		}
		return match;
	}
	
	protected String getFormattedAttributeValue(EntityObject entity,String attributeName)
	{
		
		String composite = entity.getAttributeValueAsString(attributeName);
		if(composite == null)composite ="";
		
		return composite;
	}
	public Report getReportReference()
	{
		return reportReference;
	}

	public void setReportReference(Report refer)
	{
		reportReference = refer;
	}
	
	public ReportRootInterface getRoot()
	{
		return this;
	}

	public long getNextAvailableUID()
	{
		// Pre-increment: from a fresh pool of 0 the first UID is 1.
		return ++uidPool;
	}
	public void registerUID(long id)
	{
		// The pool only rises: after a loaded id of 7 the next UID is 8, while ids at or below the
		// pool change nothing.
		if (id > uidPool) uidPool = id;
	}
	
	protected void writeXMLFields(XMLWriter xmlWriter) throws IOException
	{
		super.writeXMLFields(xmlWriter);
		xmlWriter.writeTextElement("uidPool",uidPool+"");
		
	}

	public void setFieldInfoFromXML(Node fields)
	{
		// A missing element falls back to "0"; a non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		uidPool = Long.parseLong(XmlFileUtilities.getStringValueFromXML("uidPool",fields,"0"));

		super.setFieldInfoFromXML(fields);
		
	}
	
	public String toString()
	{
		return super.toString()+" uidPool: "+uidPool;
	}
	
	public boolean isEmpty()
	{
		return true;
	}
	
	// UIDs of the child buckets whose entity carries the given Material_ID, sorted
	private Vector<String> getSortedMatchingCustomNodes(String materialID)
	{
		Vector<String> matches = new Vector<String>();
		
		Iterator buckets = this.getChildren();
		
    	while(buckets.hasNext())
	    {
    		CuttingListFabricReportNode bucket = (CuttingListFabricReportNode) buckets.next();
    		
    		TypeableEntity ent = (TypeableEntity)bucket.getAEntity();
    		// Buckets with no entity, or whose option has no Material_ID attribute, are left out.
    		if(ent != null)
    		{
    			Attribute att = ent.getCurrentOption().getAttributeObject("Material_ID");
    			if(att != null && att.getValueAsString().equals(materialID))
    			{
    				matches.add(bucket.getUID()+"");
    			}
    		}
	    		
	    }
    	// The sort is on strings, so "10" sorts before "9".
    	Collections.sort(matches);
    	

		return matches;
	}
	
	
	
	/**
	 * The result is catalogID plus a 1-based rank of sid among the matching UIDs. For example,
	 * with matches ["12", "5"] and sid "5", indexOf gives 1, so position 2 is padded to "02". A
	 * sid that is not found gives -1 + 1 = 0, so "00". Ranks of 10 or more are not padded.
	 */
	public String getCustomIDForNode(String sid, String catalogID)
	{
		Vector<String> matches = getSortedMatchingCustomNodes(catalogID);
	 	int position = matches.indexOf(sid)+1;
	 	String cid = position+"";
	 	if(cid.length()==1) cid = "0"+cid;
	 	return catalogID+cid;	
	}
}
