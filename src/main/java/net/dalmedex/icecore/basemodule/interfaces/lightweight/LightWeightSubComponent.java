/*
 * Models a lightweight sub-component whose dimensions, material, SKU, description and id are all
 * read from an attached OptionObject, while its position, face rotation, face normal and shape
 * name are kept locally. Both constructors register a reportable aspect and an IFC aspect, each
 * bound to this instance. Selection changes go through setSelected(boolean, Solution), which
 * pushes a true selection up to the host and then asks the host to sync selections. Picking maps a
 * world-space ray into the host's local space with the inverse of the host's world matrix and
 * tests it against a bounding cube built from the location and the three dimensions. Many
 * reporting, compare and drawing hooks here are empty or return fixed values.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyLightWeightReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.BasicEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.IceIFCAspect;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.LegacyIFCAspect;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Transform3D;

/**
 * When currentOption is null, the getters fall back to null, 0 or an empty string rather than
 * failing, so a bare instance is still usable.
 */
public class LightWeightSubComponent extends BasicEntity implements Reportable, Selectable 
{
	// the option that houses the attributes for this sub-component
	private OptionObject currentOption = null;

	/**
	 * Local selection flag. Both setSelected overloads and setLightWeightSelected write it, but
	 * only setSelected reaches the host.
	 */
	private boolean isSelected = false;

	// stores the center coordinates in the sub-components's parent's space
	private Point3f locationInParentSpace = new Point3f();
	// stores the rotation around the z-axis of the sub-component
	private double faceRotation = 0.0;
	/**
	 * Read only by calculateBoundingCubeInsideRotatedTransformGroup. Its setter, unlike the other
	 * setters, does not call setDirty.
	 */
	private double faceNormal = 0; // rotation around the z-axis of the face, in degrees

	// the shape name determines what geometry this subcomponent is utilized with
	private String shapeName = null;

	// stores whether or not the mouse is currently hovering over the object
	private boolean mousedOver = false;


	/**
	 * Supplies the solution, the world matrix and selection syncing. getSolution, setSelected and
	 * cubeContains3D dereference it, so it must be non-null before they run.
	 */
	private LightWeightSubComponentHost host = null;

	public LightWeightSubComponent (OptionObject o, LightWeightSubComponentHost host)
	{
		currentOption = o;
		this.host = host;
		// Called from both constructors, so every instance carries both aspects even when no
		// option is attached yet.
		createAspects();
	}

  public LightWeightSubComponent(LightWeightSubComponentHost host) {
	  currentOption = null;
	  this.host = host;
    createAspects();
  }

  /**
   * Each aspect is stored under its interface class as key, so a lookup by
   * IceReportableProvisoryAspect.class or IceIFCAspect.class finds the legacy implementation bound
   * to this object.
   */
  private void createAspects() {
    LegacyLightWeightReportableProvisoryAspect provisoryReportableAspect = new LegacyLightWeightReportableProvisoryAspect();
    provisoryReportableAspect.assignHost(this);
    this.putAspect(IceReportableProvisoryAspect.class, provisoryReportableAspect);

    LegacyIFCAspect legacyIFCAspect = new LegacyIFCAspect();
    legacyIFCAspect.assignLightWeightHost(this);
    this.putAspect(IceIFCAspect.class, legacyIFCAspect);
  }

	public String getShapeName()
	{
		return shapeName;
	}

	/**
	 * Sets the shape name
	 */
	public void setShapeName(String name)
	{
		shapeName = name;
		// setDirty has an empty body in this class, so this call only has an effect where it is
		// overridden.
		setDirty();
	}

	/**
	 * The location in the parent's space
	 */
	public Point3f getLocationInParentSpace()
	{
		return locationInParentSpace;
	}

	public void setLocationInParentSpace(Point3f locationInParentSpace)
	{
		// Stores the caller's Point3f itself, not a copy, so later changes to that point move this
		// component. Clones share the same instance.
		this.locationInParentSpace = locationInParentSpace;
		setDirty();
	}

	public double getFaceRotation()
	{
		return faceRotation;
	}

	public void setFaceRotation(double faceRotation)
	{
		this.faceRotation = faceRotation;
		setDirty();
	}

	/**
	 *
	 * @return the current option that houses the attributes for this sub-component
	 */
	public OptionObject getCurrentOption()
	{
		return currentOption;
	}

