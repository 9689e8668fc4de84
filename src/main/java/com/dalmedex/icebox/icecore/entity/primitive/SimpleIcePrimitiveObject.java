/*
 * Models a box-shaped entity whose 3D size, rotation and face finishes, and whose 2D footprint,
 * all come from SimpleIcePrimitive_ attributes. Edits from the property editor go through
 * applyChangesFromEditor. It mirrors 3D sizes into the 2D footprint, loads face images into the
 * seven IceResource fields and records a pending floor height. solve later applies that height,
 * refreshes the bounding cube from the 3D model and writes the derived footprint and height back
 * as attributes. The same attributes decide which editor fields are hidden and which finish
 * apply3DFinish puts on each face, while face images are copied on clone and saved and loaded
 * under matching XML keys.
 */
package com.dalmedex.icebox.icecore.entity.primitive;

import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.undo.iceobjects.TransformWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * Overrides the solve, calculate, transform, 2D drawing, finish and persistence hooks of
 * TransformableEntity, adding box-specific work before or after each superclass call.
 */
public class SimpleIcePrimitiveObject extends TransformableEntity {
    private static Logger logger = Logger.getLogger(SimpleIcePrimitiveObject.class);

    /**
     * Passed to Utility3D.processResource with every image path taken from the editor.
     */
    private static final String IMAGE_ERROR_MESSAGE = "Problem reading image file. Try using a different file";

    /**
     * Footprint node, built on the first draw2DBox and reused until destroy2DAsset clears it.
     */
    private Ice2DLightShapeNode custom2DBoxNode;
    private TransformWithUndo transform2D = null;
    /**
     * Image shared by all faces. Setting the single texture points every per-face field at this
     * same resource, and a later per-face edit replaces only that face's field.
     */
    private IceResource custom3DSingleImage;
    private IceResource custom3DFrontImage;
    private IceResource custom3DBackImage;
    private IceResource custom3DLeftImage;
    private IceResource custom3DRightImage;
    private IceResource custom3DTopImage;
    private IceResource custom3DBottomImage;
    /**
     * Reused by calculate3DTransform and reset to identity on each call, so no earlier rotation
     * carries over.
     */
    private TransformWithUndo transform3D = null;
    /**
     * Height entered in the editor but not yet applied, with null meaning nothing is pending.
     * solve applies it to the base point only when the entity is modified, then clears it.
     */
    private Float desiredHeightFromFloor = null;

    public SimpleIcePrimitiveObject(String id, TypeObject currentType, OptionObject currentOption) {
        super(id, currentType, currentOption);
        // The named scales are registered here so that calculateNamedScales can look them up
        // later.
        setupNamedScales();
    }

    @Override
    public Object clone() {
        // The copy starts from the same id, type and option, and buildClone fills in the rest.
        SimpleIcePrimitiveObject copy = new SimpleIcePrimitiveObject(this.getId(), this.currentType, this.currentOption);
        return buildClone(copy);
    }

    public SimpleIcePrimitiveObject buildClone(SimpleIcePrimitiveObject copy){
        // Superclass state is copied first, then the face images, so a subclass can pass its own
        // instance and reuse both steps.
        super.buildClone(copy);
        cloneCustomModelInfo(copy);
        return copy;
    }

    /**
     * Each face image that is set is replaced in the copy by the resource Utility3D.persistFile
     * returns for the same file, instead of sharing this entity's IceResource object. Faces that
     * are null here stay null in the copy.
     */
    public void cloneCustomModelInfo(SimpleIcePrimitiveObject copy) {
        try {
            if (custom3DFrontImage != null) {
                copy.custom3DFrontImage = Utility3D.persistFile(custom3DFrontImage.getFile());
            }
            if (custom3DLeftImage != null) {
                copy.custom3DLeftImage = Utility3D.persistFile(custom3DLeftImage.getFile());
            }
            if (custom3DRightImage != null) {
                copy.custom3DRightImage = Utility3D.persistFile(custom3DRightImage.getFile());
            }
            if (custom3DBackImage != null) {
                copy.custom3DBackImage = Utility3D.persistFile(custom3DBackImage.getFile());
            }
            if (custom3DTopImage != null) {
                copy.custom3DTopImage = Utility3D.persistFile(custom3DTopImage.getFile());
            }
            if (custom3DBottomImage != null) {
                copy.custom3DBottomImage = Utility3D.persistFile(custom3DBottomImage.getFile());
            }
            if (custom3DSingleImage != null) {
                copy.custom3DSingleImage = Utility3D.persistFile(custom3DSingleImage.getFile());
            }

        } catch (Exception e) {
        }
    }

