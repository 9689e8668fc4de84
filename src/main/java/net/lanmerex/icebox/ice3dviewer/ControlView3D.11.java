package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.vecmath.Point3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceAnimationBG;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.ext3d.IceTextureSequenceBG;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.CanvasPeer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * Render loop for the 3D view: holds the scene root, the static group and the solution branch, and
 * takes model, picking, HUD, screenshot, preference and controller callbacks.
 */
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator,
        NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener,
        ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {
    private static Logger logger = Logger.getLogger(ControlView3D.class);
    DecimalFormat df2 = new DecimalFormat("0.00");
    Camera camera;
    private BranchGroup root = new BranchGroup();
    private Group staticGroup = new Group();
    private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
    private Group snappableBranch2 = new Group();
    private CanvasPeer cp;
    /**
     * Sky dome model loaded at construction with a scale of 50.
     */
    private TransformGroup skyDomeTG = Utility3D.getModelFromFile(Path.ICE_SKY_ASE, "ICE_Dome02.ASE", "Dome", 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 50.0F);
    private String currentSkyFile = null;
    /**
     * Holds IceBranchGroup entries, as cast in setupLods.
     */
    private ArrayList lodGroups = new ArrayList<>();
    /**
     * Holds IceTextureSequenceBG entries, as cast in setupSeqs.
     */
    private ArrayList seqList = new ArrayList<>(10);
    /**
     * Holds IceAnimationBG entries, as cast in setupAnims.
     */
    private ArrayList animList = new ArrayList<>();
    private ArrayList<Billboard3D> billboardList = new ArrayList<>();
    private IceBoxMainPanel mainPanel;
    /**
     * Starts true so a rebuild is pending from the start; rebuildScene sets it again.
     */
    private boolean rebuildQueue = true;
    private int listenerId;
    private Switch gridSwitch = new Switch();
    private Switch floorSwitch = new Switch();
    private Switch skySwitch;
    /**
     * Index-aligned with textureSettings and with the children of floorSwitch.
     */
    private Vector<Pair<String, String>> floorTextures = new Vector<>();
    private Vector<FloorTextureSettings> textureSettings = new Vector<>();
    private float stepIncrement = 5.0F;
    private float movementMultiplierX = 1.0F;
    private float movementMultiplierY = 1.0F;
    private float rotationMultiplier = 0.005F;
    private float rotationIncrement = 8.0F;
    /**
     * Starts at -pi/2.
     */
    @Deprecated
    private double cameraAngleH = -1.5707963267948966;
    @Deprecated
    private double cameraAngleV = 0.0;
    private AnimatingStateManager animatingManager = new AnimatingStateManager();
    private Point3f camPositionPoint = new Point3f();
    private Solution solution;
    private Solution stampableSolution;
    private Solution snappableSolution;
    private JFrame parentFrame;
    private CanvasMouseListener canvasListener;
    private Paintable mouseOverSelEnt = null;
    private boolean drawSnappable = false;
    private boolean cameraIsOnScript = false;
    private boolean cameraIsOnSpline = false;
    private static ControlView3D instance;

    public void unscheduleTiltDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, false);
    }

    public void scheduleLiftDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, true);
    }

    public boolean scheduledToMoveDown() {
        return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON);
    }

    public void unscheduleLiftDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, false);
    }

    /**
     * Makes the named shape's material fully white-emissive. It is a no-op when no shape has that
     * name.
     */
    public void adjustMaterial(String nodeName) {
        Shape3D shape = Utility3D.findShape(root, nodeName);
        if (shape != null) {
            shape.getAppearance().getMaterial().setEmissiveColor(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Restores the same values the fields start with.
     */
    public void resetCameraMovementValues() {
        setRotationIncrement(8.0F);
        setStepIncrement(5.0F);
    }

    /**
     * Restores the same values the fields start with.
     */
    public void resetMovementMutlipliers() {
        setRotationMultiplier(0.005F);
        setStepMultiplierX(1.0F);
        setStepMultiplierY(1.0F);
    }

    /**
     * Dirty flags are reported for this view's listener id. Requires a solution to be set.
     */
    public void printTree() {
        Vector childrenVector = solution.getChildrenVector();
        System.out.println("Printing tree");
        for (int i = 0; i < childrenVector.size(); i++) {
            System.out.println("-> " + ((EntityObject) childrenVector.elementAt(i)).getId() + " : "
                    + ((EntityObject) childrenVector.elementAt(i)).getDescription() + " : Dirty? "
                    + ((EntityObject) childrenVector.elementAt(i)).isDirty(listenerId));
        }
        System.out.println("Total of " + childrenVector.size() + " nodes");
    }

    /**
     * Does not rebuild here: it only flags a rebuild and requests a render.
     */
    @Override
    public synchronized void dataModelChanged(DataModelChangedEvent event) {
        rebuildScene();
        setNeedToRender();
    }

    /**
     * Static and null-tolerant when there is no view. ChromeCluster clusters are cleared either
     * way.
     */
    public static void clearCaches() {
        ControlView3D controlView3D = getControlView3D();
        if (controlView3D != null) {
            if (controlView3D.lodGroups != null) {
                controlView3D.lodGroups.clear();
            }
            if (controlView3D.billboardList != null) {
                controlView3D.billboardList.clear();
            }
            if (controlView3D.seqList != null) {
                controlView3D.seqList.clear();
            }
            if (controlView3D.animList != null) {
                controlView3D.animList.clear();
            }
        }
        ChromeCluster.clearClusters();
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectLods() {
        lodGroups.clear();
        Utility3D.traverseCollectLods(solutionGroup, lodGroups);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    private void collectBillboards() {
        billboardList.clear();
        Utility3D.traverseCollectBillboards(solutionGroup, billboardList);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectSeqs() {
        seqList.clear();
        Utility3D.traverseCollectSeqs(solutionGroup, seqList);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectAnims() {
        animList.clear();
        Utility3D.traverseCollectAnims(solutionGroup, animList);
    }

    /**
     * Retextures the sky only when both the new SkyImage and currentSkyFile are non-null and
     * differ ignoring case. So "a.jpg" to "A.JPG" changes nothing. While currentSkyFile is null,
     * this method never changes the sky.
     */
    @Deprecated
    public void processSky() {
        String skyImage = solution.getAttributeValueAsString("SkyImage");
        String fileName = Utility3D.parseFilename(skyImage);
        String path = Utility3D.parsePath(skyImage);
        Object placeholder = null;
        if (skyImage != null && currentSkyFile != null
                && !skyImage.equalsIgnoreCase(currentSkyFile)) {
            Texture2D texture;
            try {
                texture = ImagePool.getImagePool().getTexture(path, fileName, true);
            } catch (IOException e) {
                texture = (Texture2D) ImagePool.getImagePool()
                        .getFileNotFoundTexture("Could not find texture file", path + fileName);
            }
            // A null texture falls back to the baked dome image. currentSkyFile is still updated,
            // so the same value is not retried.
            if (texture != null) {
                Shape3D skyShape = Utility3D.findFirstShape(skyDomeTG);
                TextureUnit newOrExistingTextureUnit = Ice3dAppearance.getNewOrExistingTextureUnit(texture,
                        skyShape.getAppearance().getTextureAttributes());
                skyShape.getAppearance().setTextureUnit(0, newOrExistingTextureUnit);
                currentSkyFile = skyImage;
            } else {
                Texture2D fallbackTexture;
                try {
                    fallbackTexture = ImagePool.getImagePool().getTexture(Path.ICE_SKY_ASE, "Dome_Baked.jpg", true);
                } catch (IOException e) {
                    fallbackTexture = (Texture2D) ImagePool.getImagePool()
                            .getFileNotFoundTexture("Could not find texture file", "Dome_Baked.jpg");
                }
                Utility3D.findFirstShape(skyDomeTG).getAppearance().setTexture(fallbackTexture);
                currentSkyFile = skyImage;
            }
        }
    }

    public void rebuildScene() {
        rebuildQueue = true;
    }

    @Override
    public void setListenerId(int listenerId) {
        this.listenerId = listenerId;
    }

    @Override
    public int getListenerId() {
        return listenerId;
    }

    @Override
    public Solution getSolution() {
        return solution;
    }

    public Container getParentContainer() {
        return parentFrame;
    }

    /**
     * Child 0 shows the grid and -1 shows nothing. Any value other than 0 switches the grid on.
     */
    public void toggleGrid() {
        if (gridSwitch.getWhichChild() == 0) {
            gridSwitch.setWhichChild(-1);
        } else {
            gridSwitch.setWhichChild(0);
        }
        setNeedToRender();
    }

    /**
     * For a built-in floor this only selects the existing switch child at floorIndex. For a user
     * texture it adds an entry to floorTextures, to textureSettings and to floorSwitch together,
     * so all three stay index-aligned. It does this only while the current switch selection is
     * below the child count.
     */
    public void changeFloorTexture(String texturePath, float offsetX, float offsetY, String flipOption,
            int floorIndex, boolean userTexture) {
        if (!userTexture) {
            setFloorWhichChild(floorIndex);
        } else if (floorSwitch.getWhichChild() < floorSwitch.getChildren().size()) {
            String fileName = IceFileUtilities.parseFileNameFromPath(texturePath);
            Pair pair = new Pair<>(Path.ICE_FLOOR_USER_IMAGES, fileName);
            floorTextures.add(pair);
            textureSettings.add(new FloorTextureSettings(floorTextures.lastElement().second, textureSettings.size(),
                    2000, offsetX, offsetY, userTexture, flipOption));
            String second = floorTextures.lastElement().second;
            String first = floorTextures.lastElement().first;
            Object placeholder = null;
            ImagePool.registerPath(first);
            // Compared case-insensitively, so "yes" and "YES" also flip. A null flipOption throws
            // here.
            if (flipOption.equalsIgnoreCase("Yes")) {
                String[] flippedImage = getFlippedImage(second);
                second = flippedImage[0] + flippedImage[1];
            }
            Texture2D texture;
            try {
                // Low-res mode loads only the base level; otherwise the full mipmap chain is
                // built.
                if (IceBoxApp.LOW_RES_TEXTURES) {
                    texture = TextureLoader.getInstance().getTexture(second, Texture.MipmapMode.BASE_LEVEL);
                } else {
                    texture = TextureLoader.getInstance().getTexture(second, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
                }
            } catch (Exception e) {
                texture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load Texture", second);
            }
            // The floor is a square from -textureSize to +textureSize on X and Z at y = -0.2. With
            // the 2000 size set above, that is 4000 by 4000 units, just below y = 0.
            int textureSize = textureSettings.lastElement().textureSize;
            TexturePolygon polygon = new TexturePolygon(new Point3f(textureSize, -0.2F, textureSize),
                    new Point3f(textureSize, -0.2F, -textureSize), new Point3f(-textureSize, -0.2F, -textureSize),
                    new Point3f(-textureSize, -0.2F, textureSize), true, texture, false, offsetX, offsetY);
            floorSwitch.addChild(polygon);
            setFloorWhichChild(floorSwitch.numChildren() - 1);
        }
        setNeedToRender();
    }

    // Tiles the image with its horizontal and vertical mirrors into a 2x2 image in the temp floor folder.
    private String[] getFlippedImage(String imagePath) {
        Object placeholder = null;
        BufferedImage image;
        try {
            image = ImageIO.read(new File(imagePath));
        } catch (IOException e) {
            image = ImagePool.getImagePool().getFileNotFoundImage("Could not load image", imagePath, null);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage mirrored = new BufferedImage(width, height, image.getType());
        // Swapping the destination x corners (width to 0) draws the image mirrored left-to-right.
        mirrored.createGraphics().drawImage(image, width, 0, 0, height, 0, 0, width, height, null);
        // Type 2 is TYPE_INT_ARGB. The result is twice as wide: a 100x50 source gives 200x50.
        BufferedImage doubled = new BufferedImage(width * 2, height, 2);
        Graphics graphics = doubled.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.drawImage(mirrored, width, 0, null);
        String tempPath = Path.ICE_FLOORS_TEMP_FLIPPED_FINAL;
        try {
            ImageIO.write(doubled, "jpg", new File(tempPath));
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Fatal Error - Problem handling Flipped Image", e);
        }
        int doubledWidth = doubled.getWidth();
        int doubledHeight = doubled.getHeight();
        BufferedImage flippedVertical = new BufferedImage(doubledWidth, doubledHeight, doubled.getType());
        // Swapping the destination y corners mirrors the doubled image top-to-bottom.
        flippedVertical.createGraphics().drawImage(doubled, 0, doubledHeight, doubledWidth, 0, 0, 0, doubledWidth,
                doubledHeight, null);
        // Final image is 2x2 tiles: a 100x50 source ends as 200x100. The mirrored half starts at y
        // = height, which equals doubledHeight.
        BufferedImage result = new BufferedImage(doubledWidth, doubledHeight * 2, 2);
        Graphics graphics1 = result.getGraphics();
        graphics1.drawImage(doubled, 0, 0, null);
        graphics1.drawImage(flippedVertical, 0, height, null);
        String finalPath = Path.ICE_FLOORS_TEMP_FLIPPED_FINAL;
        try {
            ImageIO.write(result, "jpg", new File(finalPath));
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Fatal Error - Problem writting image file", e);
        }
        // The folder and file name are returned separately; the caller joins them into one path.
        String[] paths = new String[2];
        paths[0] = Path.ICE_FLOOR_TEMP;
        paths[1] = "flippedFinal.jpg";
        return paths;
    }

    /**
     * Clamps the switch index to the last settings entry. For example, child 5 with 3 settings
     * gives index 2. Returns null when there are no settings or the switch shows no child (-1).
     */
    public FloorTextureSettings getCurrentFloorSettings() {
        int whichChild = floorSwitch.getWhichChild();
        if (whichChild > textureSettings.size() - 1) {
            whichChild = textureSettings.size() - 1;
        }
        if (whichChild >= 0) {
            return textureSettings.get(whichChild);
        }
        return null;
    }

    public static ControlView3D getAnInstance() {
        return instance;
    }

    /**
     * Walks backwards so removing an entry never shifts an index not yet visited. Every match is
     * removed at the same index from the two vectors and from floorSwitch.
     */
    public void removeFloorTexture(String fileName) {
        int removed = 0;
        int resetFloor = 0;
        for (int index = floorTextures.size() - 1; index >= 0; index--) {
            if (textureSettings.get(index).userFile && floorTextures.get(index).second.equalsIgnoreCase(fileName)) {
                if (index == floorSwitch.getWhichChild()) {
                    resetFloor = 1;
                }
                removed = 1;
                textureSettings.remove(index);
                floorTextures.remove(index);
                floorSwitch.removeChild(index);
            }
        }
        // The user image file is deleted once, and only if at least one entry matched.
        if (removed != 0) {
            String userImagePath = Path.ICE_FLOOR_USER_IMAGES + fileName;
            new File(userImagePath).delete();
        }
        // If the removed floor was the one shown, the view falls back to switch child 0.
        if (resetFloor != 0) {
            setFloorWhichChild(0);
        }
    }

    @Deprecated
    public void changeSkyTexture(String skyPath) {}

    /**
     * Returns null when loading fails; the error is logged, not thrown.
     */
    private Texture2D loadTexture(String path) {
        Texture2D texture = null;
        try {
            texture = ImagePool.getImagePool().getTexture(path, true);
        } catch (IOException e) {
            logger.error("Cannot load sky texture (" + path + ")", e);
        }
        return texture;
    }

    /**
     * Lazy: only the first call creates the switch and adds it to staticGroup, so later calls do
     * not add it twice.
     */
    private void initializeSkySwitchIfNeeded() {
        if (skySwitch == null) {
            skySwitch = new Switch();
            new BranchGroup().addChild(skyDomeTG);
            skySwitch.setWhichChild(1);
            staticGroup.addChild(skySwitch);
        }
    }

    public Switch getSkySwitch() {
        initializeSkySwitchIfNeeded();
        return skySwitch;
    }

    public String getSkyFile() {
        return currentSkyFile;
    }

    public void skyDialog() {
        BackgroundsDialog.showDialog();
    }

    @Deprecated
    public void changeSky() {}

    public CanvasMouseListener getCanvasListener() {
        return canvasListener;
    }

    public JFrame getParentFrame() {
        return parentFrame;
    }

    public CommandModule getCommandModule() {
        return CommandModule.getInstance(solution);
    }

    /**
     * No-op when there is no main panel.
     */
    public void showOnlyIceBox() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(1);
        }
    }

    public void showOnlyIceBoxAndThreeD() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(2);
        }
    }

    public void showIceBoxQuoteThreeD() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(3);
        }
    }

    /**
     * Entities are gathered first and destroyed afterwards, so the child list is not changed while
     * it is walked. Only IceBranchGroup children whose entity belongs to another solution are
     * destroyed.
     */
    public void cleanView(Solution solution) {
        List children = solutionGroup.getChildren();
        Object placeholder = null;
        Object placeholder2 = null;
        ArrayList list = new ArrayList<>();
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.get(i);
            if (child instanceof IceBranchGroup) {
                Paintable iceEntity = ((IceBranchGroup) child).getIceEntity();
                if (iceEntity.getSolution() != solution) {
                    list.add(iceEntity);
                }
            }
        }
        for (Paintable paintable : (ArrayList<Paintable>) list) {
            paintable.destroy3D();
        }
    }

    /**
     * Each LOD entity gets the camera position with axes remapped (x, y, z) to (x, -z, y). For
     * example, (1, 2, 3) becomes (1, -3, 2). Null groups and null entities are skipped; every
     * other entity must be LODable or the cast throws.
     */
    public void setupLods(javax.vecmath.Tuple3f position) {
        for (int index = 0; index < lodGroups.size(); index++) {
            IceBranchGroup group = (IceBranchGroup) lodGroups.get(index);
            if (group != null) {
                Paintable iceEntity = group.getIceEntity();
                if (iceEntity != null) {
                    LODable lodEntity = (LODable) iceEntity;
                    camPositionPoint.set(position.x, -position.z, position.y);
                    lodEntity.applyLODs(camPositionPoint);
                }
            }
        }
    }

    /**
     * Each call advances every collected sequence by one tick; null entries are skipped.
     */
    public void setupSeqs() {
        for (int index = 0; index < seqList.size(); index++) {
            IceTextureSequenceBG seq = (IceTextureSequenceBG) seqList.get(index);
            if (seq != null) {
                seq.tick();
            }
        }
    }

    /**
     * Each call updates every collected animation once; null entries are skipped.
     */
    public void setupAnims() {
        for (int index = 0; index < animList.size(); index++) {
            IceAnimationBG anim = (IceAnimationBG) animList.get(index);
            if (anim != null) {
                anim.updateAnimation();
            }
        }
    }

    public void clearSolutionBranch() {
        solutionGroup.removeAllChildren();
    }

    @Override
    public int getStage() {
        return 1;
    }

    public void setMainPanel(IceBoxMainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    /**
     * Frame origin plus half the canvas size. For example, frame x = 100 and canvas width 800 give
     * 500.
     */
    @Override
    public int getWindowCenterX() {
        return parentFrame.getLocation().x + cp.getWidth() / 2;
    }

    @Override
    public int getWindowCenterY() {
        return parentFrame.getLocation().y + cp.getHeight() / 2;
    }

    /**
     * Rows are 10 px apart, starting at baseY + 5.
     */
    public void paintDebug(Graphics graphics, int baseY) {
        graphics.setColor(Color.black);
        int firstRowY = baseY + 5;
        graphics.drawString("camera.getCameraOrigin() " + MathUtilities.point3fToString(camera.getCameraOrigin(), df2),
                0, firstRowY);
        graphics.drawString("camera.getCameraTarget() " + MathUtilities.point3fToString(camera.getCameraTarget(), df2),
                300, firstRowY);
        int secondRowY = firstRowY + 10;
        graphics.drawString("cameraAngleH " + df2.format(cameraAngleH), 0, secondRowY);
        graphics.drawString("cameraAngleV " + df2.format(cameraAngleV), 300, secondRowY);
        graphics.drawString("camera.getCameraUpVector() "
                + MathUtilities.point3fToString(camera.getCameraUpVector(), df2), 500, secondRowY);
        int thirdRowY = secondRowY + 10;
        graphics.drawString("movementMultiplierX " + df2.format(movementMultiplierX), 0, thirdRowY);
        graphics.drawString("movementMultiplierY " + df2.format(movementMultiplierY), 300, thirdRowY);
        graphics.drawString("stepIncrement " + df2.format(stepIncrement), 600, thirdRowY);
        int fourthRowY = thirdRowY + 10;
        graphics.drawString("rotationMultiplier " + df2.format(rotationMultiplier), 300, fourthRowY);
        graphics.drawString("rotationIncrement " + df2.format(rotationIncrement), 500, fourthRowY);
    }

    @Override
    public void preCommand(Command command) throws Exception {}

    @Override
    public void postCommand(Command command, boolean succeeded) throws Exception {}

    public void setStampableSolution(Solution solution) {}

    /**
     * Works on a clone of stampableSolution, which must be non-null. Bounds are refreshed and the
     * clone is marked dirty for this listener before solve() runs.
     */
    public void setSnappableFromStampable() {
        snappableBranch2.removeAllChildren();
        snappableSolution = (Solution) stampableSolution.clone();
        snappableSolution.refreshSnappableBounds();
        snappableSolution.setDirty(listenerId);
        drawSnappable = true;
        snappableSolution.solve();
    }

    public Paintable getMouseOverSelEnt() {
        return mouseOverSelEnt;
    }

    public void setMouseOverSelEnt(TransformableEntity mouseOverSelEnt) {
        this.mouseOverSelEnt = mouseOverSelEnt;
    }

    /**
     * Runs scripted and spline camera updates only while their flags are set; both may run in one
     * call.
     */
    @Deprecated
    protected void update(float deltaTime) {
        if (cameraIsOnScript) {
            updateSriptedCameraMovement(deltaTime);
        }
        if (cameraIsOnSpline) {
            updateSplineCameraMovement(deltaTime);
        }
    }
}
