package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.painting.IceCustomTexturableAspect;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable,
        SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser
{

    // logging
    private static Logger logger = Logger.getLogger(TransformableEntity.class);

    // color of the selected objects
    protected Color selectedColor = java.awt.Color.YELLOW;

    // 3d model
    public Group model3D = null;
    public IceBranchGroup iceBranch = null;
    @Deprecated
    public TransformGroup entityDebugTG;
    @Deprecated
    public Transform3D entityDebugT;
    public TransformGroup selectionClone = null;

    // Things concerned with bounded stuff

    // bounding cube coordinates
    protected BoundingCube boundingCube = new BoundingCube();

    /**
     * Adds a textured quad of the 2D plan image, the size of the SVG file, at z = .1 on the given
     * group. For example, width 200 and height 100 give corners (0,-100), (200,-100), (0,0) and
     * (200,0).
     */
    protected void add2dPlanImageTo3dFloor(TransformGroup tg)
    {
        if (model3D == null)
        {
            return;
        }

        IceGVTObject gvt3DFloorGVT = this.getIceGVTObject();

        float initX = 0;
        float initY = 0;
        float initZ = .1f;

        float moduleHeight = gvt3DFloorGVT.getSVGFileHeight();
        float moduleWidth = gvt3DFloorGVT.getSVGFileWidth();

        // Sizes of .1 or less are skipped, as are entities whose plan stamp has not been rendered
        // yet.
        if (moduleHeight <= .1f || moduleWidth <= .1f)
        {
            return;
        }

        if (getLwGvtNode() == null || getLwGvtNode().getRootNode() == null
                || getLwGvtNode().getRootNode().getStamp(gvt3DFloorGVT) == null)
        {
            // If the render node has not been created, let it be.
            return;
        }

        Point3f modPoint10 = new Point3f(initX, initY - moduleHeight, initZ);
        Point3f modPoint11 = new Point3f(initX + moduleWidth, initY - moduleHeight, initZ);
        Point3f modPoint01 = new Point3f(initX, initY, initZ);
        Point3f modPoint00 = new Point3f(initX + moduleWidth, initY, initZ);

        TexturePolygon help = null;

        BufferedImage renderedImage = ImageUtilities.copy(getLwGvtNode().getRootNode().getStamp(gvt3DFloorGVT)
                .getRenderedImage());
        Texture2D texture = null;
        try
        {
            texture = ImagePool.getImagePool().getTexture(renderedImage, true);
        }
        catch (IOException e)
        {
            logger.error("Unable to load texture for \"Draw 2D On 3D Floor\": " + e.getMessage());
            e.printStackTrace();
        }
        help = new TexturePolygon(modPoint11, modPoint00, modPoint01, modPoint10, true, texture, false, 1f, 1f);
        if (texture != null)
        {
            TransparencyAttributes trans = Ice3dAppearance.getNewOrExistingTransparencyAttributes();
            help.getAppearance().setTransparencyAttributes(trans);
        }

        help.setBounds(Utility3D.createBoundingBox(new Point3f[] { modPoint01, modPoint00, modPoint11, modPoint10 }));

        help.setName("2DTextureShape");
        tg.addChild(help);

    }

    /**
     * Whether or not to force drawing the 3D cube Should be set only to true for top level objects
     */
    protected boolean forceDraw3DSelection()
    {
        return false;
    }

    public boolean forceDraw3DSelectionPublic()
    {
        return forceDraw3DSelection();
    }

    /**
     * Core tells the entity that it clicket / multislected (On | off where listInary determines
     * which)
     */
    public void handle3DSelect(boolean listInary, Solution solution)
    {
        // The viewer is found through this entity's own solution; the solution argument is only
        // passed through and may be null. Nothing happens without a solution or viewer.
        Solution sol = this.getSolution();
        if (sol != null)
        {
            Viewer3D viewer3D = sol.getViewer3D();
            if (viewer3D != null)
            {
                viewer3D.update3DSelectForEntity(this, listInary, solution);
            }
        }
    }

    public void handle3DSelect(boolean listInary)
    {
        handle3DSelect(listInary, null);
    }

    public void update3DSelectNodesFrom3DLoop(boolean listInary, GroupNode sharedGroup)
    {
        addAdditionalSelectionEntities(listInary);
        final boolean supershapesExist = SuperShapeAspectUtilities.hasSuperShapes(this);

        // if the tg is null, the 3D obect may not exist yet.. if the 3D selection exists, put it in
        //  if it's null nevermind
        if ((iceBranch != null || supershapesExist) && listInary)
        {
            // Super shapes alone are enough to create the branch lazily under the solution group.
            if (iceBranch == null)
            {
                iceBranch = new IceBranchGroup(this);
                ControlView3D.getControlView3D().getSolutionGroup().addChild(iceBranch);
            }

            // check for supershapes; if they exist and the branch is detached, re-attach it
            if (supershapesExist && iceBranch.getParent() == null)
            {

                ControlView3D.getControlView3D().getSolutionGroup().addChild(iceBranch);
            }
            // Removing the previous debug group first keeps repeated selections from stacking
            // nodes.
            if (entityDebugTG != null)
            {
                entityDebugTG.removeFromParentGroup();
            }
            // The bounding cube transform is computed only when none exists yet.
            if (entityDebugT == null)
            {
                calcEntityBoundingCubeMatrix(new Matrix4f());
            }

            // now fill up the node

            entityDebugTG = new TransformGroup();
            entityDebugTG.setTransform(entityDebugT);

            if (IceBoxApp.DRAW_EXTRA_NODES)
            {
                // add cross3D
                if (cross3DIsVisible())
                {
                    entityDebugTG.addChild(new Cross3D(new Vector3f(0, 0, 0), new Vector3f(5, 5, 5), new Colorf(1, 1, 0)));
                }

                // add 3d bounding box
                Shape3D selected3DShape3D = getSelectedShape3D();
                if (selected3DShape3D != null)
                {
                    entityDebugTG.addChild(selected3DShape3D);
                }
                if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                {
                    // UCS icon
                    if (cross3DIsVisible())
                    {
                        entityDebugTG.addChild(this.getUCSIcon().sharedCopy());
                    }
                    Utility3D.switchToWireSelect(entityDebugTG, new Colorf(selectedColor));
                }
            }
            // With no shared group the debug nodes go under the entity's own branch.
            if (sharedGroup == null)
            {
                iceBranch.addChild(entityDebugTG);
            }
            else
            {
                sharedGroup.addChild(entityDebugTG);
            }

            ControlView3D.updateBounds(iceBranch);
        }
        else
        // (button up) de-select
        {
            // Both references are cleared so a later select starts fresh.
            if (entityDebugTG != null)
            {
                entityDebugTG.removeFromParentGroup();
                entityDebugTG = null;
            }
            if (selectionClone != null)
            {
                selectionClone.removeFromParentGroup();
                selectionClone = null;
            }
        }// if listInary
    }

    protected Shape3D getSelectedShape3D()
    {
        return new Ice3DBoundingCube(boundingCube, new Colorf(selectedColor));
    }

    protected boolean boundingCube3DIsVisible()
    {
        // The cube is drawn by default; when the attribute exists, only the exact string "true"
        // keeps it visible.
        Attribute test = this.getCurrentOption().getAttributeObject("Draw3DBoundingCube");
        if (test != null)
        {
            return "true".equals(test.getValueAsString());
        }

        return true;
    }

    protected boolean cross3DIsVisible()
    {
        return true;
    }

    public double getGrainDirection()
    {
        // Breadth-first search of the finish roots for the first Grain_Direction value. It is
        // stored in degrees and returned in radians; -1.0 means none was found. A non-numeric
        // value throws NumberFormatException.
        List<TypeableEntity> rootEntities = getFinishRoots();

        // Check rootEntities and rootEntities path for finishes
        Queue<TypeableEntity> queue = new LinkedList<TypeableEntity>();
        Object nDir = null;
        for (TypeableEntity entity : rootEntities)
        {

            boolean bTopLevel = true;
            queue.add(entity);
            while (!queue.isEmpty())
            {
                for (IceEntity child : queue.poll().getChildrenVector())
                {
                    // on the first pass only children with a tree index are considered
                    if (!(child instanceof TypeableEntity) || (bTopLevel && ((TypeableEntity) child).getTreeSifIndex() == -1))
                    {
                        continue;
                    }
                    IceAttributesProvisoryAspect aspect = child.findAspect(IceAttributesProvisoryAspect.class);

                    if (aspect != null)
                    {
                        String angdir = (String) aspect.stringValue("Grain_Direction");
                        if (angdir != null)
                        {
                            return Math.toRadians(Double.parseDouble(angdir));
                        }
                    }
                    queue.add((TypeableEntity) child);
                }
                bTopLevel = false;
            }
        }
        // Now past the fast check, assume grain direction is in the main entity
        nDir = getAttributeValueAsString("Grain_Direction");
        if (nDir != null)
        {
            double dangle = Double.parseDouble((String) nDir);
            return Math.toRadians(dangle);
        }
        return -1.0;
    }

    /**
     * Recursive depth-first search for the material of the n-th occurrence named by the map.
     * "matching" is passed by value, so each branch counts on from its own copy. Once bMatch is
     * true, counting stops and the subtree is searched for any acceptable finish.
     */
    public IceMaterial findFinish(TypeableEntity input, UV3Map object, boolean bMatch, int matching, boolean bColorGTE)
    {
        boolean bUndTba = false;

        // check entity if it is material
        if (input instanceof BasicMaterialEntity
                && (bMatch || input.getCurrentType().getDescription().equals(object.getTypeDescription())))
        {
            String undecided = input.getAttributeValueAsString("Undecided_Material");
            bUndTba = "UND".equals(undecided) || "TBA".equals(undecided) || "TBD".equals(undecided)
                    || "DEM".equals(undecided);

            if (!bMatch)
            {
                // Material entities of any type count as an occurrence once no match has been
                // found yet. A material whose type differs still advances the count here.
                matching++;
            }

            // If it is the correct instance
            if (object.getInstanceNumber() == matching)
            {
                CatalogOptionObject.Type ct = input.getCatalogType();
                boolean acceptFinish = ct.equals(CatalogOptionObject.Type.finish);
                boolean acceptUnknown = ct.equals(CatalogOptionObject.Type.unknown);
                acceptFinish = bColorGTE ? acceptFinish || acceptUnknown : acceptFinish;

                if (ct.equals(CatalogOptionObject.Type.com))
                {
                    BasicMaterialEntity m = (BasicMaterialEntity) input;
                    return m.getCOMMaterial();
                }
                else if (bUndTba || !acceptFinish)
                {
                    if (input instanceof CustomMaterialEntity)
                    {
                        CustomMaterialEntity m = (CustomMaterialEntity) input;
                        return m.getMaterial();
                    }
                    else
                    {
                        bMatch = true;
                        // Don't return, just force the recursion
                    }
                }
                else if (acceptFinish)
                {
                    BasicMaterialEntity m = (BasicMaterialEntity) input;

                    IceMaterial fin = m.getMaterial();
                    if (fin != null)
                    {

                        float alpha = BasicMaterialEntity.getTransparency(object, input);
                        fin.setTransparency(alpha);
                    }
                    return fin;
                }
            }

            // if we passed too many
            if (object.getInstanceNumber() < matching)
            {
                // Stop now
                return null;
            }
        }
        else if (!bMatch && input.getCurrentType().getDescription().equals(object.getTypeDescription()))
        {
            matching++;

            if (object.getInstanceNumber() == matching)
            {
                // We are counting occurrences of type
                bMatch = true;
                // Don't return, just force the recursion
            }
        }

        IceMaterial ret = null;
        // for all children
        if (!bUndTba)
        {
            for (EntityObject e : input.getChildrenByClass(TypeableEntity.class, false, true))
            {
                ret = findFinish((TypeableEntity) e, object, bMatch, matching, bColorGTE);
                if (ret != null)
                {
                    break;
                }
            }
        }
        else
        // Use undecided material
        {
            String undecided = input.getAttributeValueAsString("Undecided_Material");
            if ("UND".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "Undecided.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("TBA".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "TBA.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("TBD".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "TBD.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("DEM".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "De-emphasized.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }

        }

        // The map's defaults are used only under a matched occurrence and only when the map has a
        // default color, even if it also has a default texture.
        if (ret == null && bMatch && object.hasDefaultColor())
        {
            IceMaterial mat = getDefaultFinish(input, object);
            if (mat != null)
            {
                ret = mat;
            }
        }

        return ret;
    }

    /**
     * Builds the map's default finish: a texture, tinted by the default color only when the
     * texture is color-agnostic. Without a texture, a color keyed as "R,G,B". Returns null when
     * the map has neither.
     */
    private IceMaterial getDefaultFinish(TypeableEntity input, UV3Map object)
    {
        IceMaterial mat = null;
        if (object.hasDefaultTexture())
        {
            float alpha = BasicMaterialEntity.getTransparency(object, input);
            String pmid = null;
            if (input instanceof BasicCatalogOption)
            {
                BasicCatalogOption basicInput = (BasicCatalogOption) input;
                pmid = basicInput.getPresetMaterialID();
            }
            Colorf color;
            if (IceMaterial.isColorAgnosticTexture(object.getDefaultTexture()) && object.hasDefaultColor())
            {
                java.awt.Color cErick = object.getDefaultColor();
                // 0–255 channels scaled to 0–1. For example, (255,128,0) gives (1.0, 0.502, 0.0).
                color = new Colorf(cErick.getRed() / 255f, cErick.getGreen() / 255f, cErick.getBlue() / 255f);
            }
            else
            {
                color = IceMaterial.getDefaultTintColor();
            }
            mat = new IceMaterial("", object.getDefaultTexture(), 1, 1, 0, alpha, color, pmid, false, null);
        }
        else if (object.hasDefaultColor())
        {
            java.awt.Color cErick = object.getDefaultColor();

            // For example, (255,128,0) gives the key "255,128,0", used as name, texture key and
            // custom color.
            String colorKey = cErick.getRed() + "," + cErick.getGreen() + "," + cErick.getBlue();

            float alpha = BasicMaterialEntity.getTransparency(object, input);

            mat = new IceMaterial(colorKey, colorKey, 1, 1, 0, alpha, IceMaterial.getDefaultTintColor());
            mat.setCustomColor(colorKey);
        }
        return mat;
    }

    /**
     * Depth-first; returns the first material entity whose type matches the map. bMatch and
     * matching are only passed along.
     */
    public BasicMaterialEntity findFinishEntity(TypeableEntity input, UV3Map object, boolean bMatch, int matching)
    {
        BasicMaterialEntity ret = null;
        // check this entity if it is material
        if (input instanceof BasicMaterialEntity
                && input.getCurrentType().getDescription().equals(object.getTypeDescription()))
        {
            // ..done

            return (BasicMaterialEntity) input;
        }

        // for all children
        for (EntityObject e : input.getChildrenByClass(TypeableEntity.class, false, true))
        {
            TypeableEntity e1 = (TypeableEntity) e;
            ret = findFinishEntity(e1, object, bMatch, matching);
            if (ret != null)
            {
                return ret;
            }
        }
        return ret;
    }

    public Vector<Shape3D> getMappableShapes(Vector<Shape3D> existingMappableShapes, Group model)
    {
        return Utility3D.findShapesBySubstring(model, "_UV3", existingMappableShapes);
    }

    public String getMappableShapeName(Shape3D shape3D)
    {
        return shape3D.getName();
    }

    protected void applyMaterialsTo3DModel(Group model)
    {
        Vector<Shape3D> modelUV3Shapes = getMappableShapes(new Vector<Shape3D>(), model);

        if (!modelUV3Shapes.isEmpty())
        {
            // Old system: one material from the material key is shared by all UV3 shapes. New
            // system: null, so each shape resolves its own material from its name.
            IceMaterial finish = shouldUseNewFinishSystem() ? null : getIceMaterial(getMaterialKey());
            for (Iterator<Shape3D> itUV3 = modelUV3Shapes.iterator(); itUV3.hasNext();)
            {
                finish = shouldUseNewFinishSystem() ? null : finish;
                Shape3D uv3Shape = itUV3.next();
                String shapeName = getMappableShapeName(uv3Shape);
                // A failure on one shape is logged and does not stop the remaining shapes. The
                // part number falls back to the option id when empty.
                try
                {
                    apply3DFinish(finish, uv3Shape, shapeName);
                }
                catch (Exception e)
                {
                    System.out.println("Automatically Generated Exception Log(TransformableEntity.java,1508)["
                            + e.getClass() + "]: " + e.getMessage());
                    String partNumberToRender = getPartNumber().equals("") ? getCurrentOption().getId() : getPartNumber();
                    logger.error(
                            "Error encountered while applying textures to 3D model.  Appearence of " + partNumberToRender
                                    + " may be incorrect.", e);
                    e.printStackTrace();
                }
            }
        }
    }

    // For UV3 Painting
    protected final Texture getCustomTexture()
    {
        Texture customTexture = null;
        IceCustomTexturableAspect staticTextureAspect = (IceCustomTexturableAspect) this
                .findAspect(IceCustomTexturableAspect.class);
        if (staticTextureAspect != null)
        {
            customTexture = staticTextureAspect.getCustomTexture();
        }
        return customTexture;
    }

    public void applyMaterialsTo3DModelPublic(Group g)
    {
        applyMaterialsTo3DModel(g);
    }

    protected void apply3DFinish(IceMaterial finish, Shape3D shape, String shapeName)
    {
        if (shouldUseNewFinishSystem())
        {
            applyMaterialTo3DShape(shapeName, finish, shape);
        }
        else
        {
            oldApplyMaterialsTo3DShape(shapeName, finish, shape);
        }
    }

    protected boolean shouldUseNewFinishSystem()
    {
        boolean ret = false;
        if (EnvironmentUtilities.anyTrue("use.newFinishes"))
        {
            CatalogOptionObject catalogTest = null;
            Attribute catalogNameTest = null;
            EntityObject eo = this;
            // Go up the chain until we find an object which has either a catalog (Main entity)
            // or a catalog name attribute (Sub part entity)
            do
            {
                if (eo instanceof TypeableEntity)
                {
                    catalogTest = ((TypeableEntity) eo).getCurrentOption().getCatalogPart();
                }

                catalogNameTest = eo.getAttributeObject("Catalog_Name");

                eo = eo.getParentEntity();
            } while (catalogTest == null && catalogNameTest == null && eo != null);

            // At this point we have an object with a catalog
            // or one with a catalog name
            // We're only going to create new 3D finishes if this object was created
            // with a catalog
            if (catalogTest != null || catalogNameTest != null)
            {
                ret = true;
            }
        }
        return ret;
    }

    public void applyMaterialTo3DShape(String shapeMapName, IceMaterial finish, Shape3D shape3d)
    {
        String signatureKey = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeMapName);
        applyMaterialTo3DShapeGivenSignature(signatureKey, finish, shape3d);
    }

    public void applyMaterialTo3DShapeGivenSignature(String signatureKey, IceMaterial finish, Shape3D shape3d)
    {
        if (signatureKey != null)
        {
            finish = findMaterial(signatureKey, true);
        }
        if (finish == null)
        {
            finish = findMaterial(signatureKey);
        }
        // Fallback when no finish resolves: a placeholder named "NoMaterial" with a quarter-turn
        // rotation and a bluish tint.
        if (finish == null)
        {
            float def = (float) (Math.PI / 2);
            finish = new IceMaterial("NoMaterial", signatureKey, 1, 1, def, 0, new Colorf(.5f, .5f, 1f));
        }
        // The grain angle is applied relative to the material's imported rotation and restored
        // after applyTo, so the shared material keeps its original rotation. For example, grain 90
        // degrees (1.5708 rad) with imported 0.5 gives 1.0708.
        float imported = finish.getUvRotation();
        double angle = getGrainDirection();
        if (angle != -1.0)
        {
            finish.setUvRotation((float) (angle - imported));
        }

        finish.applyTo(shape3d, rescaleU(finish), rescaleV(finish), this);
        finish.setUvRotation(imported);
    }

    public IceMaterial getMaterialFor3DShape(Shape3D shape3d)
    {
        String signatureKey = Utility3D.getUV3FinishSignatureKeyFromShape(shape3d);
        return getMaterialGivenShapeNameKey(signatureKey);
    }

    public IceMaterial getMaterialGivenShapeNameKey(String signatureKey)
    {
        IceMaterial finish = null;
        if (shouldUseNewFinishSystem())
        {

            if (signatureKey != null)
            {
                finish = findMaterial(signatureKey, true);
            }
            if (finish == null)
            {
                finish = findMaterial(signatureKey);
            }
        }
        else
        {
            if (finish == null)
            {
                finish = getIceMaterial(signatureKey);
            }
        }
        if (finish == null)
        {
            float def = (float) (Math.PI / 2);
            finish = new IceMaterial("NoMaterial", signatureKey, 1, 1, def, 0, new Colorf(.5f, .5f, 1f));
        }
        // Unlike applyMaterialTo3DShapeGivenSignature, the rotation stays adjusted on the returned
        // material.
        float imported = finish.getUvRotation();
        double angle = getGrainDirection();
        if (angle != -1.0)
        {
            finish.setUvRotation((float) (angle - imported));
        }
        return finish;
    }

    public float rescaleU(IceMaterial input)
    {
        return input.getUScale();
    }

    public float rescaleV(IceMaterial input)
    {
        return input.getVScale();
    }

    public final IceMaterial findMaterial(String input, boolean exhuastive)
    {
        return findMaterial(input, exhuastive, true);
    }

    public final IceMaterial findMaterial(String input, boolean exhustive, boolean format)
    {
        // Map keys are first resolved through the entity's ASE file when one is set.
        if (format)
        {
            input = formatFinishMap(input);
        }
        IceMaterial ret = null;
        List<TypeableEntity> rootEntities = getFinishRoots();
        for (UV3Map map : CatalogMapping.getUV3Map(input))
        {
            for (TypeableEntity rootEntity : rootEntities)
            {
                // A type description of "null" with a default color means no entity lookup; the
                // map's default finish is used directly.
                if (map.getTypeDescription().equals("null") && map.hasDefaultColor())
                {
                    ret = getDefaultFinish(rootEntity, map);
                }
                else
                {
                    List<TypeableEntity> visited = new LinkedList<TypeableEntity>();

                    // Find first by instance level
                    TreeSet<TypeableEntity> sortedChildren = new TreeSet<TypeableEntity>(new Comparator<TypeableEntity>()
                    {

                        @Override
                        public int compare(TypeableEntity o1, TypeableEntity o2)
                        {
                            return o1.getSifIndex() - o2.getSifIndex();
                        }

                    });
                    for (TypeableEntity child : rootEntity.getChildrenByClass(TypeableEntity.class, false, true))
                    {
                        if (child.getSifIndex() != -1)
                        {
                            sortedChildren.add(child);
                        }
                    }

                    for (TypeableEntity e : sortedChildren)
                    {
                        if (visited.contains(e))
                        {
                            continue;
                        }
                        // A non-empty map path restricts the search to the child whose path is "G"
                        // plus its SIF index. For example, "G3" only matches index 3.
                        if (map.getPath().length() > 0 && !map.getPath().equals("G" + ((TypeableEntity) e).getSifIndex()))
                        {
                            continue;
                        }

                        visited.add(e);
                        ret = findFinish((TypeableEntity) e, map, false, 0, false);
                        if (ret != null)
                        {
                            break;
                        }
                    }

                    // Find next by anything
                    if (ret == null && exhustive)
                    {
                        for (EntityObject e : rootEntity.getChildrenVector())
                        {
                            if (visited.contains(e))
                            {
                                continue;
                            }
                            if (e instanceof MaterialEntity || e instanceof BasicMaterialEntity)
                            {
                                ret = findFinish((TypeableEntity) e, map, false, 0, true);

                                if (ret != null)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The first root, and then the first map, that yields a material wins.
                if (ret != null)
                {
                    break;
                }
            }
            if (ret != null)
            {
                break;
            }
        }
        return ret;
    }

    /**
     * Used to match against entity specific finishes. Visible so that finishes
     * can be tested prior to display
     */
    protected IceMaterial findMaterial(String key)
    {
        return null;

    }

    public String formatFinishMap(String maps)
    {
        String ase = (String) getAttributeValueAsString("ASE_File");
        // Without an ASE_File attribute the map string is returned unchanged.
        if (ase != null)
        {
            String out = formatFinishMap(ase, maps, false);
            return out;
        }
        return maps;
    }

    public String formatFinishMap(String ase, String map, boolean canBeEmpty)
    {
        // Resolve difference path
        return this.getCurrentOption().formatFinishMap(ase, map, canBeEmpty);
    }
}
