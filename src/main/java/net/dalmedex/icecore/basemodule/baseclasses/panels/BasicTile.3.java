package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTiledImageNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import net.dalmedex.icebox.selection.parser.MaterialPathParser;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

/**
 * A tile inside a panel: draws its plan rectangle, its elevation image for each side, and its
 * elevation tags.
 */
public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {
        
    /**
     * Log.
     */
    private static Logger logger = Logger.getLogger(BasicTile.class);
    
    /**
     * The 2D node representing this tile's elevation.
     */
    private Ice2DImageNode imageNode;
    
    /**
     *  The 2D node representing the tile's shape.
     */
    private Ice2DShapeNode tileShapeNode;
    
    private Color tintColor;
    /**
     * Passed only to drawSideB; the front image node takes its tiling from
     * isElevationImageNodeTiled().
     */
    private boolean isTiled = false;
    
    private float alpha = 1.0f;
    private float uScale = 1.0f;
    private float vScale = 1.0f;
    private float uvRotation = 0;
    
    private Rectangle2D rectangle;
    
    private Matrix4f shapeMatrix = new Matrix4f();

    /**
     * Draws the elevation image of this tile when the given flag is set.
     */
    private void drawElevation(int pass, Ice2DContainer container, boolean selected, SolutionSetting setting) {
        //side 1 tiles are only drawn in frame mode.
        if (container.isShowFrameMode() || getSide() != 1) {
            // Nothing is drawn unless selected is true, whatever the mode.
            if (selected) {
                draw2DImageNode(pass, container, setting);
                super.draw2DElevation(pass, container, selected, setting);
            }
        }
    }
    
    
    /**
     * Refreshes this panel's elevation tags.
     */
    protected void refreshTextNodes(int pass, Ice2DContainer container, SolutionSetting setting) {
        Point3f handleLoc = null;
        // Font size 4 is used only when the tile has no solution.
        int fSize = 4;
        Solution sol = getSolution();
        if (sol != null) {
            fSize = sol.getTagFontSize();
        }
        String tags = getMultiTags(setting);
        // getMultiTags must not return null. With no tags, only the tag node is skipped; custom
        // item text is still drawn.
        if (!tags.equals("")) {
            float direction = 1f;
            Point3f geometricCenterPointLocal = getGeometricCenterPointLocal();
            if (geometricCenterPointLocal != null) {
                handleLoc = new Point3f(geometricCenterPointLocal);
            } else {
                handleLoc = new Point3f(direction * getXDimension() / 2f, getYDimension() / 2f, 0);
            }
            // Cloned so the scale multiplied in below does not change the entity's own world
            // matrix.
            Matrix4f sideTransformNode = (Matrix4f) getEntWorldSpaceMatrix().clone();
            
            Transform3D t = new Transform3D();
            t.setScale(new Vector3d(direction, 1, 1));
            Matrix4f m = new Matrix4f();
            t.get(m);
            sideTransformNode.mul(m);
            
            Ice2DMultipleTextNode textNode = new Ice2DMultipleTextNode("Elevation Tags", this, sideTransformNode, tags, Color.blue, handleLoc);
            container.add(textNode);
            textNode.showWithWhiteBackground(true);
            textNode.setFont(new Font("Arial", Font.PLAIN, fSize));
            textNode.setCentered(true);
            
            textNode.setNeedPseudoMoveMatrices(false);
        }
        drawCustomItemText(pass, container, setting);
    }
    
    private void refreshSideBTextNodes(Ice2DContainer container, Matrix4f omatrix, SolutionSetting setting) {
        Point3f handleLoc = null;
        if (sideBSelectionCubeNode != null) {
            String tags = getMultiTags(setting);
            if (!tags.equals("")) {
                float direction = -1.0f;
                // The mirror is dropped only when the parent segment is flipped and the container
                // shows side 1. That flip already reverses the side B view, so mirroring again
                // would make the text read backwards.
                if (getParentSegment() != null && getParentSegment().isFlipped() && container.getSide() == 1) {
                    direction = 1.0f;
                }
                
                Matrix4f sideTransformNode2 = new Matrix4f();
                sideTransformNode2.setIdentity();
                
                Transform3D t = new Transform3D();
                t.setScale(new Vector3d(direction, 1, 1));
                
                sideTransformNode2.mul(omatrix);
                
                Matrix4f m = new Matrix4f();
                t.get(m);
                sideTransformNode2.mul(m);
                
                // Along X the handle is scaled by the same direction as the text matrix. With
                // direction -1 and an X dimension of 24, x = -12 is mirrored back to +12, so the
                // label stays on the tile centre in either direction.
                handleLoc = new Point3f(direction * getXDimension() / 2f, getYDimension() / 2f, 0);
                
                Ice2DMultipleTextNode tmpTextNode = new Ice2DMultipleTextNode("Elevation Tags", this, sideTransformNode2, tags, Color.blue, handleLoc);
                container.add(tmpTextNode);
                tmpTextNode.showWithWhiteBackground(true);
                tmpTextNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
                tmpTextNode.setCentered(true);
                
                tmpTextNode.setNeedPseudoMoveMatrices(false);
            }
        }
    }
    
    
    
    public Ice2DNode getIce2DNode() {
        return tileShapeNode;
    }
    
    public void draw2D(int pass, Ice2DContainer container, SolutionSetting setting) {
        drawChildren2D(pass, container, setting);
        
        // Children are refreshed on every call. This tile redraws only on passes marked dirty and
        // is cleared afterwards, so a clean pass costs nothing.
        if (isDirty(pass) && shouldDraw()) {
            if (shouldDraw2D()) {
                draw2DShapeNode(pass, container);
            }
            if (shouldDrawGVTPlan()) {
                drawGVTPlan(pass, container);
            } else if (gvtPlanNode != null) {
                gvtPlanNode.removeFromParent();
                gvtPlanNode = null;
            }
            drawNamedPointsDebug(container);
            drawBoundingCubeNode(container);
            drawExtraDebugNode(container);
            drawQuestionNodes(container);
            
            setNotDirty(pass);
        } else if (!shouldDraw()) {
            destroy2D();
        }
    }
    
    protected boolean shouldDrawGVTPlan() {
        return false;
    }
    
    protected IceGVTObject getIcePlanGVTObject() {
        return currentOption.getIcePlanGVTObject();
    }
    
    protected void draw2DShapeNode(int pass, Ice2DContainer container) {
        // The plan rectangle spans X by Z (width by depth), anchored at the tile's local origin.
        rectangle = new Rectangle2D.Float(0, 0, getXDimension(), getZDimension());
        
        if (tileShapeNode == null) {
            tileShapeNode = new Ice2DShapeNode(getLayerName(), this, calculate2DShapeMatrix(), rectangle);
            container.add(tileShapeNode);
            
        } else {
            tileShapeNode.setShape(rectangle);
            tileShapeNode.setWorldSpaceMatrix(calculate2DShapeMatrix());
            // The node is reused across passes but re-added if the container no longer holds it.
            if (!container.containsNode(tileShapeNode)) {
                container.add(tileShapeNode);
            }
        }
        
        // The plan rectangle never takes selection.
        tileShapeNode.setSelectable(false);
        
        Color shapeColor = null;
        
        String colorString = getAttributeValueAsString("Tile2DColor");
        
        if (colorString != null) {
            // Expects "(r, g, b)", e.g. "(200, 10, 30)"; parentheses and spaces are stripped and
            // tokens beyond the third are ignored. A missing token, a non-number or a value
            // outside 0 to 255 throws and falls back to grey.
            try {
                colorString = colorString.replace("(", "");
                colorString = colorString.replace(")", "");
                StringTokenizer st = new StringTokenizer(colorString, ",");
                String r = st.nextToken().trim();
                int red = Integer.parseInt(r);
                String g = st.nextToken().trim();
                int green = Integer.parseInt(g);
                String b = st.nextToken().trim();
                int blue = Integer.parseInt(b);
                shapeColor = new Color(red, green, blue);
            } catch (Exception e) {
                // Ok, default grey color
                System.out.println("Automatically Generated Exception Log(BasicTile.java,1746)[" + e.getClass() + "]: "
                        + e.getMessage());
                e.printStackTrace();
                shapeColor = new Color(226, 226, 226);
            }
        } else {
            shapeColor = new Color(226, 226, 226);
        }
        tileShapeNode.setFillColor(shapeColor);
    }
    
    public String getDefaultLayerName() {
        return "Panels";
    }
    
    /**
     * Reuses the shapeMatrix field, so every call returns the same instance. Each call overwrites
     * the value returned by the previous one.
     */
    private Matrix4f calculate2DShapeMatrix() {
        shapeMatrix.setIdentity();
        shapeMatrix.mul(getEntWorldSpaceMatrix());
        
        shapeMatrix.mul(getEntitySVGPlanTransformMatrix());
        
        return shapeMatrix;
    }
    
    public void drawPlanDetail(int pass, Ice2DContainer container, SolutionSetting setting) {
        drawPlanDetailChildren(pass, container, setting);
        
        // Relies on the rectangle set by the last draw2DShapeNode. If the shape was never drawn,
        // this node gets a null shape.
        Ice2DShapeNode tileShapeDetailNode = new Ice2DShapeNode(getLayerName(), this, calculate2DShapeMatrix(), rectangle);
        container.add(tileShapeDetailNode);
        tileShapeDetailNode.setFillColor(new Color(226, 226, 226));
    }
    
    public boolean shouldDraw2D() {
        if (isNonVisible()) {
            return false;
        }

        PanelInterface tilePanel = getParentPanel();
        
        // Only a tile on a core panel with a BasicBottomExtrusion bottom edge appears in plan.
        // isPlottable and shouldDrawCadPlan both follow this rule.
        return getBottomEdge() instanceof BasicBottomExtrusion
        && tilePanel != null && tilePanel.isCorePanel();
    }
    
    public boolean isPlottable() {
        return shouldDraw2D();
    }
    
    public boolean shouldDraw2DFabricCuttingElevationTags() {
        return false;
    }
    
    protected boolean shouldDrawCadPlan() {
        return shouldDraw2D();
    }
    
    
    protected String getElevationLayerName() {
        String layerName = null;
        // Master tiles go on the face mount layer; all others go on the center mount layer.
        if (isMasterTile()) {
            layerName = "Face Mount Elevation Tiles";
        } else {
            layerName = "Center Mount Elevation Tiles";
        }
        return layerName;
    }
    
    private void draw2DElevationImageNode(Ice2DContainer container, BufferedImage image, Matrix4f transform,
    float uScale, float vScale, float rotation, float alpha, Color tint) {
        
        // Replaces the imageNode reference on every call. The warning overlay uses the same
        // transform as the image.
        imageNode = new Ice2DTiledImageNode(getElevationLayerName(), this, transform, image, uScale, vScale, rotation, alpha, tint);
        imageNode.setTiled(isElevationImageNodeTiled());
        container.add(imageNode);
        
        if (hasVisibleWarning()) {
            drawAngryElevation(container, transform);
        }
    }
    
    protected Matrix4f getEntityWarningPlanElevationTransformMatrix() {
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        
        Transform3D rot = new Transform3D();
        rot.setIdentity();
        rot.rotZ(0);
        rot.rotY(90.0);
        rot.rotX(0);
        Matrix4f rotMat =  new Matrix4f();
        rot.get(rotMat);
        
        Point3f geoCenter = getGeometricCenterPointLocal();
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }
        
        // Places the warning 2 units right of and 2 units below the geometric centre, or of the
        // local origin when there is none.
        Vector3f v3fTranslation = new Vector3f(geoCenter.x + 2.0f, geoCenter.y - 2.0f, geoCenter.z);

        Transform3D transMat =  new Transform3D();
        transMat.setTranslation(v3fTranslation);
        Matrix4f translationMatrix =  new Matrix4f();
        transMat.get(translationMatrix);
        
        // Translation times rotation: the icon is rotated about its own origin first, then moved
        // into place.
        resultMatrix.mul(translationMatrix);
        resultMatrix.mul(rotMat);
        return resultMatrix;
    }
    
    protected Matrix4f getEntityQuestionPlanTransformMatrix(Point3f cachedGeoCenter) {
        Matrix4f retMat = super.getEntityQuestionPlanTransformMatrix(cachedGeoCenter);
        retMat.rotX((float) (-Math.PI / 2));
        return retMat;
    }
    
    protected Matrix4f getEntityWarningPlanTransformMatrix() {
        Matrix4f result = new Matrix4f();
        
        Matrix4f transformNode2 = new Matrix4f(); //straightens up the warning icon
        
        Transform3D transformRot = new Transform3D();
        transformRot.setIdentity();
        transformRot.rotZ(-rotationVector.getZ());
        
        transformRot.get(transformNode2);
        transformNode2.rotX((float) (-Math.PI / 2));
        
        Point3f geoCenter = getGeometricCenterPointLocal();
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }
        
        // Offsets from the geometric centre: 6.8 in X, -2 in Y and +2 in Z.
        Vector3f v3fTranslation = new Vector3f(geoCenter.x + 6.8f, geoCenter.y - 2.0f, geoCenter.z + 2.0f);

        Transform3D transformTranslate = new Transform3D();
        transformTranslate.setTranslation(v3fTranslation);
        Matrix4f m3 = new Matrix4f();
        transformTranslate.get(m3);
        
        result.setIdentity();
        result.mul(m3);
        result.mul(transformNode2);
        return result;
    }
    
    
    public void draw2DImageNode(int pass, Ice2DContainer container, SolutionSetting setting) {
        int side = container.getSide();
        
        //check to see if the tile's elevation image exists
        //if not fall back to the image built from the elevation files.
        BufferedImage image = createElevationImage(container, side);
        PanelInterface parentPanel = getParentPanel();
        
        // When no side-specific image exists, createElevationImage tries SVG, then ASE, then a
        // placeholder.
        if (image == null) {
            image = createElevationImage();
        }
        if (image != null) {
            int realSide = getRealSide();
            String layerName = getElevationLayerName();
            // realSide 0 tiles draw on container sides -1 and 0, and realSide 1 tiles on -1 and 1.
            // realSide -1 tiles draw on every side, with side B added on -1 and 1.
            if (realSide == 0) {
                switch (side) {
                case -1:
                case 0:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    refreshTextNodes(pass, container, setting);
                    drawPortIn2D(container, layerName, getEntWorldSpaceMatrix());
                    drawRailIn2D(container, layerName, getEntWorldSpaceMatrix());
                    break;
                case 1:
                default:
                    break;
                }
            } else if (realSide == 1) {
                Matrix4f transform = new Matrix4f();
                transform.setIdentity();
                float dx = 0.0f;
                if (side == -1) {
                    Matrix4f flipMatrix = new Matrix4f();
                    flipMatrix.setIdentity();
                    flipMatrix.rotZ((float) Math.PI);
                    
                    transform.mul(flipMatrix);
                    if (parentPanel != null) {
                        // Worked example: a parent panel 48 wide gives dx = 2 * 48 + 12 = 108. The
                        // copy is turned a half turn about Z, then moved right by dx, and only
                        // then placed by the world matrix.
                        dx = 2 * parentPanel.getXDimension() + 12.0f;
                    }
                }
                transform.setTranslation(new Vector3f(dx, 0, 0));
                transform.mul(getEntWorldSpaceMatrix());
                
                switch (side) {
                case -1:
                case 1:
                    draw2DElevationImageNode(container, image, transform, uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, "Elevation Selection", transform);
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    drawPortIn2D(container, layerName, transform);
                    drawRailIn2D(container, layerName, getEntWorldSpaceMatrix());
                    break;
                case 0:
                default:
                    break;
                }
            } else if (realSide == -1) {
                switch (side) {
                case -1:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, layerName, getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    
                    drawSideB(layerName, container, setting, image, uScale, vScale, isTiled, alpha, tintColor);
                    break;
                    
                case 0:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawTileDivider(container, side);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    break;
                case 1:
                    drawSideB(layerName, container, setting, image, uScale, vScale, isTiled, alpha, tintColor);
                    drawTileDivider(container, side);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, true);
                default:
                    break;
                }
            }
            
        }
        // Outside frame mode, a stale side B selection cube is released once the parent panel has
        // no side B.
        if (getParentPanel() != null && !getParentPanel().sideBExist() && sideBSelectionCubeNode != null && !container.isShowFrameMode()) {
            sideBSelectionCubeNode = null;
        }
    }
    
    protected void drawPortIn2D(Ice2DContainer container, String layerName, Matrix4f transform) {
    }
    
    protected void drawRailIn2D(Ice2DContainer container, String layerName, Matrix4f transform) {
    }
    
    protected void drawTileDivider(Ice2DContainer container, int side) {
    }
    
    public BufferedImage createNoElevationImage() {
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        BufferedImage temp2 = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setFont(new Font("Arial", Font.PLAIN, 12));
        g2.setColor(Color.BLACK);
        g2.drawString(getId(), 12, 22);
        g2.drawString(getCurrentOption().getId(), 12, 44);
        // Only the first 25 values, each 0.05, are read by the 5 x 5 kernel below. This blurs the
        // black text into a soft shadow in temp2.
        float[] blurKernel = new float[20 * 20];
        for (int i = 0; i < blurKernel.length / 4; ++i) {
            blurKernel[i] = 0.05f;
        }
        Kernel kernel = new Kernel(5, 5, blurKernel);
        ConvolveOp convolve = new ConvolveOp(kernel);
        convolve.filter(image, temp2);
        g2.setColor(Color.DARK_GRAY);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.drawImage(temp2, 0, 0, null);
        g2.setColor(Color.CYAN);
        // The cyan text sits 2 pixels up and left of the blurred black copy drawn at (12, 22).
        // This leaves the shadow showing below and to the right.
        g2.drawString(getId(), 10, 20);
        g2.drawString(getCurrentOption().getId(), 10, 40);
        return image;
    }
    
    
    /**
     * @return if this tile has elevation files in use, the image found
     * in the svg or ase, otherwise a placeholder image
     */
    protected BufferedImage createElevationImage() {
        BufferedImage image = null;
        // Path and file attributes are joined directly, so the path attribute must carry its own
        // trailing separator.
        File svgFile = new File(getCurrentOption().getAttributeValueAsString("SVG_Elevation_Path") + getCurrentOption().getAttributeValueAsString("SVG_Elevation_File"));
        if (svgFile.exists()) {
            try {
                String svgPath = svgFile.getPath();
                image = ImagePool.getImagePool().getImage(svgPath, true);
            } catch (IOException e) {
                logger.error("Failed to load texture for svg: " + svgFile);
            }
            
        } else {
            //look for ase
            File aseFile = Resource.getFileResource(getCurrentOption(), "ASE_Path", "ASE_File");
            if (aseFile != null && aseFile.exists()) {
                try {
                    String textureMapName = null;
                    String customColor = null;
                    // Each UV3 map is looked up with the flag set first, then without it. Later
                    // matches overwrite earlier texture and colour values unless
                    // usingFirstFinishForTile stops at the first.
                    for (String map : UV3Parser.getUV3(aseFile)) {
                        IceMaterial mat = null;
                        if (map != null) {
                            mat = findMaterial(map, true);
                        }
                        if (mat == null) {
                            mat = findMaterial(map);
                        }
                        if (mat != null) {
                            if (mat.getTextureMapName() != null) {
                                textureMapName = mat.getTextureMapName();
                            }
                            if (mat.getCustomColor() != null) {
                                customColor = mat.getCustomColor();
                            }
                            if (usingFirstFinishForTile()) { //just take the first.
                                break;
                            }
                        }
                    }
                    
                    
                    // A texture map is preferred over a custom colour. The colour is only rendered
                    // as a 16 x 16 swatch.
                    if (textureMapName != null) {
                        image = ImagePool.getImagePool().getImage(textureMapName, true);
                    }
                    if (image == null && customColor != null) {
                        image = ImagePool.getImagePool().getImage(ConversionUtilities.stringToColor(customColor), 16, 16, true);
                    }
                } catch (IOException e) {
                    logger.error("Failed to load texture for ase: " + aseFile);
                }
            }
        }
        
        // Load failures are only logged, so this method returns the placeholder rather than null.
        if (image == null) {
            
            image = createNoElevationImage();
        }
        return image;
    }
    
    
    /**
     * override this method if you want the tile to use the first instance of a finished material
     * mapped to a UV3 map found in this tile.
     * @return if you want to use the first
     */
    protected boolean usingFirstFinishForTile() {
        return false;
    }
    
    /**
     * For now,only use material "GLASS FINISH" UV3 sets.
     * @return the image of the first glass instance found in any children entity, or null.
     * @param container the 2D container
     */
    public BufferedImage createNewElevationImage(Ice2DContainer container) {
        BufferedImage image = null;
        String crops = "";
        IceMaterial glassFinish = null;
        List entities = getFinishRoots();
        List untouchableEntities = new LinkedList<>();
        //pass 1 - look for material paths
        for (TypeableEntity root : (List<TypeableEntity>) entities) {
            glassFinish = MaterialPathParser.getFinishMaterial(root, crops);
            if (glassFinish != null) {
                break;
            }
            untouchableEntities.add(root);
        }
        
        if (glassFinish == null) {
            if (crops != null) {
                glassFinish = findMaterial(crops, true);
            }
            if (glassFinish == null) {
                glassFinish = findMaterial(crops);
            }
        }
        
        if (glassFinish == null) {
            //pass 2+ - search children of the roots for "Glass Sets"
            search: for (UV3Map glassMap : CatalogMapping.getUV3Map("GLASS-FINISH")) {
                Iterator itr = entities.iterator();
                while (itr.hasNext()) {
                    for (EntityObject rootChild : ((TypeableEntity) itr.next()).getChildrenVector()) {
                        // Only MaterialEntity children are searched.
                        if (untouchableEntities.contains(rootChild) || !(rootChild instanceof MaterialEntity)) {
                            continue;
                        }
                        glassFinish = findFinish((TypeableEntity) rootChild, glassMap, false, 0, true);
                        if (glassFinish != null) {
                            break search; //this is good
                        }
                    }
                }
            }
        }
        if (glassFinish != null) {
            image = GuiUtilities.getElevationImage(container, glassFinish);
        }
        return image;
    }

}
