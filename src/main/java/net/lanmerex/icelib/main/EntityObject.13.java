package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DTransformNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.furniture.KeyAlikeGroup;

/**
 * Base tree entity: most methods here are defaults meant for subclasses to override. Child
 * traversal goes through the node aspect and skips children that are not EntityObject, except
 * where the children iterator is cast directly.
 */
public class EntityObject extends MutableTreeNodeEntity implements
		EntityInterface, Cloneable, Ice2DDrawable, Reportable,
		AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable,
		CADPaintable, XMLSaveable {

	private ArrayList<Long> elevationList;

	private KeyAlikeGroup keyManager;

	private Point3f preSnapPoint;

	/**
	 * Non-EntityObject nodes are passed through, not handled, so EntityObject descendants below
	 * them are still reached. gatherRightClickActions walks the tree the same way.
	 */
	private void handleChildrenCatalogPart(IceEntity e) {
		for (IceEntity ie : e.getAspect(IceNodeAspect.class).getChildren()) {
			if (ie instanceof EntityObject) {
				((EntityObject) ie).handleChildrenCatalogPart();
			} else {
				handleChildrenCatalogPart(ie);
			}
		}
	}

	public boolean prunePossibleOptions(String category) {
		return true;
	}
	
	public void convertFromSpecifyToDesign(Solution solution,
			BasicCatalogPart bc) {
		// The base point and children are read from the catalog part before it is destroyed. Any
		// exception is printed and swallowed, so a failure after addToTree leaves this entity in
		// the solution tree with only some of the children moved.
		try {
			setBasePoint(bc.getBasePoint3f());
			solution.addToTree(this);
			for (EntityObject childEo : bc.getChildrenVector()) {
				addToTree(childEo);
			}
			bc.destroy();
		} catch (Exception ex) {
			System.out
					.println("Automatically Generated Exception Log (EntityObject.convertFromSpecifyToDesign) ["
							+ ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public boolean validateSelf() {
		return validateEntityParent();
	}

	protected boolean validateEntityParent() {
		return true;
	}
	
	public float getRotationWorldSpace() {
		// The world rotation is the angle of the world-space image of the local unit x axis.
		// Example: a matrix rotating a quarter turn about z maps (1,0,0) to (0,1,0), giving PI/2
		// before normalizing.
		Point3f basePoint = new Point3f(0f, 0f, 0f);
		Point3f otherPoint = new Point3f(1f, 0f, 0f);

		this.getEntWorldSpaceMatrix().transform(basePoint);
		this.getEntWorldSpaceMatrix().transform(otherPoint);

		float rotation = MathUtilities.calculateRotation(basePoint, otherPoint);
		rotation = MathUtilities.normalizeRotation(rotation);

		return rotation;
	}

	public Vector3f getRotationVectorWorldSpace() {
		Matrix4f m1 = getEntWorldSpaceMatrix();
		Matrix4f m2 = new Matrix4f();
		m2.setIdentity();

		return MathUtilities.convertRotations(m1, m2);

	}

	protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0);

	/**
	 * The returned rectangle is a new object, so callers cannot change realBounds through it.
	 */
	public Rectangle2D getRealBounds(float tolerance) {

		// realBounds starts as an empty rectangle, so this branch runs only after a subclass sets
		// it to null. The fallback is a 1 by 1 square whose top-right corner is the world base
		// point.
		if (realBounds == null) {
			Point3f worldOrigin = getBasePointWorldSpace();
			realBounds = new Rectangle2D.Float(
					(float) worldOrigin.x - 1.0f, (float) worldOrigin.y - 1.0f, 1.0f, 1.0f);
		}

		float x = (float) realBounds.getX();
		float y = (float) realBounds.getY();
		float width = (float) realBounds.getWidth();
		float height = (float) realBounds.getHeight();

		x = x - tolerance;
		y = y - tolerance;
		width = width + tolerance;
		height = height + tolerance;

		return new Rectangle2D.Float(x, y, width, height);
	}

	public void updateBounds() {
	}

	public boolean containsEntityForQuote(EntityObject eo) {
		return eo == this;
	}

	public boolean validateSnapParent(
			Class<? extends EntityObject> snapParentClass, EntityObject eo,
			float tolerance) {
		boolean valid = false;
		// The candidate must be an instance of snapParentClass or one of its subclasses, and its
		// bounds must also intersect this entity's bounds within tolerance.
		if (snapParentClass.isAssignableFrom(((EntityObject) eo).getClass())) {
			if (EntityBoundsIntersectSnapper.boundsIntersect(eo, this,
					tolerance)) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * The answer comes from the topmost ancestor; at the root this base version says false.
	 */
	public boolean useTwoLevelBucketing() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.useTwoLevelBucketing();
		}
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Unique ID's
	//
	///////////////////////////////////////////////////////////////////////////
	
	private Long uniqueId; 
	public Long getUniqueId() {
		return this.uniqueId;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Attribute and category setting local methods
	//
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * Convenience method provided to be able to call setAttribute
	 * on all of the children of an EntityObject, thereby also allowing
	 * override 'penetration'
	 */
	public void setAttributeOnChildren(String category, String attributeName) {
		// As this is a base implementation, there is no default behavior
		return;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Panel Builder
	//
	///////////////////////////////////////////////////////////////////////////
	
	protected boolean isAllowedToBucketUnderPanelBuilder = true;
	public boolean isAllowedToBucketUnderPanelBuilder() {
		return isAllowedToBucketUnderPanelBuilder;
	}
	public void setAllowedToBucketUnderPanelBuilder(boolean allowedToBucketUnderPanelBuilder) {
		this.isAllowedToBucketUnderPanelBuilder = allowedToBucketUnderPanelBuilder;
	}

	/**
	 * Resets the flag to true for this entity and every EntityObject in its subtree.
	 */
	public void clearPanelBuilderFlags() {
		this.setAllowedToBucketUnderPanelBuilder(true); // Ensure a default value...
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			if (child instanceof EntityObject) {
				((EntityObject)child).clearPanelBuilderFlags();
			}
		}
	}
	
	/*
	 * Provides the ability to drill down the entire level tree and return
	 * all items necessary for the general quote if that flag is set at 
	 * an assembly level.
	 */
	public void getAllLevelItemsForGeneralQuote(Collection<EntityObject> retCollection) {
		
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			if (child instanceof EntityObject) {
				((EntityObject)child).getAllLevelItemsForGeneralQuote(retCollection);
			}
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Merging
	//
	///////////////////////////////////////////////////////////////////////////

	public void merge(EntityObject duplicateTo) {
		// For overrides
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Manufacturing
	//
	///////////////////////////////////////////////////////////////////////////
	
	public String getManufacturingDescriptionAppenderForAssembly() {
		// Note: when overriding, keep in mind that if your items appear on the
		//       parent as well as by itself, it needs to only be handled once,
		//       and top-down order is important.
		return "";
	}

	public void gatherNamedTransforms(JMenu jm) {
		// default behavior is for no named transforms
	}

	public void gatherDeveloperActions(JMenu jm) {
		// default developer actions match there are no named transforms;
		// i.e. do nothing
	}

	public int getChildCountByClass(Class clazz) {
		int count = 0;
		Iterator itr = getChildren();
		while (itr.hasNext()) {
			EntityObject eo = (EntityObject) itr.next();
			if (eo.getClass().isAssignableFrom(clazz)) {
				count++;
			}
		}
		return count;
	}

	protected void updateDisplayString(Ice2DTextNode textNode,
			Ice2DContainer container, Point3f origin, String displayString,
			Color displayColor, Font font, float rotation) {
		Matrix4f matrix = calcDisplayStringMatrix(rotation);
		updateTextNode(textNode, origin, displayString, matrix);
		addTextNodeToContainer(textNode, container);
	}

	public void addTextNodeToContainer(Ice2DTextNode node, Ice2DContainer cont) {
		// A node that already has a parent is not added again, so repeated redraws can reuse the
		// same node without duplicating it.
		if (node.getParent() == null) {
			cont.add(node);
		}
	}

	public void updateTextNode(Ice2DTextNode node, Point3f origin,
			String displayString, Matrix4f matrix) {
		node.setWorldSpaceMatrix(matrix);
		node.setText(displayString);
		node.setInsertPoint(origin);
	}

	/**
	 * Rotation is in degrees. The entity matrix is cloned so the multiplication below does not
	 * change the entity's own matrix, and the z rotation is applied in the entity's local frame.
	 */
	public Matrix4f calcDisplayStringMatrix(float rotation) {
		Matrix4f displayMatrix;
		Matrix4f eoMatrix = getEntWorldSpaceMatrix();
		if (eoMatrix != null) {
			displayMatrix = (Matrix4f) eoMatrix.clone();
			Matrix4f rotMat = new Matrix4f();
			rotMat.rotZ((float) Math.toRadians(rotation));
			displayMatrix.mul(rotMat);
		} else {
			displayMatrix = new Matrix4f();
		}
		return displayMatrix;
	}

	protected ICadMTextNode drawElecText(ICadLayerTreeNode icadLayer,
			String text, Point3f insertPoint, float textHeight,
			ICadMTextNode me) {
		Point3f p = getBasePointWorldSpace();
		// The local insert offset is rotated by the world rotation in radians, then added to the
		// world base point. Example: at PI/2 an offset of (1,0) moves the text by (0,1).
		java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
		at.rotate(this.getRotationWorldSpace());

		java.awt.geom.Point2D.Float returnPoint = new java.awt.geom.Point2D.Float(
				insertPoint.x, insertPoint.y);
		at.transform(returnPoint, returnPoint);
		p.y += returnPoint.y;
		p.x += returnPoint.x;

		ICadMTextNode icadBaseText = me;
		// A null node means the text is created and attached to the layer. Otherwise the existing
		// node is updated in place and returned, so callers should keep the result for the next
		// call.
		if (me == null) {

			icadBaseText = new ICadMTextNode(this, text, p, 0.75f, 5,
					getSolution().getTagFontSize() / 3.5f, textHeight,
					this.getRotationWorldSpace());
			icadLayer.addChild(icadBaseText);
			icadBaseText.setScheduledAction(0);
		} else {
			icadBaseText.setText(text);
			icadBaseText.setIP(p);
			icadBaseText.setRotation(this.getRotationWorldSpace());
			icadBaseText.setScheduledAction(2);
		}
		return icadBaseText;
	}

	protected IceCadMTextNode drawIceCadElecTextDotNet(IceCadNodeContainer container, String text, Point3f insertPoint, float textHeight, IceCadMTextNode me) {
		Point3f p = getBasePointWorldSpace();
		java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
		at.rotate(this.getRotationWorldSpace());
		java.awt.geom.Point2D.Float returnPoint = new java.awt.geom.Point2D.Float(insertPoint.x, insertPoint.y);
		at.transform(returnPoint, returnPoint);
		p.y += returnPoint.y;
		p.x += returnPoint.x;
		float height = getSolution().getTagFontSize()/3.5f;
		float rotation = this.getRotationWorldSpace();
		IceCadMTextNode icadBaseText = me;
		// As in drawElecText, a null node means creation. Here the new node goes on the
		// container's "ICE Default" layer.
		if(icadBaseText==null) {
			
			icadBaseText = new IceCadMTextNode(container, container.getLayer("ICE Default"), text, height, rotation, p, textHeight);
		} else {
			icadBaseText.setText(text);
			icadBaseText.setPosition(p);
			icadBaseText.setRotation(rotation);
		}
		
		return icadBaseText;
	}
	

	public ArrayList<Long> getElevationList() {
		return elevationList;
	}

	/**
	 * Collects ElevationEntity children of every ancestor up to the root, nearest first. This
	 * entity's own children are not included.
	 */
	public Collection<ElevationEntity> getParentElevations() {
		Collection<ElevationEntity> toReturn = new ArrayList<ElevationEntity>();
		EntityObject parentEO = this.getParentEntity();
		while (parentEO != null) {
			toReturn.addAll(parentEO.getChildrenByClass(ElevationEntity.class, false, true));
			parentEO = parentEO.getParentEntity();
		}

		return toReturn;
	}
	
	public final void draw2DElevationCluster(int solutionLevel,
			SolutionSetting ss, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		boolean foundAtLeastOneElevation = false;
		
		// Only ElevationPaintable entities draw themselves. Any other entity, or one matching none
		// of the requested elevations, hands the same ids down to its children, so drawing stops
		// at the highest paintable match in each branch.
		if (this instanceof ElevationPaintable) {
		
			for (Long elevationId : elevationListIds) {
				if (this.getElevationList().contains(elevationId)) {
					ElevationClusterEntity ece = ecg.getElevation(elevationId);
					if (shouldDrawInClusterElevation(ece)) {
						foundAtLeastOneElevation = true;
						
						ElevationEntity pce = ece;
						int sideRef = pce.getSide();
						
						Ice2DElevationNode ene = pce.getElevationNode();
						int side = ece.getClusterElevationSide(this);
						
						// A normalized world rotation at or past PI flips the transform node, so
						// the entity is drawn mirrored in that elevation.
						boolean flip = (getRotationWorldSpace() >= (float) Math.PI) ? true : false;
						// A new transform node is created and added to the elevation node for
						// every matching elevation on each call.
						Ice2DTransformNode teln = new Ice2DTransformNode(ene.getLayerId(), side, flip, ece); 
						
						teln.setElevationMatrix(ece, this);
						ene.add(teln);
						
						draw2DElevation(solutionLevel, teln, true, ss);
						
						
					}
				}
			}
		} 
		/*
		 * This allows pruning on elevation items that are not necessary in
		 * a particular elevation as drawn from an elevation cluster entity
		 * 
		 * Keep in mind, in order to deal with naming schemes and such, we must
		 * still always draw the overall object using the getBasePointWorldSpace()
		 * method in the EntityObject and NOT a particular elevation item there.
		 * This will allow for multiple EntityElevationItems to appear per cluster 
		 * layer
		 */
		if (!foundAtLeastOneElevation) {
			this.draw2DChildrenElevationCluster(solutionLevel, ss, ecg, elevationListIds);	
		}

	}
	
	/**
	 * Each dimension that belongs to this entity or a descendant is drawn alone, as a one-element
	 * list. Null entries are skipped.
	 */
	public final void draw2DElevationClusterDimensions(int solutionLevel, Ice2DContainer node, SolutionSetting ss, ElevationClusterEntity ecl) {

		
		if (ss.isShownElevationDimensions()) {
			for (IceDimensionInterface dimension : ecl.getDimensions()) {
				if (dimension != null && isMeOrMyChild(dimension.getEntity())) {
					Collection<IceDimensionInterface> tempList = new Vector<IceDimensionInterface>();
					tempList.add(dimension);
					ecl.drawDimensions(solutionLevel, node, ss, tempList, this);
				}
			}
		}
	}
	
	/**
	 * Identity comparison, depth first, stopping at the first subtree that contains the entity.
	 */
	public boolean isMeOrMyChild(EntityObject childEo) {
		boolean isChild = false;
		if (childEo == this) {
			return true;
		}
		
		Iterator itr = this.getChildren();
		while (itr.hasNext()) {
			EntityObject eo = (EntityObject)itr.next();
			isChild = eo.isMeOrMyChild(childEo);
			if (isChild) {
				break;
			}
		}
		
		return isChild;
		
	}

	public boolean shouldDrawInClusterElevation(ElevationClusterEntity ece) {
		return ece.shouldDraw2D();
	}

	public final void drawCadElevationCluster(ICadTreeNode icadBlockNode,
			int solutionLevel, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		

		boolean foundAtLeastOneElevation = false;
		
		for (Long elevationId : elevationListIds) {
			if (this.getElevationList().contains(elevationId)) {
				
				foundAtLeastOneElevation = true;
				
				// Unlike the 2D path, the flag above is set as soon as the id matches, before this
				// paintable check, so a matching entity stops descent into its children even when
				// it draws nothing itself.
				if (this instanceof ElevationPaintable || shouldDrawInCadElevationCluster()) {
				
					ElevationEntity ee = ecg.getElevation(elevationId);
					
					drawCadElevation(ee, ee.blockNode, solutionLevel, getSolution().getSolutionSetting());
				}	
			}
		}
		/*
		 * This allows pruning on elevation items that are not necessary in
		 * a particular elevation when drawn from an elevation cluster entity
		 * 
		 * Keep in mind, in order to deal with naming schemes and such, we must
		 * still always draw the overall object using the getBasePointWorldSpace()
		 * method in the EntityObject and NOT a particular elevation item there.
		 * This will allow for multiple EntityElevationItems to appear per cluster 
		 * layer
		 */
		if (!foundAtLeastOneElevation) {
			this.drawChildrenCadElevationCluster(icadBlockNode, solutionLevel, ecg, elevationListIds);	
		}

	}

	public void draw2DChildrenElevationCluster(int solutionLevel,
			SolutionSetting ss, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		for (IceEntity childIe : this.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject)childIe).draw2DElevationCluster(solutionLevel, ss, ecg, elevationListIds);	
			}
		}
	}

	public void drawChildrenCadElevationCluster(ICadTreeNode icadBlockNode,
			int solutionLevel, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		for (IceEntity childIe : this.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject)childIe).drawCadElevationCluster(icadBlockNode, solutionLevel, ecg, elevationListIds);	
			}
		}
		
	}

	public boolean isElevationEntity() {
		return false;
	}

	/**
	 * Delegates to the parent, so every entity under one root shares that root's map. The base
	 * root returns a new empty map on each call, so anything written to it is not kept unless a
	 * subclass overrides this.
	 */
	public Map<Segment, Collection<Segment>> getConnectingCache() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.getConnectingCache();
		}
		return new HashMap<Segment, Collection<Segment>>();
	}

	public Map<String, Collection<Segment>> getPathBetweenSegmentsCache() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.getPathBetweenSegmentsCache();
		}
		return new HashMap<String, Collection<Segment>>();
	}

	/**
	 * Returns null when parentEo is null or is not an ancestor, and an empty string when parentEo
	 * is this entity. Otherwise the path is built bottom-up, and each step is the class name plus
	 * the index among the parent's children of that same class.
	 */
	public String getPathFromParentEntity(EntityObject parentEo) {
		if (parentEo == null) {
			return null;
		}

		String pathReturnString = "";

		EntityObject thisEo = this;
		boolean pathFound = false;

		if (!this.equals(parentEo)) {

			EntityObject previousEo = this.getParentEntity();
			while (true) {

				// parentEo is not an ancestor of this entity
				if (previousEo == null) {
					return null;
				}

				List<? extends EntityObject> col = previousEo.getChildrenByClass(thisEo.getClass(), false, true);
				int index = col.indexOf(thisEo);
				String tempString = thisEo.getClass().getCanonicalName() + "["
						+ index + "]";
				if (pathReturnString.length() > 0) {
					tempString += ":";
				}
				pathReturnString = tempString + pathReturnString;
				EntityObject nextEo = previousEo.getParentEntity();
				thisEo = previousEo;
				previousEo = nextEo;
				// Equality here uses equals, not identity, and the walk stops once the ancestor is
				// reached, so the path never names parentEo itself. Example: this is a C at index
				// 2 among its parent B's C children, and B is at index 0 among parentEo's B
				// children, giving "pkg.B[0]:pkg.C[2]", ordered from the top down.
				if (parentEo.equals(thisEo)) {
					break;
				}
			}
			pathFound = true;
		} else {
			pathFound = true;
		}

		if (pathFound) {
			return pathReturnString;
		}
		return null;
	}

	public void setPreSnapPoint(Point3f preSnapPoint) {
		this.preSnapPoint = preSnapPoint;
	}

	public Point3f getPreSnapPoint() {
		return preSnapPoint;
	}

	public Vector<WarningObject> getExtraWarnings() {
		return null;
	}

	/**
	 * With onlySQWarnings, only the level-visible reasons are collected, from both the entity's
	 * own warnings and any extra warnings. getExtraWarnings may return null, which adds nothing.
	 */
	protected Vector<WarningReason> getXMLWarningReasons(boolean onlySQWarnings) {
		Vector<WarningReason> tempVector = new Vector<WarningReason>();

		// Normal warnings:
		if (onlySQWarnings) {
			tempVector.addAll(getWarning().getLevelVisibleReasons());
		} else {
			tempVector.addAll(getWarning().getWarnings());
		}

		// Extra warnings:
		Vector<WarningObject> extraWarnings = getExtraWarnings();
		if (extraWarnings != null) {
			for (WarningObject wo : extraWarnings) {
				if (onlySQWarnings) {
					tempVector.addAll(wo.getLevelVisibleReasons());
				} else {
					tempVector.addAll(wo.getWarnings());
				}
			}
		}

		return tempVector;
	}

	protected boolean checkXMLWarnings(boolean onlySQWarnings) {
		boolean hasWarning = false;

		// Extra warnings are consulted only when the entity's own warning object reports nothing.
		// onlySQWarnings restricts both checks to visible warnings.
		if (onlySQWarnings
				? getWarning().hasVisibleWarning()
				: getWarning().hasWarning()) {
			hasWarning = true;
		} else {

			Vector<WarningObject> extraWarnings = getExtraWarnings();
			if (extraWarnings != null) {
				for (WarningObject wo : extraWarnings) {
					if (onlySQWarnings ? wo.hasVisibleWarning()
							: wo.hasWarning()) {
						hasWarning = true;
						break;
					}
				}
			}
		}
		return hasWarning;
	}

	protected Vector<String> getXMLWarningNames() {
		Vector<String> tempVector = new Vector<String>();

		// Normal warnings:
		tempVector.addAll(getWarning().getWarningNames());
		Vector<WarningObject> extraWarnings = getExtraWarnings();
		if (extraWarnings != null) {
			for (WarningObject wo : extraWarnings) {
				tempVector.addAll(wo.getWarningNames());
			}
		}

		return tempVector;
	}

	/** 
	 * Handles getPackagingQty attributes.
	 * This calls getDefaultPackageQty, which may be overridden when necessary
	 * @return the packaging quantity
	 */
	public final int getPackagingQty(){
		// The PackagingQty attribute overrides the default only when it is an IntegerAttribute.
		// This method is final, so subclasses change the fallback through getDefaultPackageQty.
		int packagingQty = getDefaultPackageQty();
		Attribute qtyAttrib = getAttributeObject("PackagingQty");
		if(qtyAttrib != null && qtyAttrib instanceof IntegerAttribute){
			packagingQty = ((IntegerAttribute)qtyAttrib).getCurrentValue();
		}
		return packagingQty;
	}
	protected int getDefaultPackageQty(){
		return 1;
	}
	
	public int getCatalogChildCount() {
		return 0;
	}

	@Override
	public void handleSelect(boolean select, boolean exclusive,
			boolean groupSelect) {

		Iterator itr = this.getChildren();
		while (itr.hasNext()) 
		((EntityObject) itr.next())
		.handleSelect(select, exclusive, groupSelect);
		
	}

	@Override
	public boolean handlePreMove(Solution s, Point3f point, Point3f spe,
			Point3f delta) {
		return false;
	}

	@Override
	public void setSelected(boolean select, Solution s) {
		
	}

	@Override
	public JPopupMenu getPopup(JPopupMenu selectedMenu, IceBoxMainPanel mp) {
		return selectedMenu;
	}

	public boolean isKeyAliked() {
		return keyManager != null;
	}

	public KeyAlikeGroup getKeyManager() {
		return keyManager;
	}

	public void setKeyManager(KeyAlikeGroup k) {
		keyManager = k;		
	}

	/**
	 * Removes this entity from its key-alike group but leaves keyManager set, so isKeyAliked stays
	 * true afterwards.
	 */
	public void removeLock() {
		if (isKeyAliked())
		keyManager.removeEntity(this);		
	}
	
	
	@Override
	public boolean isSuppressedOrInvalid() {
		return false;
	}

	@Override
	public boolean isInView(Rectangle2D.Float mapBounds) {
		return false;
	}

	@Override
	public void handleSelectAll() {
		this.setSelected(true);		
	}

	@Override
	public boolean touchCube(BoundingCube bc) {
		return true;
	}

	@Override
	public boolean contains(BoundingCube bc) {	
		return false;
	}

	@Override
	public boolean shouldSelect() {	
		return true;
	}

	@Override
	public boolean touch(Ray oneEntry) {
		return true;
	}

	@Override
	public boolean contains(Ray cr) {
		return false;
	}

	public void gatherRightClickActions(Solution solution, JPopupMenu popupMenu) {
		gatherRightClickActions(this, solution, popupMenu);
	}
	
	private final void gatherRightClickActions(IceEntity entity, Solution solution, JPopupMenu popupMenu) {
		for (IceEntity childIe : entity.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject) childIe).gatherRightClickActions(solution, popupMenu);
			} else {
				gatherRightClickActions(childIe, solution, popupMenu);
			}
		}
	}

	public boolean isManufacturerReportable() {
		return true;
	}

	@Override
	public Matrix4f getTransformMatrix(Paintable.PaintingTransform paintingTransform) {
		return null;
	}
	
	@Override
	public void setSelected(boolean sel) {
		
	}

	@Override
	public boolean isSelected() {	
		return false;
	}

	@Override
	public boolean isTooSmall(Transform3D viewTransform) {	
		return false;
	}

	@Override
	public boolean cubeContains3D(Ray cr) {
		return false;
	}

	@Override
	public void addToPickedArray(Solution solution, Ray cr, Point3f spe) {
		
	}

	public ILinePaintable getILineToResize(Point3f movePoint) {
		return null;
	}

	@Override
	public SelectionGroup[] createOwnSelectionGroups() {	
		return new SelectionGroup[0];
	}

}
