/*
 * Builds the 3D scene-graph geometry that draws a floor entity, reading its shape, tile size,
 * rotation, origin and world matrix from the parent BasicFloor. get3DModel is the entry point: for
 * a raised floor it assembles a concrete bottom slab, a textured top surface with holes for floor
 * and tile cutouts, an underside surface, side faces around the outline and an optional custom
 * slab. Each piece hangs under a Switch held in a public field, so set3DLayer, set3DTransparency
 * and destroy3D can later show, fade or detach it by layer name. Texture coordinates are world
 * positions measured from the floor origin and divided by the tile length, so one texture repeat
 * spans one tile, and the grid rotation is applied either through a texture transform or baked
 * into the coordinates. Textures come from ImagePool, with its file-not-found texture substituted
 * whenever loading throws IOException.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.shaders.FloorShader;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.shape.IShape;
import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.floor.commands.EditFloorComponentsMode;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TriangleArray;

/**
 * Painter child of a BasicFloor: it has no geometry of its own and no picking, and it takes its
 * dimensions and selection behaviour from the parent floor.
 */
public class BasicFloor3DPainter extends BasicFloorLightWeightTileHost {

    protected static final float RAISED_FLOOR_LAYER_OFFSET = 0.35F;
    /**
     * Depth by which getSlabShape3D extrudes the outline downward to form the slab sides and
     * bottom. It is public, static and not final, so its current value is read each time a slab is
     * built.
     */
    public static float BASIC_FLOOR_BOTTOM_SLAB_THICKNESS = 4.0F;
    /**
     * Uniform scale put into the texture matrix that getSlabShape3D and getTileBaseShape3D pass to
     * cube mapping; like the thickness above, it is read on every build.
     */
    public static float BASIC_FLOOR_SLAB_TEXTURE_SIZE = 19.0F;

    private static Logger logger = Logger.getLogger(BasicFloor3DPainter.class);
    public static final String CONCRETE_JPG = "concrete.jpg";
    public static final String CONCRETE_TILE_JPG = "concreteTile.png";
    public static final String DEFAULT_TILE_PNG = "defaultTile.PNG";
    public static final String TOP_SLAB_NAME = "FloorTopSlab";

    /**
     * Created by addBottomSlab3D with an empty group as child 0 and the slab transform group as
     * child 1, so a layer state of 0 hides the slab and 1 shows it. It is null until built and
     * again after destroy3D.
     */
    public Switch bottomSlabSwitch3DLayer;
    /**
     * Built in get3DModel for raised floors; child 0 is empty and child 1 is
     * topSlabContainerGroup, so the same 0/1 layer states apply.
     */
    public Switch topSlabSwitch3DLayer;
    /**
     * Holds the top surface, the underside and the edge faces; it is child 1 of
     * topSlabSwitch3DLayer.
     */
    public Group topSlabContainerGroup;
    /**
     * Created for every raised floor, but attached to the painter group only when hasCustomSlab3D
     * returns true; set3DLayer and set3DTransparency reach it through the "Floor Posts" layer id.
     */
    public Switch customSlabTopSwitch3DLayer;
    public Group customSlabTopContainerGroup;


    /**
     * Child-type id that getTopFinishChildTypeID returns by default; getTopTexture and
     * getTopFinishable look up the finish child with it.
     */
    public static final String TOP_FINISH_CHILD_TYPE = "Basic_Floor_Top_Finish_Type";

    /**
     * Child-type id for the underside finish; getBottomTexture finds the finish child through
     * getBottomFinishChildTypeID.
     */
    private final String BOTTOM_FINISH_CHILD_TYPE = "Basic_Floor_Bottom_Finish_Type";
    /**
     * Attribute names read from finish child entities to locate a texture as a folder path plus an
     * image file name.
     */
    private final String BOTTOM_FINISH_PATH = "Basic_Floor_Bottom_Tile_Finish_Path";
    private final String BOTTOM_FINISH_IMAGE_NAME = "Basic_Floor_Bottom_Tile_Finish_Image";
    private final String TOP_FINISH_PATH = "Basic_Floor_Top_Tile_Finish_Path";
    public static final String TOP_FINISH_NAME = "Basic_Floor_Top_Tile_Finish_Name";
    private final String TOP_FINISH_IMAGE_NAME = "Basic_Floor_Top_Tile_Finish_Image";
    public static final String BOTTOM_FINISH_NAME = "Basic_Floor_Bottom_Tile_Finish_Name";
    /**
     * Placeholder 2D node with an empty rectangle, created lazily by draw2D and tagged with the
     * slab layer id. cutFromTree2D and destroy2D detach it and set it to null, so the next draw2D
     * builds a fresh one.
     */
    private Ice2DLightShapeNode bottomSlabInvisibleShape;

    /**
     * Default layer of this painter; getLayerNameFor3DTransparency reports it as the "Floor"
     * layer.
     */
    private static final String FLOOR_PAINTER_LAYER_ID = "Floor Painter";
    /**
     * Layer names matched case-insensitively by set3DLayer and set3DTransparency: slab selects the
     * bottom slab switch, floor selects the top slab switch and posts selects the custom slab
     * switch.
     */
    private static final String FLOOR_SLAB_LAYER_ID = "Floor Slab";
    private static final String FLOOR_LAYER_ID = "Floor";
    private static final String FLOOR_POSTS_LAYER_ID = "Floor Posts";

    public BasicFloor3DPainter(String id, TypeObject aType, OptionObject aOption) {
        super(id, aType, aOption);
    }

    /**
     * Delegates copying to the superclass and returns the same instance it was given, so callers
     * and subclasses can chain on the result.
     */
    public BasicFloor3DPainter buildClone(BasicFloor3DPainter newEntityToReturn) {
        super.buildClone(newEntityToReturn);
        return newEntityToReturn;
    }

    @Override
    public Object clone() {
        // Builds a fresh painter with the same id, type and option; this class copies nothing
        // further itself, as buildClone only defers to the superclass.
        BasicFloor3DPainter newEntityToReturn = new BasicFloor3DPainter(getId(), currentType, currentOption);
        return buildClone(newEntityToReturn);
    }

    @Override
    public EntityObject frameClone(EntityObject newEntity) {
        // Makes a new painter with the same id, type and option and lets the superclass
        // frame-clone into it against the given entity.
        BasicFloor3DPainter aNewMyEntity = new BasicFloor3DPainter(getId(), currentType, currentOption);
        return buildFrameClone(aNewMyEntity, newEntity);
    }

    public EntityObject buildFrameClone(BasicFloor3DPainter aNewMyEntity, EntityObject newEntity) {
        return super.buildFrameClone(aNewMyEntity, newEntity);
    }

