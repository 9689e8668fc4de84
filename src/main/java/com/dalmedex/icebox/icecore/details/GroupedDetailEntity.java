/*
 * Collects a set of other entities as one member list for elevation and plan views. The members
 * are persisted as unique ids: writeXMLFields saves the ids of resolved members plus any codes
 * still pending, and setFieldInfoFromXML loads them into entityCodes. The next solve with a main
 * solution matches those ids against its whole tree to rebuild entitiesToDetail. Size is the
 * summed member widths and the tallest member height, and the center sits at half the width.
 * Elevations are added as children and can be marked modified or dirty.
 */
package com.dalmedex.icebox.icecore.details;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.elevations.GroupedElevationDetailAspect;
import com.dalmedex.icebox.icecore.elevations.IceElevationDetailAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.GroupedWallDetailPlanDetailAspect;
import com.dalmedex.icebox.icecore.plandetails.IcePlanDetailAspect;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

/**
 * groups many entities into one entity to detail in elevation and plan views
 */

public class GroupedDetailEntity extends TransformableEntity implements ElevationPaintable, PlanDetailPaintable
{
	/**
	 * Ids loaded from XML that are waiting for solve to resolve them; null once resolved or when
	 * none were loaded.
	 */
	private HashSet<Long> entityCodes;
	/**
	 * Resolved members; null until set or until solve finds a match.
	 */
	private Collection<IceEntity> entitiesToDetail;

	public GroupedDetailEntity(String name, TypeObject type, OptionObject option)
	{
		super(name, type, option);
		entityCodes = null;
		entitiesToDetail = null;
	}
	
	/**
	 * Nothing beyond the superclass copy is done here.
	 */
	public GroupedDetailEntity buildClone(GroupedDetailEntity to) 
	{
		super.buildClone(to);
		return to;
	}
	

	/**
	 * Stores the caller's collection itself; a later solve adds resolved entities to that same
	 * collection.
	 */
	public void setEntities(Collection<IceEntity> entities)
	{
		this.entitiesToDetail = entities;
	}
	
	public Collection<IceEntity> getEntitiesToDetail()
	{
		return this.entitiesToDetail;
	}
	
	@Override
	public void solve()
	{
		
		// Ids resolve only when a main solution exists, otherwise they stay pending; the MAX_VALUE
		// depth searches the whole tree.
		if(entityCodes != null && getMainSolution() != null)
		{
			for(EntityObject entity : NodeAspectUtilities.getFilteredChildren(getMainSolution(), new EntityClassFilter<>(EntityObject.class), Integer.MAX_VALUE))
			{
				Long entID = entity.getUniqueId();
				if(entityCodes.contains(entID))
				{
					if(entitiesToDetail == null)
					{
						entitiesToDetail = new HashSet<IceEntity>();
					}
					
					entitiesToDetail.add(entity);
				}
			}
			
			// Cleared after one pass, so ids with no match are dropped and are neither retried nor
			// written again.
			entityCodes = null;
		}
		
		if(getMainSolution() != null)
		{
			// Only a null member list triggers removal; an empty collection passed to setEntities
			// keeps the entity alive.
			if(entitiesToDetail == null && NodeAspectUtilities.getChildCount(this) == 0)
			{
				//no original entities found - remove myself
				destroy();
			}
		}
		
		//set modified to detail fresh entities/details
		setDetailsModified();
		
		// Details are marked modified before the superclass solve runs.
		super.solve();
	}
	
	@Override
	protected void writeXMLFields(XMLWriter xmlW, PersistentFileManager.FileWriter writer) throws IOException
	{
		super.writeXMLFields(xmlW, writer);
		
		if (entitiesToDetail != null || entityCodes != null)
		{
			// One counter spans both loops, so the ids stay contiguous; for example, two members
			// and one pending code write entID0, entID1 and entID2 with a count of 3. Members that
			// are not EntityObject are skipped without using an index.
			int dec = 0;
			if (entitiesToDetail != null)
			{
				for (IceEntity entity : entitiesToDetail)
				{
					if (entity instanceof EntityObject)
					{
						EntityObject ent = (EntityObject) entity;
						xmlW.writeTextElement("entID" + dec, ent.getUniqueId() + "");
						dec++;
					}
				}
			}
			if (entityCodes != null)
			{
				for (Long code : entityCodes)
				{
					xmlW.writeTextElement("entID" + dec, code + "");
					dec++;
				}
			}

			// The count is written only when the collection or pending ids are set. When it is
			// absent, it reads back as 0 and no ids are restored.
			xmlW.writeTextElement("detailEntityCount", dec + "");
		}

	}

