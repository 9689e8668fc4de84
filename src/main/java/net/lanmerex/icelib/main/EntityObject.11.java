package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.quote.shipping.SummaryInterface;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.OverageUtilities;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirror;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, Ice2DDrawable,
		Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable 
		{
	/**
	 * Starts true, so a new entity counts as having modified children until it is cleared.
	 */
	protected boolean hasModifiedChildren = true;
	private boolean move2DAllowed = true;
	private boolean rotate2DAllowed = true;
	/**
	 * Only the current type is taken from the argument. The name is always "PodSnapSetEntity".
	 */
	public SnapSetEntity buildSnapSet(SnapSetEntity mySnapSet)
	{
		SnapSetEntity snapSet = new SnapSetEntity("PodSnapSetEntity", mySnapSet.getCurrentType());

		return snapSet;
	}

	/**
	 * Only the current type and option are taken from the argument.
	 */
	public GeneralSnapSet buildSnapSet(GeneralSnapSet mySnapSet)
	{
		GeneralSnapSet snapSet = new GeneralSnapSet("PodSnapSetEntity", mySnapSet.getCurrentType(),
				mySnapSet.getCurrentOption());

		return snapSet;
	}

	/**
	 * This entity is processed before its children, and the whole subtree is visited.
	 */
	public void addToSummary(SummaryInterface summary)
	{
		summary.processEntity(this);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildEntityAt(i).addToSummary(summary);
		}
	}

	/**
	 * Subclasses add their panels through the Collection overload, and panels appear in the order
	 * they were added.
	 */
	public final void populateCollapsibleInfoPanel(JPanel infoContainerPanel)
	{
		// create the info panels for all child info boxes
		Vector<CollapsibleInfoPanel> collapsing = new Vector<CollapsibleInfoPanel>();

		populateCollapsibleInfoPanel(collapsing);

		// set up layout manager
		GridBagLayout lm = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Columns 0 and 2 are fixed 10 pixel margins, and column 1 takes all the extra width.
		int[] colWidths =
		{ 10, 0, 10 };
		// There is one row per panel plus a trailing filler row. The filler is the only row with
		// weight, so it takes the spare height and the panels stay packed at the top. With 3
		// panels, rows 0 to 2 hold panels and row 3 is the filler.
		int[] rowHeights = new int[collapsing.size() + 1];

		double[] colWeight =
		{ 0, 1, 0 };
		double[] rowWeight = new double[collapsing.size() + 1];
		rowWeight[collapsing.size()] = 1.0;

		lm.columnWeights = colWeight;
		lm.rowWeights = rowWeight;
		lm.rowHeights = rowHeights;
		lm.columnWidths = colWidths;

		infoContainerPanel.setLayout(lm);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		for (int i = 0; i < collapsing.size(); i++)
		{
			gbc.gridy = i;
			collapsing.get(i).setExpanded(true);
			infoContainerPanel.add((Component) collapsing.get(i), gbc);
		}
	}

	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> collapsing)
	{

		CollapsibleInfoPanel ci = new CollapsibleInfoPanel("Entity Object");
		collapsing.add(ci);

		JPanel dumpPanel = ci.getInfoPanel();

		// set up layout manager
		GridBagLayout lm = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Labels go in column 1 and values in column 2. Column 3 absorbs the extra width.
		int[] colWidths =
		{ 20, 50, 50, 20 };
		// There are six rows, one per label and value pair below. Adding a pair means extending
		// both rowHeights and rowWeight.
		int[] rowHeights =
		{ 10, 10, 10, 10, 10, 20 };

		double[] colWeight =
		{ 0, 0, 0, 1 };
		double[] rowWeight =
		{ 0, 0, 0, 0, 0, 1 };

		lm.columnWeights = colWeight;
		lm.rowWeights = rowWeight;
		lm.rowHeights = rowHeights;
		lm.columnWidths = colWidths;

		dumpPanel.setLayout(lm);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;

		Font f = dumpPanel.getFont();
		gbc.gridx = 1;
		gbc.gridy = 0;
		GuiUtilities.addLabelToPanelUsingGBC("Class: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(getClass().getSimpleName(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("ID: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getId(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Description: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getDescription(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Class: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getClass().getSimpleName(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Base Point: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		Point3f p = getBasePoint3f();
		// Concatenating with an empty string shows "null" rather than failing when there is no
		// base point.
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(p + "", dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Base Point World: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		Point3f pw = getBasePointWorldSpace();
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(pw + "", dumpPanel, f, gbc);
	}

	public boolean is3DStampable()
	{
		return true;
	}

	/**
	 * The world-space position of the node becomes this entity's base point before it joins the
	 * solution tree.
	 */
	public boolean instaBlock(InstaBlockNode nodeForInstaBlock, Solution solution)
	{
		setBasePoint(nodeForInstaBlock.getBasePointWorldSpace());
		solution.addToTree(this);
		return true;
	}

	public Point3f getInstaBlockPositionSignature()
	{
		return null;
	}

	/**
	 * Return the ASE Path for an object tagged for ASE export
	 */
	public String getASEPath()
	{
		return getAttributeValueAsString("ASE_Path");
	}

	/**
	 * Keeps only entities that have no ancestor elsewhere in the same collection, so a subtree is
	 * handled once through its topmost selected entity. Any element that is not an EntityObject
	 * throws NonEntityObjectException, because the outer loop visits every element. Empty input
	 * gives an empty vector. The same entity listed twice is kept twice, since isAncestor never
	 * matches the entity itself.
	 */
	public static Collection<EntityObject> filterRelatedEntityObjects(Collection<Selectable> eoswSelectables)
	{
		Collection<EntityObject> filteredEntityObjects = new Vector<EntityObject>();

		for (Selectable eow : eoswSelectables)
		{
			if (eow instanceof EntityObject)
			{
				EntityObject eo = (EntityObject) eow;
				boolean nonduplicateNonrelated = true;
				for (Selectable eow2 : eoswSelectables)
				{
					if (eow2 instanceof EntityObject)
					{
						EntityObject eo2 = (EntityObject) eow2;
						if (eo.isAncestor(eo2))
						{
							nonduplicateNonrelated = false;
							break;
						}
					}
					else
					{
						throw new NonEntityObjectException();
					}
				}

				if (nonduplicateNonrelated)
				{
					filteredEntityObjects.add(eo);
				}
			}
			else
			{
				throw new NonEntityObjectException();
			}

		}

		return filteredEntityObjects;
	}

	/**
	 * The walk starts at the parent, so an entity is never its own ancestor.
	 */
	public boolean isAncestor(EntityObject ancestor)
	{
		EntityObject eo = getParentEntity();
		while (eo != null)
		{
			if (eo == ancestor)
			{
				return true;
			}

			eo = eo.getParentEntity();
		}

		return false;
	}

	public boolean isSelectionVisible()
	{
		return true;
	}

	/**
	 * This function is a possible entry point that allows subclasses of
	 * containers to do coordinate conversions. Default behavior is to return
	 * null, which means don't convert anything.
	 */
	@Override
	public Point3f convertPointToLocal(Point3f p)
	{
		return null;
	}
	
	public boolean stripTheChildren()
	{
		return false;
	}
	
	public boolean isHasModifiedChildren()
	{
		return hasModifiedChildren;
	}

	public void setHasModifiedChildren(boolean hasModifiedChildren)
	{
		this.hasModifiedChildren = hasModifiedChildren;
	}
	
	@Deprecated
	public void setMaterialsModified(boolean mm)
	{
		// The host call is closed in finally, so it ends even if the aspect call throws.
		HostEntityCallOnThread.beginHostCall();

		try 
		{
			getAspect(IceModificationProvisoryAspect.class).setMaterialsModified(mm);
		} 
		finally
		{
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public void setNeedsAutoFixSolve()
	{
		GeneralSnapSet gss = getGeneralSnapSet();
		if(gss != null)
			gss.setNeedsAutoFixSolve();
	}

	/**
	 * Only ancestors are tested, not this entity itself.
	 */
	protected boolean isChildOfIline()
	{
		EntityObject eo = getParentEntity();
		if (eo == null)
		{
			return false;
		}
		else
		{
			if (eo instanceof ILinePaintable)
			{
				return true;
			}
			else
			{
				return eo.isChildOfIline();
			}
		}
	}
	
	/**
	 * The search stops at a segment, so segments nested inside a segment are not returned. Every
	 * child must be an EntityObject or the cast fails.
	 */
	public Vector<BasicWorksurfaceSegment> getBasicWorksurfaceSegmentChildren()
	{
		Vector<BasicWorksurfaceSegment> toreturn  = new Vector<BasicWorksurfaceSegment>();
		
		Iterator iter = this.getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			if(eo instanceof BasicWorksurfaceSegment)
			{
				toreturn.add((BasicWorksurfaceSegment) eo);
			}
			else
			{
				toreturn.addAll(eo.getBasicWorksurfaceSegmentChildren());
			}
		}
		
		
		return toreturn;
	}
	
	public boolean shouldAddChildrenToReport(Report rp)
	{
		return true;
	}

	public boolean overrideShippableTag()
	{
		//returns false by default
		return false;
	}
	
	public boolean isRotate2DAllowed() {
		return rotate2DAllowed;
	}

	public void setRotate2DAllowed(boolean canRotate2D) {
		this.rotate2DAllowed = canRotate2D;
	}
	
	public void stopRotate2D(Solution sol)
	{
		// intentionally empty
	}
	// Default implementation, override and redefine in subclass
	@Override
	public boolean isMove2DAllowed() {
		return move2DAllowed;
	}

	public void setMove2DAllowed(boolean canMove2D) {
		this.move2DAllowed = canMove2D;
	}
	
	@Override
	public void stopMove2D(Solution sol)
	{
		// intentionally empty
	}
	
	public void handlePreDelete()
	{
		// intentionally empty
	}
	
	public void setDeletedByUser(boolean deletedByUser)
	{
		// intentionally empty
	}
	
	public void handle2DDragStart(){}	
	
	public void handleMoveAction()
	{
		// intentionally empty
	}
	
	/**
	 * Hook for transferring transient state on entity objects before a product
	 * conversion. The default passes the call on to the children.
	 */
	public void transferFieldsPreConvertProduct()
	{
		transferChildrenFieldsPreConvertProduct();
	}
	
	/**
	 * Calls transferFieldsPreConvertProduct on every child.
	 */
	public void transferChildrenFieldsPreConvertProduct()
	{
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			eo.transferFieldsPreConvertProduct();
		}
	}
	
	/**
	 * Resets attributes after a mirror; the default passes the call on to the children.
	 * @param myMirror
	 */
	public void resetAttributesAfterMirror(Mirror myMirror)
	{
		resetChildrenAttributesAfterMirror(myMirror);
	}
	
	public void resetChildrenAttributesAfterMirror(Mirror myMirror)
	{
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			eo.resetAttributesAfterMirror(myMirror);
		}	
	}
	
	/**
	 * Only the local base point is copied from the original by default.
	 */
	public void transferFieldsAfterConvertProduct(EntityObject original, EntityObject convProd)
	{
		setBasePoint(original.getBasePoint3f());
	}
	
	public void transferAttributesAfterConvertProduct(EntityObject convProd)
	{
	}

	/**
	 * Each child yielded by the converted product's cloned-children iterator is added to this
	 * entity's tree.
	 */
	public void transferChildrenAfterConvertProduct(EntityObject convProd)
	{
		Iterator iter = convProd.getClonedChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			addToTree(eo);
		}
	}
	
	public void validateChildAfterConvertProduct()
	{
		EntityObject eo = null;
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			eo = (EntityObject) iter.next();
			eo.validateChildAfterConvertProduct();
		}	
	}
	
	public void calculateAfterConvertProduct()
	{
		// to be overriden by subclasses
	}
	
	private EntityProxyParent proxyParent;

	public EntityProxyParent getProxyParent()
	{
		return proxyParent;
	}

	public void setProxyParent(EntityProxyParent PROXYPARENT)
	{
		proxyParent = PROXYPARENT;
	}

	private String hashCodeAndTimeStampForProxyEntities = null;

	/**
	 * The value is built lazily and cached. Setting it to null makes the next get build a fresh
	 * value. The hash code and the timestamp are joined with no separator, for example hash 12345
	 * followed directly by the timestamp text.
	 */
	public String getHashCodeAndTimeStampForProxyEntities()
	{
		if (hashCodeAndTimeStampForProxyEntities == null)
		{
			hashCodeAndTimeStampForProxyEntities = generateHashCodeAndTimeStampForProxyEntities();
		}
		return hashCodeAndTimeStampForProxyEntities;
	}

	public void setHashCodeAndTimeStampForProxyEntities(String hashCodeAndTimeStampForProxyEntities)
	{
		this.hashCodeAndTimeStampForProxyEntities = hashCodeAndTimeStampForProxyEntities;
	}

	protected String generateHashCodeAndTimeStampForProxyEntities()
	{
		return hashCode() + "" + IceApp.getTimeStamp();
	}

	public boolean canBeProxied()
	{
		return false;
	}

	public void handleAlikeSelection(KeyStroke ks)
	{		
	}

	public boolean needShowAttribute(String strAttributeVariableId)
	{
		return true;
	}

	public String formatXMLLength(float f) 
	{
		return MeasurementUtility.parseUnitToString(f , 0);
	}
	
	/**
	 * The default asks the parent, so the nearest ancestor that answers decides. The result is
	 * null at the root.
	 */
	public TypeableEntity getSIFEntity()
	{
		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			return parent.getSIFEntity();
		}
		
		return null;
	}
	
	public boolean hasSingletonShipNode()
	{
		return false;
	}

	public void checkSelection()
	{
		// optional method to be overridden only by classes that require it
	}
	
	protected void collectTheseQuestionsForDraw(Collection<Question> collection)
	{
		// collect questions which indicate these objects on drawing, to be overriden as needed
	}
	
	protected void collectQuestionsForParentDraw(Collection<Question> collection)
	{
		for(EntityObject child : getChildrenVector())
		{
			child.collectQuestionsForParentDraw(collection);
		}
		
	}
	
	protected void handleConflictingIndicators()
	{
		handleConflictingIndicators(this);
	}
	
	/**
	 * Entities that are not EntityObjects are walked through so their EntityObject descendants are
	 * still reached. Each EntityObject gets its own overridable handler, and that handler decides
	 * whether to go further down.
	 */
	private void handleConflictingIndicators(IceEntity parent)
	{
		for(IceEntity child : parent.getAspect(IceNodeAspect.class).getChildren())
		{
			if(child instanceof EntityObject)
			{
				EntityObject eoChild = (EntityObject) child;
				eoChild.handleConflictingIndicators();
			}
			else
			{
				handleConflictingIndicators(child);
			}
		}
	}
	
	/**
	 * Returns the over-dimensioned value for the object based on the input dimensioned value.
	 * This default version will be overriden via inheritance by objects with dimensions.
	 * @param in Dimension to be increased
	 * @return increased value
	 */
	public float getOverageValue(float in)
	{
		return OverageUtilities.getOverageValue(this, in);
	}

	/**
	 * Returns true only if this entity carries the "ON" attribute
	 */
	public boolean isSifThreeOption()
	{
		return getAttributeObject("ON") != null;
	}

	/**
	 * With the quote-heading flag on, a missing node, option or heading falls through to the
	 * default category. With the flag off, the entity's own Property_Editor_Category attribute
	 * takes precedence over the category node's attribute.
	 */
	public String getAttributeExplorerCategory()
	{
		TypeableEntity node = getCategoryNode();

		if (IceBoxApp.USE_QUOTE_HEADING_AS_CATEGORIES_IN_AE)
		{
			if (node != null)
			{
				OptionObject oo = node.getCurrentOption();
				if (oo != null)
				{
					String quoteHeading = oo.getReportMainHeading();
					if (quoteHeading != null)
					{
						return quoteHeading;
					}
				}
			}
		}
		else
		{
			// Try entity object
			Attribute propertyEditorCategoryAttribute = getAttributeObject("Property_Editor_Category");
			// Try tree node
			if (node != null && propertyEditorCategoryAttribute == null)
			{
				propertyEditorCategoryAttribute = node.getAttributeObject("Property_Editor_Category");
			}

			if (propertyEditorCategoryAttribute != null)
			{
				return propertyEditorCategoryAttribute.getValueAsString();
			}
		}
		if (node != null)
		{
			return node.getPropertyEditorCategoryDefault();
		}
		else
		{
			return getPropertyEditorCategoryDefault();
		}

	}
	
	public String getPropertyEditorCategoryDefault()
	{
		return "Other";
	}

	public boolean isCategoryNodeSelected()
	{
		TypeableEntity node = getCategoryNode();

		if (node != null)
		{
			return node.isSelected();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only material entities can be COM. Their current option must be non-null for the id check.
	 */
	public boolean isCOMOption()
	{
		boolean isCOM = false;
		if(this instanceof BasicMaterialEntity)
		{
			isCOM = ((BasicMaterialEntity) this).getCurrentOption().getId().equals("ICE_COM");
		}
		
		return isCOM;
	}
	
	/**
	 * For SIF options and COM options, the category node is the SIF entity when it carries
	 * Property_Editor_Category, otherwise that entity's parent if it is typeable. Other typeable
	 * entities are their own category node, and everything else has none.
	 */
	protected TypeableEntity getCategoryNode()
	{
		TypeableEntity node = null;
		if(isSifThreeOption() || isCOMOption())
		{
			node = getSIFEntity();
			if (node != null)
			{
				if (node.containsAttributeKey("Property_Editor_Category"))
				{
					return node;
				}
				else
				{
					EntityObject parent = node.getParentEntity();
					if (parent instanceof TypeableEntity)
					{
						return (TypeableEntity) parent;
					}
				}
			}
		}
		else if (this instanceof TypeableEntity)
		{
			return (TypeableEntity) this;
		}
		
		return null;
	}

	public byte getSifIndex()
	{
		return -1;
	}

	/**
	 * The nearest entity, starting with this one, that reports something other than -1 wins. The
	 * result is -1 when no ancestor reports one.
	 */
	public byte getTreeSifIndex()
	{
		EntityObject currentNode = this;
		byte sifIndex = -1;
		// walk up until some entity reports a sif index
		while (currentNode != null && sifIndex == -1)
		{
			sifIndex = currentNode.getSifIndex();
			currentNode = currentNode.getParentEntity();
		}
		return sifIndex;
	}

	public String getSIFQuestion()
	{
		return null;
	}

	public boolean isAttributeExplorerProxyContributor()
	{
		return isSifThreeOption() || isCOMOption() || showChaining();
	}

	/**
	 * A ShowChainingInEditor attribute must be a BooleanAttribute, or the cast throws.
	 */
	private boolean showChaining()
	{
		boolean showChaining = false;
		//return true if attribute show chaining It is true
		Attribute attr = getAttributeObject("ShowChainingInEditor");
		if (attr != null)
		{
			showChaining = ((BooleanAttribute) attr).getCurrentValue();
		}
		return showChaining;
	}
	
	/**
	 * Defines the default method for whether an entityobject is a global property editor.
	 * Defaults to false.
	 * @return whether this entity is a global property editor
	 */
	public boolean isGlobalPropertyEditor()
	{
		return false;
	}
	
	/**
	 * Collects the attribute explorer wrappers for this entity, its chained children
	 * and its children. Entities already recorded in the map are not wrapped again.
	 */
	final public Collection<? extends AttributeExplorerEntityObjectWrapper> contributeToAttributeExplorer(HashMap<Long,EntityObject> proxiedEOs, AttributeExplorerMode.AE_MODES setting)
	{
		Collection<AttributeExplorerEntityObjectWrapper> contributions = new Vector<AttributeExplorerEntityObjectWrapper>();
		boolean shouldContribute =  true;
		
		if(this instanceof AttributeExplorerContributionChoosable)
			shouldContribute = ((AttributeExplorerContributionChoosable)this).isContributor();
		
		if(shouldContribute && !(isGlobalPropertyEditor() && isNonVisible()))
		{
			if(proxiedEOs.get(getUniqueId()) == null)
			{	
				//we have an entity object
				AttributeExplorerEntityObjectWrapper container = null;
				if(getAttributesForAttributeExplorer(setting).size() > 0)
				{
					String category = getAttributeExplorerCategory();
					byte sifIndex = this.getTreeSifIndex();
					String sifQ = this.getSIFQuestion();
					
					container = new AttributeExplorerEntityObjectWrapper(getSolution(), category, sifIndex, sifQ, this, this.isCategoryNodeSelected());
					contributions.add(container);
				}
				
				// An entity is recorded here even when it got no wrapper. It must be recorded
				// before the chain is walked so that createFinishHierachy cannot wrap it again.
				proxiedEOs.put(getUniqueId(), this);
				
				addAdditionalAttributes(proxiedEOs, contributions, setting);
				
				contributeChildChain(proxiedEOs, contributions, setting);
				
				
			}
			
			// Children still contribute when this entity was already recorded. Only a non-visible
			// global property editor, or a chooser that declines, cuts off its whole subtree.
			childrenContributeToAttributeExplorer(contributions, proxiedEOs, setting);
		}
		return contributions;
	}
	
	protected void addAdditionalAttributes(HashMap<Long,EntityObject> proxiedEOs, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		// PSU: intentionally empty
	}
	
	protected final void contributeChildChain(HashMap<Long,EntityObject> proxiedEOs, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		if (shouldContributeChildChainToAttributeExplorer())
		{
			for (IceEntity iceEntityChild : this.getAspect(IceNodeAspect.class).getChildren())
			{
				if (iceEntityChild instanceof EntityObject)
				{
					EntityObject child = (EntityObject) iceEntityChild;
					
					AttributeExplorerEntityObjectWrapper chainChildContribution = null;
					// A null parent makes the child's own wrapper the root that gets added to
					// contributions.
					chainChildContribution = child.createFinishHierachy(proxiedEOs, null, contributions, setting);
					if (chainChildContribution != null)
					{
						contributions.add(chainChildContribution);
					}
				}
			}
		}
	}

	protected boolean shouldContributeChildChainToAttributeExplorer()
	{
		return !(isGlobalPropertyEditor() && isNonVisible());
	}
	
	/**
	 * Chaining wrapper to be attached.
	 * @param proxiedEOs
	 * @param parent wrapper to add this entity's wrapper to, or null to use this entity's wrapper as the result
	 * @param contributions
	 * @param setting
	 * @return the parent wrapper, or null when this entity does not contribute or was already handled
	 */
	private final AttributeExplorerEntityObjectWrapper createFinishHierachy(HashMap<Long,EntityObject> proxiedEOs, 
			AttributeExplorerEntityObjectWrapper parent, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		if(isAttributeExplorerProxyContributor() && proxiedEOs.get(this.getUniqueId()) == null)
		{
			proxiedEOs.put(this.getUniqueId(), this);
			String category = getAttributeExplorerCategory();
			byte sifIndex = this.getTreeSifIndex();
			String sifQ = this.getSIFQuestion();

			
			//We add to tree this objects wrapper then continue tracing up.
			AttributeExplorerEntityObjectWrapper container = null;
			container = new AttributeExplorerEntityObjectWrapper(getSolution(), category, sifIndex, sifQ, this, this.isCategoryNodeSelected());
			
			if(parent == null){
				parent = container;
			}
			else
				parent.add(container);
			
			
			AttributeExplorerEntityObjectWrapper virtualWrapper = injectIntoChainingFinishHierarchyForAttributeExplorer(proxiedEOs);

			// A virtual wrapper sits between this entity's wrapper and its chain children, which
			// are then attached under the virtual wrapper.
			if (virtualWrapper != null)
			{
				// Wrap the wrapper (oo)
				container.add(virtualWrapper);
				container = virtualWrapper;
			}
			createChildFinishHierarchy(proxiedEOs, container, contributions, setting);
			return parent;
		}
		
		return null;
	}
}