    @Override
    public void addToSceneGraphRoot(Group domainRoot, GroupNode ent3D) {
        // Inserts the painter's node at index 0, so it comes before any children the domain root
        // already has.
        domainRoot.addChild(ent3D, 0);
    }

    @Override
    public Group get3DModel() {
        // With no parent floor, or a floor that is not raised, an empty group is returned and no
        // switch fields are set here.
        BasicFloor parentFloor = getParentFloor();
        Group painterGroup = new Group();
        if (parentFloor != null) {
            // The bottom slab needs both a raised floor and the raised floor display turned on;
            // the top slab below needs only the raised floor.
            if (parentFloor.isRaisedFloor() && (parentFloor.isRaisedFloorDisplayed())) {
                addBottomSlab3D(painterGroup);
            }
            if (parentFloor.isRaisedFloor()) {
                // Each call replaces the nodes held in these fields, and destroy3D detaches only
                // what the fields reference at the time it runs.
                topSlabSwitch3DLayer = new Switch();
                topSlabSwitch3DLayer.addChild(new Group()); // empty child
                topSlabContainerGroup = new Group();
                topSlabSwitch3DLayer.addChild(topSlabContainerGroup);
                // Index 1 shows the container by default; index 0 is the empty group that
                // set3DLayer selects to hide it.
                topSlabSwitch3DLayer.setWhichChild(1);
                customSlabTopSwitch3DLayer = new Switch();
                customSlabTopSwitch3DLayer.addChild(new Group()); // empty child
                customSlabTopContainerGroup = new Group();
                customSlabTopSwitch3DLayer.addChild(customSlabTopContainerGroup);
                customSlabTopSwitch3DLayer.setWhichChild(1);
                // Top and underside surfaces go in first, then the edge faces, all into the one
                // container so a single switch controls them together.
                addTopShapes3D(topSlabContainerGroup, parentFloor);
                addFloorEdge3D(topSlabContainerGroup, parentFloor);
                painterGroup.addChild(topSlabSwitch3DLayer);
                // hasCustomSlab3D is false in this class, so the custom slab is built and attached
                // only by subclasses that override it.
                if (hasCustomSlab3D()) {
                    addCustomSlab3D(customSlabTopContainerGroup, parentFloor);
                    painterGroup.addChild(customSlabTopSwitch3DLayer);
                }
            }
        }
        return painterGroup;
    }

    @Override
    public GLSLContext createShaderProgramContext(Shape3D parentShape3D) {
        // A shader context is made only when lighting is enabled; it is stored in the inherited
        // shaderContext field as well as returned, and without lighting the method returns null.
        if (LightingOptions.isLightingEnabled()) {
            // Turns GLSL debugging on through a static setter, so the setting applies globally and
            // not just to this context.
            GLSLContext.setDebuggingEnabled(true);
            shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(FloorShader.class));
            return shaderContext;
        }