	@Override
	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode tree, PersistentFileManager.FileReader reader)
	{
		super.setFieldInfoFromXML(node, tree, reader);

		// With a count of 0, entityCodes is left unchanged; a missing entIDn element is skipped,
		// and non-numeric text makes parseLong throw.
		int entIDCount = XmlFileUtilities.getIntValueFromXML("detailEntityCount", node, 0);
		if (entIDCount > 0)
		{
			entityCodes = new HashSet<Long>();
		}
		for (int i = 0; i < entIDCount; i++)
		{
			String s = XmlFileUtilities.getStringValueFromXML("entID" + i, node, null);
			if(s != null)
			{
				entityCodes.add(Long.parseLong(s));
			}
		}
	}
	
	@Override
	protected void calculateDimensions()
	{
		super.calculateDimensions();
		
		// Width starts at 1 and adds each sized member's X dimension; height starts at 1 and keeps
		// the largest. For example, widths 10 and 20 with heights 30 and 25 give x = 31 and z =
		// 30. Members without a size aspect are ignored.
		float xDim = 1.0f;
		float zDim = 1.0f;
		Collection<IceEntity> entities = this.getEntitiesToDetail();
		if(entities != null)
		{
            for(IceEntity entity: entities)
            {
                IceSizeProvisoryAspect entAware = entity.findAspect(IceSizeProvisoryAspect.class);
                if(entAware != null)
                {
                    xDim += entAware.getXDimension();
                    
                    float entZ = entAware.getHeight();
                    if(entZ > zDim)
                    {
                        zDim = entZ;
                    }
                }
            }	
		}
		
		setXDimension(xDim);
		setZDimension(zDim);
	}
	
	@Override
	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		
		//x: half the x dimension
		float x = getXDimension() / 2;
		
		//y: set to 0
		float y = 0;
		
		//z: set to 0
		float z = 0;

		//set point
		setNamedPoint("geometricCenterPoint", new Point3f(x, y, z));
	}
	
	@Override
	protected void createAspects()
	{
		// The grouped aspects are registered under the general elevation and plan detail keys.
		super.createAspects();
		
		//elevation
		putAspect(IceElevationDetailAspect.class, new GroupedElevationDetailAspect());
		//plan detail
		putAspect(IcePlanDetailAspect.class, new GroupedWallDetailPlanDetailAspect());
	}
	
	/**
	 * marks all child detail entities as modified
	 */
	public void setDetailsModified()
	{
		// Each DetailEntity child that the filter finds under this entity has its modification
		// aspect set to modified.
		for (Object detEnt : NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(DetailEntity.class)))
		{
			IceModificationProvisoryAspect modAspect = ((DetailEntity)detEnt).getAspect(IceModificationProvisoryAspect.class);
			modAspect.setModified(true);
		}
	}
	
	@Override
	public PlanDetailEntity addPlanDetail(Point3f location, float width)
	{
		PlanDetailEntity detail = null;
		
		return detail;
	}

	@Override
	public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
	{
		Point3f point = null;

		return point;
	}

	@Override
	public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
	{
		Point3f point = null;

		return point;
	}

	@Override
	public int getElevationSide(Point3f point)
	{
		// The side comes from the point in local coordinates: positive y gives 1, and zero or
		// negative y gives 0.
		Point3f relPoint = convertPointToLocal(point);
		if(relPoint.y > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public ElevationEntity addElevation(int type, Point3f point, int side)
	{
		ElevationEntity elev = ElevationUtility.getElevationGeneral(type, side, point, this);
		// The elevation is attached as a child, which is where getElevations and
		// setElevationsModified look for it.
		addToTree(elev);
		return elev;
	}
	
	@Override
	public Iterator<ElevationEntity> getElevations()
	{
		return new TypeIterator<ElevationEntity>(getChildren(), ElevationEntity.class);
	}
	
	@Override
	public void setElevationsDirty()
	{
		// This searches the main solution rather than this entity, so every elevation there is
		// marked dirty, not only this entity's own.
		for (Object elev : NodeAspectUtilities.getFilteredChildren(this.getMainSolution(), new EntityClassFilter(
				ElevationEntity.class)))
		{
			((ElevationEntity) elev).setDirty();
		}
	}
	
	@Override
	public float getElevationMarkerPullback(int elevationHeightForMeasure)
	{
		// The same pullback is returned whatever height is passed in.
		return 5.0f;
	}
	
	@Override
	public boolean drawElevationCeilingLine()
	{
		return false;
	}
	
	@Override
	public boolean drawElevationFloorLine()
	{
		return false;
	}

	@Override
	public boolean drawElevationStartLine()
	{
		return false;
	}

	@Override
	public boolean drawElevationEndLine()
	{
		return false;
	}
	
	@Override
	public void setElevationsModified()
	{
		for (Object detEnt : NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(ElevationEntity.class)))
        {
            IceModificationProvisoryAspect modAspect = ((ElevationEntity)detEnt).getAspect(IceModificationProvisoryAspect.class);
            modAspect.setModified(true);
        }
	}
}