	public void setCurrentOption(OptionObject _option)
	{
		this.currentOption = _option;
		setDirty();
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean is)
	{
		setSelected(is, getSolution());
	}

    /**
     * Walks the option's attribute keys, keeps those that shouldAddAttribute accepts, and skips
     * null or already-added attributes. Returns an empty list when no option is attached.
     */
    public List<Attribute> getAllAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES attributeExplorerMode)
    {
        List<Attribute> returnList = new ArrayList<Attribute>();

        if (currentOption != null)
        {
            // The key set is snapshotted with toArray, and each key is cast to String for the
            // lookups.
            for (Object key : currentOption.getAttributeListKeys().toArray())
            {
                if (shouldAddAttribute((String)key))
                {
                    Attribute att = currentOption.getAttributeObject((String)key);
                    if (att != null && returnList.contains(att) == false)
                    {
                        // The condition reduces to (mode is FINISH_EDITOR) == isMaterial. For
                        // example, FINISH_EDITOR keeps a material attribute and drops a
                        // non-material one, and any other mode does the reverse.
                        if ((attributeExplorerMode.equals(AttributeExplorerMode.AE_MODES.FINISH_EDITOR)
                                && att.getAttributeProxy().isMaterial()) ||
							( attributeExplorerMode.equals(AttributeExplorerMode.AE_MODES.FINISH_EDITOR)==false
								&& att.getAttributeProxy().isMaterial() == false))
                        {
                            returnList.add(att);
                        }
                    }
                }
            }
        }

        return returnList;
    }

    /**
     * Filter hook used by getAllAttributesForAttributeExplorer. This default accepts every key.
     */
    protected boolean shouldAddAttribute(String attributeName)
    {
        return true;  //default to add all attributes; subclasses can override and do attribute-by-attribute adds
    }

	/**
	 * Builds the material entirely from option attributes. Returns null when there is no option,
	 * or when anything in the try throws a NullPointerException or NumberFormatException.
	 */
	public IceMaterial getIceMaterial() {
		if (currentOption != null) {
			try {
				String materialId = currentOption.getAttributeValueAsString(LightWeightSubComponentConstants.MATERIAL_ID);

				String asePath = currentOption.getAttributeValueAsString(LightWeightSubComponentConstants.ASE_PATH);
				// Joined with no separator, so the ASE path must already end with one. For
				// example, "tex/" + "oak" gives "tex/oak".
				String fullPath = asePath + materialId;

				float uScale = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.U_SCALE);
				float vScale = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.V_SCALE);
				float uvRotation = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.UV_ROTATION);
				float transparency = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.TRANSPARENCY);
				float r = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.TINT_COLOR_R);
				float g = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.TINT_COLOR_G);
				float b = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.TINT_COLOR_B);

				Colorf tint = new Colorf(r, g, b);

				// faceRotation is treated as degrees and added in radians. For example,
				// UV_Rotation 0.5 with faceRotation 90 gives 0.5 + 1.5708 = 2.0708.
				uvRotation += (float) Math.toRadians(faceRotation);

				return new IceMaterial(materialId, fullPath, uScale, vScale, uvRotation, transparency, tint);
			} catch (NullPointerException ex)
			{
				return null;
			}
			catch (NumberFormatException e) { //attributes appear invalid
				return null;
			}
		}
		return null;
	}

	/**
	 * returns a string relatiing to the sub component's 2d elevation image
	 */
	public String getElevationImagePath()
	{
		String elevationImage = null;

		// Goes through the null-safe helper, so a missing option gives null here.
		String imagePathsHolder = getAttributeValueAsString(LightWeightSubComponentConstants.LIGHTWEIGHT_ELEVATION_IMAGE_ATTRIBUTE_ID);
		if(imagePathsHolder != null)
		{
			// Reading currentOption directly is reached only when imagePathsHolder is non-null,
			// which implies the option is non-null. The result is prefix + material id, or null if
			// either is missing.
			String in2DAssetPointer = currentOption.getAttributeValueAsString(LightWeightSubComponentConstants.MATERIAL_ID);
			if(in2DAssetPointer != null)
				elevationImage = imagePathsHolder + in2DAssetPointer;
		}

		return elevationImage;
	}

	public String getAttributeValueAsString(String attributeId)
	{
		String value = null;
		if (currentOption != null)
			value = currentOption.getAttributeValueAsString(attributeId);

		return value;
	}

	/**
	 * returns this entities bounding cube
	 */
	public BoundingCube calculateBoundingCube()
	{
		BoundingCube cube = null;

		if (currentOption == null)
			return null;

		// The cube is centred on locationInParentSpace and lies in the parent's space. For
		// example, location x = 10 with X dimension 4 spans x from 8 to 12.
		float xD = getXDimension();
		float yD = getYDimension();
		float zD = getZDimension();

		float lX = locationInParentSpace.x - (xD / 2);
		float lY = locationInParentSpace.y - (yD / 2);
		float lZ = locationInParentSpace.z - (zD / 2);
		float uX = locationInParentSpace.x + (xD / 2);
		float uY = locationInParentSpace.y + (yD / 2);
		float uZ = locationInParentSpace.z + (zD / 2);

		cube = new BoundingCube();
		cube.set(lX, lY, lZ, uX, uY, uZ);

		return cube;
	}

	public boolean attributeCompare(EntityObject anEntityObject, Vector compareExclusions)
	{
		return false;
	}

	public boolean compareInTree(Class aClass, CompareNode aCompareNode)
	{
		return false;
	}

	public boolean existsInReport(Report anReport)
	{
		return false;
	}

	public Attribute getAttributeObject(String aString)
	{
		if (currentOption != null)
			return currentOption.getAttributeObject(aString);
		else
			return null;
	}

	public ReportNode getBucketInReport(Report anReport)
	{
		return null;
	}

	/**
	 * Builds a fresh node on each call. Only the option id is put into it.
	 */
	public CompareNode getCompareTree(Class aClass, ReportLevelGetter aReportLevelGetter)
	{
		CompareNode node = new CompareNode();
		populateCompareNode(aClass, node);
		return node;
	}

	public void populateCompareNode(Class aClass, CompareNode aCompareNode)
	{
		// A component with no option adds no compare values, leaving the node empty.
		if (currentOption != null)
		{
			aCompareNode.addCompareValue("Option_ID", currentOption.getId());
		}
	}

	public String getDescription()
	{
		String description = null;
		if (currentOption != null)
			description = currentOption.getDescription();

		return description;
	}

	public int getReportLevel(ReportLevelGetter arg0)
	{
		return 0;
	}

	public boolean isInCompareTree(Class<? extends Reportable> aClass, CompareNode aCompareNode)
	{
		return false;
	}

	public String getId()
	{
		String id = null;
		if (currentOption != null)
			id = currentOption.getId();

		return id;
	}


	public String getLargeQuoteImageFilename()
	{
		return null;
	}


	public String getQuoteDescription()
	{
		return currentOption != null ? currentOption.getDescription() : null;
	}

	/**
	 * Unlike getId and getDescription, this returns "" rather than null when the option or its
	 * Base_SKU attribute is absent.
	 */
	public String getSKU()
	{
		String result = "";

		if (currentOption != null)
		{
			String baseSKU = currentOption.getAttributeValueAsString("Base_SKU");
			if (baseSKU != null)
				result = baseSKU;
		}

		return result;
	}


	public String getSkuForQuote()  {
		return getSKU();
	}


	public String getTagNameAttribute()
	{
		return null;
	}


	public String getXMLImage(boolean arg0)
	{
		return null;
	}

	public String getSubComponentUV3Tag() {
		String result = null;
		if ( currentOption != null ) {
			result = currentOption.getAttributeValueAsString(
				LightWeightSubComponentConstants.UV3_SHAPE_KEY);
		}
		return result;
	}
	public Attribute getAttributeFromOption(String _optionAttributeId) {
		Attribute opctionAtt = null;
		if ( currentOption != null ) {
			opctionAtt = currentOption.getAttributeObject(_optionAttributeId);
		}
		return opctionAtt;
	}

	/**
	 * Without an option all three dimensions are 0, which would make a zero-size cube, but
	 * calculateBoundingCube returns null before that.
	 */
	public float getXDimension()
	{
		float val = 0f;
		if (currentOption != null)
			val = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.X_DIMENSION_STATIC);

		return val;
	}

	public float getYDimension()
	{
		float val = 0f;
		if (currentOption != null)
			val = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.Y_DIMENSION_STATIC);

		return val;
	}

	public float getZDimension()
	{
		float val = 0f;
		if (currentOption != null)
			val = currentOption.getAttributeValueAsFloat(LightWeightSubComponentConstants.Z_DIMENSION_STATIC);

		return val;
	}

	/**
	 * 
	 * @return true if the mouse cursor is currently hovered over this lightweight 
	 */
	public boolean isMousedOver()
	{
		return mousedOver;
	}

	public void setMousedOver(boolean mOver)
	{
		mousedOver = mOver;
	}
	
	public LightWeightSubComponentHost getHost() {
		return host;
	}
	
	public void setHost(LightWeightSubComponentHost host) {
		this.host = host;
	}

	/**
	 * buildClone is the overridable factory step. Shape name and location are then copied onto its
	 * result, with the location passed by reference, so both objects share one Point3f. Selection,
	 * hover, face rotation and face normal are not carried over.
	 */
	public LightWeightSubComponent clone() {
		LightWeightSubComponent newlw = buildClone();
		newlw.setShapeName(getShapeName());
		newlw.setLocationInParentSpace(getLocationInParentSpace());
		return newlw;
	}

	protected LightWeightSubComponent buildClone() {
		// The copy shares the same OptionObject and host references.
		return new LightWeightSubComponent(currentOption, host);
	}

	public boolean isSuppressedOrInvalid()
	{
		return false;
	}

	public EntityObject getParentEntity()
	{
		return null;
	}
	/**
	 * With shift the current state is toggled; otherwise the component is always selected. Both
	 * paths use the host's solution.
	 */
	public void handleSelect(boolean shift, boolean alreadyScrolled,boolean ignoreLW) {
		Solution s = getSolution();	
		if ( shift )
		{
			setSelected(!isSelected(),s);
		}
		else
		{
			setSelected(true,s);			
		}		
	}
	
	/**
	 * Selecting marks the host selected and flags that the selection came from a lightweight.
	 * Deselecting leaves the host's own state alone. In both cases syncSelections receives
	 * getSolution(), the host's solution, not sol.
	 */
	public void setSelected(boolean isSelected, Solution sol)
	{
		this.isSelected = isSelected;
		if(isSelected)
		{
		    getHost().setSelected(isSelected, sol);
		    getHost().setSelectedFromLightWeight(true);
		}
		getHost().syncSelections(getSolution());
	}
	
	//this is local... We DO NOT want this to apply or sync selections.  

	public void setLightWeightSelected(boolean b)
	{
		isSelected = b;		
	}
	public boolean touch(Ray ray) {
		return false;
	}
	public boolean touchCube(BoundingCube cube) {
		return false;
	}
	public boolean shouldSelect() {
		return false;
	}
	public String getToolTip(Point3f ip) {
		OptionObject op = this.getCurrentOption();
		if(op != null) {
			return op.getDescription();
		}
		return null;
	}
	public void handleSelectAll() {}
	/**
	 * Adds this entity to the solution's pick list regardless of the ray or hit point passed in.
	 */
	public void addToPickedArray(Solution sol, Ray ray, Point3f ip) {
		sol.addPickEntity(this);
	}
	/**
	 * Delegates to the host, so this throws a NullPointerException while host is null.
	 */
	public Solution getSolution() {
		return getHost().getSolution();
	}
	public javax.swing.JPopupMenu getPopup(javax.swing.JPopupMenu menu,IceBoxMainPanel imp) {
		return null;
	}
	public SelectionGroup[] createOwnSelectionGroups() {
		return new SelectionGroup[0];
	}
	public boolean allowsScrollSnap() {
		return false;
	}

	@Override
	public boolean canBeRotated() {
		return false;
	}

	public void draw2D(int level, Ice2DContainer parentContainer, SolutionSetting sols) {}
	public void cutFromTree2D() {}
	public void destroy2D() {}
	public void calculate() {}
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f m4fat) {}
	public void setPseudoTranslateVectorOn2DNodes(Vector3f m4fat) {}
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f m4fat) {}
	public void setPseudoRotateVectorOn2DNodes(Vector3f v3fat) {}
	
	public void draw3D(Group rootGroup, int versionNumber) {}
	public void destroy3D() {}
	
	/**
	 * used for updating selection boxes in the 3d loop
	 */
	protected void update3DSelectNodesFrom3DLoop()
	{}
	
	/**
	 * The host matrix is cloned before invert so the host's own matrix is not changed in place.
	 * The inverse maps the world ray into the parent space where calculateBoundingCube builds the
	 * cube. Returns false when there is no option.
	 */
	public boolean cubeContains3D(Ray ray) {
		//we'll use the bounding cube to get the picking for the 3d end
		Matrix4f m0 = (Matrix4f)getHost().getEntWorldSpaceMatrix().clone();
		m0.invert();
		Ray rtrf = ray.transform(m0);
		BoundingCube cube = calculateBoundingCube();
		if ( cube != null ) {
			return cube.intersect(rtrf,false);
		}
		return false;
	}
	public IceBranchGroup getIceBranch() {
		return null;
	}
	public void handleUnSelect(Solution sol) {
		setSelected(false,sol);
	}
	public void setDirty() {}

	
	
	public void set3DLayer(String layer, int optType) {}

	public void set3DTransparency(String layer, float value) {
	}

	/**
	 * No transform is applied here, unlike cubeContains3D, so the ray must already be in the
	 * parent's space.
	 */
	public boolean cubeIntersectedByRay(Ray rayyy, boolean checkForInside) {
		BoundingCube cube = calculateBoundingCube();
		if ( cube == null ) {
			return false;
		}
		return cube.intersect(rayyy, checkForInside);
	}
	
	/**
	 * Fixed true here, which makes addBoundingCubeToParentSelection true as well.
	 */
	public boolean attachedToParentModel() {
		return true;
	}

	/**
	 * Allow selection of the parent via clicking directly on this subcomponent
	 * I.e. selecting a hinge may find the hinge's parent if the hinge returns true
	 * @return false if you can not select the parent
	 */
	public boolean addBoundingCubeToParentSelection() {
		return attachedToParentModel();
	}

	public boolean canAcceptEditorChange(String attributeName)
	{
		return true;
	}
	public boolean isMergable() {
		return false;
	}
	public boolean canMergeWithComponent(LightWeightSubComponent targetComponent) {
		return false;
	}

	/**
	 * Allows subcomponents to react to their elevation representations.
	 */
	public void applyCustomElevationTransform(Matrix4f panelScale)
	{
	}

	public String getReplacableEntityType() {
		return null;
	}

  public double getFaceNormal() {
    return faceNormal;
  }

  public void setFaceNormal(double faceNormal) {
    this.faceNormal = faceNormal;
  }

  /**
   * Builds T * Rz * T^-1, a rotation by faceNormal degrees about the component's location, and
   * hangs a yellow bounding-cube geometry under it. For faceNormal 90 at location (10,0,0), corner
   * (12,1,0) becomes (2,1,0), then (-1,2,0), then (9,2,0).
   */
  public TransformGroup calculateBoundingCubeInsideRotatedTransformGroup () {
		Transform3D t = new Transform3D ();
		t.setIdentity();
		org.openmali.vecmath2.Matrix4f m4flocalQuarterRotation = new org.openmali.vecmath2.Matrix4f ();
		m4flocalQuarterRotation.setIdentity();
		m4flocalQuarterRotation.rotZ((float) Math.toRadians(this.getFaceNormal()));

		//set the TransformGroup to the location of the sub-component in its parent's space
		Point3f pLocationInDrawing = getLocationInParentSpace();
		org.openmali.vecmath2.Matrix4f m4fpositionTranslate = new org.openmali.vecmath2.Matrix4f ();
		m4fpositionTranslate.setIdentity();
		m4fpositionTranslate.setTranslation(new Tuple3f(pLocationInDrawing.x,pLocationInDrawing.y,pLocationInDrawing.z));

		org.openmali.vecmath2.Matrix4f m4ffinalMatrix = new org.openmali.vecmath2.Matrix4f ();
		m4ffinalMatrix.setIdentity();

		//multiply in the reverse order to see the shape changes we want
		m4ffinalMatrix.mul(m4fpositionTranslate);
		m4ffinalMatrix.mul(m4flocalQuarterRotation);
		//pre-subtract the translate
		m4fpositionTranslate.invert();
		m4ffinalMatrix.mul(m4fpositionTranslate);
		t.set(m4ffinalMatrix);

		TransformGroup tg = new TransformGroup();
		tg.setTransform(t);

		Ice3DBoundingCube debugRotatedCubeGeometry = new Ice3DBoundingCube (this.calculateBoundingCube(),
		new Colorf(Color.YELLOW));
		tg.addChild(debugRotatedCubeGeometry);
		return  tg;
	}
}
