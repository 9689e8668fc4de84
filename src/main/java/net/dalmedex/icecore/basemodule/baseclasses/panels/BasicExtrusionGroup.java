/*
 * Groups the extrusion children of an entity and offers queries and cleanup passes over them. Each
 * query walks the children in iteration order and keeps those that implement ExtrusionInterface or
 * InnerExtrusionSetInterface and pass a test on orientation, broken side or endpoint position. The
 * cleanup chain starts in removeDuplicateExtrusions, which marks duplicates deleted-by-frame. It
 * then calls deleteInvalidExtrusions, which marks invalid or out-of-frame sets, and
 * deleteExtraExtrusions, which destroys the marked sets and clears references to them. That
 * deleted-by-frame flag is the state the passes share, so marking has to run before the destroying
 * pass.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;

/**
 * <p>Title: BasicExtrusionGroup </p>
 * <p>Description:  A TransformableEntity that represents the group of extrusions on any object.</p>
 * <p>Notes: Basically Wrapper class for the Extrusion entities</p>
 */
public class BasicExtrusionGroup extends TransformableEntity
	implements ExtrusionGroupInterface
{
	public BasicExtrusionGroup(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	/**
	 * Retrieves all extrusions that is vertically aligned
	 * @return Vector	Collection of ExtrusionInterface vertically aligned
	 */
	public Vector<ExtrusionInterface> getAllVerticalExtrusions()
	{
		// Returns an empty vector, not null, when no child qualifies; children that are not
		// extrusions are skipped silently.
		Vector<ExtrusionInterface> vExt = new Vector<ExtrusionInterface>();
		ExtrusionInterface extInterface = null;
		EntityObject entity = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entity = (EntityObject) iterator.next();
			if (entity instanceof ExtrusionInterface)
			{
				extInterface = (ExtrusionInterface) entity;
				if (extInterface.isVertical())
					vExt.add(extInterface);

			}
		}

		return vExt;
	}

	/**
	 * Unlike the no-argument form, only inner extrusion sets are considered, and each must also
	 * break the given side; plain ExtrusionInterface children are left out. Adding a set to a
	 * Vector of ExtrusionInterface compiles, so every inner set is also an ExtrusionInterface.
	 */
	public Vector<ExtrusionInterface> getAllVerticalExtrusions(int side)
	{
		Vector<ExtrusionInterface> vExt = new Vector<ExtrusionInterface>();
		InnerExtrusionSetInterface extInterface = null;
		EntityObject entity = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entity = (EntityObject) iterator.next();
			if (entity instanceof InnerExtrusionSetInterface)
			{
				extInterface = (InnerExtrusionSetInterface) entity;
				if (extInterface.isVertical() && extInterface.breakSide(side))
					vExt.add(extInterface);

			}
		}

		return vExt;
	}

	/**
	 * Retrieves all extrusions that is horizontally aligned
	 * @return Vector
	 */
	public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int side)
	{
		// Horizontal here just means isVertical returned false; the set must also break the given
		// side.
		Vector<ExtrusionInterface> vExt = new Vector<ExtrusionInterface>();
		InnerExtrusionSetInterface extInterface = null;
		EntityObject entity = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entity = (EntityObject) iterator.next();
			if (entity instanceof InnerExtrusionSetInterface)
			{
				extInterface = (InnerExtrusionSetInterface) entity;
				if (!extInterface.isVertical() && extInterface.breakSide(side))
					vExt.add(extInterface);

			}
		}

		return vExt;
	}

	/**
	 * Resize all extrusion that are breakers...
	 */
	public void resizeInnerExtrusions()
	{
		// All inner sets are gathered first so the solving loop can shrink its own list without
		// touching the children.
		Vector<InnerExtrusionSetInterface> vTmp = new Vector<InnerExtrusionSetInterface>();
		InnerExtrusionSetInterface inIntr = null;
		EntityObject entity = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entity = (EntityObject) iterator.next();
			inIntr = null;
			if (entity instanceof InnerExtrusionSetInterface)
			{
				inIntr = (InnerExtrusionSetInterface) entity;
				vTmp.add(inIntr);
			}
		}

		// Each pass calls solveExtrusion on every set still unsolved, then drops the solved ones.
		// For example, with three sets, pass one may solve two and pass two the last, ending the
		// loop.
		while (vTmp.size() > 0)
		{
			int oldSize = vTmp.size();
			for (int i = 0; i < vTmp.size(); i++)
				vTmp.get(i).solveExtrusion();


			//delete the solved ones
			for (int i = vTmp.size() - 1; i >= 0; i--)
				if (vTmp.get(i).isSolved())
					vTmp.remove(i);

			// A pass that solves nothing would repeat forever, so the loop reports the remaining
			// count and stops, leaving those sets unsolved.
			if (oldSize == vTmp.size())
			{
				System.err.println("ERROR [BasicExtrusionGroup:resizeInnerExtrusions] Sorry, we cannot solve it...." + oldSize);
				break;
			}


		}


	}

	/**
	 * deleteInvalidExtrusions
	 */
	public void deleteInvalidExtrusions(float width, float depth)
	{
		// The frame rectangle starts at 4.5 on both axes and is 9 smaller than the given size. For
		// width 100 and depth 60 it spans x 4.5 to 95.5 and y 4.5 to 55.5. The origin is fixed, so
		// overriding a tolerance moves only the far edge.
		Rectangle2D.Float rect2d = new Rectangle2D.Float(4.5f, 4.5f, width - getExtrusionXTolerance(), depth - getExtrusionYTolerance());
		Line2D.Float tmpLine = null;
		InnerExtrusionSetInterface inIntr = null;
		EntityObject entity = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entity = (EntityObject) iterator.next();
			inIntr = null;
			if (entity instanceof InnerExtrusionSetInterface)
			{
				inIntr = (InnerExtrusionSetInterface) entity;
				if (inIntr.isInvalid())  //Fix the extrusions that we don't need
				{
					// Invalid sets are marked without any geometric test; nothing is removed in
					// this method, only flagged.
					inIntr.setDeletedByFrame(true);
				} else //If the imaginary line that bisect the extrusion dowsn't intersect the rectangle, get rid of this.
				{
					// The segment from start to end point must touch the inset rectangle. A line
					// lying along y = 2, outside the 4.5 inset, misses it and is marked.
					tmpLine = new Line2D.Float
					(
							inIntr.getStartPoint().getPoint().x,
							inIntr.getStartPoint().getPoint().y,
							inIntr.getEndPoint().getPoint().x,
							inIntr.getEndPoint().getPoint().y
					);

					if (!rect2d.intersectsLine(tmpLine))
					{
						inIntr.setDeletedByFrame(true);
					}
				}
			}
		}


	}

	/**
	 * getExtrusionXTolerance
	 *
	 * @return float
	 */
	public float getExtrusionXTolerance()
	{
		// Total inset along X, shared half on each side by the 4.5 origin used in
		// deleteInvalidExtrusions.
		return 9.0f;
	}

	/**
	 * getExtrusionYTolerance
	 *
	 * @return float
	 */
	public float getExtrusionYTolerance()
	{
		// Total inset along Y, used the same way as the X tolerance.
		return 9.0f;
	}

	/**
	 * deleteExtraExtrusions
	 */
	public void deleteExtraExtrusions()
	{
		EntityObject entity = null;
		InnerExtrusionSetInterface inIntr = null;
		//We walk the reverse, since we want to do this on the current collection lying here.
		for (int x = getChildCount() - 1; x >= 0; x--)
		{
			// The walk runs from the highest index, so lower indices stay valid if destroy takes
			// the child out of this group.
			entity = this.getChildEntityAt(x);
			if (entity instanceof InnerExtrusionSetInterface)
			{
				inIntr = (InnerExtrusionSetInterface) entity;
				if (inIntr != null)
				{
					if (inIntr.isDeletedByFrame())
					{
						// For a marked set, the parent panel is flagged not integrated and break
						// attributes are transferred before the set is destroyed.
						inIntr.setParentPanelNotIntegrated();
						inIntr.transferBreakAttributes();
						inIntr.destroy();
					} else    //Drop references to extrusions that are being deleted
					{
						// Surviving sets clear any start or end reference to a marked set, even
						// one at a lower index not yet destroyed, so no endpoint is left pointing
						// at a destroyed set.
						ExtrusionPoint pointH = inIntr.getStartPoint();
						if (pointH.getRefExt() != null)
						{
							if (pointH.getRefExt().isDeletedByFrame())
								pointH.setRefExt(null);
						}

						pointH = inIntr.getEndPoint();
						if (pointH.getRefExt() != null)
						{
							if (pointH.getRefExt().isDeletedByFrame())
								pointH.setRefExt(null);
						}
					}
				}
			}
		}
	}

	/**
	 * fixBrokenExtrusion
	 */
	public void fixBrokenExtrusion()
	{
		EntityObject entity = null;
		InnerExtrusionSetInterface inIntr = null;
		for (int x = getChildCount() - 1; x >= 0; x--)
		{
			entity = this.getChildEntityAt(x);
			if (entity instanceof InnerExtrusionSetInterface)
			{
				inIntr = (InnerExtrusionSetInterface) entity;
				inIntr.fixMe();
			}
		}
	}

	/**
	 * This method removes duplicates
	 */
	public void removeDuplicateExtrusions(float width, float height, int refIndex)
	{
		EntityObject entity = null;
		EntityObject tmpEntity = null;
		InnerExtrusionSetInterface inIntr = null;
		InnerExtrusionSetInterface tmpIntr = null;
		// Sets already marked are skipped, so each duplicate pair marks only one of its sets.
		// When the other set breaks side 0 or 1, the current set is marked instead, which
		// keeps the breaking set.
		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			entity = this.getChildEntityAt(i);
			if (entity instanceof InnerExtrusionSetInterface)
			{
				inIntr = (InnerExtrusionSetInterface) entity;
				// Only sets whose isNotBrokenTile returns false act as the outer set, but the
				// inner loop compares them against every other inner set. For example, take
				// duplicates A at index 1 and B at index 0 where neither breaks side 0 or 1. The
				// outer pass reaches A first and marks B, so the higher index survives.
				if (!inIntr.isNotBrokenTile()) //skip this round - it soesn't have any extrusions
				{
					for (int y = getChildCount() - 1; y >= 0; y--)
					{
						tmpEntity = this.getChildEntityAt(y);
						if (tmpEntity instanceof InnerExtrusionSetInterface)
						{
							tmpIntr = (InnerExtrusionSetInterface) tmpEntity;
							if (inIntr != tmpIntr && !inIntr.isDeletedByFrame() && !tmpIntr.isDeletedByFrame())
							{
								if (inIntr.isDuplicate(tmpIntr))
								{
									// If both sets break side 0 or 1, the outer set, the one
									// reached first, is the one marked.
									if (tmpIntr.breakSide(0) || tmpIntr.breakSide(1))
									{
										inIntr.setDeletedByFrame(true);
									} else //So lets delete this one
										tmpIntr.setDeletedByFrame(true);
								}
							}
						}
					}
				}
			}
		}

		//Fix some other stuff now....
		deleteInvalidExtrusions(width, height);
		// Marking must finish before this pass, since it destroys exactly the sets flagged by the
		// duplicate and frame checks.
		deleteExtraExtrusions();

		//And remove the completely un-used reference extrusion as well.
		PanelInterface parentPanel = getParentPanel();

		// With no panel among the ancestors, the reference extrusion at refIndex is left in place.
		if (parentPanel != null)
			parentPanel.deleteReferenceExtrusion(refIndex);
	}

	public BasicExtrusionGroup buildClone(BasicExtrusionGroup extrusionGroup)
	{
		// The passed group is filled by the superclass and returned as is, so subclasses can chain
		// their own buildClone.
		super.buildClone(extrusionGroup);

		return extrusionGroup;
	}

	/**
	 * clone
	 *
	 * @return Object
	 */
	public Object clone()
	{
		// The copy gets the same id, current type and current option before the superclass copies
		// the rest.
		return buildClone(new BasicExtrusionGroup(getId(), currentType, currentOption));
	}

	public EntityObject frameClone(EntityObject entityObject)
	{
		// Same as clone, but built through the frame-clone path with the given entity.
		return this.buildFrameClone(new BasicExtrusionGroup(getId(), currentType, currentOption), entityObject);
	}

	public EntityObject buildFrameClone(BasicExtrusionGroup extrusionGroup, EntityObject entityObject)
	{
		super.buildFrameClone(extrusionGroup, entityObject);

		return extrusionGroup;
	}

	/**
	 * No fields of its own are written; everything is handled by the superclass.
	 */
	protected void writeXMLFields(XMLWriter xml, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(xml, fileWriter);
	}

	/**
	 * Reading mirrors writing, with no fields of its own.
	 */
	protected void setFieldInfoFromXML(Node item, DefaultMutableTreeNode parentElement, PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(item, parentElement, fileReader);
	}

	/**
	 * toString
	 *
	 * @return String
	 */
	public String toString()
	{
		return super.toString();
	}

	//===============================[ ExtrusionGroupInterface Implementation Methods ]=================================
	public void solve()
	{
		// Option update, child type validation and belt line validation run only when modified, in
		// that order; the superclass solve runs either way.
		if (isModified())
		{
			modifyCurrentOption();
			validateChildTypes();
			validateBeltLine();
		}
		super.solve();
	}

	//Extrusion groups do not contribute to the geometric center
	public boolean contributeGeomCenter()
	{
		return false;
	}

	//Extrusion groups add nothing to the cut solution
	public void addToCutSolution(Vector verticalCutLineH, Vector horizontalCutLineV, Solution solution, boolean addByRefEnt)
	{
	}

	public PanelInterface getParentPanel()
	{
		// The search starts at the parent, not this group, and returns the nearest ancestor that
		// is a panel, or null.
		EntityObject object = getParentEntity();

		while (object != null)
		{
			if (object instanceof PanelInterface)
				return (PanelInterface) object;

			object = object.getParentEntity();
		}
		return null;
	}

	/**
	 * Find extrusion at startPoint, endPoint
	 *
	 * @param startPoint ExtrusionPoint
	 * @param endPoint   ExtrusionPoint
	 * @return InnerExtrusionSetInterface
	 */
	public InnerExtrusionSetInterface findExtrusionAt(ExtrusionPoint startPoint, ExtrusionPoint endPoint)
	{
		// Passing null as the exclusion excludes nothing, since every set checked is non-null.
		return findExtrusionAt(startPoint, endPoint, null);
	}

	/**
	 * Find extrusion at startPoint, endPoint
	 *
	 * @param startPoint ExtrusionPoint
	 * @param endPoint   ExtrusionPoint
	 * @return InnerExtrusionSetInterface
	 */
	public InnerExtrusionSetInterface findExtrusionAt(ExtrusionPoint startPoint, ExtrusionPoint endPoint, InnerExtrusionSetInterface exclude)
	{
		EntityObject entityObject = null;
		InnerExtrusionSetInterface tmpSet = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entityObject = (EntityObject) iterator.next();
			if (entityObject instanceof InnerExtrusionSetInterface)
			{
				tmpSet = (InnerExtrusionSetInterface) entityObject;
				// Exclusion compares identity, not equality; the first match in child order is
				// returned.
				if (tmpSet != exclude)
				{
					// Start is compared with start and end with end, so the match depends on the
					// direction the set was stored in.
					if (tmpSet.getStartPoint().sameAs(startPoint))
					{
						if (tmpSet.getEndPoint().sameAs(endPoint))
							return tmpSet;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Find extrusion at y
	 *
	 * @return InnerExtrusionSetInterface
	 */
	public InnerExtrusionSetInterface findExtrusionAt(float y)
	{
		EntityObject entityObject = null;
		InnerExtrusionSetInterface tmpSet = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entityObject = (EntityObject) iterator.next();
			if (entityObject instanceof InnerExtrusionSetInterface)
			{
				tmpSet = (InnerExtrusionSetInterface) entityObject;
				// Only the start point's y is checked, with a tolerance of 0.5; orientation is
				// ignored and the first match in child order wins.
				if (MathUtilities.isSameFloat(tmpSet.getStartPoint().getPoint().y, y, 0.5f)) //0.5 tolerance
					return tmpSet;
			}
		}
		return null;
	}

	/**
	 * Validate the child type, would we want to get them....
	 */
	public void validateChildTypes()
	{
		// Delegates unchanged; kept so solve calls it through this class.
		super.validateChildTypes();
	}

	/**
	 * Validate the belt line positions
	 */
	protected void validateBeltLine()
	{

	}

	protected Segment getParentSegment()
	{
		// Returns the nearest ancestor that is a Segment, starting from the parent, or null if
		// none.
		EntityObject tmpEntity = getParentEntity();

		while (tmpEntity != null)
		{
			if (tmpEntity instanceof Segment)
				return (Segment) tmpEntity;

			tmpEntity = tmpEntity.getParentEntity();
		}

		return null;
	}
	//====================[ Implement Methods from ExtrusionGroupInterface ]===========================

	/**
	 * Retrieve all InnerExtrusions
	 *
	 * @return Collection
	 */
	public Collection<InnerExtrusionSetInterface> getAllExtrusionSets()
	{
		// A new Vector is built on each call, so adding to or removing from it does not change the
		// group's children.
		Collection<InnerExtrusionSetInterface> collection = new Vector<InnerExtrusionSetInterface>();

		InnerExtrusionSetInterface tmpSet = null;
		EntityObject entityObject = null;
		for (Iterator iterator = getChildren(); iterator.hasNext(); )
		{
			entityObject = (EntityObject) iterator.next();
			if (entityObject instanceof InnerExtrusionSetInterface)
			{
				tmpSet = (InnerExtrusionSetInterface) entityObject;
				collection.add(tmpSet);
			}
		}

		return collection;
	}

	public Vector<InnerExtrusionSetInterface> getBreakingInnerExtrusionSet(int side)
	{
		// Filters the full set list by breakSide, keeping child order; returns an empty vector
		// when none break that side.
		Vector<InnerExtrusionSetInterface> vTmp = new Vector<InnerExtrusionSetInterface>();

		for(InnerExtrusionSetInterface inIntr : getAllExtrusionSets())
		{
			if(inIntr.breakSide(side)){
				vTmp.add(inIntr);
			}
		}

		return vTmp;
	}

	public boolean hasBeltway(int side)
	{
		// This group reports no beltway on any side.
		return false;
	}

	@Override
	public void saveReferenceForInnerExtrusionSet()
	{
		// Each inner set saves its own reference; the group only fans the call out.
		for(InnerExtrusionSetInterface inIntr : getAllExtrusionSets())
		{
			inIntr.saveReferenceForInnerExtrusionSet();
		}
	}



}
