/*
 * Holds one bucket of the fabric cutting list tree, which groups matching entities and carries a
 * tag registered with the report when the bucket is built. addChildrenToReport walks an entity's
 * descendants depth-first. A child is bucketed only if it is a reportable, typeable, grade-type
 * entity that passes the method and attribute match, has a fabric-finish tile as parent, and has
 * report level 1. Bucket lookup goes through the root, and new buckets get the root as parent.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import java.io.IOException;
import java.util.Iterator;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;

public class CuttingListFabricReportNode extends ReportNode
{
	private String materialDescription = null;
	private String customMaterialDescription = null;
	private String materialType = null;
	private boolean horizontalVeneer = false;
	private boolean paintExtrusions = true;
	private boolean paintTiles = true;
	private String tag = "";
	public CuttingListFabricReportNode()
	{
		super();
	}

	public CuttingListFabricReportNode(ReportNode parent, EntityObject ent)
	{
		super(parent, ent);
		// The tag comes from the report's general tag registry; with no root, or a root without a
		// report, it stays the empty string.
		registerTag(ent);
	}
	
	public ReportNode getBucketForEntity(EntityObject ent)
	{
		ReportNode bucket = findMatchingBucket(ent);

		if (bucket == null)//Make a new node
		{
			// The parent is the root, not this node, so buckets stay directly under the root.
			bucket = new CuttingListFabricReportNode((ReportNode) getRoot(), ent);
		}
		return bucket;
	}
		
	
	
	
	public boolean addChildrenToReport(EntityObject ent)
	{
		boolean itemsAdded = false;
		//a qualifying child at the material level is bucketed; every child is then searched recursively
		int materialLevel = 1;
		Iterator ents = ent.getChildren();
		while(ents.hasNext())
		{
			EntityObject child = (EntityObject) ents.next();
			
			if(checkBucketingConditions(child))
			{
				// The level comes from the report's own level getter; the cast is sound because
				// checkBucketingConditions already required the reportable interface.
				if(((CuttingListFabricReportable)child).getReportLevel(getRoot().getReportReference().getLevelGetter()) == materialLevel)
				{
					getBucketAndAddToIt(child,true);
					itemsAdded = true;			
					
				}
			}
			// The recursive call comes first in the OR so it is never short-circuited once
			// itemsAdded is already true; every child is searched whether or not it was bucketed.
			itemsAdded = addChildrenToReport(child) || itemsAdded ;
		}
		return itemsAdded;
	}
	
	public ReportNode findMatchingBucket(EntityObject ent)
	{
		return ((ReportNode)getRoot()).findMatchingBucket(ent);
	}
	public void addItem(EntityObject ent)
	{
		// Other entities are not added; a console message is printed instead.
		if(ent instanceof CuttingListFabricReportable)
		{
			super.addItem(ent);
		}
		else
		{
			System.out.println("Attempting "+ ent.getOptionId()+" to material report. It is not a MaterialReportable.");
		}
	}
	
	
	private boolean checkBucketingConditions(EntityObject child)
	{
		//base conditions
		if(!(child instanceof CuttingListFabricReportable)) return false;
		
		if(!(child instanceof TypeableEntity))return false;
		
		// This follows the TypeableEntity test because it needs that cast; the checks
		// short-circuit in order, so a child whose parent is not a tile fails before its catalog
		// type is read.
		if(!matchesMethodsAndAttributes((TypeableEntity)child)) return false;
		
		if(!isFabricFinishTile(child)) return false;
		
		if(child.getCatalogType() != CatalogOptionObject.Type.grade) return false;
		
		return true;
	}
	protected void writeXMLFields(XMLWriter xmlWriter) throws IOException
	{
		super.writeXMLFields(xmlWriter);
		
	}

	public void setFieldInfoFromXML(Node fields)
	{
		super.setFieldInfoFromXML(fields);
		
	}
	private boolean hasTileParent(EntityObject child)
	{
		if (child.getParent() instanceof BasicTile)
		{
			return true;
		}
		
		return false;
	}
	private boolean isFabricFinishTile(EntityObject child)
	{
		if (hasTileParent(child))
		{
			// The cast holds because hasTileParent has just checked the parent with instanceof.
			BasicTile tile = (BasicTile)child.getParent();
			return tile.isFabricFinish();
		}
		
		return false;
	}
	public void registerTag(EntityObject ent)
	{
		ReportRootInterface root = getRoot();
		if (root != null)
		{
			Report reportReference = root.getReportReference();
			if (reportReference != null)
			{
				tag = reportReference.registerTagGeneral(ent);
			}
		}	
	}
	public String getTag()
	{
		return tag;
	}
}
