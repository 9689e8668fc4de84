package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.LayerTextNode;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.CustomItemUtilities;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser
{
	private Ice2DTextNode dimensionText;

	@Deprecated
	private Ice2DTextNode skuText;

	public boolean intersect2D(TransformableEntity that)
	{
		boolean result = false;
		Shape thisShape = this.getGVTShapeWorldspace();
		Shape thatShape = that.getGVTShapeWorldspace();
		if (thisShape != null && thatShape != null)
		{
			// A cheap bounding-box test runs first, and the exact shape intersection only when it
			// passes.
			if (thisShape.intersects(thatShape.getBounds2D()))
			{
				result = MathUtilities.intersects(thisShape, thatShape);
			}
		}
		return result;
	}

	public boolean intersect3D(TransformableEntity that)
	{
		return this.getBoundingCube().intersect(that.getBoundingCube());
	}

	public Shape getGVTShapeWorldspace()
	{
		Shape result = null;
		IceGVTObject iceGVT = getIcePlanGVTObject();
		if (iceGVT != null)
		{
			result = iceGVT.getGVTOutline();
			Matrix4f mTransform = new Matrix4f(getEntitySVGPlanTransformMatrix());

			// Take into account the Y inversion for matching against SVG 
			mTransform.m11 *= -1;

			// Matrix4f.mul post-multiplies, so outline points get the Y-flipped plan transform
			// first and the world matrix second. Swapping the operands would apply the flip in
			// world space.
			Matrix4f mSVG = new Matrix4f(this.getEntWorldSpaceMatrix()); // Rotation like World
			mSVG.mul(mTransform);
			AffineTransform atTransform = new AffineTransform();
			atTransform.setToIdentity();
			MathUtilities.setAffineTransform(atTransform, mSVG);
			result = atTransform.createTransformedShape(result);
		}

		return result;
	}

	@Override
	public float maxSnapDistance()
	{
		// Guests snap only to hosts strictly closer than this distance.
		return 20.0f;
	}

	@Override
	public SnapHost findClosestHost(Solution solution)
	{
		TransformableEntity result = null;
		float maxDistance = maxSnapDistance();
		float closestDist = Float.MAX_VALUE;

		// Every node of the solution is scanned breadth-first. A candidate must be strictly closer
		// than maxSnapDistance(), and on equal distances the one found first is kept.
		Iterator<Object> iter = new EnumerationIterator(solution.breadthFirstEnumeration());

		while (iter.hasNext())
		{
			Object child = iter.next();
			if (child != this)
			{
				if (child instanceof TransformableEntity)
				{
					TransformableEntity candidate = (TransformableEntity) child;
					if (isMySnapHost(candidate) && candidate.isAvailableFor(this))
					{
						float distance = distanceToHost(candidate);
						if (distance < maxDistance)
						{
							if (distance < closestDist)
							{
								result = candidate;
								closestDist = distance;
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public boolean isMySnapHost(SnapHost candidate)
	{
		// The base class returns an empty collection, so no candidate matches and findClosestHost
		// returns null unless a subclass lists host classes.
		for (Class c : getSnapHostClasses())
		{
			if (c.isInstance(candidate))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the distance between this entity and the candidate SnapHost, as given by
	 * {@link #distanceTo(TransformableInterface)}, or Float.MAX_VALUE if the candidate
	 * is not a TransformableEntity.
	 */
	@Override
	public float distanceToHost(SnapHost candidate)
	{
		if (candidate instanceof TransformableEntity)
		{
			TransformableEntity entity = (TransformableEntity) candidate;
			return distanceTo(entity);
		}

		// A very large distance keeps non-TransformableEntity hosts out of range.
		return Float.MAX_VALUE;
	}

	/**
	 * returns the distance between this entity to the given TransformableInterface node 
	 * only between x & y coordinates
	 * 
	 * @param ti
	 * @return
	 */
	public float distance2DTo(TransformableInterface ti)
	{
		// If either entity lacks a geometric center, both sides use base points so the two points
		// are of the same kind. Z is dropped, so (0,0,5) to (3,4,100) gives 5.
		if (this.getGeometricCenterPointWorld() == null || ti.getGeometricCenterPointWorld() == null)
		{
			Point3f sourcePoint = this.getBasePointWorldSpace();
			Point3f targetPoint = ti.getBasePointWorldSpace();

			Point3f temp1 = new Point3f(sourcePoint.x, sourcePoint.y, 0); //Set the z coordinate to zero
			Point3f temp2 = new Point3f(targetPoint.x, targetPoint.y, 0); //Set the z coordinate to zero

			return MathUtilities.calculateLength(temp1, temp2);
		}
		else
		{
			Point3f sourcePoint = this.getGeometricCenterPointWorld();
			Point3f targetPoint = ti.getGeometricCenterPointWorld();

			Point3f temp1 = new Point3f(sourcePoint.x, sourcePoint.y, 0); //Set the z coordinate to zero
			Point3f temp2 = new Point3f(targetPoint.x, targetPoint.y, 0); //Set the z coordinate to zero

			return MathUtilities.calculateLength(temp1, temp2);
		}
	}

	/**
	 * calculate basic distance between geometric centers of two entities
	 * in a simple way, falling back to base points when a center is missing.
	 * don't check for parents or anything else
	 * @param ti
	 * @return distance
	 */
	public float distanceTo(TransformableInterface ti)
	{
		// The same center-or-base-point fallback as distance2DTo, but z is kept in the length.
		if (this.getGeometricCenterPointWorld() == null || ti.getGeometricCenterPointWorld() == null)
		{
			Point3f sourcePoint = this.getBasePointWorldSpace();
			Point3f targetPoint = ti.getBasePointWorldSpace();

			return MathUtilities.calculateLength(sourcePoint, targetPoint);
		}
		else
		{
			Point3f sourcePoint = this.getGeometricCenterPointWorld();
			Point3f targetPoint = ti.getGeometricCenterPointWorld();

			return MathUtilities.calculateLength(sourcePoint, targetPoint);
		}
	}

	@Override
	public boolean isAvailableFor(SnapGuest guest)
	{
		return true;
	}

	@Override
	public boolean doSnap(SnapGuest guest)
	{
		return false;
	}

	@Override
	public Collection<Class> getSnapHostClasses()
	{
		return new Vector<Class>();
	}

	@Override
	public boolean needSnapToHost()
	{
		return false;
	}

	@Override
	public boolean handleSnap(Solution solution)
	{
		SnapHost host;
		// The host search runs only when needSnapToHost() is true, and that defaults to false.
		if (needSnapToHost() && (host = findClosestHost(solution)) != null)
		{
			return host.doSnap(this);
		}
		return false;
	}

	@Override
	public float adjustForMinimumSize(float currentValue)
	{
		return currentValue;
	}

	@Override
	public String getQuoteDescription()
	{
		if (isCustom())
		{
			return getDescription();
		}
		else
		{
			return super.getQuoteDescription();
		}
	}

	@Override
	public String getSKU()
	{
		if (isCustom())
		{
			// Custom items report their option code as the SKU, or the configured default when the
			// attribute is missing.
			return getAttributeValue("customizable_optioncode", String.class);
		}
		else
		{
			return super.getSKU();
		}
	}

	@Override
	public String getQuoteHeading()
	{
		if (isCustom())
		{
			// All custom items are grouped under one quote heading.
			return "Custom Items";
		}
		else
		{
			return super.getQuoteHeading();
		}
	}

	@Override
	public float getItemPrice()
	{
		if (isCustom())
		{
			// Custom items are priced from the Custom_Item_Price attribute.
			return getCustomCost();
		}
		else
		{
			return super.getItemPrice();
		}
	}

	@Override
	public void handleAttributeInheritance()
	{
		if (shouldHandleAttributeInheritance())
		{
			super.handleAttributeInheritance();
		}
	}

	/**
	 * Assumption: Any overrides will have to consider whether or not the entity is in a Cut Solution
	 */
	public boolean shouldHandleAttributeInheritance()
	{
		// Custom entities skip attribute inheritance.
		return !isCustom();
	}

	@Override
	public String getDescription()
	{
		String result = "";

		if (isCustom())
		{
			String customDescription = "";
			if (getCustomDescription() != null && getCustomDescription().length() > 0)
			{
				customDescription += getCustomDescription();
			}

			if (customDescription.length() > 0)
			{
				// For example, "Desk" and "Oak top" give "Desk. Oak top". An empty custom
				// description leaves the base text unchanged.
				result = super.getDescription() + ". " + customDescription;
			}
			else
			{
				result = super.getDescription();
			}
		}
		else
		{
			result = super.getDescription();
		}
		return result;
	}

	//Default values come from the CustomItemUtilities settings
	public Object getDefaultValue(String pnName)
	{
		return CustomItemUtilities.load().getDefault(pnName);
	}

	@Override
	public <E> E getAttributeValue(String attName, Class<E> type) throws  IllegalArgumentException
	{
		Attribute attr = getAttributeObject(attName);
		if (attr == null)
		{
			// A missing attribute returns the CustomItemUtilities default. A default of the wrong
			// type throws a ClassCastException here without the attribute name.
			return type.cast(getDefaultValue(attName));
		}

		E result;

		try
		{
			final Object object = attr.getAttributeValue();
			result = type.cast(object);
		}
		catch (ClassCastException exception)
		{
			// Rethrown so the message names both the attribute and the requested type.
			throw new ClassCastException("Return type of attribute \"" + attName + "\" cannot be casted to " + type.getName());
		}
		return result;
	}

	//Applies the value as a string change to the named attribute
	@Override
	public void setAttributeValue(String pstrAttributeName, Object attributeValue, Class<?> attributeType) throws Exception {
		String newValue = null;
		if (attributeValue != null) {
			// Values are passed on as their toString() form, and null is passed as null.
			newValue = attributeValue.toString();
		}
		applyChangesForAttribute(pstrAttributeName, newValue);
	}

	/**
	 * Indicates whether this TransformableEntity instance is considered to be a
	 * custom item, as opposed to a normally defined item.
	 *
	 * @return true if this entity is custom. False, if it is a normal item.
	 */
	@Override
	public boolean isCustom()
	{
		boolean result = false;

		try
		{
			String identifier = CustomItemUtilities.load().getIdentifier();
			if (identifier == null)
			{
				result = false;
				// With no configured identifier, no entity is treated as custom.
				return false;
			}
			// A missing attribute falls back to the CustomItemUtilities default. Only a
			// ClassCastException from a non-Boolean value is turned into false here.
			result = this.getAttributeValue(identifier, Boolean.class);
		}
		catch (ClassCastException exception)
		{
			result = false;
		}

		return result;
	}

	/**
	 * If this isnt already set up as a custom entity then set it as one by setting
	 * the custom identifier attribute to true.
	 */
	@Override
	public void setToCustomEntity()
	{
		//Return if we are already a custom entity, there is nothing to do here
		if (this.isCustom()) return;
		//Mark this entity as custom
		try {
			String identifier = CustomItemUtilities.load().getIdentifier();
			setAttributeValue(identifier, true, Boolean.class);
		} catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,7389)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
		}
		// These run even when setting the identifier failed, because the exception is only logged.
		setModified(true);
		setDirty();
	}

	@Override
	public boolean allowCustom()
	{
		return true;
	}

	public Float getCustomCost()
	{
		return getAttributeValue("Custom_Item_Price", Float.class);
	}

	protected String getCustomDescription()
	{
		return getAttributeValue("customizable_description", String.class);
	}

	public float getElevationHeight()
	{
		return this.getHeight();
	}
	
	public boolean isInCutSolution()
	{
		Solution sol = getSolution();
		return (sol!=null && !sol.isMainSolution());
	}

	public boolean hasCutSolutionParent()
	{
		EntityObject parent = getParentEntity();
		return (parent instanceof Solution && !((Solution) parent).isMainSolution());
	}
	
	protected boolean hasValidParent()
	{
		return true;
	}
	
	/**
	 * If the parent is not valid, shows an error message and destroys this entity.
	 * @return true if the parent is valid
	 */
	protected boolean checkParent()
	{
		if (!hasValidParent())
		{
			// The entity is destroyed after the dialog, so a caller that gets false must not keep
			// using it.
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), errorMessageForParentValidation());
			destroy();
			return false;
		}
		else
			return true;
	}
	public String errorMessageForParentValidation()
	{
		return "Parent not valid";
	}

	@Deprecated
	public void paintDimensions(Ice2DContainer ortho)
	{
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(this.getEntWorldSpaceMatrix());

		moveDimensionText(matrix);

		if (dimensionText == null)
		{
			dimensionText = new LayerTextNode("Dimensions", this.getLayerName(), this, matrix, getDimensionText(), new Color(69, 69, 69));
		}
		dimensionText.setText(getDimensionText());

		paintText(ortho, dimensionText, matrix);
	}
	 
	protected void moveDimensionText(Matrix4f matrix)
	{
		Point3f bl = this.getGeometricCenterPointLocal();
		
		if (bl != null)
		{
			// The label is shifted left by its character count times the font multiplier, and down
			// by depth / 2.5. For example, "24x30" with multiplier 2 moves left 10, and depth 50
			// moves down 20.
			float numberTextWidth = getDimensionText().length() * this.getFontMultiplier();
			float x = bl.x - numberTextWidth;
			float y = (float)(bl.y - (this.getTransformDepth()/2.5));
			Point3f dimensionLocation = new Point3f(x, y, 0);
	
			Matrix4f translate = new Matrix4f();
			translate.setIdentity();
			translate.setTranslation(new Vector3f(dimensionLocation));
			// Post-multiplying applies the offset in the entity's local frame before the world
			// transform. The caller's matrix is changed in place.
			matrix.mul(translate);
		}
	}

	public void moveDimensionTextPublic(Matrix4f matrix)
	{
		this.moveDimensionText(matrix);
	}

	public void removeDimensionText()
	{
		if (dimensionText != null)
		{
			dimensionText.removeFromParent();
			dimensionText = null;
		}
	}
	/***********
	 * Get text to show in dimensions
	 * @return
	 */
	public String getDimensionText()
	{
		return MeasurementUtility.parseUnitToString(getTransformDepth()) + "x" + MeasurementUtility.parseUnitToString(getWidth());
	}
	

	/*********
	 * Whether or not we should show dimensions of this item
	 * By default don't show this info
	 * @return
	 */
	public boolean showDimensions()
	{
		return false;
	}

	/********
	 * Whether the dimension text should be added to the aggregate of 
	 * affected dimension text
	 * @return
	 */
	public boolean addDimension()
	{
		return true;
	}

	/********
	 * Access to skuText node
	 * @return
	 */
	public Ice2DTextNode getSKUTextNode()
	{
		return skuText;
	}
	
	@Deprecated
	public void paintSKU(Ice2DContainer ortho)
	{
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(this.getEntWorldSpaceMatrix());

		moveSKUText(matrix);

		if (skuText == null)
		{
			String layer = "SKUs";
			// Elevation entities attach the SKU label to their nearest TransformableEntity parent.
			TransformableEntity parent = !this.isElevationEntity() ? this : this.getParent(TransformableEntity.class);
			skuText = new LayerTextNode(layer, this.getLayerName(), parent, matrix, getSKUText(), new Color(69, 69, 69));
		}
		skuText.setText(getSKUText());

		paintText(ortho, skuText, matrix);
	}

	/***********
	 * Get text to show in sku
	 * @return String - return "" if sku doesn't exist
	 */
	public String getSKUText()
	{
		// Elevation entities read the SKU from their nearest TransformableEntity parent.
		TransformableEntity ent = !this.isElevationEntity() ? this : this.getParent(TransformableEntity.class);
		String theText = "";
		Attribute att = ent.getAttributeObject("Base_SKU");

		if (att!=null)
			theText = att.getValueAsString();
		return theText;
	}
	/********
	 * Whether we should print SKU of this item
	 * @return
	 */
	public boolean showSKU()
	{
		String val =  this.getAttributeValueAsString("Draw_SKU");
		// Unlike isPrintable, the match ignores case, and a missing value gives false.
		if (val !=null && val.equalsIgnoreCase("true"))
		{
			return true;
		}
		else return false;
	}
	protected void moveSKUText(Matrix4f matrix)
	{
		Point3f bl = this.getGeometricCenterPointLocal();
		if (bl != null)
		{
			//+2 to the x offset
			float x = bl.x - (this.getWidth() / 2) +2;
			float y = (float)(bl.y + (this.getTransformDepth() / 3.5));
			Point3f skuLocation = new Point3f(x, y, 0);

			Matrix4f translate = new Matrix4f();
			translate.setIdentity();
			translate.setTranslation(new Vector3f(skuLocation));
			matrix.mul(translate);
		}
	}

	public void moveSKUTextPublic(Matrix4f matrix)
	{
		this.moveSKUText(matrix);
	}

	public void removeSKUText()
	{
		if (skuText != null)
		{
			skuText.removeFromParent();
			skuText = null;
		}
	}

	/**
	 * Called by both SKUText and dimensionText.
	 * @param ortho
	 * @param textNode
	 * @param matrix
	 */
	@Deprecated
	public void paintText(Ice2DContainer ortho, Ice2DTextNode textNode, Matrix4f matrix) throws IllegalArgumentException
	{
		if (textNode == null)
		{
			throw new IllegalArgumentException("Text node can not be null");
		}

		textNode.setMoveOnPseudoTranslate(false);

		textNode.setSelectable(false);
		
		textNode.setFont(new Font("Sans", 0, getTextSize()));
		
		// Guarded so repeated paints reuse the node instead of adding it to the container again.
		if (!ortho.containsNode(textNode))
		{
			ortho.add(textNode);
		}
		
		// The rotation is appended after any text offset already in the matrix, so it turns the
		// text about its placed origin. The passed-in matrix is modified.
		matrix.mul(getTextRotation());
		textNode.setMatrix(matrix);
	}

	public Matrix4f getTextRotation()
	{
		Matrix4f rotate = new Matrix4f();
		rotate.setIdentity();
		return rotate;
	}

	public int getTextSize(){
		float textSize = 5.0f;
		Solution sol = this.getSolution();;
		if(sol != null)
		{
			textSize = sol.getAttributeValueAsFloat("Dimension_Text_Size", textSize);
		}
		// The size is truncated, not rounded, so 7.9 becomes 7.
		return (int) textSize;
	}
	
	/******
	 * Handles logic that will be invoked if an elevated entity is moved over/near a FloorSnapSet 
	 * @param fss
	 * @param isFssAuthority
	 */
	public void handleFloorIntersection(FloorSnapSet fss, boolean isFssAuthority)
	{
		return;
	}
	
	
	public void floorInteraction()
	{

		if (!FloorSnapSet.floorExists()) return;

		//Bypass floor "snapping" if this entity isn't in the solution or a GeneralSnapSet.
		EntityObject parent = this.getParentEntity();

		if (parent == null || !(parent instanceof Solution || parent instanceof GeneralSnapSet)) return;

		FloorSnapSet currentFloor = null;
		boolean overFloor = false;
		float targetZ = 0;

		Solution solution = getSolution();
		Iterator<?> iter = new EnumerationIterator(solution.breadthFirstEnumeration());
		while (iter.hasNext())
		{
			EntityObject sibling = (EntityObject) iter.next();
			if (sibling instanceof FloorSnapSet && ((FloorSnapSet) sibling).doFloorInteraction())
			{
				FloorSnapSet fss = (FloorSnapSet) sibling;
				// When several floors contain the base point, the last one in breadth-first order
				// sets targetZ. The affected-entity set of every floor is updated each pass, so
				// membership follows the current position.
				if (fss.intersectsFloorSnapSet(this.getBasePoint3f(), this.getBasePoint3f()))
				{
					currentFloor = fss;
					targetZ = currentFloor.getFloorHeight();
					fss.getAffectedEntities().add(TransformableEntity.this);
					overFloor = true;
				}
				else
				{
					fss.getAffectedEntities().remove(TransformableEntity.this);
				}
			}
		}

		// targetZ stays 0 when no floor contains the base point. Because moveDirectlyWithFloor()
		// defaults to true, such an entity is still dropped to z = 0 unless
		// ignoreFloorInteraction() says otherwise.
		if ((overFloor || moveDirectlyWithFloor()) && !ignoreFloorInteraction())
		{
			Point3f translate = new Point3f(this.getBasePoint3f()); 
			translate.z = targetZ;
			this.setBasePoint(translate);			
		}
	}

	protected boolean ignoreFloorInteraction()
	{
		return false;
	}
	

	public boolean moveDirectlyWithFloor()
	{
		return true;
	}

	/**
	 * Follow "isPrint" attribute
	 * default is always true if attribute is missing
	 * @return
	 */
	public boolean isPrintable()
	{
		Attribute isPrintAtt = getAttributeObject("isPrint");
		if (isPrintAtt != null)
		{
			String val = isPrintAtt.getValueAsString();
			// Case-sensitive, so "TRUE" gives false. A missing attribute gives true.
			if ("true".equals(val))
				return true;
			else
				return false;
		}
		else
		{
			//attribute is missing
			//return default value
			return true;
		}
	}
	
	protected EntityPaintable debugAssetContext = null;

	public void setDebugAssetContext(EntityPaintable assetContext) {
		this.debugAssetContext = assetContext;
	}

	public EntityPaintable getDebugAssetContext() {
		return this.debugAssetContext;
	}
	
	public Ice2DTextNode getDimensionTextNode() {
		return this.dimensionText;
	}

	public boolean shouldDrawSingleElevation()
	{
		// True if the default option of any required child type has Is_Traditional_Elevation set.
		for (RequiredChildTypeContainer chType : getCurrentOption().getTypeKeyList())
		{
			if(chType.getType().getDefaultOption().getAttributeValueAsBoolean("Is_Traditional_Elevation", false))
			{
				return true;
			}
		}
		return false;
	}

	public boolean shouldDrawMultipleElevation()
	{
		// Currently gives the same result as shouldDrawSingleElevation().
		if(this.shouldDrawSingleElevation())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the warning level of the first visible warning
	 * associated with this entity.
	 * <p>
	 * If no such WarningLevel is found, returns null.
	 */
	private WarningLevel getHighestPriorityWarningLevel()
	{
		WarningLevel theLevel = null;
	
		// Takes the level of the first visible warning, whatever the order of the warning list.
		if (this.hasVisibleWarning()) {
			theLevel = this.warning.getFirstVisibleWarning().getWarningLevel();
		}
		
		return theLevel;
	}

	/**
	 * Returns the alert DWG path of the most alerting WarningLevel associated
	 * with this entity, or null if there isn't one, using
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public String getAlertDWGPath()
	{
		String result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null) {
			result = highestLevel.getAlertDWGPath();
		}
		
		return result;
	}
	
	/**
	 * Returns most alert DWG block associated 
	 * with this entity, or null if there isn't one, using 
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public String getAlertDWGBlock(){
		String result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null){
			result = highestLevel.getAlertDWGBlock();
		}
		
		return result;
	}
	
	/**
	 * Returns the most alerting IceGVTStamp associated
	 * with this entity, or null if there isn't one.
	 * <p>
	 * If the entity has multiple alerts of different WarningType,
	 * WarningLevel.MULTI_STAMP is returned instead of the IceGVTStamp
	 * of the most alerting level visible.
	 * 
	 * @see WarningLevel#getAlertStamp()
	 */
	public IceGVTStamp getAlertStamp()
	{
		IceGVTStamp result = null;
		
		boolean hasMultiple = false;
		WarningType currentType = null;
		
		// Check for multiple different warning types
		for (WarningReason reason: this.getWarnings()) {
			if (!reason.isVisible()) continue;
			
			WarningLevel level = reason.getWarningLevel();
			if (level == null) {
				// Don't consider reasons without a warning level.
				continue;
			}
			
			if (currentType == null) {
				currentType = level.getWarningType();
			} else if (currentType != level.getWarningType()) {
				// We've found that there are multiple different visible types.
				// No need to look for more warning types.
				hasMultiple = true;
				break;
			}
		}
		
		if (hasMultiple) {
			// If there are multiple warning types, use the multi stamp
			// regardless of what the most alerting stamp is.
			result = WarningLevel.MULTI_STAMP;
		} else {
			WarningLevel highestLevel = getHighestPriorityWarningLevel();
			if (highestLevel != null) {
				result = highestLevel.getAlertStamp();
			}
		}
		
		return result;
	}

	/**
	 * Returns the alert shape of the most alerting WarningLevel associated
	 * with this entity, or null if there isn't one, using
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public Shape getAlertShape()
	{
		Shape result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null) {
			result = highestLevel.getAlertShape();
		}
		
		return result;
	}
	
	public void removeChildTypeForClass(Class clazz)
	{
		Iterator iter = this.getChildren();
		// Matches are collected first and destroyed afterwards, so the child iterator is not
		// walked while children are being removed.
		List<EntityObject> toDelete = new LinkedList<EntityObject>();
		while(iter.hasNext())
		{
			EntityObject obj = (EntityObject) iter.next();
			if(obj instanceof TypeableEntity)
			{
				TypeableEntity entity = (TypeableEntity) obj;
				if(entity.getCurrentType().getEntityClass().equals(clazz))
				{
					toDelete.add(obj);
				}
			}
		}

		for (EntityObject toDeleteObject : toDelete)
		{
			toDeleteObject.destroy();
		}
	}
	
	public boolean isAuto3DShadow() {
		// Shadows apply only to direct children of the Solution that are not fully below the
		// floor, and never while FINISHMAP_DEBUG is set.
		boolean result = this.getParentEntity() instanceof Solution && !isEntityBelowFloor();
		
		if(IceBoxApp.FINISHMAP_DEBUG)
			result = false;
		
		return result;
	}
	
	/**
	 * Returns true if the entity is fully below the floor.
	 * @return true if fully below floor, false otherwise.
	 */
	public boolean isEntityBelowFloor() {
		boolean result = false;

		Point3f localGC = this.getGeometricCenterPointLocal();

		if (localGC == null) {
			// A missing geometric center is treated as the local origin.
			localGC = new Point3f();
		}

		float min_x = localGC.x - ((this.getXDimension()) * 0.5f);
		float min_y = localGC.y - ((this.getYDimension()) * 0.5f);
		float min_z = localGC.z - ((this.getZDimension()) * 0.5f);
		float max_x = localGC.x + ((this.getXDimension()) * 0.5f);
		float max_y = localGC.y + ((this.getYDimension()) * 0.5f);
		float max_z = localGC.z + ((this.getZDimension()) * 0.5f);

		Point3f localCorner1 = new Point3f(min_x, min_y, min_z);
		Point3f localCorner2 = new Point3f(max_x, max_y, max_z);
		
		Point3f worldCorner1 = this.convertPointToWorldSpace(localCorner1);
		Point3f worldCorner2 = this.convertPointToWorldSpace(localCorner2);
		
		// Only two opposite corners of the local box are tested. The entity counts as below the
		// floor only when both are below world z = 0. For example, center z 10 with z-dimension 30
		// spans -5 to 25, so the result is false.
		if (worldCorner1.z < 0 && worldCorner2.z < 0) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public TypeableEntity getNonVisible() {
		// If the current option has no catalog part, one is loaded from the Base_SKU and
		// Catalog_Name attributes and stored on the option. The method returns null when the
		// catalog or the part is not found.
		this.modifyCurrentOption();
		CatalogOptionObject catOpt = null;
		catOpt = currentOption.getCatalogPart();
		Catalog catalog;
		if(catOpt == null)
		{
			String sku = this.getAttributeValueAsString("Base_SKU");
			String catalogName = this.getAttributeValueAsString("Catalog_Name");
			catalog = (Catalog) Solution.getCatalogs().get(catalogName);
			if (catalog == null)	    
				return null;
			catOpt = OptionObject.loadCatalogOption(catalog, sku, true);
			if (catOpt == null)
				return null;
			this.getCurrentOption().setCatalogPart(catOpt);
		}
		else
		{
			catalog = catOpt.getCatalog();
		}
		String catalogTypeName = catalog.getCatalogTypeName();
		LightWeightTypeObject res = (LightWeightTypeObject) Solution.getWorldLightWeightTypes().get(catalogTypeName);
		TypeObject originalType = res.getType();
		TypeableEntity result = null;
		String catalogOptionName = catalog.prefix(catOpt.getPartName());
		result = (TypeableEntity) EntityObject.createNewEntity(catalogOptionName, originalType, res, catOpt);
		return result;
	}

	@Override
	public void addToCutSolution(Vector cosVector, Vector ents, Solution retVal, boolean disassociate)
	{
		// Only entities whose direct parent is a Solution use the inherited cut-solution path.
		if (getParent() instanceof Solution)
		{
			super.addToCutSolution(cosVector, ents, retVal, disassociate);
		}
		else
		{
			addToCutSolutionForNonSolutionParent(cosVector, ents, retVal, disassociate);
		}
	}


}
