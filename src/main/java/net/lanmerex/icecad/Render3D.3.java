package net.lanmerex.icecad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice3dviewer.CameraDialog;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dPanel;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScreenCaptureDialog;
import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.matrixViewer.MatrixViewer;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.AutoRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.icerender.IceRenderLight;
import net.dalmedex.icebox.icerender.IceRenderLightOrigin;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.ui.depthoffield.DepthOfFieldDialog;
import net.dalmedex.ui.gl.IvHud;
import net.dalmedex.xith.util.debug.SceneGraphAnalyzer;

import org.apache.log4j.Logger;

public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
    private static Logger logger = Logger.getLogger(Render3D.class);

    private Solution solution;
    /**
     * Static, so the panel and the instance below are shared by every Render3D.
     */
    private static Ice3dPanel ice3dPanel;
    private ControlView3D controlView3D;
    private static Render3D instance = null;
    private boolean solid = true;

    /**
     * Turns the light data from IceRender into user light entities. They are gathered in a fresh
     * Solution, added to the 3D view as a single solution, and then the automatic array of lights
     * is turned off.
     */
    private AbstractAction createLightsAction = new AbstractAction("Create array of user lights") {
        public void actionPerformed(ActionEvent e) {
            ArrayList<float[]> lightdata = IceRender.provideLightData();
            final Solution renderLights = new Solution();
            for (int i = 0; i < lightdata.size(); i++) {
                float[] light_i = lightdata.get(i);
                // Each float[] is indexed by LightParams ordinals. Brightness is stored relative
                // to the base brightness of the active options, so a raw 2.0 against a base of 4.0
                // becomes 0.5.
                IceRenderLight aLight = new IceRenderLight("Point Light", Solution.typeObjectByName("IceRenderLight"), Solution.optionObjectByName("IceRenderPointLight"));
                ((FloatAttribute) aLight.getAttributeObject("IceRenderLightBrightness")).setCurrentValue(light_i[IceRender.LightParams.BRIGHTNESS.ordinal()] / IceRender.getBaseBrightness(IceRender.getOptionsToRenderWith()));
                // Color channels arrive as 0..1 floats and are scaled to 0..255 and truncated, so
                // 0.5 becomes 127 and 1.0 becomes 255, written as an "r,g,b" string.
                aLight.getAttributeObject("IceRenderLightColor").setCurrentValueAsString("" + (int) (light_i[IceRender.LightParams.COLOR_R.ordinal()] * 255) + "," + (int) (light_i[IceRender.LightParams.COLOR_G.ordinal()] * 255) + "," + (int) (light_i[IceRender.LightParams.COLOR_B.ordinal()] * 255));

                Point3f realWorld = new Point3f(light_i[IceRender.LightParams.ORIGIN_X.ordinal()], light_i[IceRender.LightParams.ORIGIN_Y.ordinal()], light_i[IceRender.LightParams.ORIGIN_Z.ordinal()]);

                // The view matrix is copied before inverting so the shared matrix is left
                // untouched; the inverse maps each light origin from view space back into world
                // coordinates.
                Matrix4f matrix = new Matrix4f(Xith3DViewTransform.getViewMatrix());
                matrix.invert();
                matrix.transform(realWorld);

                aLight.setBasePoint(realWorld);

                // Shadow type and quality are carried as floats and compared with enum ordinals;
                // small integers are exact in float, so the equality tests hold. Any type other
                // than NONE or AREASHADOWS falls through to shadow maps.
                if (light_i[IceRender.LightParams.SHADOW_TYPE.ordinal()] == FinalRenderOptions.ShadowType.NONE.ordinal()) {
                    ((BooleanAttribute) aLight.getAttributeObject("IceRenderLightShadows")).setCurrentValue(false);
                } else {
                    ((BooleanAttribute) aLight.getAttributeObject("IceRenderLightShadows")).setCurrentValue(true);
                    Attribute shadowType = aLight.getAttributeObject("IceRenderLightShadowType");
                    if (light_i[IceRender.LightParams.SHADOW_TYPE.ordinal()] == FinalRenderOptions.ShadowType.AREASHADOWS.ordinal()) {
                        shadowType.setCurrentValueAsString("Area Shadows (Accurate)");
                    } else {
                        shadowType.setCurrentValueAsString("Shadow Maps (Fast)");
                    }
                }

                Attribute shadowQuality = aLight.getAttributeObject("IceRenderLightShadowQuality");
                // A quality value matching none of LOW, MEDIUM or HIGH leaves the attribute at its
                // existing value.
                if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.LOW.ordinal()) {
                    shadowQuality.setCurrentValueAsString("Low");
                } else if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.MEDIUM.ordinal()) {
                    shadowQuality.setCurrentValueAsString("Medium");
                } else if (light_i[IceRender.LightParams.SHADOW_QUALITY.ordinal()] == FinalRenderOptions.ShadowQuality.HIGH.ordinal()) {
                    shadowQuality.setCurrentValueAsString("High");
                }

                ((FloatAttribute) aLight.getAttributeObject("IceRenderLightShadowSoftness")).setCurrentValue(light_i[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()]);
                aLight.validateChildTypes();

                IceRenderLightOrigin origin = aLight.getLightOrigin();
                // The origin shares the light's world position, and its height attribute takes
                // that point's z.
                origin.setBasePoint(realWorld);
                ((FloatAttribute) origin.getAttributeObject("IceRenderLightOriginHeight")).setCurrentValue(realWorld.z);

                renderLights.addEntity(aLight);
            }

            // Add the lights to the 3D view's solution through the command module on the event queue
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Create array of lights") {
                public void executeTask() {
                    // This runs later on the ICE event queue, so the lights are added through the
                    // command module there rather than on the calling thread. The insertion point
                    // is (0,0,0) because every light already carries its world position.
                    CommandModule module = CommandModule.getInstance(controlView3D.getSolution());
                    module.executeAddSolutionCommand(controlView3D, renderLights, new Point3f());
                }
            });

            // The notice is shown only if automatic placement was on, but the option is cleared in
            // every case.
            if (IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights")) {
                IceOptionPane.showMessageDialog(ice3dPanel, "The automatic creation and placement of the Array of Lights has been turned off\nsince these lights have been created." + "\n\nTo re-enable it, click \"Automatically add lights\" under the \"Array of Lights\"\nsection of the \"Lights\" tab of the ICErender Settings dialog.", "ICErender Settings Changed", -1);
            }
            IceRender.getOptionsToRenderWith().set("enableArrayOfLights", false);
        }
    };
    private AbstractAction helpIceRenderAction = new AbstractAction("ICErender Help") {
        public void actionPerformed(ActionEvent e) {
            Render3D.logger.info("Executing action: ICErender Help");
            IceHelpLoadFrame.loadHelpICE("icerender.htm");
        }
    };
    private JCheckBoxMenuItem dofEnabledCheck = new JCheckBoxMenuItem("Depth of Field effect on");
    private AbstractAction dofEnabledAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            ControlView3D.getDOFEffectSettings().setDofEnabled(dofEnabledCheck.isSelected());
        }
    };
    private JCheckBoxMenuItem dofShowControlsCheck = new JCheckBoxMenuItem("Show Depth of Field controls");
    private AbstractAction dofShowControlsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
        }
    };
    private JMenuItem dofEditDialogMenuItem = new JMenuItem("Edit Depth of Field...");
    /**
     * Both items share one label. One opens the DOF controls on the desktop HUD; the other opens
     * the standalone dialog.
     */
    private JMenuItem dofEditDialogDebugMenuItem = new JMenuItem("Edit Depth of Field...");
    private AbstractAction dofEditDialogAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            ControlView3D.getAnInstance().getIvDesktopHud().showDOFUI(null);
        }
    };
    private AbstractAction dofEditDialogDebugAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            DepthOfFieldDialog.getInstance(null);
        }
    };

    private AbstractAction memoryTestAddShapesAction = new AbstractAction("Memory test - add shapes") {
        public void actionPerformed(ActionEvent e) {
            ControlView3D.toggleDebugAddShapes();
        }
    };

    private AbstractAction cameraControlDialogAction = new AbstractAction("Camera Control Dialog") {
        public void actionPerformed(ActionEvent e) {
            CameraDialog.open();
        }
    };

    private JCheckBoxMenuItem autoPlaceLights = new JCheckBoxMenuItem("Automatically add lights");
    private AbstractAction autoPlaceLightsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // The check state is taken from the negated stored option, not from the click, so the
            // menu always mirrors the option after it is flipped. Lighting is rebuilt to apply the
            // change.
            if (e.getSource() == autoPlaceLights) {
                autoPlaceLights.setSelected(!IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights"));
                FinalRenderOptionsDialog.setAutoPlaceLightsOption(null, IceRender.getOptionsToRenderWith(), !IceRender.getOptionsToRenderWith().getBoolean("enableArrayOfLights"));
                controlView3D.rebuildLighting(); // Need to rebuild the lighting now
            }
        }
    };

    private JCheckBoxMenuItem toggleCamControlsCB;
    private AbstractAction toggleCameraControlsIVAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            IvHud hud = ControlView3D.getAnInstance().getIvDesktopHud();
            // Logs the state expected after the toggle, the opposite of the current HUD flag, or
            // "no hud" when there is no HUD.
            logger.info("toggle Camera Controls : new state : " + (hud != null ? !hud.isShowdofui() : "no hud"));
            toggleCameraControls();
        }
    };

    private ArrayList<JCheckBoxMenuItem> iceRenderPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();
    private AbstractAction presetAction = new AbstractAction("Preset Action") {
        public void actionPerformed(ActionEvent e) {
            // Acts like a radio group: only the clicked item stays selected. Its position in the
            // list is passed as the preset index, so the list order must match the preset order.
            for (int i = 0; i < iceRenderPresetCheckMenuItem.size(); i++) {
                if (e.getSource() == iceRenderPresetCheckMenuItem.get(i)) {
                    iceRenderPresetCheckMenuItem.get(i).setSelected(true);
                    FinalRenderOptionsDialog.loadPresetSettingsOption(null, IceRender.getOptionsToRenderWith(), i, iceRenderPresetCheckMenuItem.get(i).getText(), false);
                    controlView3D.rebuildLighting(); // Need to rebuild the lighting now
                } else {
                    iceRenderPresetCheckMenuItem.get(i).setSelected(false);
                }
            }
        }
    };

    /**
     * Defaults to MEDIUM until an auto-preset menu item is chosen.
     */
    AutoRenderOptions.AutoPresetChoices iceRenderAutoPresetChoice = AutoRenderOptions.AutoPresetChoices.MEDIUM;
    private ArrayList<JCheckBoxMenuItem> iceRenderAutoPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();
    private AbstractAction autoPresetAction = new AbstractAction("Auto Preset Action") {
        public void actionPerformed(final ActionEvent evt) {
            // Work runs on a separate thread. The menu position i selects
            // AutoPresetChoices.values()[i], so the list must follow enum order and be no longer
            // than the enum. A source matching no item keeps the previous choice.
            new Thread("Auto Preset Menu Thread") {
                @Override
                public void run() {
                    logger.info("Set Auto Render custom width/height");

                    // set check boxes
                    for (int i = 0; i < iceRenderAutoPresetCheckMenuItem.size(); i++) {
                        if (evt.getSource() == iceRenderAutoPresetCheckMenuItem.get(i)) {
                            iceRenderAutoPresetCheckMenuItem.get(i).setSelected(true);
                            iceRenderAutoPresetChoice = AutoRenderOptions.AutoPresetChoices.values()[i];
                        } else {
                            iceRenderAutoPresetCheckMenuItem.get(i).setSelected(false);
                        }
                    }
                    AutoRenderOptions autoRenderOptions = IceRender.getAutoOptionsToRenderWith();
                    autoRenderOptions.setPresetChoice(iceRenderAutoPresetChoice);

                    // Only CUSTOM asks for an output size. If the dialog is not confirmed, the
                    // preset is still set but width, height and the custom menu item stay
                    // unchanged.
                    if (iceRenderAutoPresetChoice == AutoRenderOptions.AutoPresetChoices.CUSTOM) {
                        // Launch dialog to allow user to specify width and height of final output
                        ScreenCaptureDialog dialog = new ScreenCaptureDialog(getInstance(), true, false, false);
                        if (dialog.okSelected()) {
                            // Both branches overwrite the -1 defaults. The screen-size branch also
                            // records that the current canvas size is in use.
                            int width = -1, height = -1;
                            if (ScreenCaptureDialog.getResolutionChoice() == ScreenCaptureDialog.ResolutionChoice.SCREEN_SIZE) {
                                width = Ice3d.ice3dClient.get3dCanvasWidth();
                                height = Ice3d.ice3dClient.get3dCanvasHeight();
                                autoRenderOptions.setUseCurrentScreenSize(true);
                            } else {
                                width = ScreenCaptureDialog.getScreenCaptureWidth();
                                height = ScreenCaptureDialog.getScreenCaptureHeight();
                                autoRenderOptions.setUseCurrentScreenSize(false);
                            }
                            autoRenderOptions.setWidth(width);
                            autoRenderOptions.setHeight(height);

                            updateAutoRenderCustomMenuItem();
                        }
                    }
                }
            }.start();
        }
    };

    private AbstractAction produceAmbientOcclusionAction = new AbstractAction("Ambient Occlusion Test") {
        public void actionPerformed(ActionEvent e) {
            // Runs on its own thread and passes the static instance, not necessarily this frame.
            new Thread() {
                @Override
                public void run() {
                    controlView3D.produceAmbientOcclusion(instance);
                }
            }.start();
        }
    };

    private AbstractAction outputPositionAction = new AbstractAction("Camera Position") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.outputPosition();
        }
    };

    private AbstractAction verticesActionAction = new AbstractAction("Number of Vertices") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.outputVertices();
        }
    };

    private AbstractAction selectedVerticesActionAction = new AbstractAction("Number of Vertices Of Selected") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.outputVertices(true);
        }
    };

    private AbstractAction analyzeSceneVertices = new AbstractAction("Analyze weightiness of scene graph by Entity - UI") {
        public void actionPerformed(ActionEvent e) {
            SceneGraphAnalyzer.analyze(true, false);
        }
    };
    private AbstractAction analyzeSceneVerticesLogger = new AbstractAction("Analyze weightiness of scene graph by Entity - logger") {
        public void actionPerformed(ActionEvent e) {
            SceneGraphAnalyzer.analyze(false, true);
        }
    };
    /**
     * These debug flags are static, so every instance sees them. Each menu action only flips its
     * flag.
     */
    private static boolean isDebugPickingLocationsAllEnabled = false;
    private AbstractAction debugPickingLocationsAll = new AbstractAction("Debug Picking Locations - ALL") {
        public void actionPerformed(ActionEvent e) {
            isDebugPickingLocationsAllEnabled = !isDebugPickingLocationsAllEnabled;
        }
    };
    private static boolean isShowClusterCenterLocationsDebug = false;
    private AbstractAction debugShowClusterCenters = new AbstractAction("Debug - Show Cluster Centers") {
        public void actionPerformed(ActionEvent e) {
            isShowClusterCenterLocationsDebug = !isShowClusterCenterLocationsDebug;
        }
    };
    private JCheckBoxMenuItem debugShowClusterCentersCheckBox = new JCheckBoxMenuItem(debugShowClusterCenters);

    private static boolean isDebugPickingLocationsNearestEnabled = false;

    private AbstractAction debugPickingLocationsNearest = new AbstractAction("Debug Picking Locations - Nearest") {
        public void actionPerformed(ActionEvent e) {
            isDebugPickingLocationsNearestEnabled = !isDebugPickingLocationsNearestEnabled;
        }
    };

    private AbstractAction solutionDebugAction = new AbstractAction("Current Solution") {
        public void actionPerformed(ActionEvent e) {
            new ICEDebugTree(Render3D.this, "Current Solution", solution, false);
        }
    };

    private AbstractAction show3DElectricalCables = new AbstractAction("Show 3D Electrical Cables") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.toggle3DWires();
        }
    };

    private AbstractAction start3DMouse = new AbstractAction("Start 3Dconnexion Navigator") {
        public void actionPerformed(ActionEvent e) {
            // Stopping first means a restart never leaves a second navigator session running.
            controlView3D.stop3DMouse();
            controlView3D.start3DMouse();
        }
    };

    private AbstractAction stop3DMouse = new AbstractAction("Stop 3Dconnexion Navigator") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.stop3DMouse();
        }
    };

    private AbstractAction shadeObjects = new AbstractAction("Shade/Bake Objects") {
        public void actionPerformed(ActionEvent e) {
            // Nothing is scheduled for an empty selection. The iterator is consumed later inside
            // the queued task.
            final Iterator selectedItems = solution.getSelectedEntityIterator();
            if (selectedItems.hasNext()) {
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Shade/Bake Objects") {
                    public void executeTask() {
                        // Only TransformableEntity selections contribute a branch, and shading is
                        // skipped when none remain.
                        ArrayList list = new ArrayList(1);
                        while (selectedItems.hasNext()) {
                            Selectable selectable = (Selectable) selectedItems.next();
                            if (selectable instanceof TransformableEntity) {
                                list.add(((TransformableEntity) selectable).getIceBranch());
                            }
                        }
                        if (!list.isEmpty()) {
                            AmbientOcclusionShading.shade3dShapes(list);
                        }
                    }
                });
            }
        }
    };

    private AbstractAction doorAnimationDebug = new AbstractAction("Toggle Door Animation") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.toggleDoorAnimation();
        }
    };
    public JCheckBoxMenuItem animationCheckState = new JCheckBoxMenuItem(doorAnimationDebug);

    private AbstractAction openAllDoors = new AbstractAction("Open All Doors") {
        public void actionPerformed(ActionEvent e) {
            controlView3D.openAllAvailableDoors();
        }
    };

    private IceEventAction draw2dOn3dFloor = new IceEventAction("Draw 2D On 3D Floor") {
        public void iceEventActionPerformed(ActionEvent e) {
            controlView3D.toggleDraw2dOn3dFloor();
        }
    };
    public JCheckBoxMenuItem draw2dOn3dFloorCheckBox = new JCheckBoxMenuItem(draw2dOn3dFloor);

    private IceEventAction draw3dOrthogonal = new IceEventAction("Draw 3D Orthogonally") {
        public void iceEventActionPerformed(ActionEvent e) {
            controlView3D.toggleDraw3dOrthogonal();
        }
    };
    public JCheckBoxMenuItem draw3dOrthogonalCheckBox = new JCheckBoxMenuItem(draw3dOrthogonal);

    private AbstractAction matrixViewerAction = new AbstractAction("Matrix Viewer") {
        public void actionPerformed(ActionEvent e) {
            MatrixViewer mfv = new MatrixViewer(solution, null, Render3D.this);
            mfv.getMVPanel().setRender2DLink(null);  // opened from render3d
            (new Thread(mfv, "Render3D.matrixViewerAction")).start();
        }
    };

    /**
     * The solid flag records the current mode, and each call switches to the other mode.
     */
    private AbstractAction toggleWireFrameAction = new AbstractAction("Wireframe") {
        public void actionPerformed(ActionEvent e) {
            if (!solid) {
                controlView3D.switchToSolid();
                solid = true;
            } else {
                controlView3D.switchToWireFrame();
                solid = false;
            }
        }
    };

    // 3D Style menu
    private static final FinalRenderOptions.Styles3DEnum DEFAULT_3D_STYLE;
    private static FinalRenderOptions.Styles3DEnum current3dStyle;

    /**
     * Styles are passed to set3dStyle by enum ordinal.
     */
    private AbstractAction classicStyleAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            set3dStyle(FinalRenderOptions.Styles3DEnum.CLASSIC.ordinal());
        }
    };
    private AbstractAction revealStyleAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            set3dStyle(FinalRenderOptions.Styles3DEnum.REVEAL.ordinal());
        }
    };
    private AbstractAction settings3DStylesAction = new AbstractAction("Styles Settings...") {
        public void actionPerformed(ActionEvent e) {
            openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext.ONLY_3D_STYLES);
        }
    };
}
