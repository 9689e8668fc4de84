/*
 * Manages a set of lightweight sub components that hang off a host entity, stored in one map from
 * type to list. Many host calls are passed on to the sub components after the superclass runs:
 * solving, 2D and 3D drawing, calculation, pseudo transforms, destruction, layering and
 * transparency. validateLightWeightComponents keeps the number of sub components of each light
 * weight child type between the option's minimum and maximum, creating new ones reflectively or
 * removing the oldest ones. After solve, sub components with a UV3 tag take their location, face
 * normal and shape name from named faces of the host's 3D model. Mouse picks store
 * subComponentToSelect, and handleSelect then either finishes a normal host selection or keeps the
 * click among the sub components. Editor changes, compare counts and XML persistence walk the same
 * map.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightWeightSubComponentHostImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;

/**
 * This class is used to bookend a basic module so that we can add fast and light weight sub components to it, which can either be barebones
 * cubes, or fully qualified objects hung off the hidden cube.
 */
public abstract class LightWeightSubComponentHost extends TransformableTriggerUser  {

	private static Logger logger = Logger.getLogger(LightWeightSubComponentHost.class);
	/**
	 * Keyed by TypeObject. Each list keeps its sub components in insertion order, and validation
	 * removal, XML numbering and UV3 face numbering all rely on that order. A type key stays in
	 * the map with an empty list after its last sub component is removed.
	 */
	protected HashMap<TypeObject,ArrayList<LightWeightSubComponent>> subComponentsByType= new HashMap<TypeObject, ArrayList<LightWeightSubComponent>>();  // all the sub components of this entity, by type

	/**
	 * setupSubComponentLocationsUsing3DModel sets this to false at its end, and
	 * shouldSetLocationsUsing3DModel reads it. Nothing in this class sets it back to true.
	 */
	protected boolean needToCalcLocationdFromModel = true;

	protected LightWeightSubComponent subComponentToSelect = null; //this is the one that gets picked and clicked on to turn on selection,  it gets set to selected when the user clicks on it

	/**
	 * True when the host's selection came through a sub component. In that state a 2D drag start
	 * deselects instead of dragging, 2D moves are refused, and stopMove2D deselects. The
	 * three-argument setSelected clears it on any deselection.
	 */
	private boolean selectedFromLightWeight = false;

	public static final String LIGHT_WEIGHT_FACE_SIZE = "Light_Weight_Face_Size";

	/**
	 * These 2D nodes belong to this host. cutFromTree2D detaches each one from its parent and
	 * empties both lists, and drawElevationImage is where lightWeightImageNodes is filled.
	 */
	ArrayList<Ice2DCubeNode> lightWeightSelectionNodes = new ArrayList<Ice2DCubeNode>();
	ArrayList<Ice2DLightImageNode> lightWeightImageNodes = new ArrayList<Ice2DLightImageNode>();

	
	public LightWeightSubComponentHost(String id, TypeObject entinfo, OptionObject oi) {
		super(id, entinfo, oi);

	}

	/**
	 * The superclass state is copied into the given host first. Clones of this host's sub
	 * components are then appended to it and re-homed with setHost. The target is returned, not
	 * this.
	 */
	public LightWeightSubComponentHost buildClone(LightWeightSubComponentHost lwsch) {
		super.buildClone(lwsch);
		this.copySubComponentsOver(lwsch);
		return lwsch;
	}

	/**
	 * Sub components are copied into the target before the superclass frame clone runs, so they
	 * are already in the target's map while it runs. The result is whatever the superclass
	 * returns.
	 */
	public EntityObject buildFrameClone(LightWeightSubComponentHost lwsch, EntityObject parent) {
		EntityObject eo;
		this.copySubComponentsOver(lwsch);
		eo = super.buildFrameClone(lwsch, parent);
		return eo;
	}



	/**
	 * A face whose name matches a sub component's shape name gets that sub component's material.
	 * Any other face is hidden when makeShapeTransparent says so, and otherwise gets the
	 * superclass finish with the given material. The shape lookup is only done for hosts that
	 * report children faces.
	 */
	protected void apply3DFinish(IceMaterial material, Shape3D shape3d, String textureRespectKey) {
		boolean defaultApply = true;

		if (hasChildrenFaces()) {
			LightWeightSubComponent lwsc = containsShape(shape3d);
			if (lwsc != null) {
				defaultApply = false; // the sub component's material is applied to this face instead of the default
				lwsc.getIceMaterial().applyTo(shape3d, true);
			}
		}

		if (defaultApply) {
			if (makeShapeTransparent(shape3d.getName())) {
				shape3d.setVisible(false);
			} else {
				super.apply3DFinish(material, shape3d, textureRespectKey);
			}
		}
	}


	protected boolean makeShapeTransparent(String shapeNameInModel) {
		return false; //true hides faces that are in the model but are not used for light weight sub components
	}