    @Override
    public EntityObject frameClone(EntityObject frame) {
        // Unlike clone, the frame copy goes only through the superclass's buildFrameClone, so no
        // face images are copied on this path.
        SimpleIcePrimitiveObject copy = new SimpleIcePrimitiveObject(this.getId(), this.currentType, this.currentOption);
        return buildFrameClone(copy, frame);
    }

    public EntityObject buildFrameClone(SimpleIcePrimitiveObject copy, EntityObject frame) {
        return super.buildFrameClone(copy, frame);
    }

    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode) {
        // Keeps the superclass's attributes in their order, dropping each one that
        // hideAttributeFromPropertyEditor flags.
        Collection<Attribute> allAttributes = super.getAttributesForAttributeExplorer(mode);
        Collection<Attribute> filteredAttributes = new ArrayList<Attribute>();

        for(Attribute a : allAttributes){
            if(!hideAttributeFromPropertyEditor(a.getKey())){
                filteredAttributes.add(a);
            }
        }

        return filteredAttributes;
    }

    private boolean hideAttributeFromPropertyEditor(String key){

        boolean skip = false;

        // Rules run in order (3D rules, then 2D rules, then the tag rule) and stop at the first
        // one that hides the key.
        skip = check3DModelAttributesForVisibility(key);
        if(!skip){
            skip = check2DModelAttributesForVisibility(key);
        }
        if(!skip){
            skip = hideUserTag(key, skip);
        }
        return skip;
    }

    private boolean check3DModelAttributesForVisibility(String key) {
        // hide the single image unless all faces use the same image
        if("SimpleIcePrimitive_3DTexture".equals(key)) {
            // The single image stays visible only when the option is neither of these two values.
            // For example, "All faces use the same image" keeps it shown.
            String textureOption = this.getAttributeValueAsString("SimpleIcePrimitive_3DTextureOption");
            if( "All faces use Color in 2D View".equals(textureOption) ||
                    "Faces use Color in 2D View or image".equals(textureOption) )
            {
                return true;
            }
        }
        // hide per-face finishes unless faces are finished individually
        if("SimpleIcePrimitive_3DBoxFinishFront".equals(key) ||
                "SimpleIcePrimitive_3DBoxFinishBack".equals(key) ||
                "SimpleIcePrimitive_3DBoxFinishLeft".equals(key) ||
                "SimpleIcePrimitive_3DBoxFinishRight".equals(key) ||
                "SimpleIcePrimitive_3DBoxFinishTop".equals(key) ||
                "SimpleIcePrimitive_3DBoxFinishBottom".equals(key) ||
                "SimpleIcePrimitive_UseImageForFront".equals(key) ||
                "SimpleIcePrimitive_UseImageForBack".equals(key) ||
                "SimpleIcePrimitive_UseImageForLeft".equals(key) ||
                "SimpleIcePrimitive_UseImageForRight".equals(key) ||
                "SimpleIcePrimitive_UseImageForTop".equals(key) ||
                "SimpleIcePrimitive_UseImageForBottom".equals(key))
        {
            // Per-face finishes and selections stay visible only under "Faces use Color in 2D View
            // or image" or any option value not listed here.
            String textureOption = this.getAttributeValueAsString("SimpleIcePrimitive_3DTextureOption");
            if( "All faces use Color in 2D View".equals(textureOption) ||
                    "All faces use the same image".equals(textureOption) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for TagName1 and otherwise hands back the flag it was given, so a key that is
     * already hidden stays hidden.
     */
    public boolean hideUserTag(String key, boolean check3DModelAttributesForVisibility) {
        // the user tag is hidden from the property editor
        if("TagName1".equals(key)) {
            check3DModelAttributesForVisibility = true;
        }
        return check3DModelAttributesForVisibility;
    }

    @Override
    public String getToolTip(Point3f worldIntersectionPoint) {
        // A blank description falls back to the superclass tooltip. For example, "  " trims to ""
        // and is not used.
        String customDesc = this.getAttributeValueAsString("SimpleIcePrimitive_Desc", "");
        if("".equals(customDesc.trim())) {
            return super.getToolTip(worldIntersectionPoint);
        } else {
            return customDesc;
        }
    }

    private boolean check2DModelAttributesForVisibility(String key) {
        boolean shouldHide = false;

        // While syncing is on, solve derives the 2D width and depth from the 3D box, so these
        // fields are hidden from editing.
        if("SimpleIcePrimitive_2DModelBoxWidth".equals(key) ||
                "SimpleIcePrimitive_2DModelBoxDepth".equals(key)) {
            if(this.sync2DBoxWith3D()){
                shouldHide = true;
            }
        }
        // For a face finish key, the result depends only on that face's UseImageFor attribute. For
        // example, the Front finish is hidden while UseImageForFront is "Use 2D Color".
        if("SimpleIcePrimitive_3DBoxFinishFront".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForFront");
        } else if("SimpleIcePrimitive_3DBoxFinishBack".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForBack");
        } else if("SimpleIcePrimitive_3DBoxFinishLeft".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForLeft");
        } else if("SimpleIcePrimitive_3DBoxFinishRight".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForRight");
        } else if("SimpleIcePrimitive_3DBoxFinishTop".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForTop");
        } else if("SimpleIcePrimitive_3DBoxFinishBottom".equals(key)) {
            shouldHide = shouldShowCustomImageFinish("SimpleIcePrimitive_UseImageForBottom");
        }
        return shouldHide;
    }

    protected boolean shouldShowCustomImageFinish(String key) {
        boolean shouldHide;
        // Returns true (hide) when the selection is "Use 2D Color", which is also the default when
        // the attribute has no value. Any other selection returns false.
        String useImageSelection = this.getAttributeValueAsString(key, "Use 2D Color");
        if ("Use 2D Color".equals(useImageSelection)) {
            shouldHide = true;
        } else {
            shouldHide = false;
        }
        return shouldHide;
    }

    public boolean sync2DBoxWith3D(){
        // True only for the exact text "Same as 3D Width and Depth"; any other value, or null,
        // gives false.
        String value2d = this.getAttributeValueAsString("SimpleIcePrimitive_Scale2DWith3D");
        if("Same as 3D Width and Depth".equals(value2d)){
            return true;
        }
        return false;
    }

    @Override
    public void applyChangesFromEditor(String fullAttributeName, PossibleValue attributeValue, Collection<PossibleValue> allAttributeValues, Collection<String> attributeLevel, String attributePath, InheritanceTypes.INHERITANCE attributeInheritanceType) {

        // Order: mirror 3D sizes, load images, record any pending height, then let the superclass
        // store the edited value.
        handle3DModelChangeFromEditor(fullAttributeName, attributeValue);
        handleCustom3DImagesFromEditor(fullAttributeName, attributeValue);
        if(fullAttributeName.equals("SimpleIcePrimitive_HeightFromFloor")){
            // The value must parse as a float. The height is not applied here; it is applied on
            // the next solve of a modified entity.
            desiredHeightFromFloor = Float.parseFloat(attributeValue.getValue());
        }
        super.applyChangesFromEditor(fullAttributeName, attributeValue, allAttributeValues, attributeLevel, attributePath, attributeInheritanceType);
    }

    public void handle3DModelChangeFromEditor(String key, PossibleValue attributeValue) {
        // Applies only while syncing is on. For example, setting the 3D width to 12 writes "12"
        // into the 2D width, so the footprint follows before the next solve.
        if(this.sync2DBoxWith3D()) {
            // keep the 2D box width and depth the same as the 3D values
            if(key.equals("SimpleIcePrimitive_3DBoxWidth")){
                applyChangesForAttribute("SimpleIcePrimitive_2DModelBoxWidth", attributeValue.getValue());
            } else if(key.equals("SimpleIcePrimitive_3DBoxDepth")){
                applyChangesForAttribute("SimpleIcePrimitive_2DModelBoxDepth", attributeValue.getValue());
            }
        }
    }

    private void handleCustom3DImagesFromEditor(String fullAttributeName, PossibleValue attributeValue){
        //if a single custom image is provided
        if(fullAttributeName.equals("SimpleIcePrimitive_3DTexture")) {
            // All six faces share one resource object. The same path is also written into the six
            // per-face finish attributes so that the editor shows it on each face.
            custom3DSingleImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
            custom3DFrontImage = custom3DSingleImage;
            custom3DBackImage = custom3DSingleImage;
            custom3DLeftImage = custom3DSingleImage;
            custom3DRightImage = custom3DSingleImage;
            custom3DTopImage = custom3DSingleImage;
            custom3DBottomImage = custom3DSingleImage;

            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishFront", attributeValue.getValue());
            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishBack", attributeValue.getValue());
            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishLeft", attributeValue.getValue());
            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishRight", attributeValue.getValue());
            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishTop", attributeValue.getValue());
            applyChangesForAttribute("SimpleIcePrimitive_3DBoxFinishBottom", attributeValue.getValue());
        }

        //if an individual custom image is provided ( this can override the single image )
        if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishFront")) {
            // Each face path is processed on its own, so changing one face leaves the others and
            // the single image untouched.
            custom3DFrontImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        } else if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishBack")) {
            custom3DBackImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        } else if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishLeft")) {
            custom3DLeftImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        } else if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishRight")) {
            custom3DRightImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        } else if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishTop")) {
            custom3DTopImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        } else if(fullAttributeName.equals("SimpleIcePrimitive_3DBoxFinishBottom")) {
            custom3DBottomImage = Utility3D.processResource(attributeValue.getValue(), IMAGE_ERROR_MESSAGE);
        }
    }

    @Override
    public void solve() {
        // The pending height is applied before super.solve so that the solve uses the new base
        // point.
        if (isModified()) {
            modifyCurrentOption();
            adjustHeightFromFloor();
        }

        super.solve();

        // Runs after super.solve so that the footprint reflects the freshly solved model.
        sync2DModelWithNew3DModel();

        // The base point's z is read back and written as HeightFromFloor after MathUtilities.round
        // with 2. The editor therefore shows the current height whether or not a pending one was
        // applied.
        float zOffsetInFeetFromFloor = getBasePoint3f().z;
        applyChangesForAttribute("SimpleIcePrimitive_HeightFromFloor", MathUtilities.round(zOffsetInFeetFromFloor,2) + "");

        // Migration runs only when the entity belongs to a main solution.
        if ( getMainSolution() != null ) {
            KingMakerMigrationUtilities.upgradeLegacyPrimitiveEntityToKingMakerCustomItem(getMainSolution(),this);
        }
    }

    private void adjustHeightFromFloor() {
        // x and y are kept and only z is replaced. For example, base (1, 2, 0) with a desired
        // height of 3 becomes (1, 2, 3).
        if( desiredHeightFromFloor != null ) {
            Point3f bp = getBasePoint3f();
            setBasePoint(new Point3f(bp.x, bp.y, desiredHeightFromFloor));
            desiredHeightFromFloor = null;
        }
    }

    private void sync2DModelWithNew3DModel() {
        // get3DModel refreshes the bounding cube before it is read. Width comes from the X extent
        // and depth from the Y extent, so lowerX -5 and upperX 7 give a width of 12, and abs keeps
        // the result non-negative.
        if(sync2DBoxWith3D()){
            Group m = get3DModel();
            BoundingCube cube = getBoundingCube();
            float width = Math.abs(cube.getUpperX() - cube.getLowerX());
            float depth = Math.abs(cube.getUpperY() - cube.getLowerY());

            applyChangesForAttribute("SimpleIcePrimitive_2DModelBoxWidth",width+"");
            applyChangesForAttribute("SimpleIcePrimitive_2DModelBoxDepth",depth+"");
        }
    }

    public float getHeight() {
        return super.getHeight();
    }

    protected void validateUserControllableSizes() {
        // solution values should always match user specified values
        float userWidth = get3DBoxWidth();
        float userDepth = get3DBoxDepth();
        float userHeight = get3DBoxHeight();

        applyChangesForAttribute("XDimension", userWidth + "");
        applyChangesForAttribute("YDimension", userDepth + "");
        applyChangesForAttribute("ZDimension", userHeight + "");

        setXDimension(userWidth);
        setYDimension(userDepth);
        setZDimension(userHeight);
    }

    private BoundingCube getBoundingCubeAtBasePoint(Group group) {
        // The matrix filled by getASEAndBeyondMatrix is passed with the group to
        // Utility3D.calculateBoundingCube, so the extents are measured under that transform.
        Matrix4f m = new Matrix4f();
        this.getASEAndBeyondMatrix(m);
        return Utility3D.calculateBoundingCube(group, true, false, m);
    }

    private void setBoundingCubeFrom3DModel(Group multiLodGroup) {
        BoundingCube highestLODData = getBoundingCubeAtBasePoint(multiLodGroup);
        // When no cube can be computed, the entity's existing bounding cube is left as it is.
        if(highestLODData == null) {
            return;
        }
        float xMax = highestLODData.getUpperX();
        float xMin = highestLODData.getLowerX();
        float yMax = highestLODData.getUpperY();
        float yMin = highestLODData.getLowerY();
        float zMax = highestLODData.getUpperZ();
        float zMin = highestLODData.getLowerZ();

        Point3f minPoint = new Point3f(xMin, yMin, zMin);
        Point3f maxPoint = new Point3f(xMax, yMax, zMax);
        // The vecmath points are converted with MathLibraryConversions because the bounding cube
        // is set from Xith points.
        this.getBoundingCube().set(MathLibraryConversions.toXithPoint3f(minPoint), MathLibraryConversions.toXithPoint3f(maxPoint));
    }

    @Override
    public void calculateASETransformMatrix() {
        // The superclass matrix is built first and then multiplied on the right by the box
        // rotation. With vecmath's mul (this = this × m), the rotation acts on model points before
        // the inherited transform.
        super.calculateASETransformMatrix();
        Matrix4f matrix4f = calculate3DTransform();
        entityASETransformMatrix.mul(matrix4f);
    }

    @Override
    public Ice2DNode getIce2DNode() {
        // Null until the first draw2DBox call, and again after destroy2DAsset.
        return custom2DBoxNode;
    }

    public float get2DBoxWidth() {
        // Both footprint sizes default to 10 when their attribute has no value.
        return getAttributeValueAsFloat("SimpleIcePrimitive_2DModelBoxWidth", 10f);
    }

    public float get2DBoxDepth() {
        return getAttributeValueAsFloat("SimpleIcePrimitive_2DModelBoxDepth", 10f);
    }

    @Override
    public void draw2D(int id, Ice2DContainer container, SolutionSetting settings) {
        // Redraws only when the entity is dirty for that id, and clears the flag afterwards.
        if (isDirty(id)) {
            draw2DBox(container);
            setNotDirty(id);
        }
    }

    public void draw2DBox(Ice2DContainer container) {
        Rectangle2D.Float shape = null;
        Matrix4f transform2D = null;

        transform2D = new Matrix4f();
        transform2D.setIdentity();

        // The rectangle is centred on the origin. For example, width 10 and depth 6 start at (-5,
        // -3) and span 10 by 6.
        shape = new Rectangle2D.Float(-get2DBoxWidth() / 2f, -get2DBoxDepth() / 2f, get2DBoxWidth(), get2DBoxDepth());

        // The first draw builds the node, and the gray given to the constructor is replaced at
        // once by the attribute colours. Later draws only swap the shape and refresh the colours.
        if (custom2DBoxNode == null) {
            custom2DBoxNode = new Ice2DLightShapeNode(getLayerName(), this, shape, Color.GRAY);
            setColorFromAttributesOnPaintable(custom2DBoxNode);
            custom2DBoxNode.setFillOpacity(.75f);
            custom2DBoxNode.setPseudoMoveable(true);
            custom2DBoxNode.setFill(true);
        } else {
            custom2DBoxNode.setShape(shape);
            setColorFromAttributesOnPaintable(custom2DBoxNode);
        }

        // reset the manipulation matrix to identity
        custom2DBoxNode.setManipulationMatrix(transform2D);
        // reattach
        if (!container.containsNode(custom2DBoxNode)) {
            container.add(custom2DBoxNode);
        }
        return;
    }

    @Override
    public Group get3DModel() {
        // Every fetch of the model also refreshes the bounding cube, so callers such as
        // sync2DModelWithNew3DModel read current extents.
        Group group = super.get3DModel();
        if(group != null) {
            setBoundingCubeFrom3DModel(group);
        }
        return group;
    }

    public void setColorFromAttributesOnPaintable(Ice2DLightShapeNode node) {
        // The fill comes from the 2D box colour; the border is always black.
        Color fillColor = get2DBoxColor();
        Color borderColor = Color.BLACK;
        node.setColor(borderColor);
        node.setFillColor(fillColor);
    }

    public Color get2DBoxColor(){
        Color defaultColor = Color.BLUE;
        // Blue is used when the attribute is absent. When it is present, it is cast to
        // ColorAttribute and its string is converted to a Color.
        Attribute attr = this.getAttributeObject("SimpleIcePrimitive_2DModelBoxColor");
        if(attr != null) {
            defaultColor = ConversionUtilities.stringToColor(((ColorAttribute) attr).getValueAsString());
        }
        return defaultColor;
    }

    @Override
    public void destroy2DAsset() {
        super.destroy2DAsset();
        // Clearing the reference makes the next draw2DBox build a new node.
        custom2DBoxNode = null;
    }

    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();
        // The node is detached but kept, so the next draw2DBox re-adds it because the container no
        // longer holds it.
        if (custom2DBoxNode != null) {
            custom2DBoxNode.removeFromParent();
        }
    }

    @Override
    public void calculate() {
        // Sizes are copied into the dimensions before the superclass calculation reads them.
        validateUserControllableSizes();
        super.calculate();
    }

    public Matrix4f calculate3DTransform() {
        // Builds only a rotation: translation stays at zero and scale at one. Each call starts
        // again from identity on the reused transform.
        if (transform3D == null) {
            transform3D = new TransformWithUndo();
        }
        transform3D.getTransform().setIdentity();

        float position_x = 0f;
        float position_y = 0f;
        float position_z = 0f;

        Vector3f translate = new Vector3f(position_x, position_y, position_z);

        float width_x = get3DBoxWidth();
        float height_y = get3DBoxDepth();
        float depth_z = get3DBoxHeight();

        // Rotations are in radians; for example, RotateZ set to 90 gives about 1.5708 about Z.
        float rx = get3DRotationAroundX();
        float ry = get3DRotationAroundY();
        float rz = get3DRotationAroundZ();

        Vector3f rotate = new Vector3f(rx, ry, rz);

        float sx = 1;
        float sy = 1;
        float sz = 1;

        Vector3f scale = new Vector3f(sx, sy, sz);
        transform3D.setTransform(translate, rotate, scale);
        return transform3D.getMatrix();

    }

    @Override
    public void loadFilesFromXML(Node node, PersistentFileManager.FileReader reader) throws IOException {
        // The keys here must match those used in writeFilesToXML, or the saved images will not
        // load back into the same faces.
        super.loadFilesFromXML(node, reader);
        custom3DSingleImage = reader.getResource("asset3D-singleImage", node, false);
        custom3DFrontImage = reader.getResource("asset3D-front", node, false);
        custom3DBackImage = reader.getResource("asset3D-back", node, false);
        custom3DLeftImage = reader.getResource("asset3D-left", node, false);
        custom3DRightImage = reader.getResource("asset3D-right", node, false);
        custom3DTopImage = reader.getResource("asset3D-top", node, false);
        custom3DBottomImage = reader.getResource("asset3D-bottom", node, false);
    }

    @Override
    public void writeFilesToXML(XMLWriter xml, boolean writeToTempDirectory, PersistentFileManager.FileWriter writer) throws IOException {
        super.writeFilesToXML(xml, writeToTempDirectory, writer);
        // Only faces that have an image are written, using the same keys that loadFilesFromXML
        // reads.
        if (custom3DSingleImage != null) {
            writer.addIceResource(xml, "asset3D-singleImage", custom3DSingleImage);
        }
        if (custom3DFrontImage != null) {
            writer.addIceResource(xml, "asset3D-front", custom3DFrontImage);
        }
        if (custom3DBackImage != null) {
            writer.addIceResource(xml, "asset3D-back", custom3DBackImage);
        }
        if (custom3DLeftImage != null) {
            writer.addIceResource(xml, "asset3D-left", custom3DLeftImage);
        }
        if (custom3DRightImage != null) {
            writer.addIceResource(xml, "asset3D-right", custom3DRightImage);
        }
        if (custom3DTopImage != null) {
            writer.addIceResource(xml, "asset3D-top", custom3DTopImage);
        }
        if (custom3DBottomImage != null) {
            writer.addIceResource(xml, "asset3D-bottom", custom3DBottomImage);
        }

    }

    /**
     * The 3D box sizes default to 10. They feed validateUserControllableSizes and
     * calculateNamedScales.
     */
    public float get3DBoxWidth() {
        return getAttributeValueAsFloat("SimpleIcePrimitive_3DBoxWidth", 10f);
    }

    public float get3DBoxDepth() {
        return getAttributeValueAsFloat("SimpleIcePrimitive_3DBoxDepth", 10f);
    }

    public float get3DBoxHeight() {
        return getAttributeValueAsFloat("SimpleIcePrimitive_3DBoxHeight", 10f);
    }

    public void setupNamedScales() {
        // All four scales start as unit scales; calculateNamedScales then overwrites
        // ASE_SCL_GENERIC with the box sizes.
        addNamedScale("ASE_SCL", new Vector3f(1, 1, 1));
        addNamedScale("ASE_SCL_GENERIC", new Vector3f(1, 1, 1));
        addNamedScale("SVG_SCL", new Vector3f(1, 1, 1));
        addNamedScale("SVG_SCL_GENERIC", new Vector3f(1, 1, 1));
    }

    protected void calculateNamedScales() {
        super.calculateNamedScales();
        // The generic ASE scale takes width, depth and height as x, y and z. A 10 by 4 by 2 box
        // gives (10, 4, 2).
        getNamedScaleLocal("ASE_SCL_GENERIC").set(get3DBoxWidth(), get3DBoxDepth(), get3DBoxHeight());
    }

    @Override
    protected void apply3DFinish(IceMaterial iceMaterial, Shape3D shape3D, String surfaceName) {
        // A null surface name gets no finish. An option value other than these three also applies
        // nothing here.
        if(surfaceName != null){
            String allOrNoneTextureSelection = this.getAttributeValueAsString("SimpleIcePrimitive_3DTextureOption");
            if("All faces use Color in 2D View".equals(allOrNoneTextureSelection)) {
                applyModelColor(get2DBoxColor(), shape3D);

            } else if("All faces use the same image".equals(allOrNoneTextureSelection)) {
                applySingleImageFinish(shape3D, surfaceName);

            } else if("Faces use Color in 2D View or image".equals(allOrNoneTextureSelection)) {
                applyColorOrImageFinish(shape3D, surfaceName);

            }
        }
    }

    private void applySingleImageFinish(Shape3D shape, String surfaceName) {
        // If no single image is loaded, the face gets no finish even though the option asks for an
        // image.
        if(custom3DSingleImage != null) {
            applyCustomFinish(custom3DSingleImage, shape);
        }
    }

    public void applyColorOrImageFinish(Shape3D shape3D, String surfaceName) {
        // The face is picked by the first word found in the surface name, checked as FRONT, LEFT,
        // RIGHT, BACK, BOTTOM, then TOP; a name with none of these gets nothing. A face shows its
        // image only when the image is loaded and its selection is "Custom Image"; otherwise it
        // uses the 2D colour.
        if (surfaceName.contains("FRONT")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForFront", "Use 2D Color");
            if (custom3DFrontImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DFrontImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        } else if (surfaceName.contains("LEFT")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForLeft", "Use 2D Color");
            if (custom3DLeftImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DLeftImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        } else if (surfaceName.contains("RIGHT")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForRight", "Use 2D Color");
            if (custom3DRightImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DRightImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        } else if (surfaceName.contains("BACK")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForBack", "Use 2D Color");
            if (custom3DBackImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DBackImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        } else if (surfaceName.contains("BOTTOM")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForBottom", "Use 2D Color");
            if (custom3DBottomImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DBottomImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        } else if (surfaceName.contains("TOP")) {
            String textureType = this.getAttributeValueAsString("SimpleIcePrimitive_UseImageForTop", "Use 2D Color");
            if (custom3DTopImage != null && "Custom Image".equals(textureType)) {
                applyCustomFinish(custom3DTopImage, shape3D);
            } else {
                applyModelColor(get2DBoxColor(), shape3D);
            }
        }
    }

    private void applyModelColor(Color color,Shape3D shape) {
        // Builds a colour-only material; the custom colour string for blue, for example, is
        // "0,0,255".
        IceMaterial iceMaterial = new IceMaterial("", "", 1, 1, 0, 0, new Colorf(color));
        iceMaterial.setCustomColor(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
        iceMaterial.applyTo(shape, true);
    }

    public void applyCustomFinish(IceResource customImage, Shape3D shape) {
        // The file name becomes the texture name and the absolute path the texture key, with white
        // as the material colour.
        String textureName = customImage.getFile().getName();
        String textureKey = customImage.getFile().getAbsolutePath();
        IceMaterial customImageFinish = new IceMaterial(textureName, textureKey, 1, 1, 0, 0, new Colorf(1, 1, 1));
        customImageFinish.applyTo(shape, true);
    }

    public float get3DRotationAroundX() {
        // The attributes hold degrees, defaulting to 0, and are returned in radians; 45 gives
        // about 0.7854.
        return (float) Math.toRadians(getAttributeValueAsFloat("SimpleIcePrimitive_3DRotateX", 0f));
    }

    public float get3DRotationAroundY() {
        return (float) Math.toRadians(getAttributeValueAsFloat("SimpleIcePrimitive_3DRotateY", 0f));
    }

    public float get3DRotationAroundZ() {
        return (float) Math.toRadians(getAttributeValueAsFloat("SimpleIcePrimitive_3DRotateZ", 0f));
    }

    /**
     * The setters replace only the field. Attributes and per-face selections are unchanged, so
     * apply3DFinish still decides whether the image is used.
     */
    public void setCustom3DFrontImage(IceResource custom3DFrontImage) {
        this.custom3DFrontImage = custom3DFrontImage;
    }

    public void setCustom3DSingleImage(IceResource custom3DSingleImage) {
        this.custom3DSingleImage = custom3DSingleImage;
    }

    public void setCustom3DBackImage(IceResource custom3DBackImage) {
        this.custom3DBackImage = custom3DBackImage;
    }

    public void setCustom3DLeftImage(IceResource custom3DLeftImage) {
        this.custom3DLeftImage = custom3DLeftImage;
    }

    public void setCustom3DRightImage(IceResource custom3DRightImage) {
        this.custom3DRightImage = custom3DRightImage;
    }

    public void setCustom3DTopImage(IceResource custom3DTopImage) {
        this.custom3DTopImage = custom3DTopImage;
    }

    public void setCustom3DBottomImage(IceResource custom3DBottomImage) {
        this.custom3DBottomImage = custom3DBottomImage;
    }

    public Float getDesiredHeightFromFloor() {
        // Returns null when no height is pending.
        return desiredHeightFromFloor;
    }

    public void setDesiredHeightFromFloor(Float desiredHeightFromFloor) {
        this.desiredHeightFromFloor = desiredHeightFromFloor;
    }

    public IceResource getCustom3DSingleImage() {
        return custom3DSingleImage;
    }

    public IceResource getCustom3DFrontImage() {
        return custom3DFrontImage;
    }

    public IceResource getCustom3DBackImage() {
        return custom3DBackImage;
    }

    public IceResource getCustom3DLeftImage() {
        return custom3DLeftImage;
    }

    public IceResource getCustom3DRightImage() {
        return custom3DRightImage;
    }

    public IceResource getCustom3DTopImage() {
        return custom3DTopImage;
    }

    public IceResource getCustom3DBottomImage() {
        return custom3DBottomImage;
    }
}
