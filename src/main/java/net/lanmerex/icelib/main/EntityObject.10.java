package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.tree.TreeNode;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.utilities.OverageUtilities;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable
{
	///Set up a logger for debug messaging in the class
	private static Logger logger = Logger.getLogger(EntityObject.class);

	private Map<Integer, Boolean> isDirty = new HashMap<>();
	private int finishCount;
	/**
	 * Set through setWasModified, logged by printWasModifiedEntities and cleared for the whole
	 * subtree by clearWasModifiedEntities.
	 */
	protected boolean wasModified = false;

	public MaterialReportable getMaterialReportEntity(Report report)
	{
		// The first match in breadth-first order is returned, so a shallower entity wins over a
		// deeper one. Returns null when nothing matches the report.
		Enumeration children = this.breadthFirstEnumeration();
		while(children.hasMoreElements())
		{
			Object object = children.nextElement();
			if(!(object instanceof MaterialReportable)) continue;
			MaterialReportable materialReportable = (MaterialReportable) object;
			if(materialReportable.existsInReport(report)) return materialReportable;
		}
		return null;
	}

	public float getMinHeight()
	{
		// A missing limit gives -1 for minimums and Float.MAX_VALUE for maximums, so checks
		// against an absent limit pass. A present attribute that is not a FloatAttribute throws on
		// the cast.
		Attribute attr = this.getAttributeObject("MinHeight");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	public float getMaxHeight()
	{
		Attribute attr = this.getAttributeObject("MaxHeight");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMinWidth()
	{
		Attribute attr = this.getAttributeObject("MinWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	public float getMaxWidth()
	{
		Attribute attr = this.getAttributeObject("MaxWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMaxHorizontalWidth()
	{
		Attribute attr = this.getAttributeObject("MaxHorizontalWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMinDiagonal()
	{
		Attribute attr = this.getAttributeObject("MinDiagonal");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	///Returns the smallest of the given size and the DWL_MaxSize values of this entity and its descendants
	public float getSmallestMaxSize(float smallest)
	{
		// The cast happens before the null check, which is fine for a missing attribute. Example:
		// smallest 100, own value 80, a child with 60 gives 60. Every descendant must be an
		// EntityObject or the cast throws.
		FloatAttribute attr = (FloatAttribute) this.getAttributeObject("DWL_MaxSize");
		if(attr != null)
		{
			float value = attr.getCurrentValue();
			if(value < smallest)
				smallest = value;
		}
		Iterator children = getChildren();
		while(children.hasNext())
			smallest = ((EntityObject) children.next()).getSmallestMaxSize(smallest);
		return smallest;
	}

	public boolean isCutoutHost() { return false; }
	public boolean isWallBoxHost() { return false; }

	public boolean isUserDeletable(){ return true; }
	public boolean isShippableItem()
	{
		boolean val = false;
		// The key check guards the string lookup. Any case of "true" counts; every other value, or
		// no key, gives false.
		if(containsAttributeKey("IsShippable"))
			val = this.getAttributeValueAsString("IsShippable").equalsIgnoreCase("true");
		return val;
	}

	@Deprecated
	public void setMyElevationsDirty()
	{
		// Every ElevationPaintable ancestor up to the root is marked, not just the nearest one.
		Object parent = this.getParent();
		while(parent != null)
		{
			if(parent instanceof ElevationPaintable)
				((ElevationPaintable) parent).setElevationsDirty();
			parent = ((TreeNode)parent).getParent();
		}
	}

	public void setMyElevationsModified()
	{
		Object parent = this.getParent();
		while(parent != null)
		{
			if(parent instanceof ElevationPaintable)
			{
				((ElevationPaintable) parent).setElevationsModified();
			}
			parent = ((TreeNode)parent).getParent();
		}
	}
	public int getRealCountForChild() { return 1; }
	public void addToQuoteSummary(QuoteSummary quoteSummary) { addToQuoteSummary(this, quoteSummary); }

	private void addToQuoteSummary(IceEntity entity, QuoteSummary quoteSummary)
	{
		// Non-EntityObject nodes are walked through so EntityObject descendants beneath them still
		// contribute. This base version adds nothing of its own; content comes from overrides.
		Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject)child).addToQuoteSummary(quoteSummary);
			else
				addToQuoteSummary(child, quoteSummary);
		}
	}

	public void setWasModified(boolean wasModified)
	{
		this.wasModified = wasModified;
	}

	public void printWasModifiedEntities(String tab)
	{
		// Each level adds one tab, so the log indentation matches the tree depth.
		if(wasModified)
			logger.debug(tab + getId() + "\t#" + this.hashCode() + "\t" + this.getClass());
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).printWasModifiedEntities(tab+"\t");
	}

	/**
	 * This base version only recurses; any marking comes from overrides.
	 */
	public void setWasModifiedEntitiesSelected()
	{
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).setWasModifiedEntitiesSelected();
	}

	public void setModifiedEntitiesSelected()
	{
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).setModifiedEntitiesSelected();
	}

	public void clearWasModifiedEntities()
	{
		this.wasModified = false;
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).clearWasModifiedEntities();
	}

	public void setResized(boolean resized) { }

	public void setAllChildrenResized(boolean resized) { setAllChildrenResized(this, resized); }

	/**
	 * Only recurses. Nothing here calls setResized, so any effect comes from overrides of
	 * setAllChildrenResized.
	 */
	private void setAllChildrenResized(IceEntity entity, boolean resized)
	{
		Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject) child).setAllChildrenResized(resized);
			else
				setAllChildrenResized(child, resized);
		}
	}

	///Modifies the current option of every typeable descendant
	public void modifiyAllChildrenOption()
	{
		Iterator children = getChildren();
		while(children.hasNext())
		{
			// All children must be EntityObjects. Each child's option is modified before its own
			// descendants'.
			EntityObject child = (EntityObject) children.next();
			if(child instanceof TypeableEntity)
				((TypeableEntity)child).modifyCurrentOption();
			child.modifiyAllChildrenOption();
		}
	}

	public float getStartCutAngle()
	{
		 // The angle comes from the nearest ancestor that overrides this method. The root falls
		 // back to the float nearest π/2.
		 if(getParentEntity()!= null)return getParentEntity().getStartCutAngle();
		 return 1.5707964F;
	}
	public float getEndCutAngle()
	{
		 if(getParentEntity()!= null)return getParentEntity().getEndCutAngle();
		 return 1.5707964F;
	}

	public int getWallCount()
	{
		int count = 0;
		Iterator nodes = this.getChildren();
		while(nodes.hasNext())
		{
			Object e = nodes.next();
			// A wall set counts as one and its contents are not searched, so wall sets nested
			// inside it are not counted. Children that are not EntityObjects are skipped entirely.
			if(e instanceof AbstractWallSet)
			{
				count++;
			}
			else if(e instanceof EntityObject)
			{
				count += ((EntityObject)e).getWallCount();
			}
		}
		return count;
	}
	/**
	 * Returns the overage factor of this entity, as computed by OverageUtilities.
	 */
	public float getOverageFactor()
	{
		return OverageUtilities.getOverageFactor(this);
	}

	public int getOverageModulator()
	{
		return OverageUtilities.getOverageModulator(this);
	}

	public int getOverageMax()
	{
		return OverageUtilities.getOverageMax(this);
	}

	public int getOverageMin()
	{
		return OverageUtilities.getOverageMin(this);
	}


	public boolean isEagerSolution()
	{
		// The solution lookup is bracketed by a request and a release of root-ancestor access.
		// Keep any new ancestor reads between the two calls, and keep the pair balanced.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		Solution sol = this.getSolution();
		SolveAspectUtilities.releaseAncestorAccess();

		// Detached entities (no solution), sample solutions and typical solutions all count as not
		// eager. Only a real working solution returns true.
		if(sol == null || sol.isSampleSolution || sol.isTypicalSolution())return false;
		return true;
	}

	public boolean hasReportChildren(int currentLevel, ReportLevelGetter getter)
	{
		Iterator children = this.getChildren();
		while(children.hasNext())
		{
			EntityObject entity = (EntityObject) children.next();
			// A level of -1 means the child is not reported itself, so its descendants are
			// searched instead. A child at or below currentLevel ends the search down that branch.
			int level = entity.getReportLevel(getter);
			if(level > currentLevel)
				return true;
			else if(level == -1)
				if(entity.hasReportChildren(currentLevel, getter))
					return true;
		}
		return false;
	}

	public String getAlternateOptionID() { return getId(); }
	public int getFinishCount(){ return this.finishCount; }
	public void setFinishCount(int count){ this.finishCount = count; }

	public void calculateSpaceIncludeChildren()
    {
        calculateSpaceChildren();
    }

    private void calculateSpaceChildren()
    {
        Iterator children = this.getChildren();
        while(children.hasNext())
        {
            EntityObject child = (EntityObject)children.next();
            child.calculateSpaceIncludeChildren();
        }
    }
	public boolean contributeGeomCenter() { return false; }
	public boolean contributeGeomCenterZ() { return false; }


	////////////////////////////////////////////////////////////////////////////////
	////// New Cutting Methods
	////////////////////////////////////////////////////////////////////////////////
	public void addToSolution(Solution solution)
	{
		solution.addToTree(this, -1);
	}
	////////////////////////////////////////////////////////////////////////////////
	////// Reporting
	////////////////////////////////////////////////////////////////////////////////

	public final String getManufacturingDescription()
	{
		// Words come from this entity and from every descendant reached through propagating
		// children, and are then composed into one sentence.
		TreeSetStringUtility<String> wordList = new TreeSetStringUtility<String>();
		getManufacturingDescription(wordList);
		return wordList.getComposedSentenceFromWords();
	}

	public boolean propagateManufacturingDescription()
	{
		Attribute attr = this.getAttributeObject("PropagateManufacturingDesc");
		if(attr != null && attr instanceof BooleanAttribute)
			return ((BooleanAttribute)attr).getCurrentValue();
		// An explicit BooleanAttribute always decides. An attribute of that name with any other
		// type is ignored, and the entity propagates only when no plugin assigns it a report
		// level.
		return (this.getEntityReportLevelFromPlugin() == -1);
	}
	
	protected int getEntityReportLevelFromPlugin()
	{
		int reportLevel = -1;
		// The first adapter that returns something other than -1 wins, so adapter order matters.
		// With no adapters, or none that answer, the result is -1.
		for(IceCoreExtensionAdapter plugin : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			reportLevel = plugin.getEntityReportLevel(this);
			if(reportLevel != -1)
			{
				break;
			}
		}
		return reportLevel;
	}

	public void getManufacturingDescription(Collection<String> destList)
	{
		//Manufacturing Description
		Attribute attr = getAttributeObject("Manufacturing_Description");
		if(attr != null)
		{
			destList.add(attr.getValueAsString());
		}
		//Other children
		getChildrenManufacturingDescription(destList);
	}

	protected void getChildrenManufacturingDescription(Collection<String> destList)
	{
		// This entity's own description is added before its children's. A child that does not
		// propagate blocks its whole subtree, even descendants that would propagate.
		for(int i = 0; i < this.getChildCount(); i++)
		{
			EntityObject child = this.getChildEntityAt(i);
			if(child.propagateManufacturingDescription())
				child.getManufacturingDescription(destList);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////// Drawing Methods
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	/////////////// .NET
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Clears the dirty flag for the given draw code and passes the draw request to the
	 * children.  Children that are not EntityObjects are walked through so that their
	 * EntityObject descendants are drawn.
	 */
	@Override
	public void drawIceCadDotNet(int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		// The base version only clears the flag for this draw code; the flag is cleared before the
		// children are drawn.
		if(isDirty(drawCode))
		{
			setNotDirty(drawCode);
		}
		drawChildrenIceCadDotNet(drawCode, parent, app);
	}

	protected final void drawChildrenIceCadDotNet(int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		drawChildrenIceCadDotNet(this, drawCode, parent, app);
	}

	///Draws all the children appropriately, assuming we are passed an IceEntity still
	private final void drawChildrenIceCadDotNet(IceEntity entity, int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		// Non-EntityObject nodes are walked through so their EntityObject descendants still
		// receive the draw request.
		Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject)child).drawIceCadDotNet(drawCode, parent, app);
			else
			{
				drawChildrenIceCadDotNet(child, drawCode, parent, app);
			}
		}
	}

	public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer parent, TransformableEntity parentClone, IceCadCompositeBlock block, int sizeDrawCode, SolutionSetting styleSetting)
	{
		if(isDirty(sizeDrawCode))
		{
			setNotDirty(sizeDrawCode);
		}
		drawChildrenIceCadForProxyEntityDotNet(parent, parentClone, block, sizeDrawCode, styleSetting);
	}

	public void drawChildrenIceCadForProxyEntityDotNet(IceCadNodeContainer parent, TransformableEntity parentClone, IceCadCompositeBlock block, int sizeDrawCode, SolutionSetting styleSetting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			child.drawIceCadForProxyEntityDotNet(parent, parentClone, block, sizeDrawCode, styleSetting);
		}
	}

	@Override
	public void drawIceCadElevationDotNet(ElevationEntity elevation, IceCadIceApp iceApp, IceCadNodeContainer parent, IceCadBlock blockParent, int viewCode)
	{
		if(isDirty(viewCode))
		{
			setNotDirty(viewCode);
		}

		//Paint all the children
		drawChildrenIceCadElevationDotNet(elevation, iceApp, parent, blockParent, viewCode);
	}

	///Draws all cloned children that are not elevation entities.
	protected void drawChildrenIceCadElevationDotNet(ElevationEntity elevation, IceCadIceApp iceApp, IceCadNodeContainer parent, IceCadBlock blockParent, int sizeDrawCode)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			// ElevationEntity children are skipped so nested elevations are not drawn into this
			// one.
			if(!(child instanceof ElevationEntity))
				child.drawIceCadElevationDotNet(elevation, iceApp, parent, blockParent, sizeDrawCode);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	/////////////// .NET
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	/////////////// CAD
	////////////////////////////////////////////////////////////////////////////////

	public void drawCad(ICadTreeNode parentNode, int drawCode)
	{
		if(isDirty(drawCode))
		{
			setNotDirty(drawCode);
		}
		drawChildrenCad(parentNode, drawCode);
	}

	public void drawCadForProxyEntity(EntityProxy me, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting styleSetting)
	{
		if(isDirty(sizeDrawCode))
		{
			setNotDirty(sizeDrawCode);
		}
		drawChildrenCadForProxyEntity(me, parentNode, sizeDrawCode, styleSetting);
	}

	public void drawChildrenCadForProxyEntity(EntityProxy me, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting styleSetting)
	{
	    // An exception from any child is printed and swallowed. The remaining siblings in this
	    // loop are not drawn, and the caller never sees the failure.
	    try
	    {
            Iterator children = this.getClonedChildren();
            while(children.hasNext())
            {
                EntityObject child = (EntityObject) children.next();
                child.drawCadForProxyEntity(me, parentNode, sizeDrawCode, styleSetting);
            }
	    }
	    catch(Exception e)
	    {
	        System.out.println("Automatically Generated Exception Log (EntityObject.drawChildrenCadForProxyEntity) [" +e.getClass() + "]: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

	public void drawChildrenCad(ICadTreeNode parentNode, int drawCode)
	{
	    try
	    {
            Iterator children = this.getClonedChildren();
            while(children.hasNext())
            {
                EntityObject child = (EntityObject) children.next();
                child.drawCad(parentNode, drawCode);
            }
	    }
	    catch(Exception e)
	    {
	        System.out.println("Automatically Generated Exception Log (EntityObject.drawChildrenCad) [" +e.getClass() + "]: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

	@Override
	public void drawCadElevation(ElevationEntity elevation, ICadBlockNode parentNode, int viewCode, SolutionSetting setting)
	{
		// Unlike the .NET elevation draw, this path never checks or clears the dirty flag.
		drawChildrenCadElevation(elevation, parentNode, viewCode, setting);
	}
	protected void drawCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode parentNode, int viewCode, SolutionSetting setting)
	{
	    drawChildrenCadPlanDetail(planDetail, parentNode, viewCode, setting);
	}
	protected void drawIceCadPlanDetail(IceCadNodeContainer parent, PlanDetailEntity planDetail, IceCadCompositeBlock parentBlock, int viewCode, SolutionSetting solutionSetting)
	{
	    drawChildrenIceCadPlanDetail(parent, planDetail, parentBlock, viewCode, solutionSetting);
	}

	///Draws all cloned children that are not elevation entities.
	protected void drawChildrenCadElevation(ElevationEntity elevation, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting setting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			if(!(child instanceof ElevationEntity))
				child.drawCadElevation(elevation, parentNode, sizeDrawCode, setting);
		}
	}

	protected void drawChildrenCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting setting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			// PlanDetailEntity children are skipped so nested plan details are not drawn into this
			// one.
			if(!(child instanceof PlanDetailEntity))
				child.drawCadPlanDetail(planDetail, parentNode, sizeDrawCode, setting);
		}
	}

	protected void drawChildrenIceCadPlanDetail(IceCadNodeContainer parent, PlanDetailEntity planDetail, IceCadCompositeBlock parentBlock, int viewCode, SolutionSetting solutionSetting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			if(!(child instanceof PlanDetailEntity))
				child.drawIceCadPlanDetail(parent, planDetail, parentBlock, viewCode, solutionSetting);
		}
	}

	///Tells each child drawable to remove itself from CAD
	@Override
	public void destroyCad()
	{
		destroyCad(this);
	}

	private void destroyCad(IceEntity entity)
	{
        // The base version removes nothing itself. The request reaches every EntityObject in the
        // subtree, through non-EntityObject nodes.
        Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
        for(IceEntity child : children)
		{
			//Tell the child to remove itself
			if(child instanceof EntityObject)
				((EntityObject)child).destroyCad();
			else
				destroyCad(child);
		}
	}

	@Override
	public void finalDestroyCad()
	{
		finalDestroyCad(this);
	}

	private void finalDestroyCad(IceEntity entity)
	{
        // Same walk as destroyCad, but calls finalDestroyCad on each EntityObject reached.
        Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
        for(IceEntity child : children)
		{
			//Tell the child to remove itself
			if(child instanceof EntityObject)
				((EntityObject)child).finalDestroyCad();
			else
				finalDestroyCad(child);
		}
	}

	///Moves this entity into the maxCutItems Solution.
	public void addToCutSolution(Solution maxCutItems, Vector outstandingCutItems)
	{
		// Passes true, so this entity is moved rather than copied. The templates vector is new and
		// empty, so the removal loop has nothing to remove here.
		addToCutSolution(new Vector(), outstandingCutItems, maxCutItems, true);
	}

	//clone being true moves this entity into the new solution; otherwise a clone of it is added.
	@Override
	public void addToCutSolution(Vector cutTemplates, Vector outstandingCutItems, Solution newSolution, boolean clone)
	{
		// The target solution is itself an EntityObject and becomes the new parent. When clone is
		// true this entity is cut from its current tree and moved. When false, a copy is added and
		// this entity stays where it was.
		EntityObject newItem = newSolution;
		if(clone)
		{
			cutFromTree();
			newItem.addToTree(this);
		}
		else
		{
			//we clone
			EntityObject cloned = (EntityObject)this.clone();
			newItem.addToTree(cloned);
		}
		// Only direct EntityObject children are dropped from the templates, not deeper
		// descendants. Vector.remove drops just the first occurrence of each.
		Iterator children = this.getChildren();
		while(children.hasNext())
		{
			Object child = children.next();

			if(child instanceof EntityObject)
			{
				EntityObject entity = (EntityObject)child;

				//Drop the child from the cut templates
				if(cutTemplates.contains(entity))
				{
					cutTemplates.remove(entity);
				}
			}
		}
	}

	//Default but can be used to group things
	public String getSnapGroupID(){ return null; }

	//override this
	public String getDescriptionForReport() {return getDescription(); }

	public void setCustomEntityKey(String newValue, String oldValue, String key)
	{
		//First, make sure this attribute key exists
		Attribute attr = this.getAttributeObject(key);
		// Only an attribute owned by this entity is rewritten; an inherited attribute of the same
		// key is skipped. The value changes only when it still equals oldValue, which must not be
		// null.
		if(attr != null && attr.getOwner() == this)
		{
			//Now check against the old value
			if(oldValue.equals(attr.getValueAsString()))
			{
				attr.setCurrentValueAsString(newValue);
			}
		}

		IceCustomLibraryLinkAspect entityOld = this.findAspect(IceCustomLibraryLinkAspect.class);
		if(entityOld != null)
		{
			Collection links = entityOld.getLibraryLinks();
			if(links != null)
			{
				for(CustomLibraryLinkObject link : (Collection<CustomLibraryLinkObject>) links)
				{
					// A link is updated only when both its key name and its key value match. Links
					// with the same value under another key name are left alone.
					if(link.getCustomEntityKeyName().equals(key) && link.getCustomEntityKey().equals(oldValue))
					{
						link.setCustomEntityKey(newValue);
					}
				}
			}
		}

		//Search the children
		setCustomEntityKeyChildren(newValue, oldValue, key);
	}

	public void setCustomEntityKeyChildren(String newValue, String oldValue, String key)
	{
		setCustomEntityKeyChildren(this, newValue, oldValue, key);
	}

	private void setCustomEntityKeyChildren(IceEntity entity, String newValue, String oldValue, String key)
	{
		// Non-EntityObject nodes are walked through, so every EntityObject in the subtree gets the
		// rename.
		Collection<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
			{
				((EntityObject)child).setCustomEntityKey(newValue, oldValue, key);
			}
			else
			{
				setCustomEntityKeyChildren(child, newValue, oldValue, key);
			}
		}
	}

	public ILinePaintable getStampableILine() { return null; }
	public EntityObject getEntityForILineSolution(ILinePaintable iLineSource)
	{
		return this;
	}

	public boolean setSpecialStampableSolution(Solution sol){ return false; }
	public String getRawMaterialFamily() { return ""; }
}