	/**
	 * Linear search over every type and every sub component. It returns the first sub component
	 * whose shape name exactly equals the face name, or null. Sub components without a shape name
	 * are skipped, and if two share a name, map iteration order decides which one is returned.
	 */
	public LightWeightSubComponent containsShape(Shape3D shape) {
		LightWeightSubComponent lwcs;
		String shapeName;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();
				shapeName = lwcs.getShapeName();
				if (shapeName != null && shape.getName().equals(shapeName)) {
					return lwcs;			
				}			
			}
		}
		return null;
	}

	/**
	 * Light weight sub components are brought into line before the superclass validates the
	 * ordinary child types.
	 */
	public void validateChildTypes() {
		if (shouldValidateLightWeightComponents()) {
			validateLightWeightComponents();
		}

		super.validateChildTypes();

	}

	/**
	 * Override this to tell the lightWeightSubComponents that it has to make sure the light weight sub components are validated against the parent children required
	 */
	public boolean shouldValidateLightWeightComponents() {
		return true;
	}




	/**
	 * This function will go through the possible requiredChildTypes for this Entity, and for any sub components (light weight) 
	 * types , we will go through and make sure it is accurate - according to the current option selected and attributes.
	 */
	protected void validateLightWeightComponents() {
		TypeObject possibleChild;
		Class<?> cl;

		int lightWeightRequiredTypeCount = 0; //counts the light weight child types; if there are none, the existing sub components get cleared
		// With a null type key list nothing is done, not even the clearing at the end.
		Vector typeKeyList = getCurrentOption().getTypeKeyList();
		if (typeKeyList != null) {
			for (Iterator iterator = typeKeyList.iterator(); iterator.hasNext();) {
				RequiredChildTypeContainer requiredChildTypeContainer = (RequiredChildTypeContainer) iterator.next();
				possibleChild = requiredChildTypeContainer.getType();
							
				if (possibleChild != null) {
					cl = possibleChild.getEntityClass();
					// Only required child types whose entity class is a LightWeightSubComponent
					// subclass are handled here. Before such a type is validated, each of its
					// possible options is linked to its catalog part with false.
					if (possibleChild != null && LightWeightSubComponent.class.isAssignableFrom(cl)) {
						List<OptionObject> possibleOptions = possibleChild.getPossibleOptionVector();
						for (Iterator iterator2 = possibleOptions.iterator(); iterator2
										.hasNext();) {
									OptionObject optionObject = (OptionObject) iterator2.next();
									optionObject.linkToCatalogPart(false);
						}
						lightWeightRequiredTypeCount++;
						validateChildType(requiredChildTypeContainer, possibleChild, cl);
					}
				}
			}

			// Example: an option whose key list holds only ordinary child types leaves the count
			// at 0, so sub components left over from a previous option are all dropped together.
			if (lightWeightRequiredTypeCount == 0 && subComponentsByType.size() > 0) {
				subComponentsByType.clear(); //cleared directly instead of going through destroyLeftOverChildren
				
			}
		}
	}

	/**
	 * Example with min 2 and max 4: no list yet creates 2, a list of 1 creates 1, a list of 6
	 * removes 2, and sizes from 2 to 4 are left alone. In the creation branch max is not checked.
	 */
	protected void validateChildType(RequiredChildTypeContainer requiredChildTypeContainer, TypeObject possibleChild, Class<?> cl) {
		int min = requiredChildTypeContainer.getMinRequired();
		int max = requiredChildTypeContainer.getMaxRequired();
		ArrayList<LightWeightSubComponent> children = subComponentsByType.get(possibleChild);
		if (children == null || children.size() < min) {
			this.createRemainingChildren(possibleChild, cl, min, children);
		}else if (children.size() > max) {
			destroyLeftOverChildren(possibleChild, max, children);
		}
	}

	/**
	 * Removes the surplus from the front of the list, so the oldest sub components go first.
	 * Returns the ones that were removed.
	 */
	protected List<LightWeightSubComponent> destroyLeftOverChildren(TypeObject possibleChild, int max, ArrayList<LightWeightSubComponent> children) {
		List<LightWeightSubComponent> subComps = new ArrayList<LightWeightSubComponent>();
		// Worked out once before the loop, so the shrinking list does not change how many are
		// removed; size 6 with max 4 gives 2 removals.
		int remove = children.size() - max;
		for (int i = 0; i < remove; i++) {
			LightWeightSubComponent lwsc = children.get(0);
			lwsc = destroySubComponent(lwsc, possibleChild);//always remove the first one, because we are taking them out, if we test the max again, it gets smaller
			if (lwsc != null) {
				subComps.add(lwsc);
			}
		}
		return subComps;
	}

	/**
	 * Creates min minus the current size new sub components, each with the type's default option;
	 * min 3 with a list of 1 makes 2. When the default option is null, addNewChild uses the
	 * host-only constructor.
	 */
	protected void createRemainingChildren(TypeObject possibleChild, Class<?> cl, int min, ArrayList<LightWeightSubComponent> children) {
		int required = 0;
		if (children == null) {
			required = min;
		} else {
			required = min - children.size();
		}
		OptionObject possibleOptionObject = possibleChild.getDefaultOption();

		for (int i = 0; i < required; i++) {			
			addNewChild(possibleChild, cl, possibleOptionObject);
		}

	}


	/**
	 * Builds the sub component reflectively, registers it under possibleChild through
	 * addSubComponent, and returns it. The entity class needs a public constructor taking
	 * (LightWeightSubComponentHost) when there is no option, or (OptionObject,
	 * LightWeightSubComponentHost) when there is one. A reflection failure or NullPointerException
	 * during construction is logged and printed, null is returned, and nothing is added to the
	 * map.
	 */
	private Object addNewChild(TypeObject possibleChild, Class<?> cl, OptionObject possibleOptionObject) {
		try {
			if (possibleOptionObject == null) {										

				return addSubComponent((LightWeightSubComponent) cl.getConstructor(new Class[]{LightWeightSubComponentHost.class}).newInstance(new Object[]{this}), possibleChild); //this calls the constructor for the class with the host
			} else {		
				return addSubComponent((LightWeightSubComponent) cl.getConstructor(new Class[]{OptionObject.class, LightWeightSubComponentHost.class}).newInstance(new Object[]{possibleOptionObject, this}), possibleChild); //this calls the constructor for the class with the option and the host
			}
		} catch (NoSuchMethodException e) {
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		} catch (InstantiationException e) {
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		} catch (NullPointerException e) {
					
			logger.error("NoSuchMethodException: [LightWeightSubComponentHost().addNewChild]" + cl);
			e.printStackTrace();
		}  
		return null;
	}


	/**
	 * Model-based placement runs after the superclass solve, and only while
	 * shouldSetLocationsUsing3DModel holds.
	 */
	public void solve() {
		super.solve();

		if (shouldSetLocationsUsing3DModel()) {
			setupSubComponentLocationsUsing3DModel();
		}
	}

	/**
	 * Each sub component is drawn into the same parent group and layer as the host, right after
	 * the host. drawSubComponent lets a subclass turn this off for a given layer.
	 */
	public void draw3D(Group parentGroup, int layer68) {
		super.draw3D(parentGroup, layer68);
		if (drawSubComponent(layer68)) {
			for (TypeObject type : subComponentsByType.keySet()){
				for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
					LightWeightSubComponent lwcs = iterator.next();
					lwcs.draw3D(parentGroup, layer68);
				}
			}
		}
	}





	protected boolean drawSubComponent(int layer) {	//returns false when the sub components should not be drawn
		return true;
	}

	/**
	 * Adds sub component attributes to the list the superclass returned. When no sub component is
	 * selected, every sub component contributes; otherwise only the selected ones do. An attribute
	 * is skipped when one already in the list has the same alternate name, when it is already
	 * contained, or when it is not visible. So the first sub component to supply a given alternate
	 * name wins.
	 */
	public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode){
		Collection<Attribute> attributes = super.getAttributesForAttributeExplorer(mode);
		boolean shouldAddChildOnlyChildrenAttributes = !anyComponentsSelected();
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				if (shouldAddChildOnlyChildrenAttributes || lwcs.isSelected()) {
					for (Attribute attribute : lwcs.getAllAttributesForAttributeExplorer(mode)) {
						boolean add = true;
						// The scan covers attributes that earlier sub components added in this
						// same call, so duplicates across sub components are dropped too.
						for (Attribute existing : attributes) {
							if (existing.getAlternateName().equals(attribute.getAlternateName())) {
								add = false;
							}
						}

						if (add) {
							if (!attributes.contains(attribute) && attribute.isVisible()) {
								attributes.add(attribute);
							}
						}
					}
				}
			}
		}
		
		return attributes;
	}

	/**
	 * This should be a list of possible options for a given attribute - it is called from the attribute explorer
	 */
	public Vector<OptionObject> getPossibleOptionsForAttribute(String aKey){
		// For each contributing sub component, appends its type's options as filtered by
		// IndicatorUtilities against that sub component's attributes. Contributing means every sub
		// component when none is selected, and only the selected ones otherwise. Vector.addAll
		// keeps duplicates, so an option can appear once per sub component of a type.
		Vector<OptionObject> options = super.getPossibleOptionsForAttribute(aKey);
		boolean childrenSelected = anyComponentsSelected();
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				if (childrenSelected) {	
					if (lwcs.isSelected()) {
						Vector<OptionObject> allOptions = type.getPossibleOptionVector();
						// The wrapper has no overriding attribute, so the filter sees the sub
						// component's current values.
						Collection<OptionObject> filteredOptions = IndicatorUtilities.filterUpToAttribute(aKey, new LightWeightSubComponentIndicatorWrapper(lwcs, null, type), null, allOptions);
						options.addAll(filteredOptions);
					}
				} else {
					Vector<OptionObject> allOptions = type.getPossibleOptionVector();
					Collection<OptionObject> filteredOptions = IndicatorUtilities.filterUpToAttribute(aKey, new LightWeightSubComponentIndicatorWrapper(lwcs, null, type), null, allOptions);
					options.addAll(filteredOptions);
				}
			}
		}
		return options;
	}



	/**
	 * The host applies the edit to itself first and then passes it to its sub components. The
	 * affected child id and the plain value list are not passed on.
	 */
	public void applyChangesFromEditor(String attributeKey, PossibleValue newValue, Collection<PossibleValue> oldValues, Collection<String> values, String affectedChildID, InheritanceTypes.INHERITANCE inheritance) {
		super.applyChangesFromEditor(attributeKey, newValue, oldValues, values, affectedChildID, inheritance);
		applyChangesFromEditorForSubComponents(attributeKey, newValue, oldValues, inheritance);
	
	}
	/**
	 * The loop body runs at most once, for whichever type the map yields first, and does nothing
	 * on an empty map. The pass it runs already walks every type.
	 */
	protected void applyChangesFromEditorForSubComponents(String attributeKey, PossibleValue newValue, Collection<PossibleValue> oldValues, InheritanceTypes.INHERITANCE inheritance) {
		boolean doOptionChecks;
		for (TypeObject type : subComponentsByType.keySet()){			
			Vector possibleOptionVector = type.getPossibleOptionVector();
			String val = newValue.getValue();
			String aFilterValue = null;
			// The first old value, if there is one, becomes a filter. Only sub components whose
			// current value for the key equals it are changed.
			if (oldValues != null && oldValues.size() > 0) {
				PossibleValue old = oldValues.iterator().next();
				aFilterValue = old.getValue();
			}
			// The first pass is limited to selected sub components, unless the inheritance is
			// ALL_ENTITIES or SAME_ENTITIES.
			doOptionChecks = handleSubComponentOptionChanges(true, attributeKey, val, possibleOptionVector, aFilterValue, inheritance);
			
			//if no selected sub component took the change, a second pass applies it without the selection restriction
			if (!doOptionChecks) {
				// doOptionChecks is false here, so this call runs with onlySelected false and
				// every sub component that accepts the key is considered.
				doOptionChecks = handleSubComponentOptionChanges(doOptionChecks, attributeKey, val, possibleOptionVector, aFilterValue, inheritance);
			}
			
			// Any change marks the host modified and dirty, and calls setElevationsModified on the
			// ElevationPaintable parent if there is one.
			if (doOptionChecks) {
				setModified(true);	
				setElevationsModifiedAndDirty();
			}			
			break; //handleSubComponentOptionChanges already covers the sub components of every type
		}
	}
	/**
	 * Marks this host dirty and notifies the ElevationPaintable returned by getParent, if any,
	 * that its elevations changed.
	 */
	public void setElevationsModifiedAndDirty() {
		setDirty();
		ElevationPaintable elevationPaintable = this.getParent(ElevationPaintable.class);
		if (elevationPaintable != null) {
			elevationPaintable.setElevationsModified(); 
		}
	}

			
	/**
	 * Picks an option for one sub component as if its attribute already held the new value. A
	 * clone of the attribute gets the value, and the wrapper serves that clone for its key while
	 * other keys come from the sub component. The sub component then receives the chosen option,
	 * and keeps its current one when selectOptionUsingIndicators returns null. If the sub
	 * component lacks the attribute, selection runs on its unchanged attributes.
	 */
	protected void handleOptionChangeForSubComponent(TypeObject type, LightWeightSubComponent lwcs, String attributeKey, String attributeValue, Vector<OptionObject> possibleOptionVector) {
		Priority[] priorityList = type.getPriorityList();
		Attribute existing = lwcs.getAttributeObject(attributeKey);
		Attribute clone = null;
		if (existing != null) {
			clone = (Attribute) existing.clone();
			clone.setCurrentValueAsString(attributeValue);
		}								

		OptionObject oo = IndicatorUtilities.selectOptionUsingIndicators(new LightWeightSubComponentIndicatorWrapper(lwcs, clone, type), priorityList, possibleOptionVector, null);
		if (oo != null) {
			lwcs.setCurrentOption(oo);
		}
	}

	/**
	 * Walks every sub component of every type. Returns true when at least one was passed to
	 * handleOptionChangeForSubComponent, whether or not its option actually changed.
	 */
	protected boolean handleSubComponentOptionChanges(boolean onlySelected, String attributeKey, String val, Vector<OptionObject> possibleOptionVector, String aFilterValue, InheritanceTypes.INHERITANCE inheritance) {
		boolean changed = false;
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();
				if (lwcs.canAcceptEditorChange(attributeKey)) {							
					// With onlySelected false, every accepting sub component passes. With true,
					// only selected ones pass, unless the inheritance is ALL_ENTITIES or
					// SAME_ENTITIES, which let all of them through.
					if (!onlySelected || (onlySelected && lwcs.isSelected()) || inheritance.equals(InheritanceTypes.INHERITANCE.ALL_ENTITIES) || inheritance.equals(InheritanceTypes.INHERITANCE.SAME_ENTITIES)) {										
						// A null filter matches everything. Otherwise the current value must equal
						// the old value exactly: an old value A changes only sub components that
						// now hold A.
						if (aFilterValue == null || aFilterValue.equals(lwcs.getAttributeValueAsString(attributeKey))) {									
							changed = true;
							handleOptionChangeForSubComponent(type, lwcs, attributeKey, val, type.getPossibleOptionVector());																		
						}	
					}

				}
			}
		}
		return changed;
	}

	/**
	 * Places sub components on faces of the host's 3D model, in two groups formed by
	 * collectShapeUV3Tags. Tagged sub components with no shape name are matched to numbered UV3
	 * faces and take that face's name. Tagged ones that already have a shape name are looked up by
	 * that name. The flag is cleared at the end even when no model is found, so solve does not try
	 * again.
	 */
	protected void setupSubComponentLocationsUsing3DModel() {
		// The inherited model3D field is loaded lazily the first time it is needed.
		if (model3D == null) {
			model3D = get3DModel();
		}

		if (model3D != null) {				
			ArrayList<LightWeightSubComponent> childrenSetByModel = new ArrayList<LightWeightSubComponent>();
			ArrayList<LightWeightSubComponent> subComps;
			Vector<Shape3D> faces = new Vector<Shape3D>();
			ArrayList<LightWeightSubComponent> childrenSetByChild = new ArrayList<LightWeightSubComponent>();
			for (TypeObject type : subComponentsByType.keySet()){
				subComps = subComponentsByType.get(type);		
				// i runs from 1 to the size so it can be the 1-based face number in the UV3 label.
				// Numbering restarts at 1 for each type.
				for (int i = 1; i < subComps.size() + 1; i++) {

					collectShapeUV3Tags(childrenSetByModel, faces, subComps, i, childrenSetByChild);
				}
			}




			// the world space matrix multiplied by the ASE transform matrix, used to test against the uv3 points
			Matrix4f localPaintingMatrixForUV3DataFaces = getPaintingMatrixForSubComponents();

			// Faces are applied only when the number of faces found equals the number of
			// model-placed sub components; otherwise none of that group is placed. Example: three
			// tagged sub components but only two matching faces leaves all three unplaced.
			if (faces.size() == childrenSetByModel.size()) {
				Shape3D uv3Shape;
				for (int i = 0; i < faces.size(); i++) {
					uv3Shape = faces.get(i);
					if (uv3Shape.getGeometry() != null) {
						// Each face takes the first remaining sub component whose tag occurs in
						// the face name, and removes it from childrenSetByModel, so faces and sub
						// components pair up one to one in list order. A face without geometry
						// consumes no sub component.
						validateSubComponentPositionFromModel(childrenSetByModel, localPaintingMatrixForUV3DataFaces, uv3Shape);
					}
				}
			}


			// For sub components whose shape name is already set, the shape found by that name
			// supplies the location and normal. If no shape is found, the sub component keeps its
			// previous location and normal.
			for (Iterator<LightWeightSubComponent> iterator = childrenSetByChild.iterator(); iterator.hasNext();) {
				LightWeightSubComponent lightWeightSubComponent = iterator.next();
				String shapeName = lightWeightSubComponent.getShapeName();
				Shape3D shape = Utility3D.findShapeBySubstring(model3D, shapeName);
				if (shape != null) {
					Point3f pointInYSpace = Utility3D.calculateCenterOfFace(shape, localPaintingMatrixForUV3DataFaces);
					org.openmali.vecmath2.Vector3f normal = Utility3D.calculateNormalFromFace(shape, localPaintingMatrixForUV3DataFaces);
					// only the X rotation of the face normal is used
					double faceNormal = Math.toDegrees(normal.getX());
					// The face center is computed in the painted space and converted back into
					// this host's space before it is stored.
					Point3f modelSpace = MathUtilities.convertSpaces(pointInYSpace, getSolution(), this);
					lightWeightSubComponent.setLocationInParentSpace(modelSpace);
					lightWeightSubComponent.setFaceNormal(faceNormal);
				}
			}
		}

		needToCalcLocationdFromModel = false;	
	}


	/**
	 * Sorts the sub component at 1-based position i of its type's list into one of the two groups.
	 * One without a UV3 tag goes into neither group and is not placed from the model. For a tag
	 * without a shape name, every model shape whose name contains the label is appended to faces.
	 */
	private void collectShapeUV3Tags(ArrayList<LightWeightSubComponent> childrenSetByModel, Vector<Shape3D> faces, ArrayList<LightWeightSubComponent> subComps, int i, ArrayList<LightWeightSubComponent> childrenSetByChild) {
		LightWeightSubComponent lightWeightSubComponent = subComps.get(i - 1);
		String uv3Tag = lightWeightSubComponent.getSubComponentUV3Tag();
		String uv3Name = lightWeightSubComponent.getShapeName();
		if (uv3Tag != null && uv3Name == null) {
			childrenSetByModel.add(lightWeightSubComponent);
			// Example with tag X: position 3 gives X03_UV3 and position 12 gives X12_UV3.
			String uv3Label = uv3Tag + i + "_UV3";
			if (i < 10) {
				uv3Label = uv3Tag + "0" + i + "_UV3";
			}
			Utility3D.findShapesBySubstring(model3D, uv3Label, faces);
		}

		if (uv3Tag != null && uv3Name != null) {
			childrenSetByChild.add(lightWeightSubComponent);
		}
	}

	/**
	 * Assigns one UV3 face to a sub component: the face center and normal are computed with the
	 * painting matrix, and the center is converted into host space. The face's name is stored as
	 * the sub component's shape name. Once named, the sub component falls into the shape-name
	 * group the next time collectShapeUV3Tags runs.
	 */
	private void validateSubComponentPositionFromModel(ArrayList<LightWeightSubComponent> childrenSetByModel, Matrix4f localPaintingMatrixForUV3DataFaces, Shape3D uv3Shape) {
		String uv3ShapeName = uv3Shape.getName();

		LightWeightSubComponent firstSubComponentForShape = getFirstSubComponentForShape(uv3ShapeName, childrenSetByModel);

		Point3f pointInYSpace = Utility3D.calculateCenterOfFace(uv3Shape, localPaintingMatrixForUV3DataFaces);
		org.openmali.vecmath2.Vector3f normal = Utility3D.calculateNormalFromFace(uv3Shape, localPaintingMatrixForUV3DataFaces);
		// only the X rotation of the face normal is used
		double faceNormal = Math.toDegrees(normal.getX());
		Point3f modelSpace = MathUtilities.convertSpaces(pointInYSpace, getSolution(), this);
		firstSubComponentForShape.setLocationInParentSpace(modelSpace);
		firstSubComponentForShape.setShapeName(uv3ShapeName);
		firstSubComponentForShape.setFaceNormal(faceNormal);
	}

	/**
	 * Starts from identity and multiplies on the right by the world matrix and then the ASE
	 * transform, giving world times ASE. A point is therefore moved by the ASE transform first and
	 * by the world matrix second.
	 */
	public Matrix4f getPaintingMatrixForSubComponents() {
		Matrix4f localPaintingMatrixForUV3DataFaces = new Matrix4f();
		localPaintingMatrixForUV3DataFaces.setIdentity();
		Matrix4f worldSpaceMatrix = (Matrix4f) getEntWorldSpaceMatrix().clone();						
		Matrix4f asTransformMatrix = (Matrix4f) getEntityASETransformMatrix().clone();
		localPaintingMatrixForUV3DataFaces.mul(worldSpaceMatrix);
		localPaintingMatrixForUV3DataFaces.mul(asTransformMatrix);
		return localPaintingMatrixForUV3DataFaces;
	}

	/**
	 * Matches by containment: face X03_UV3 contains tag X. Faces were collected in the same order
	 * as childrenSetByModel, so when each label matched one face, taking the first remaining match
	 * pairs each face with the sub component that built its label. Returns null and removes
	 * nothing when no tag matches.
	 */
	private LightWeightSubComponent getFirstSubComponentForShape(String faceName, ArrayList<LightWeightSubComponent> childrenSetByModel) {
		String uv3Tag;
		LightWeightSubComponent firstSubComponentForShape = null;

		for (Iterator<LightWeightSubComponent> iterator = childrenSetByModel.iterator(); iterator.hasNext();) {
			LightWeightSubComponent lightWeightSubComponent = iterator.next();
			uv3Tag = lightWeightSubComponent.getSubComponentUV3Tag();
			if (uv3Tag != null && faceName.contains(uv3Tag)) {
				firstSubComponentForShape = lightWeightSubComponent;
				break;
			}
		}
		childrenSetByModel.remove(firstSubComponentForShape); //the matched one is removed so it is not used for another face
		return firstSubComponentForShape;
	}






	/**
	 * True only for hosts with children faces, before placement has run, and with at least one
	 * type key in the map. A key with an empty list still makes the map non-empty.
	 */
	public boolean shouldSetLocationsUsing3DModel() {
		return hasChildrenFaces() && needToCalcLocationdFromModel && !subComponentsByType.isEmpty();
	}

	/**
	 * Adds this host to the map's entity list under a new PossibleValue for the host's own value.
	 * Each contributing sub component's value then adds this host again, not the sub component.
	 * Sub components contribute when none is selected or when they are selected, and only when
	 * shouldAddAttribute allows the key and the value is not null. Nothing is added when the
	 * parent entity is a selected LightWeightSubComponentHost.
	 */
	public void contributeAttributesToCurrentValuesMergeForPropertyEditor(HashMap<PossibleValue, Collection<EntityObject>> currentValuesMap, Attribute attribute) {
		if (getParentEntity() instanceof LightWeightSubComponentHost && getParentEntity().isSelected()) {
			//do nothing, we don't want the editor to get the info from selected children
		} else {
			Attribute entityAttribute = getAttributeObject(attribute.getKey());
			if (entityAttribute != null) {
				PossibleValue currentPossibleValue = new PossibleValue(entityAttribute.getValueAsString());
				// The list is created the first time a value key is seen, then appended to.
				if (currentValuesMap.get(currentPossibleValue) == null) {
					currentValuesMap.put(currentPossibleValue, new LinkedList<EntityObject>());
				}
				currentValuesMap.get(currentPossibleValue).add(this);
			}
			LightWeightSubComponent lwcs;
			boolean noComponentsSelected = !anyComponentsSelected(); //if none are selected, the values of all the sub components are added
			String key;
			for (TypeObject type : subComponentsByType.keySet()){
				for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
					lwcs = iterator.next(); 
					if (noComponentsSelected || lwcs.isSelected()) {
						key = attribute.getKey();
						if (lwcs.shouldAddAttribute(key)) {
							String val = lwcs.getAttributeValueAsString(key);
							if (val != null) {
								PossibleValue subComponentValue = new PossibleValue(val);
								if (currentValuesMap.get(subComponentValue) == null) {
									currentValuesMap.put(subComponentValue, new LinkedList<EntityObject>());
								}
								currentValuesMap.get(subComponentValue).add(this);
							}
						}
														
					}

				}
			}
		}
	}










	/**
	 * Normal selection entry point. Selecting through it drops any pending picked sub component.
	 */
	public void setSelected(boolean selected, Solution currentSolution) {
		setSelected(selected, currentSolution, true);
	}

	/**
	 * Passing false for resetSubComponentToSelect keeps a pending pick while the host itself is
	 * selected, which resetSelection relies on. Deselecting with no pending pick deselects every
	 * sub component; deselecting with a pick pending leaves them as they are. When selecting,
	 * toggles are off, so every moused-over sub component is set to selected.
	 */
	protected void setSelected(boolean selected, Solution currentSolution, boolean resetSubComponentToSelect) {
		if (selected && subComponentToSelect != null && resetSubComponentToSelect) {
			subComponentToSelect = null;
		} else if (!selected && subComponentToSelect == null) {
			selectSubComponentsSelected(false); // makes sure we zap the selected sub components, we don't want to have any stay selected like a module would
		}
		if (selected) {
			selectMousedOverSubComponents(false); //makes sure that a mouse click of a module will clear out any sub components that were getting selected, without this the sub components that were not the one you clicked on would stay selected
		}
		if (!selected){
			setSelectedFromLightWeight(false);
		}
		super.setSelected(selected, currentSolution);

	}


	/**
	 * Acts only on sub components that report being moused over, and returns whether there was at
	 * least one. With toggles on, a selected one is deselected and an unselected one is selected;
	 * with toggles off, each is set to selected.
	 */
	protected boolean selectMousedOverSubComponents(boolean shouldUseToggles) {
		boolean changedValue = false;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lightWeightSubComponent = iterator.next();
				if (lightWeightSubComponent.isMousedOver()) {
					if (shouldUseToggles && lightWeightSubComponent.isSelected()) {
						lightWeightSubComponent.setLightWeightSelected(false);
					} else {
						lightWeightSubComponent.setLightWeightSelected(true);						
					}

					changedValue = true;
				}
			}		
		}
		return changedValue;
	}




	/**
	 * Unless ctrl is held, child sub component hosts are deselected first. With a pending pick, a
	 * plain click deselects all sub components, selects the pick, and finishes as a host
	 * selection. A ctrl click keeps the others, toggles the pick, calls handle3DSelect(true) and
	 * clears the pick. Without a pending pick, the moused-over sub components decide. When
	 * selectFinish ends false, the superclass handleSelect is skipped and syncSelections runs
	 * instead.
	 */
	public void handleSelect(boolean ctrlClick, boolean deselectSameLevelItems, boolean undoEvent) {
		if (!ctrlClick) {
			deselectChildrenHosts();
		}
		boolean selectFinish = true;

		if (subComponentToSelect != null) {
			selectFinish = resetSelection(ctrlClick, selectFinish); //this handles selecting when we select or deselect a light weight sub component
			selectSubComponentsToSelectWithControl(ctrlClick); //when the control key toggles the light weight sub components
			if (!selectFinish) {
				handle3DSelect(true);
				subComponentToSelect = null;
			}

		} else if (subComponentToSelect == null) {
			selectFinish = handleControlClickedMousedOverSubComponents(ctrlClick, selectFinish);

		}
		if (selectFinish) {
			super.handleSelect(ctrlClick, deselectSameLevelItems, undoEvent);	
		} else {
			syncSelections();
		}
	}


	/**
	 * Each child that getChildrenByClass returns as a LightWeightSubComponentHost is deselected
	 * through the one-argument setSelected.
	 */
	protected void deselectChildrenHosts() {
		for (Iterator iterator = getChildrenByClass(LightWeightSubComponentHost.class, false, true).iterator(); iterator.hasNext();) {
			LightWeightSubComponentHost lwsch = (LightWeightSubComponentHost) iterator.next();
			lwsch.setSelected(false);
		}
	}

	/**
	 * alreadySelected receives the ctrl-click flag from handleSelect. Without ctrl, every sub
	 * component is deselected and selectFinish is returned unchanged. With ctrl, the host is
	 * selected if needed and false is returned, so the click stays with the sub components.
	 */
	private boolean resetSelection(boolean alreadySelected, boolean selectFinish) {
		if (!alreadySelected) {
			selectSubComponentsSelected(false); //this resets the selections
		} else {
			if (!isSelected()) { //it should already be true here, but just in case, this is a second gaurd
				setSelected(true, getSolution(), false); //sets the entity to selected, if it isn't already, because the sub component is being selected
			}
			selectFinish = false;
		}
		return selectFinish;
	}



	private void selectSubComponentsToSelectWithControl(boolean ctrlClick) {
		if (subComponentToSelect != null) {
			// Only a ctrl click can deselect the pick; a plain click selects it.
			if (ctrlClick && subComponentToSelect.isSelected()) {
				subComponentToSelect.setLightWeightSelected(false); //toggles the selection of the clicked sub component off if it was already selected
			} else {
				subComponentToSelect.setLightWeightSelected(true);
			}
		}
	}

	/**
	 * When nothing was picked, decides whether the click ends as a host selection (true) or stays
	 * with the sub components (false). selectMousedOverSubComponents runs before ctrlClick is
	 * tested, so moused-over sub components are toggled on a plain click too, and selectFinish
	 * stays as passed in.
	 */
	private boolean handleControlClickedMousedOverSubComponents(boolean ctrlClick, boolean selectFinish) {
		boolean alreadySelected = anyComponentsSelected(); //we have to store this ahead of when we set new ones selected
		if (selectMousedOverSubComponents(true) && ctrlClick) { //selectMousedOverSubComponents(true) and this toggles on the selected sub components when the control key is down and we select on the sub components
			// Example: the host is selected, no sub component was selected before, and a ctrl
			// click lands on one. This test gives false, but the test below sets it back to true.
			if (anyComponentsSelected() || isSelected()) {
				selectFinish = false;
			}
			if (!alreadySelected) {
				//no sub components were selected before the click, so the selection is passed on to the module selection methods
				selectFinish = true;
			}
		} else if (ctrlClick) {
			LightWeightSubComponent lwcs;
			for (TypeObject type : subComponentsByType.keySet()){
				for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
					lwcs = iterator.next();
					lwcs.setLightWeightSelected(!lwcs.isSelected());
				}
			}
		}
		return selectFinish;
	}

	/**
	 * goes through and sets the selection of all the sub components to the given value, whether they are currently already selected or not
	 */
	private void selectSubComponentsSelected(boolean a) {
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();
				lwcs.setLightWeightSelected(a);	
			}
		}
	}


	/**
	 * Tests the ray against the host's bounding cube in object space by applying the inverse of a
	 * clone of the world matrix to it. The sub component pick then runs with the untransformed ray
	 * whether or not the host cube was hit, and can set subComponentToSelect. A RuntimeException,
	 * such as inverting a singular matrix, is logged and treated as a miss.
	 */
	protected boolean cubeContains(Ray mouseRay, boolean handleRotate) {		
		try {
			Matrix4f inverseMatrix = (Matrix4f) getEntWorldSpaceMatrix().clone();
			inverseMatrix.invert();
			Ray transformedRay = mouseRay.transform(inverseMatrix);	//transform it to ObjectSpace so we can just pick on the objects resting at 0,0,0
			boolean intersectedCube = this.getBoundingCube().intersect(transformedRay, handleRotate);
			
			handleCubePickForSubComponents(mouseRay);
			return intersectedCube;
			
		} catch (RuntimeException e) {
			logger.error("RuntimeException: [LightWeightSubComponentHost().cubeContains] - something happened during 3D selection");
			e.printStackTrace();
		}		
		return false;		
	}
	/**
	 * goes through and checks to see if the ray intersects with any of the sub components BOUNDING CUBES; the first one hit that is attached to the parent model becomes the one to select
	 */
	protected void handleCubePickForSubComponents(Ray mousePick) {
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();
				if (lwcs.cubeContains3D(mousePick)) {
					// A hit on a sub component not attached to the parent model does not end the
					// search. Its branch is made pickable and later sub components are still
					// tested.
					if (lwcs.attachedToParentModel()) {
						subComponentToSelect = lwcs;
						return;
					}else {
						//not attached to the parent model, so its own branch is made pickable
						Utility3D.traverseSetPickable(lwcs.getIceBranch());
						Utility3D.setBranchPickable(lwcs.getIceBranch());
					}
				}
			}			
		}
	}
	
	/**
	 * Works like the cube pick but uses cubeIntersectedByRay with the ctrl flag. It takes the
	 * first hit without checking attachment to the parent model.
	 */
	protected void handleTouchForSubComponents(boolean ctrlClick, Ray mousePick) {
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();
				if (lwcs.cubeIntersectedByRay(mousePick, ctrlClick)) {
					subComponentToSelect = lwcs;
					return;
				}
			}			
		}
	}

	/**
	 * THis is where we add in the light weight face nodes
	 */
	public void update3DSelectNodesFrom3DLoop(boolean a, GroupNode parentBranch) {
		// With no sub component selected, the host paints its usual selection nodes. When some are
		// selected, only hosts with children faces paint the sub component cubes, and other hosts
		// paint nothing of their own. The sub components update their own select nodes in every
		// case.
		if (!anyComponentsSelected()) {
			super.update3DSelectNodesFrom3DLoop(a, parentBranch);
		} else if (hasChildrenFaces()) {
			paintLightWeightFacedBoundingCubes();
		}

		update3DSelectNodesFrom3DLoopForLightWeights();
	}

	/**
	 * This is what will paint the bounding cube for a selected sub component faced host, even when it is just the sub component that is selected
	 */
	protected void paintLightWeightFacedBoundingCubes() {
		// Replaces the inherited debug transform group: the old one is detached and a new one is
		// built with entityDebugT. When IceBoxApp.DRAW_EXTRA_NODES is set, it receives a
		// bounding-cube group for each selected, attached sub component that asks to be added. The
		// group is added to iceBranch and its bounds updated even when it is empty, and nothing
		// happens while iceBranch is null.
		if (iceBranch != null) {
			if(entityDebugTG != null) entityDebugTG.removeFromParentGroup();
			entityDebugTG = new TransformGroup();
			entityDebugTG.setTransform(entityDebugT);	
			if(IceBoxApp.DRAW_EXTRA_NODES == true) {
				LightWeightSubComponent lwcs;
				for (TypeObject type : subComponentsByType.keySet()){
					for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
						lwcs = iterator.next(); 
						if(lwcs.isSelected() && lwcs.attachedToParentModel() && lwcs.addBoundingCubeToParentSelection()){							
							TransformGroup tg = lwcs.calculateBoundingCubeInsideRotatedTransformGroup();
							if(tg != null) entityDebugTG.addChild(tg);				
						}
					}
				}
			}				
			iceBranch.addChild(entityDebugTG);
			ControlView3D.updateBounds(entityDebugTG);	
		}
	}

	protected void update3DSelectNodesFrom3DLoopForLightWeights() {
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next();		
				lwcs.update3DSelectNodesFrom3DLoop();		
			}
		}
	}

	/**
	 * Controls the material override in apply3DFinish, model placement in solve, and cube painting
	 * for selected sub components.
	 */
	protected abstract boolean hasChildrenFaces();
	//override and return true if your module has its own custom entities attached to its faces


	public boolean anyComponentsSelected() {
		LightWeightSubComponent lwcs;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next(); 
				if (lwcs.isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends to the type's list, creating it on first use. A null argument is ignored and null is
	 * returned. The list does not check for an instance that is already there.
	 */
	public LightWeightSubComponent addSubComponent(LightWeightSubComponent lightWeightSubComponent, TypeObject type) {
		if (lightWeightSubComponent != null) {
			if (subComponentsByType.get(type) == null) {
				subComponentsByType.put(type, new ArrayList<LightWeightSubComponent>());
			}
			subComponentsByType.get(type).add(lightWeightSubComponent);
			return lightWeightSubComponent;
		}
		return null;
	}

	/**
	 * Removes the first occurrence from the type's list. Returns the argument whenever the type
	 * has a list, even if the sub component was not in it, and null otherwise. The type key stays
	 * in the map.
	 */
	public LightWeightSubComponent destroySubComponent(LightWeightSubComponent lightWeightSubComponent, TypeObject type) {
		if (lightWeightSubComponent != null) {
			ArrayList<LightWeightSubComponent> subComps = subComponentsByType.get(type);
			if (subComps != null) {
				subComps.remove(lightWeightSubComponent);
				return lightWeightSubComponent;
			}
		}
		return null;
	}


	/**
	 * Presents a sub component to IndicatorUtilities as an OptionIndicatorable of a given type,
	 * optionally overriding one attribute.
	 */
	private class LightWeightSubComponentIndicatorWrapper implements OptionIndicatorable {
		private LightWeightSubComponent subComponent = null;
		private Attribute attributeChanged = null;
		private TypeObject type = null;

		public LightWeightSubComponentIndicatorWrapper(LightWeightSubComponent subComponent, Attribute attributeChanged, TypeObject type) {
			super();
			this.subComponent = subComponent;
			this.attributeChanged = attributeChanged;
			this.type = type;
		}

		public Attribute getAttributeObject(String attributeKey) {
			// The override applies only to the key of attributeChanged. With a null override,
			// every key is forwarded to the sub component.
			if (attributeChanged != null && attributeChanged.getKey().equals(attributeKey)) {
				return attributeChanged;
			} else {				
				return subComponent.getAttributeObject(attributeKey);
			}
		}

		public TypeObject getCurrentType() {
			return type;
		}				
	}

	/**
	 * Clones are appended under the same TypeObject keys, and each clone's host is pointed at the
	 * target. Sub components the target already has are kept, so the clones are added alongside
	 * them.
	 */
	private void copySubComponentsOver(LightWeightSubComponentHost lwsch) {
		LightWeightSubComponent lwcsFrom;
		LightWeightSubComponent lwcsTo;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcsFrom = iterator.next();
				lwcsTo = lwcsFrom.clone();					
				lwsch.addSubComponent(lwcsTo, type);	
				lwcsTo.setHost(lwsch);
			}
		}
	}


	/**
	 * Returns the live map rather than a copy, so changes made through it change this host.
	 */
	public HashMap<TypeObject, ArrayList<LightWeightSubComponent>> getSubComponents() {
		return subComponentsByType;
	}


	/**
	 * Adds one compare value per option id: the number of sub components using that option,
	 * written as a string.
	 */
	public void populateCompareNode(Class lookForThisTypeClass, CompareNode node) {
		super.populateCompareNode(lookForThisTypeClass, node);
		HashMap<String, Integer> counts = countSubComponents();
		for (Iterator<String> iterator = counts.keySet().iterator(); iterator.hasNext();) {
			String optionID = iterator.next();
			node.addCompareValue(optionID, counts.get(optionID) + "");
		}
	}


	/**
	 * Counts sub components by current option id across all types; ones without an option are not
	 * counted. Example: options A, A and B give A=2 and B=1.
	 */
	private HashMap<String, Integer> countSubComponents() {
		HashMap<String, Integer> options = new HashMap<String, Integer>();
		LightWeightSubComponent lwcs;
		OptionObject optionUsed;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				lwcs = iterator.next(); 
				optionUsed = lwcs.getCurrentOption();
				if (optionUsed != null) {
					String optionUsedId = optionUsed.getId();
					Integer integer = options.get(optionUsedId);
					if (integer == null) {
						options.put(optionUsedId, 1);
					} else {
						options.put(optionUsedId, integer.intValue() + 1);
					}
				}
			}
		}
		return options;
	}

	/**
	 * Writes the sub component types, with the option and shape name of each sub component
	 */
	protected void writeXMLFields(XMLWriter out, boolean osbolete, PersistentFileManager.FileWriter personalizationData) throws IOException {
		super.writeXMLFields(out, personalizationData);
		int i = 0;		
		int firstChild = 0;
		int typeCount = subComponentsByType.keySet().size();
		// The number of type keys, including any whose list is empty.
		out.writeTextElement("typeCount", typeCount + "");

		// Types are indexed in HashMap iteration order. The read side uses the same index numbers,
		// so only the order within one file matters. The option and shape name elements are
		// numbered on across the types, so each sub component has its own names.
		for (TypeObject type : subComponentsByType.keySet()){
			String typeId = type.getId();

			// Example with two types holding 2 and 3 sub components: type0 with ChildCount 2 and
			// option0 to option1, then type1 with ChildCount 3 and option2 to option4. A missing
			// option is written as the text null, and shapeName is written only when it is set.
			out.writeTextElement("type" + i, typeId);
			ArrayList<LightWeightSubComponent> lightWeightSubComponents = subComponentsByType.get(type);
			out.writeTextElement(typeId + "ChildCount", lightWeightSubComponents.size() + "");
			for (int j = 0; j < lightWeightSubComponents.size(); j++) {
				LightWeightSubComponent lwsc = lightWeightSubComponents.get(j);

				OptionObject currentOption = lwsc.getCurrentOption();
				String shapeName = lwsc.getShapeName();
				if (currentOption != null) {
					out.writeTextElement("option" + (firstChild + j), currentOption.getId());
				} else {
					out.writeTextElement("option" + (firstChild + j), "null");
				}
				if (shapeName != null) {
					out.writeTextElement("shapeName" + (firstChild + j), shapeName);
				}
			}
			firstChild += lightWeightSubComponents.size();
			i++;
		}



	}

	/**
	 * Reads the sub component types back and recreates their sub components
	 */
	protected void setFieldInfoFromXML(Node elem, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(elem, treeNode, reader);		

		
		String childElementValue = getChildElementValue("typeCount", elem);
		// Without a typeCount element nothing is loaded. Loaded sub components are appended to
		// whatever the map already holds.
		if (childElementValue != null) {
			int typeCount = Integer.parseInt(childElementValue);
			int firstChild = 0;
			for (int i = 0; i < typeCount; i++) {
				String nodeNameForType = getChildElementValue("type" + i, elem);
								
				// A missing typeN element skips that index without advancing firstChild.
				if (nodeNameForType != null) { 
					// An id that Solution.typeObjectByName cannot resolve gives null, and that
					// type's sub components are skipped.
					TypeObject type = Solution.typeObjectByName(nodeNameForType);
					// The count is read for an unknown type too, so the next type's numbering
					// still starts after this type's sub components.
					childElementValue = getChildElementValue(nodeNameForType + "ChildCount", elem);
					// parseInt throws NumberFormatException when the count element is missing or
					// not a number.
					int childCount = Integer.parseInt(childElementValue);
					if (type != null) {		
						for (int j = 0; j < childCount; j++) {
							// Option and shape names are read with the same running index the
							// writer used.
							loadSubComponents(getChildElementValue("option" + (firstChild + j), elem), getChildElementValue("shapeName" + (firstChild + j), elem), type);
						}
					}
					firstChild += childCount;
				}	
			}
		}

	}


	/**
	 * Creates a lightweight sub component from the entityClass, then sets the option, then sets the shape name.
	 * Nothing is created when the option id is not one of the type's possible options.
	 * @param optionID
	 * @param shapeName
	 * @param type
	 */
	private void loadSubComponents(String optionID, String shapeName, TypeObject type) {

		// The text null, as written for a sub component without an option, creates it with the
		// host-only constructor. Any other id must exactly match one of the type's possible
		// options.
		boolean noOption = "null".equals(optionID);
		OptionObject myOption = null;
		if (!noOption) {

			List<OptionObject> possibleOptionVector = type.getPossibleOptionVector();
			for (Iterator iterator = possibleOptionVector.iterator(); iterator
					.hasNext();) {
				OptionObject optionObject = (OptionObject) iterator.next();
				if (optionObject.getId().equals(optionID)) {
					myOption = optionObject;
					break;
				}				
			}
			if (myOption == null) {
				return;
			}
		}
		LightWeightSubComponent lwsc;
		if (noOption) {
			lwsc = (LightWeightSubComponent) addNewChild(type, type.getEntityClass(), null);

		} else {
			lwsc = (LightWeightSubComponent) addNewChild(type, type.getEntityClass(), myOption);
		}
		// Setting the saved shape name puts the sub component in the shape-name group of model
		// placement, so a saved face assignment is kept.
		lwsc.setShapeName(shapeName);
	}

	/**
	 * The superclass elevation drawing depends on callSuperDraw2DElevation, but the sub component
	 * images are drawn on every call, for the side getSideForElevation gives.
	 */
	public void draw2DElevation(int colorArrayIndex, Ice2DContainer parent2DBranch, boolean inDeleteMode, SolutionSetting solutionSettings) {
		if (callSuperDraw2DElevation()) {
			super.draw2DElevation(colorArrayIndex, parent2DBranch, inDeleteMode, solutionSettings);
		}

		int sideForElevation = getSideForElevation();		
		drawElevationImage(colorArrayIndex, parent2DBranch, inDeleteMode, solutionSettings, sideForElevation);
	}

	/**
	 * The base host uses side 0.
	 */
	public int getSideForElevation() {
		return 0;
	}

	/**
	 * Adds one image node per sub component that yields one to the parent branch. Each node is
	 * also recorded in lightWeightImageNodes so cutFromTree2D can remove it.
	 */
	protected void drawElevationImage(int colorArrayIndex, Ice2DContainer parent2DBranch, boolean inDeleteMode, SolutionSetting solutionSettings, int elevationSide) {
		Ice2DLightWeightSubComponentHostImageNode imageNode;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				imageNode = createElevationImage(colorArrayIndex, parent2DBranch, solutionSettings, lwcs);
				if (imageNode != null) {					
					this.lightWeightImageNodes.add(imageNode);
					parent2DBranch.add(imageNode);
				}				
			}
		}
	}

	/**
	 * Returns null when the sub component has no elevation image path or the image cannot be
	 * loaded. The matrix starts as identity and is translated to the sub component's location in
	 * host space. It is then passed through the option's SVG_Elevation_Transform attribute and the
	 * sub component's custom transform, in that order.
	 */
	protected Ice2DLightWeightSubComponentHostImageNode createElevationImage(int colorArrayIndex, Ice2DContainer parent2DBranch, SolutionSetting solutionSettings, LightWeightSubComponent lwcs) {
		Ice2DLightWeightSubComponentHostImageNode imageNode = null;
		String elevationPath = lwcs.getElevationImagePath();
		if (elevationPath != null) {
			BufferedImage image = createBufferedImageFromPath(elevationPath);
			if (image != null) {
				Matrix4f manipulationMatrix = new Matrix4f();
				manipulationMatrix.setIdentity();
				adjustElevationImageFromLightWeightPositions(lwcs, manipulationMatrix);
				Ice2DUtilities.calculateTransformFromAttribute(manipulationMatrix, false, lwcs.getAttributeFromOption("SVG_Elevation_Transform"), false, this);
				lwcs.applyCustomElevationTransform(manipulationMatrix);
				imageNode = new Ice2DLightWeightSubComponentHostImageNode("Light_Weight_Faces", this, lwcs, image, true);
				imageNode.setManipulationMatrix(manipulationMatrix);
			}			
		}
		return imageNode;
	}

	/**
	 * Multiplies on the right by a pure translation. A location of (10, 0, 5) on an identity
	 * matrix gives a translation column of (10, 0, 5).
	 */
	protected void adjustElevationImageFromLightWeightPositions(LightWeightSubComponent lwcs, Matrix4f manipulationMatrix) {
		Matrix4f transformMatrix = new Matrix4f();
		transformMatrix.setIdentity();
		Point3f locationInParentSpace = lwcs.getLocationInParentSpace();

		transformMatrix.setTranslation(new Vector3f(locationInParentSpace.x, locationInParentSpace.y, locationInParentSpace.z));
		manipulationMatrix.mul(transformMatrix);
	}

	/**
	 * Resolves the path with Resource.processPath and loads it from the ImagePool returned by
	 * getImagePool. An IOException is printed and null is returned.
	 */
	private BufferedImage createBufferedImageFromPath(String elevationPath) {
		BufferedImage image = null;
		try {
			String processedPath = Resource.processPath(elevationPath);

			ImagePool imagePool = ImagePool.getImagePool();
			image = imagePool.getImage(processedPath, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}



	/**
	 * Detaches the host's recorded 2D nodes and empties both lists so the next draw starts fresh.
	 * Then each sub component cuts its own nodes.
	 */
	public void cutFromTree2D() {
		super.cutFromTree2D();
		for (Ice2DCubeNode node : lightWeightSelectionNodes) {
			node.removeFromParent();
		}
		for (Ice2DLightImageNode node : lightWeightImageNodes) {
			node.removeFromParent();
		}
		lightWeightSelectionNodes.clear();
		lightWeightImageNodes.clear();
		cutLightWeightSubComponentsFromTree();
	}

	protected void cutLightWeightSubComponentsFromTree() {
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.cutFromTree2D();
			}
		}
	}

	/**
	 * Selects only the given sub component. The host's selection and subComponentToSelect are left
	 * as they are.
	 */
	public void handlePick(LightWeightSubComponent lwsc) {
		lwsc.setLightWeightSelected(true);
	}
	/**
	 * Returning false skips the host's superclass elevation drawing, while the sub component
	 * images are still drawn.
	 */
	protected boolean callSuperDraw2DElevation() {
		return true;
	}

	/**
	 * Sub components draw after the host's ordinary children, into the same parent branch.
	 */
	public void drawChildren2D(int colorArrayIndex, Ice2DContainer parent2DBranch, SolutionSetting solutionSettings) {
		super.drawChildren2D(colorArrayIndex, parent2DBranch, solutionSettings);	
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.draw2D(colorArrayIndex, parent2DBranch, solutionSettings);
			}
		}	
	}
	
	/**
	 * The host's 2D nodes are destroyed first, then each sub component's.
	 */
	public void destroy2D() {
		super.destroy2D();
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.destroy2D();
			}	
		}		

	}
	
	/**
	 * Each sub component is recalculated after the host.
	 */
	public void calculate() {
		super.calculate();
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.calculate();
			}
		}
	}


	/**
	 * Pseudo transforms given to the host's 2D nodes are passed unchanged to every sub component,
	 * here and in the three setters below.
	 */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix) {
		super.setPseudoTranslateMatrixOn2DNodes(matrix);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.setPseudoTranslateMatrixOn2DNodes(matrix);
			}	
		}		
	}
	
	public void setPseudoTranslateVectorOn2DNodes(Vector3f vector) {
		super.setPseudoTranslateVectorOn2DNodes(vector);
		int i = 0;
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.setPseudoTranslateVectorOn2DNodes(vector);
			}	
		}			
	}
	
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix) {
		super.setPseudoRotateMatrixOn2DNodes(matrix);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.setPseudoRotateMatrixOn2DNodes(matrix);
			}	
		}				
	}
	
	public void setPseudoRotateVectorOn2DNodes(Vector3f vector) {
		super.setPseudoRotateVectorOn2DNodes(vector);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.setPseudoRotateVectorOn2DNodes(vector);
			}	
		}					
	}

	public boolean isSelectedFromLightWeight() {
		return selectedFromLightWeight;
	}

	public void setSelectedFromLightWeight(boolean selectedFromLightWeight) {
		this.selectedFromLightWeight = selectedFromLightWeight;
	}

	/**
	 * This is used by the light weight sub components to set the selection back to this host
	 */
	public void syncSelections() {
		super.syncSelections(getSolution());
	}

	/**
	 * When the selection came from a sub component, a drag start does not drag: the host and every
	 * sub component are deselected with setSelected(false).
	 */
	public void handle2DDragStart() {
		if(!selectedFromLightWeight) {
			super.handle2DDragStart();
		} else {
			setSelected(false);
			for (TypeObject type : subComponentsByType.keySet()){
				for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
					LightWeightSubComponent lwcs = iterator.next();
					lwcs.setSelected(false);
				}	
			}	
			
		}
	}

	/**
	 * A host selected through a sub component cannot be moved in 2D.
	 */
	public boolean isMove2DAllowed() {
		if (selectedFromLightWeight) {
			return false;
		} else {
			return super.isMove2DAllowed();
		}
	}

	/**
	 * Deselects the host, using getSolution, only when it was selected from a sub component;
	 * otherwise nothing is done.
	 */
	public void stopMove2D(Solution solution) {
		if (selectedFromLightWeight) {
			setSelected(false, getSolution());			
		}
	}

	/**
	 * The host's 3D nodes are destroyed first, then each sub component's.
	 */
	public void destroy3D() {
		super.destroy3D();
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.destroy3D();
			}	
		}		
	}
	
	/**
	 * The pending picked sub component is dropped before the superclass unselect runs.
	 */
	public void handleUnSelect(Solution currentSolution) {
		subComponentToSelect = null;
		super.handleUnSelect(currentSolution);
	}

	/**
	 * Every sub component is marked dirty after the host's base point changes.
	 */
	public void setBasePoint(float pt_x, float pt_y, float pt_z) {
		super.setBasePoint(pt_x, pt_y, pt_z);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.setDirty();
			}	
		}			
	}

	/**
	 * Passes the layer down to all the sub components
	 */
	public void set3DLayer(String faceName, int layer) {
		// Each sub component gets the same face name and layer.
		super.set3DLayer(faceName, layer);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.set3DLayer(faceName, layer);
			}	
		}			
	}

	/**
	 * Each sub component gets the same facing key and transparency.
	 */
	public void set3DTransparency(String facingKey, float transparency) {
		super.set3DTransparency(facingKey, transparency);
		for (TypeObject type : subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent lwcs = iterator.next();
				lwcs.set3DTransparency(facingKey, transparency);
			}
		}
	}
	
	/**
	 * A sub component counts as disabled when it has no current option. The result is a new list
	 * in map iteration order.
	 */
	public List<LightWeightSubComponent> getAllDisabledComponents() {
		List<LightWeightSubComponent> disabledComponentList = new ArrayList<LightWeightSubComponent>();
		
		for (TypeObject type : this.getSubComponents().keySet()) {
			ArrayList<LightWeightSubComponent> arrayList = this.getSubComponents().get(type);
			for (LightWeightSubComponent lwcs : arrayList) {
				OptionObject currentOption = lwcs.getCurrentOption();
				if (currentOption == null) {
					disabledComponentList.add(lwcs);
				}
			}
		}
		
		return disabledComponentList;
	}

	/**
	 * Finds the type by option id, not by identity: the first type holding any sub component whose
	 * current option id equals the given one's. Returns null when the given sub component has no
	 * option, even if it is in the map.
	 */
	public TypeObject findTypeForSubComponent(LightWeightSubComponent lwsc) {
		for (TypeObject type : this.subComponentsByType.keySet()){
			for (Iterator<LightWeightSubComponent> iterator = subComponentsByType.get(type).iterator(); iterator.hasNext();) {
				LightWeightSubComponent next = iterator.next();
				OptionObject currentOption = lwsc.getCurrentOption();
				OptionObject currentOption2 = next.getCurrentOption();
				if (currentOption != null && currentOption2 != null && currentOption.getId().equals(currentOption2.getId())) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * The base host reports no flipped sub components.
	 */
	public boolean hasFlippedSubComponents() {
		return false;
	}
}