        return null;
    }

    // the floor adds no normals
    @Override
    protected void addNormalsToShape(@SuppressWarnings("unused") Shape3D modelShape) {
    }

    /**
     * Hook for subclasses; returning true makes get3DModel build and attach the custom slab
     * through addCustomSlab3D.
     */
    public Boolean hasCustomSlab3D() {
        return false;
    }

    @Override
    public void destroy3D() {
        // Each node is detached from its parent group and its field cleared, so a later get3DModel
        // starts from null fields; the superclass cleanup runs last.
        if (bottomSlabSwitch3DLayer != null) {
            bottomSlabSwitch3DLayer.removeFromParentGroup();
            bottomSlabSwitch3DLayer = null;
        }
        if (topSlabSwitch3DLayer != null) {
            topSlabSwitch3DLayer.removeFromParentGroup();
            topSlabSwitch3DLayer = null;
        }
        if (topSlabContainerGroup != null) {
            topSlabContainerGroup.removeFromParentGroup();
            topSlabContainerGroup = null;
        }
        super.destroy3D();
    }

    /**
     * Builds the side faces hanging below the floor outline: one quad per outline edge, joining
     * each top vertex to the same vertex lowered by floorThickness. Texture coordinates are
     * computed in world space, rotated about the floor base point by -yOffset, projected onto the
     * vertical plane the face mostly faces and divided by tileLength.
     */
    protected QuadArray calculateFloorEdgeArray(IShape shape, float floorThickness, Texture2D roofTexture, Point3f basePtWorldSpace, Matrix4f entWorldSpaceMatrix, float tileLength, float yOffset) {
        ArrayList<Point3f> actualShapePts = shape.getShape();
        ArrayList<Point3f> reverseShapePts = new ArrayList<Point3f>();
        // copy the shape, lowered by the floor thickness
        for (Point3f aPt : actualShapePts) {
            reverseShapePts.add(new Point3f(aPt.x, aPt.y, aPt.z - floorThickness));
        }

        //	Calculate array for final quads. It should be 4 times the shape size
        org.openmali.vecmath2.Point3f[] pt3dArray = new org.openmali.vecmath2.Point3f[(actualShapePts.size() * 4)];
        // arrayIter advances four slots per quad while ptIter advances one outline vertex. For a
        // square outline of 4 points the array holds 16 vertices, which gives 4 quads.
        for (int arrayIter = 0, ptIter = 0; arrayIter < (actualShapePts.size() * 4); arrayIter = arrayIter + 4, ptIter++) {
            // Quad vertex order: top i, bottom i, bottom i+1, top i+1. This order fixes the
            // winding that back-face culling in getEdgeShape relies on.
            pt3dArray[arrayIter] = MathLibraryConversions.toXithPoint3f(actualShapePts.get(ptIter));
            pt3dArray[arrayIter + 1] = MathLibraryConversions.toXithPoint3f(reverseShapePts.get(ptIter));
            if (ptIter + 1 < actualShapePts.size()) {
                pt3dArray[arrayIter + 2] = MathLibraryConversions.toXithPoint3f(reverseShapePts.get(ptIter + 1));
                pt3dArray[arrayIter + 3] = MathLibraryConversions.toXithPoint3f(actualShapePts.get(ptIter + 1));
            } else {
                pt3dArray[arrayIter + 2] = MathLibraryConversions.toXithPoint3f(reverseShapePts.get(0));
                pt3dArray[arrayIter + 3] = MathLibraryConversions.toXithPoint3f(actualShapePts.get(0));
            }
        }

        QuadArray quadArray = new QuadArray(pt3dArray.length);
        quadArray.setCoordinates(0, pt3dArray);
        //	CODE FOR TEXTURE MAPPING
        Matrix4f getRotation = new Matrix4f();
        getRotation.setIdentity();
        // rotZ overwrites the matrix with a rotation about z by -yOffset, taken in radians, which
        // turns the texture grid to follow the floor grid rotation.
        getRotation.rotZ(-yOffset); //To accommodate texture rotation
        TexCoord2f[] texPt2DArray = new TexCoord2f[pt3dArray.length];
        for (int arrayIter = 0; arrayIter < (actualShapePts.size() * 4); arrayIter = arrayIter + 4) {
            org.openmali.vecmath2.Point3f ptOne = pt3dArray[arrayIter];
            org.openmali.vecmath2.Point3f ptTwo = pt3dArray[arrayIter + 1];
            org.openmali.vecmath2.Point3f ptThree = pt3dArray[arrayIter + 2];
            org.openmali.vecmath2.Point3f ptFour = pt3dArray[arrayIter + 3];
            Point3f ptOneVM = new Point3f(ptOne.x(), ptOne.y(), ptOne.z());
            Point3f ptTwoVM = new Point3f(ptTwo.x(), ptTwo.y(), ptTwo.z());
            Point3f ptThreeVM = new Point3f(ptThree.x(), ptThree.y(), ptThree.z());
            Point3f ptFourVM = new Point3f(ptFour.x(), ptFour.y(), ptFour.z());

            //	Calculate translation and rotation matrix prior to fitting texture.
            Matrix4f inverseLoc = new Matrix4f();
            inverseLoc.setIdentity();
            inverseLoc.setTranslation(new Vector3f(-basePtWorldSpace.x, -basePtWorldSpace.y, -basePtWorldSpace.z));
            Matrix4f moveToLoc = new Matrix4f();
            moveToLoc.setIdentity();
            moveToLoc.setTranslation(new Vector3f(basePtWorldSpace.x, basePtWorldSpace.y, basePtWorldSpace.z));

            // Since each mul appends on the right, points are first carried into world space by
            // entWorldSpaceMatrix, then shifted so the base point is the origin, rotated, and
            // shifted back. The rotation therefore pivots on the floor base point.
            Matrix4f globalMat = new Matrix4f();
            globalMat.setIdentity();
            globalMat.mul(moveToLoc);
            globalMat.mul(getRotation);
            globalMat.mul(inverseLoc);
            globalMat.mul(entWorldSpaceMatrix);

            globalMat.transform(ptOneVM);
            globalMat.transform(ptTwoVM);
            globalMat.transform(ptThreeVM);
            globalMat.transform(ptFourVM);
            //Form two vectors with these points.
            //Use vector with large x or y component

            Vector3f vecOne = new Vector3f(ptOneVM);
            Vector3f vecTwo = new Vector3f(ptTwoVM);
            Vector3f vecThree = new Vector3f(ptThreeVM);
            // vecThree becomes p3 - p2 before vecTwo is changed, then vecTwo becomes p2 - p1.
            // Reversing these two lines would subtract an already modified vector.
            vecThree.sub(vecTwo);
            vecTwo.sub(vecOne);
            //normal of the quad: cross product of the two edge vectors
            Vector3f crossvec = new Vector3f();
            // The cross product of the two edges is the face normal. For p1=(0,0,0), p2=(0,0,-4),
            // p3=(0,10,-4), the edges are (0,0,-4) and (0,10,0) and the normal is (40,0,0).
            crossvec.cross(vecTwo, vecThree);

            float AX = Math.abs(crossvec.x);
            float AY = Math.abs(crossvec.y);

            boolean isArbitaryAxis;

            // A normal mostly along x means the face lies in a y-z plane, so y and z are used; in
            // the example above AX=40 > AY=0. Otherwise, including when AX equals AY, x and z are
            // used.
            if (AX > AY) {
                isArbitaryAxis = true;
            } else {
                isArbitaryAxis = false;
            }

            //AX > AY is an arbitrary axis
            TexCoord2f texPt1 = computeTextureCoordinate(isArbitaryAxis, ptOneVM, basePtWorldSpace, tileLength);

            TexCoord2f texPt2 = computeTextureCoordinate(isArbitaryAxis, ptTwoVM, basePtWorldSpace, tileLength);

            TexCoord2f texPt3 = computeTextureCoordinate(isArbitaryAxis, ptThreeVM, basePtWorldSpace, tileLength);

            TexCoord2f texPt4 = computeTextureCoordinate(isArbitaryAxis, ptFourVM, basePtWorldSpace, tileLength);

            texPt2DArray[arrayIter] = texPt1;
            texPt2DArray[arrayIter + 1] = texPt2;
            texPt2DArray[arrayIter + 2] = texPt3;
            texPt2DArray[arrayIter + 3] = texPt4;
        }

        // Texture coordinates are indexed one-to-one with the vertices in pt3dArray, four per
        // quad.
        quadArray.setTextureCoordinates(0, 0, texPt2DArray);

        return quadArray;
    }

    /**
     * Projects a point onto a vertical plane and scales by tile length. With autoFloor false,
     * point (25,7,-3), base (5,2,0) and tileLength 10, the result is ((25-5)/10, (-3-0)/10) =
     * (2.0, -0.3). A tileLength of 0 gives infinite or NaN coordinates, since float division does
     * not throw.
     */
    public static TexCoord2f computeTextureCoordinate(boolean autoFloor, Point3f currentPt, Point3f baseLoc, float tileLength) {
        float xTexPt;
        float yTexPt;
        if (autoFloor) {// arbitary axis gets y component and z component
            xTexPt = (currentPt.y - baseLoc.y) / tileLength;
            yTexPt = (currentPt.z - baseLoc.z) / tileLength;
        } else {
            xTexPt = (currentPt.x - baseLoc.x) / tileLength;
            yTexPt = (currentPt.z - baseLoc.z) / tileLength;
        }
        TexCoord2f texturePt = new TexCoord2f(xTexPt, yTexPt);
        return texturePt;
    }

    /**
     * Triangulates the floor outline with holes and assigns texture coordinates from world-space x
     * and y. The autoFloor flag only reverses the outer outline's point order; calculateSlabTG
     * passes its reverse flag here for the underside.
     */
    public TriangleArray calculateTopShapeTriangleArray(IShape floorShape, float tileLength, Point3f baseLocWorld, List<LightWeightFloorCutout> tileCutouts, Matrix4f entWorldSpaceMatrix, boolean autoFloor) {
        ArrayList<Point3f> actualShapePts = null;

        // reversed point order when requested
        if (autoFloor) {
            actualShapePts = new ArrayList<Point3f>();
            ArrayList<Point3f> nonreverseShapePts = floorShape.getShape();
            //	Always add in reverse order
            for (int nonreverseIter = (nonreverseShapePts.size() - 1); nonreverseIter > -1; nonreverseIter--) {
                actualShapePts.add(nonreverseShapePts.get(nonreverseIter));
            }
        } else {
            actualShapePts = floorShape.getShape();
        }

        // handle multiple cutouts for top shape
        int[] contourVertices = new int[1 + tileCutouts.size()];
        ArrayList<Point3f> completePointArray = new ArrayList<Point3f>();
        contourVertices[0] = actualShapePts.size();
        completePointArray.addAll(actualShapePts);
        for (int i = 0; i < tileCutouts.size(); i++) {
            List<Point3f> cutoutPoints = tileCutouts.get(i).getShape();
            contourVertices[i + 1] = cutoutPoints.size();
            completePointArray.addAll(cutoutPoints);
        }

        Point3f[] finalPointsForTris = new Point3f[completePointArray.size()];
        completePointArray.toArray(finalPointsForTris);

        // The result is a flat list of triangle vertices, three per triangle, which is what
        // TriangleArray expects. An empty result leads to the warning and a null return.
        Point3f[] ptArray3D = Utility3D.triangulateShapeWithHoles(finalPointsForTris, contourVertices);
        TriangleArray triArray = null;
        if (ptArray3D.length > 0) {
            triArray = new TriangleArray(ptArray3D.length);
            triArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(ptArray3D));

            TexCoord2f[] texCoordArray2D = new TexCoord2f[ptArray3D.length];

            for (int triIter = 0; triIter < ptArray3D.length; triIter++) {
                // Each vertex is copied before the world transform, so the geometry keeps its
                // local coordinates and only the texture coordinates use world positions.
                Point3f triPt = new Point3f(ptArray3D[triIter]);
                entWorldSpaceMatrix.transform(triPt);
                // Texture u,v are world x,y offsets from the floor base point in tiles, unrotated;
                // getFloorShape applies the grid rotation through a texture transform.
                float xTextureCoord = ((triPt.x - baseLocWorld.x) / tileLength);
                float yTextureCoord = ((triPt.y - baseLocWorld.y) / tileLength);
                TexCoord2f aTexPt = new TexCoord2f();
                aTexPt.set(xTextureCoord, yTextureCoord);
                texCoordArray2D[triIter] = aTexPt;
            }

            triArray.setTextureCoordinates(0, 0, texCoordArray2D);
        } else {
            // Callers must handle the null return; calculateSlabTG then builds no shape and
            // returns null.
            logger.warn("BasicFloor: calculateTopShapeTriangleArray: coordinates calculated yield 0 length array - no good floor coordinates");
        }
        return triArray;
    }

    /**
     * Hooks that subclasses can override to make the texture getters look for finish children of
     * another type.
     */
    public String getTopFinishChildTypeID() {
        return TOP_FINISH_CHILD_TYPE;
    }

    public String getBottomFinishChildTypeID() {
        return BOTTOM_FINISH_CHILD_TYPE;
    }

    /**
     * Returns null when no top finish child exists; a child that is not a TypeableEntity would
     * fail the cast with ClassCastException.
     */
    public TypeableEntity getTopFinishable() {
        TypeableEntity returnFinish = null;
        EntityObject topFinish = getChildByType(getTopFinishChildTypeID());
        if (topFinish != null) {
            returnFinish = (TypeableEntity) topFinish;
        }
        return returnFinish;
    }

    /**
     * Returns null unless a subclass supplies both an image path and a name through the two hooks
     * below. On IOException a file-not-found texture is built whose message concatenates path and
     * name.
     */
    public Texture2D getCustomTopOfSlabTexture() {
        Texture2D topTexture = null;
        String texturePath = null;
        String textureName = null;
        try {
            texturePath = getCustomSlabImagePath();
            textureName = getCustomSlabImageName();
            if (texturePath != null && textureName != null) topTexture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
        } catch (IOException e) {
            logger.error("Could not load texture", e);
            topTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", texturePath + textureName + " from BasicFloor3DPainter");
        }
        return topTexture;
    }

    public String getCustomSlabImagePath(){
        return null;
    }

    public String getCustomSlabImageName(){
        return null;
    }

    /**
     * A custom-layer finish supplies its texture path and file directly; any other finish is read
     * through the top finish path and image attributes. Returns null when there is no top finish
     * child.
     */
    public Texture2D getTopTexture() {
        Texture2D topTexture = null;
        String texturePath = null;
        String textureName = null;
        try {
            EntityObject topFinish = getChildByType(getTopFinishChildTypeID());
            if (topFinish != null) {
                // The child found by type must be a FloorFinish here, which is a narrower cast
                // than getTopFinishable uses.
                FloorFinish topFinishable = (FloorFinish) topFinish;
                if (topFinishable.isCustomLayer()) {
                    texturePath = topFinishable.getLayerTexturePath();
                    textureName = topFinishable.getLayerTextureFile();
                } else {
                    texturePath = topFinishable.getAttributeValueAsString(TOP_FINISH_PATH);
                    textureName = topFinishable.getAttributeValueAsString(TOP_FINISH_IMAGE_NAME);
                }
                topTexture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
            }
        } catch (IOException e) {
            logger.error("Could not load texture", e);
            topTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", texturePath + textureName + " from BasicFloor3DPainter");
        }
        return topTexture;
    }

    /**
     * Same lookup as getTopTexture but with no custom-layer branch: the path and image always come
     * from the bottom finish attributes. Returns null when no bottom finish child exists.
     */
    public Texture2D getBottomTexture() {
        Texture2D bottomTexture = null;
        String texturePath = null;
        String textureName = null;
        try {
            EntityObject bottomFinishable = getChildByType(getBottomFinishChildTypeID());
            if (bottomFinishable != null) {
                TypeableEntity bottomFinish = (TypeableEntity) bottomFinishable;
                texturePath = bottomFinish.getAttributeValueAsString(BOTTOM_FINISH_PATH);
                textureName = bottomFinish.getAttributeValueAsString(BOTTOM_FINISH_IMAGE_NAME);
                bottomTexture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
            }
        } catch (IOException e) {
            logger.error("Could not load texture", e);
            bottomTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", texturePath + textureName + " from BasicFloor3DPainter");
        }
        return bottomTexture;
    }

    /**
     * The edge texture is always the default tile image from the 3D floor folder, whatever finish
     * is chosen.
     */
    public Texture2D getEdgeTexture() {
        Texture2D edgeTexture = null;
        String texturePath = null;
        String textureName = null;
        try {
            texturePath = Path.THREE_D_FLOOR;
            textureName = DEFAULT_TILE_PNG;
            edgeTexture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
        } catch (IOException e) {
            logger.error("Could not load texture", e);
            edgeTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", (texturePath + textureName));
        }
        return edgeTexture;
    }

    /**
     * MODULATE combines the texture with the surface colour. The texture transform rotates u,v by
     * -yOffset about texture-space origin, which is the floor base point because
     * calculateTopShapeTriangleArray measures coordinates from it.
     */
    public Shape3D getFloorShape(TriangleArray floorTriArray, Texture2D floorTexture, float yOffset) {
        TextureUnit aTextureUnit[] = new TextureUnit[1];

        TextureAttributes aTextureAttributes = new TextureAttributes();
        aTextureAttributes.setTextureMode(TextureMode.MODULATE);
        //rotate the texture
        Transform3D textureTrans = new Transform3D();
        textureTrans.setIdentity();
        Transform3D rotTextureTrans = new Transform3D();
        rotTextureTrans.setIdentity();
        rotTextureTrans.rotZ(-yOffset);
        // textureTrans starts as identity, so after this product it equals the rotation alone.
        textureTrans.mul(rotTextureTrans);
        aTextureAttributes.setTextureTransform(textureTrans);

        // basic appearance
        aTextureUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(floorTexture, aTextureAttributes);
        Appearance floorModelAppearance = new Appearance();
        // Back faces are culled, so which side of the surface is visible depends on triangle
        // winding; this is why the underside is built from reversed outline points.
        floorModelAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f));
        floorModelAppearance.setTextureUnits(aTextureUnit);

        Shape3D floorShape = new Shape3D(floorTriArray, floorModelAppearance);
        floorShape.setName("Top Shape for Floor");
        return floorShape;
    }

    /**
     * The edge texture is not rotated here because calculateFloorEdgeArray already applies the
     * grid rotation to its coordinates; back faces are culled as on the top surface.
     */
    public Shape3D getEdgeShape(QuadArray edgeQArray, Texture2D floorTexture, float yOffset) {
        TextureUnit aTextureUnit[] = new TextureUnit[1];

        TextureAttributes aTextureAttributes = new TextureAttributes();
        aTextureAttributes.setTextureMode(TextureMode.MODULATE);
        // identity texture transform, the edge texture is not rotated
        Transform3D rotTextureTrans = new Transform3D();
        rotTextureTrans.setIdentity();
        aTextureAttributes.setTextureTransform(rotTextureTrans);

        // declare basic appearance
        aTextureUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(floorTexture, aTextureAttributes);
        Appearance edgeAppearance = new Appearance();
        edgeAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f));

        // set texture
        edgeAppearance.setTextureUnits(aTextureUnit);

        Shape3D edgeShape = new Shape3D(edgeQArray, edgeAppearance);
        edgeShape.setName("Edge Shape for Floor");
        return edgeShape;
    }

    /**
     * Does nothing when the parent floor or its origin is missing. The face depth is the tile
     * thickness, matching the underside offset that addTopShapes3D uses, so the sides span the gap
     * between the top and the underside.
     */
    protected void addFloorEdge3D(Group painterGroup, BasicFloor parentFloor) {
        if (parentFloor != null) {
            BasicFloorOrigin floorOrigin = parentFloor.getFloorOrigin();
            if (floorOrigin != null) {
                IShape floorShape = parentFloor.getIShape();
                //	thickness of the side faces hanging below the floor outline
                float floorShapeThickness = parentFloor.getTileThickness();
                float tileLength = parentFloor.getTileLength();
                Point3f baseLocWorld = floorOrigin.getBasePointWorldSpace();
                // Only the grid rotation is passed here, while calculateSlabTG adds
                // getRotationWorldSpace; calculateFloorEdgeArray carries points through the world
                // matrix before rotating them.
                float yRotation = parentFloor.getGridRotation();

                QuadArray floorEdgeArray = calculateFloorEdgeArray(floorShape, floorShapeThickness, getTopTexture(), baseLocWorld, parentFloor.getEntWorldSpaceMatrix(), tileLength, yRotation);

                Texture2D floorEdgeTexture = getEdgeTexture();
                Shape3D floorEdgeShape = getEdgeShape(floorEdgeArray, floorEdgeTexture, yRotation);

                if (floorEdgeShape != null) {
                    TransformGroup floorEdgeTransGroup = new TransformGroup();
                    // A zero translation, so the edge faces stay at the outline's own height and
                    // hang down by the tile thickness.
                    javax.media.j3d.Transform3D shapeTVM = new javax.media.j3d.Transform3D();
                    shapeTVM.setTranslation(new Vector3f(0.0f, 0.0f, (0.0f)));
                    floorEdgeTransGroup.setTransform(shapeTVM);

                    // add main shape to group
                    floorEdgeShape.setName("FloorEdge");
                    floorEdgeTransGroup.addChild(floorEdgeShape);
                    painterGroup.addChild(floorEdgeTransGroup);
                }
            }
        }
    }

    /**
     * Builds the custom slab with no cutouts, lowered by the floor depth plus the subclass's
     * custom offset. With the default hooks the texture and shape name are null and the offset is
     * 0.
     */
    public void addCustomSlab3D(Group painterGroup, BasicFloor parentFloor) {
        BasicFloorOrigin basicFloorOrigin = parentFloor.getFloorOrigin();
        // A raw ArrayList is passed where calculateSlabTG expects a cutout list; being empty, it
        // gives the custom slab no holes.
        ArrayList cutoutPoints = new ArrayList();
        float offset = getCustomFloorOffset();
        float thickness = parentFloor.getFloorDepth();
        TransformGroup floorTransGroup = calculateSlabTG(false, thickness + offset, parentFloor, basicFloorOrigin, cutoutPoints, getCustomTopOfSlabTexture(), getCustomShapeName());
        if (floorTransGroup != null) painterGroup.addChild(floorTransGroup);
    }

    public String getCustomShapeName(){
        return null;
    }

    public float getCustomFloorOffset(){
        return 0f;
    }

    /**
     * Floor cutouts and tile cutouts are merged into one list, and both surfaces use it so their
     * holes line up. The top sits at offset 0; the underside is reversed and lowered by the tile
     * thickness.
     */
    protected void addTopShapes3D(Group painterGroup, BasicFloor parentFloor) {

        if (parentFloor != null) {
            BasicFloorOrigin basicFloorOrigin = parentFloor.getFloorOrigin();
            if (basicFloorOrigin != null) {
                List<LightWeightFloorCutout> cutoutPoints = new ArrayList<LightWeightFloorCutout>();
                cutoutPoints.addAll(parentFloor.getCutouts());
                cutoutPoints.addAll(getTileCutouts());
                TransformGroup floorTopTransGroup = calculateSlabTG(false, 0f, parentFloor, basicFloorOrigin, cutoutPoints, getTopTexture(), "FloorTopSlab");
                float thickness = parentFloor.getTileThickness();
                TransformGroup floorBottomTransGroup = calculateSlabTG(true, thickness, parentFloor, basicFloorOrigin, cutoutPoints, getBottomTexture(), "BottomTopSlab");
                if (floorTopTransGroup != null) painterGroup.addChild(floorTopTransGroup);
                if (floorBottomTransGroup != null) painterGroup.addChild(floorBottomTransGroup);
            }
        }

    }

    /**
     * Triangulates the floor with the given cutouts, textures it and wraps it in a transform group
     * lowered by offsetTop along z. Returns null when triangulation gives no triangles.
     */
    public TransformGroup calculateSlabTG(Boolean reverse, float offsetTop, BasicFloor parentFloor, BasicFloorOrigin basicFloorOrigin, List<LightWeightFloorCutout> cutoutPoints, Texture2D topTexToUse, String name) {
        IShape floorShape = parentFloor.getIShape();
        float tileLength = parentFloor.getTileLength();
        Point3f baseLocWorld = basicFloorOrigin.getBasePointWorldSpace();
        // The texture rotation combines grid and world rotation; for example, a grid rotation of
        // 0.1 and a world rotation of 0.5 turn the texture by -0.6 radians.
        float yRotation = parentFloor.getGridRotation() + parentFloor.getRotationWorldSpace();

        TriangleArray floorTriArray = calculateTopShapeTriangleArray(floorShape, tileLength, baseLocWorld, cutoutPoints, parentFloor.getEntWorldSpaceMatrix(), reverse);
        Shape3D floorModelShape = null;
        if (floorTriArray != null) floorModelShape = getFloorShape(floorTriArray, topTexToUse, yRotation);
        TransformGroup floorTransGroup = null;
        if (floorModelShape != null) {
            // move the slab down by the given offset
            floorTransGroup = new TransformGroup();
            javax.media.j3d.Transform3D finalTransMat = new javax.media.j3d.Transform3D();
            // A positive offsetTop moves the slab down; for example, 4 places it at z = -4
            // relative to the floor.
            finalTransMat.setTranslation(new Vector3f(0.0f, 0.0f, -1f * offsetTop));
            floorTransGroup.setTransform(finalTransMat);

            // add main shape to group
            floorModelShape.setName(name);
            floorTransGroup.addChild(floorModelShape);
        }
        return floorTransGroup;
    }

    /**
     * Collects a cutout for each tile sub-component that reports requiresCutout, using the tile's
     * shape in floor space. Returns an empty list when no tiles of the validated child type are
     * stored.
     */
    public List<LightWeightFloorCutout> getTileCutouts() {
        List<LightWeightFloorCutout> cutouts = new ArrayList<LightWeightFloorCutout>();
        ArrayList<LightWeightSubComponent> tiles = subComponentsByType.get(getChildTypeToValidate());
        // add cutout coordinates
        if (tiles != null) {
            for (LightWeightSubComponent basicLightWeightSubComponent : tiles) {
                // Every sub-component stored under the validated child type is cast to
                // LightWeightFloorTile.
                LightWeightFloorTile tileFloorCutout = (LightWeightFloorTile) basicLightWeightSubComponent;
                if (tileFloorCutout.requiresCutout()) {
                    cutouts.add(new LightWeightFloorCutout(tileFloorCutout.getTileShapeFloorSpace()));
                }
            }
        }
        return cutouts;
    }

    /**
     * Needs a parent floor; without one, nothing is added to painterGroup and the new switch stays
     * detached.
     */
    protected void addBottomSlab3D(Group painterGroup) { // called on 3D setup

        bottomSlabSwitch3DLayer = new Switch(); // child 0 is empty, child 1 holds the slab
        TransformGroup bottomSlabTransGroup = new TransformGroup();

        BasicFloor parentFloor = getParentFloor();
        if (parentFloor != null) {
            // getFloorDepth returns an attribute name, and its float value sets how far below the
            // floor the slab's top sits.
            float floorDepth = parentFloor.getAttributeValueAsFloat(getFloorDepth());
            Transform3D finalTransMat = new Transform3D();
            finalTransMat.setTranslation((0.0f), (0.0f), (-floorDepth));
            bottomSlabTransGroup.setTransform(finalTransMat);

            Shape3D bottomSlab3D = getSlabShape3D(getIShape());
            // When no slab shape can be built, the switch is still added to the painter group but
            // holds no children.
            if (bottomSlab3D != null) {
                bottomSlab3D.setName("bottom slab");
                bottomSlabTransGroup.addChild(bottomSlab3D);
                bottomSlabSwitch3DLayer.addChild(new Group()); // empty group
                bottomSlabSwitch3DLayer.addChild(bottomSlabTransGroup);
                bottomSlabSwitch3DLayer.setWhichChild(1);
            }

            painterGroup.addChild(bottomSlabSwitch3DLayer);
        }
    }

    // creates the ground geometry for the slab
    public static Shape3D getSlabShape3D(IShape floorShape) {

        // Builds a closed concrete block from the outline: the top from the outline, the sides
        // extruded down by BASIC_FLOOR_BOTTOM_SLAB_THICKNESS, and the bottom from the reversed
        // outline offset by the same depth. It returns null for a null shape or when no triangles
        // result.
        Shape3D slabGeom = null;
        if (floorShape != null) {

            Matrix4f textureMatrix = new Matrix4f();
            textureMatrix.setIdentity();
            textureMatrix.setScale(BASIC_FLOOR_SLAB_TEXTURE_SIZE);

            ArrayList<Point3f> slabTris = Utility3D.triangulateCoords(floorShape.getShape()); // for top

            slabTris.addAll(Utility3D.extrudeShape(floorShape.getShape(), -BASIC_FLOOR_BOTTOM_SLAB_THICKNESS)); // for sides

            ArrayList<Point3f> reverseShapePts = GridTile.getReversedOffsetShape(floorShape.getShape(), -BASIC_FLOOR_BOTTOM_SLAB_THICKNESS);

            slabTris.addAll(Utility3D.triangulateCoords(reverseShapePts)); // for bottom

            if(slabTris.isEmpty()) return null;

            // get geom
            slabGeom = Utility3D.getPrelitShapeForTriangles(slabTris, false, new Point3f(1000, 1000, -3000), 1f, 5f, 1.5f,
                    new Colorf(0.4f, 0.4f, 0.4f), true);
            slabGeom.setName("Slab for floor");

            // get bounds
            Point3f[] ptArray = new Point3f[floorShape.getShape().size()];
            floorShape.getShape().toArray(ptArray);
            slabGeom.setBounds(Utility3D.createBoundingBox(ptArray));

            // get texture coors
            TexCoord2f[] finaltexCoord2fArray = Utility3D.getCubeMapping(textureMatrix, Utility3D.toPoint3fArray(slabTris));
            ((TriangleArray) slabGeom.getGeometry()).setTextureCoordinates(0, 0, finaltexCoord2fArray);

            // load texture
            TextureUnit aTextureUnit[] = new TextureUnit[1];
            Texture2D slabTexture = null;
            try {
                slabTexture = ImagePool.getImagePool().getTexture(Path.THREE_D_FLOOR, CONCRETE_JPG, true);
            } catch (IOException e) {
                logger.error("Could not load texture", e);
                slabTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture",
                        (Path.THREE_D_FLOOR + CONCRETE_JPG));
            }
            // The texture unit is built with null texture attributes, so no texture transform or
            // mode is set here.
            aTextureUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(slabTexture, null);

            // declare basic appearance
            Appearance aModelAppearance = new Appearance();
            aModelAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0F));
            // set texture
            aModelAppearance.setTextureUnits(aTextureUnit);
            slabGeom.setAppearance(aModelAppearance);
        }
        return slabGeom;
    }

    /**
     * Builds one shape from all grid tiles, each tile's geometry extruded by the tile thickness.
     * Returns null when there is no parent floor or the tile list is empty.
     */
    protected Shape3D getTilesShape3D() {
        Shape3D tileShape = null;

        BasicFloor parentFloor = getParentFloor();
        if (parentFloor != null) {
            ArrayList<GridTile> tiles = parentFloor.getGridTiles();
            if(tiles.isEmpty()) return null;

            Matrix4f textureMatrix = new Matrix4f();
            textureMatrix.setIdentity();
            textureMatrix.setScale(GridTile.BASIC_FLOOR_TILE_TEXTURE_SIZE);
            ArrayList<Point3f> tileTris = new ArrayList<Point3f>();
            for (GridTile gridTile : tiles) {
                tileTris.addAll(gridTile.getTileGeometry3D(-GridTile.BASIC_FLOOR_TILE_THICKNESS));
            }

            // load geom
            tileShape = Utility3D.getPrelitShapeForTriangles(tileTris, false, new Point3f(1000, 1000, -3000), 1f, 5f, 1.5f,
                    new Colorf(0.4f, 0.4f, 0.4f), true);

            tileShape.setName("Tiles");

            // get bounds
            Point3f[] ptArray = new Point3f[tileTris.size()];
            tileTris.toArray(ptArray);
            tileShape.setBounds(Utility3D.createBoundingBox(ptArray));

            // get texture coors
            TexCoord2f[] finaltexCoord2fArray = Utility3D.getCubeMapping(textureMatrix, Utility3D.toPoint3fArray(tileTris));

            // apply texture
            ((TriangleArray) tileShape.getGeometry()).setTextureCoordinates(0, 0, finaltexCoord2fArray);

            // load texture
            TextureUnit aTextureUnit[] = new TextureUnit[1];
            Texture2D slabTexture = null;
            try {
                // The tile texture is read from the product parts texture folder, not the 3D floor
                // folder.
                slabTexture = ImagePool.getImagePool().getTexture(Path.PRODUCT_PARTS_3D_TEXTURES, CONCRETE_TILE_JPG, true);
            } catch (IOException e) {
                logger.error("Could not load texture", e);
                slabTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture",
                        (Path.PRODUCT_PARTS_3D_TEXTURES + CONCRETE_TILE_JPG));
            }
            aTextureUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(slabTexture, null);

            // declare basic appearance
            Appearance aModelAppearance = new Appearance();
            aModelAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0F));
            // set texture
            aModelAppearance.setTextureUnits(aTextureUnit);
            tileShape.setAppearance(aModelAppearance);
        }

        return tileShape;
    }

    // base geometry under the tiles
    protected Shape3D getTileBaseShape3D() {
        // Builds a top and a bottom surface only, with no sides, offset by the tile base
        // thickness, and textures it with concrete from the product parts folder. Returns null
        // when there is no parent shape or no triangles result.
        Shape3D baseShape = null;
        IShape floorShape = getIShape();
        if (floorShape != null) {

            Matrix4f textureMatrix = new Matrix4f();
            textureMatrix.setIdentity();
            textureMatrix.setScale(BASIC_FLOOR_SLAB_TEXTURE_SIZE);


            ArrayList<Point3f> slabTris = Utility3D.triangulateCoords(floorShape.getShape()); // for top


            ArrayList<Point3f> reverseShapePts = GridTile.getReversedOffsetShape(floorShape.getShape(), -GridTile.BASIC_FLOOR_TILE_BASE_THICKNESS);

            slabTris.addAll(Utility3D.triangulateCoords(reverseShapePts)); // for bottom

            if(slabTris.isEmpty()) return null;

            // get geom
            baseShape = Utility3D.getPrelitShapeForTriangles(slabTris, false, new Point3f(1000, 1000, -3000), 1f, 1f, 1f,
                    new Colorf(0.4f, 0.4f, 0.4f), true);
            baseShape.setName("Tile base");

            // get bounds
            Point3f[] ptArray = new Point3f[floorShape.getShape().size()];
            floorShape.getShape().toArray(ptArray);
            baseShape.setBounds(Utility3D.createBoundingBox(ptArray));

            // get texture coors
            TexCoord2f[] finaltexCoord2fArray = Utility3D.getCubeMapping(textureMatrix, Utility3D.toPoint3fArray(slabTris));

            // apply texture
            ((TriangleArray) baseShape.getGeometry()).setTextureCoordinates(0, 0, finaltexCoord2fArray);

            // load texture
            TextureUnit aTextureUnit[] = new TextureUnit[1];
            Texture2D slabTexture = null;
            try {
                slabTexture = ImagePool.getImagePool().getTexture(Path.PRODUCT_PARTS_3D_TEXTURES, CONCRETE_JPG, true);
            } catch (IOException e) {
                logger.error("Could not load texture", e);
                slabTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture",
                        (Path.PRODUCT_PARTS_3D_TEXTURES + CONCRETE_JPG));
            }
            aTextureUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(slabTexture, null);

            // declare basic appearance
            Appearance aModelAppearance = new Appearance();
            aModelAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0F));
            // set texture
            aModelAppearance.setTextureUnits(aTextureUnit);
            baseShape.setAppearance(aModelAppearance);
        }
        return baseShape;
    }

    // gets the parent floor above this painter
    @Override
    public BasicFloor getParentFloor() {
        // Returns null when the parent entity is missing or is not a BasicFloor; instanceof is
        // already false for null.
        BasicFloor returnFloor = null;
        EntityObject initialFloor = getParentEntity();
        if (initialFloor != null && initialFloor instanceof BasicFloor) {
            returnFloor = (BasicFloor) initialFloor;
        }
        return returnFloor;
    }

    /**
     * Returns the parent floor's shape, or null when there is no parent floor.
     */
    public IShape getIShape() {
        IShape floorShape = null;
        BasicFloor lightWeightFloorParent = getParentFloor();
        if (lightWeightFloorParent != null) floorShape = lightWeightFloorParent.getIShape();
        return floorShape;
    }

    /*
     * Overridden to match parent's dimensions and geometric center point.
     *
     * @see net.dalmedex.icebox.entitydispatch.EntityObject#calculateDimensionsCenterPoint()
     */
    @Override
    protected void calculateDimensionsCenterPoint() {
        // The superclass computes first, then the parent's x and y size, its tile thickness as the
        // z size, and its center point overwrite the result whenever a parent floor exists.
        super.calculateDimensionsCenterPoint();

        BasicFloor parentFloor = getParentFloor();
        if (parentFloor != null) {
            // use parents dimensions and center point.
            setXDimension(parentFloor.getXDimension());
            setYDimension(parentFloor.getYDimension());
            setZDimension(parentFloor.getTileThickness());
            setGeometricCenterPointLocal(parentFloor.getGeometricCenterPointLocal());
        }
    }

    @Override
    public boolean touch(Ray mouseRay) {
        return false;
    }

    @Override
    public boolean touchCube(BoundingCube bCube) {
        return false;
    }

    @Override
    public boolean isMove2DAllowed() {
        return false;
    }

    @Override
    public boolean contributeToAutofloorBounds() {
        // A painter under an auto floor is left out of auto-floor bounds; in every other case,
        // including no parent, it contributes.
        if (getParentFloor() != null && getParentFloor().isAutoFloor()) {
            return false;
        }
        return true;
    }

    // set which child of a switch to show by way of a layer name
    @Override
    public void set3DLayer(String layerName, int layerState) {

        // layerState is used directly as the child index, so 0 selects the empty group and 1 the
        // content. A null switch is skipped, and the superclass handles the layer in every case.
        if (FLOOR_SLAB_LAYER_ID.equalsIgnoreCase(layerName)) {// bottom slab
            if (bottomSlabSwitch3DLayer != null) bottomSlabSwitch3DLayer.setWhichChild(layerState);
        } else if (FLOOR_LAYER_ID.equalsIgnoreCase(layerName)) {// top slab
            if (topSlabSwitch3DLayer != null) topSlabSwitch3DLayer.setWhichChild(layerState);
        } else if (FLOOR_POSTS_LAYER_ID.equalsIgnoreCase(layerName)) {// custom slab
            if (customSlabTopSwitch3DLayer != null) customSlabTopSwitch3DLayer.setWhichChild(layerState);
        }
        super.set3DLayer(layerName, layerState);
    }

    // set the specified transparency on the switch matching the layer name
    @Override
    public void set3DTransparency(String layerName, float inTransparency) {

        // Walks the whole subtree of the matching switch and sets the transparency on it; a null
        // switch is skipped, and the superclass call always follows.
        if (FLOOR_SLAB_LAYER_ID.equalsIgnoreCase(layerName)) {// bottom slab
            if (bottomSlabSwitch3DLayer != null)
                Utility3D.traverseSetLayerTransparency(bottomSlabSwitch3DLayer, inTransparency);
        } else if (FLOOR_LAYER_ID.equalsIgnoreCase(layerName)) {// top slab
            if (topSlabSwitch3DLayer != null)
                Utility3D.traverseSetLayerTransparency(topSlabSwitch3DLayer, inTransparency);
        } else if (FLOOR_POSTS_LAYER_ID.equalsIgnoreCase(layerName)) {// custom slab
            if (customSlabTopSwitch3DLayer != null)
                Utility3D.traverseSetLayerTransparency(customSlabTopSwitch3DLayer, inTransparency);
        }
        super.set3DTransparency(layerName, inTransparency);
    }

    @Override
    public String getLayerNameFor3DTransparency() {
        // A painter still on its default "Floor Painter" layer reports "Floor", the same id
        // set3DTransparency matches for the top slab switch.
        String myName = getLayerName();
        if (myName.equals(FLOOR_PAINTER_LAYER_ID)) {
            myName = FLOOR_LAYER_ID;
        }
        return myName;
    }

    @Override
    public void draw2D(int recursiveLevel, Ice2DContainer iceContainerComponent, SolutionSetting mySolutionSetting) {
        // The superclass drawing runs first. The invisible node is created once and added only
        // when it has no parent, so repeated draws do not add it twice.
        super.draw2D(recursiveLevel, iceContainerComponent, mySolutionSetting);
        if (bottomSlabInvisibleShape == null) {
            Rectangle2D.Float optionRect = new Rectangle2D.Float();
            bottomSlabInvisibleShape = new Ice2DLightShapeNode(FLOOR_SLAB_LAYER_ID, this, optionRect, Color.WHITE);
        }
        // add it to the layer
        if (bottomSlabInvisibleShape.getParent() == null) iceContainerComponent.add(bottomSlabInvisibleShape);
    }

    @Override
    public void cutFromTree2D() {
        // Detaches and drops the invisible node, so the next draw2D creates and adds a new one.
        if (bottomSlabInvisibleShape != null) {
            bottomSlabInvisibleShape.removeFromParent();
            bottomSlabInvisibleShape = null;
        }
        super.cutFromTree2D();
    }

    @Override
    public void destroy2D() {
        if (bottomSlabInvisibleShape != null) {
            bottomSlabInvisibleShape.removeFromParent();
            bottomSlabInvisibleShape = null;
        }
        super.destroy2D();
    }

    @Override
    public void setSelected(boolean flag) {
        // Unless floor component selection mode is on, selecting the painter also selects or
        // deselects its parent entity before its own flag is set.
        if (!EditFloorComponentsMode.FLOOR_COMPONENT_SELECTION) {
            EntityObject parent = getParentEntity();
            if (parent != null) parent.setSelected(flag);
        }
        super.setSelected(flag);
    }

    // attribute name of the floor depth; subclasses may override
    public String getFloorDepth(){
        // Returns the attribute name under which the floor depth is stored, not the depth itself;
        // addBottomSlab3D reads the value as a float.
        return "BasicFloorDepth";
    }

    @Override
    public String getDefaultLayerName() {
        // Matches the id that getLayerNameFor3DTransparency maps to the floor layer.
        return FLOOR_PAINTER_LAYER_ID;
    }
}
