package net.lanmerex.icecad;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dPanel;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.Menus;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.icebox.icevision.CaptureToICEvision;

/**
 * Top-level 3D view window. It builds its own menus and tool bars and acts as listener for its
 * window, menus, focus, mouse, lighting options and selection.
 */
public class Render3D extends JFrame implements Runnable, WindowListener,
        MenuListener, ComponentListener, FocusListener, ActionListener,
        SelectionListener, StampableSolutionInterface, PropertyChangedListener,
        WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {
    /*
     * Variables
     */
    // 3D Window
    private Solution solution;
    /**
     * Static, so every Render3D shares one panel. setIce3dPanel on any frame replaces it for all
     * of them. The window listeners below dereference it, so it must be set before the frame gets
     * window events.
     */
    private static Ice3dPanel ice3dPanel;

    // Menus
    private JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu toolMenu;
    private JMenu navigateMenu;
    private JMenu styles3DMenu;
    private JMenu stylesRenderMenu;
    private JMenu iceRenderMenu;
    private JMenu helpMenu;
    private JMenu debugMenu;
    private JMenu visionMenu;

    // References to checkboxes
    JCheckBoxMenuItem toggleLightmapFilters;
    JCheckBoxMenuItem toggleWireFrame;

    JCheckBoxMenuItem classicStyleMenuItem;
    JCheckBoxMenuItem revealStyleMenuItem;

    // References to menu items
    JMenuItem settings3DStylesMenuItem;
    JMenuItem autoStyleMenuItem;
    JMenuItem photoStyleMenuItem;
    JMenuItem photoStylePreviewMenuItem;
    JMenuItem settingsRenderStylesMenuItem;

    private JButton copyAttributesButton;
    private JButton pasteAttributesButton;

    private IceBoxMainPanel mainPanel;

    private ControlView3D controlView3D;

    public AbstractAction saveAction = new AbstractAction("Save screenshot") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only schedules the capture. The image is taken later by the control view.
            controlView3D.scheduleScreenShot();
        }
    };

    public AbstractAction exportIFC = new AbstractAction("Export IFC file...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Queued on ICEEventQueue instead of being run inside this handler.
            ICEEventQueue.scheduleEvent(new ExportIFCAction());
        }
    };

    public AbstractAction exportWRL = new AbstractAction("Export WRL file...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Queued on ICEEventQueue instead of being run inside this handler.
            ICEEventQueue.scheduleEvent(new ExportWRLAction());
        }
    };

    /**
     * The label is fixed when the field is initialised. A later change to
     * SCENES_OR_BOOKMARKS_STRING does not update it.
     */
    public AbstractAction saveBookmarksAction = new AbstractAction("Save screenshots of all "
            + SCENES_OR_BOOKMARKS_STRING) {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.doCaptureAllBookmarks();
        }
    };

    /**
     * Each click starts its own thread, so two quick clicks run two saves at the same time.
     */
    public AbstractAction generateScreenshotsAction = new AbstractAction("Save selected screenshots for Quote") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // saving runs off the event thread
            new Thread("Save selected screenshots for Quote Thread") {
                @Override
                public void run() {
                    controlView3D.saveBookmarksForProposal(true);
                }
            }.start();
        }
    };

    /**
     * Restoring the window clears the panel's focus-lost state that iconifying set.
     */
    @Override
    public void windowDeiconified(WindowEvent arg0) {
        ice3dPanel.setControlViewFocusLost(false);
    }

    @Override
    public void windowIconified(WindowEvent arg0) {
        ice3dPanel.setControlViewFocusLost(true);
    }

    /**
     * Without a main panel, for a standalone 3D frame, there is no 3D button to highlight.
     */
    @Override
    public void windowOpened(WindowEvent event) {
        // Highlight the 3D view button
        if (mainPanel != null) {
            mainPanel.ice3DButton.setSelected(true);
        }
    }

    public Solution getSolution() {
        return solution;
    }

    /**
     * Synchronized so two callers cannot interleave the listener swap and the field update.
     * Passing the current solution does nothing. Otherwise the current solution must already be
     * non-null, and the new one must not be null.
     */
    public synchronized void setSolution(Solution solution) {
        if (solution != this.solution) {
            // remove old selection listener
            this.solution.removeSelectionListener(this);
            this.solution = solution;
            // The panel gets the new solution before this frame listens to it, so any selection
            // event it receives refers to what the panel shows.
            ice3dPanel.setSolution(solution);
            // add this selection listener to new solution
            solution.addSelectionListener(this);
        }
    }

    public Ice3dPanel getIce3dPanel() {
        return ice3dPanel;
    }

    public void setIce3dPanel(Ice3dPanel ice3dPanel) {
        Render3D.ice3dPanel = ice3dPanel;
    }

    /**
     * Gaining and losing focus both request a redraw.
     */
    public void focusGained(FocusEvent arg0) {
        ControlView3D.setNeedToRender();
    }

    public void focusLost(FocusEvent arg0) {
        ControlView3D.setNeedToRender();
    }

    /**
     * The flag goes straight to the button. The result is always false.
     */
    public boolean copyAttributesEnable(boolean enable) {
        copyAttributesButton.setEnabled(enable);
        return false;
    }

    /**
     * The flag goes straight to the button. The result is always false.
     */
    public boolean pasteAttributesEnable(boolean enable) {
        pasteAttributesButton.setEnabled(enable);
        return false;
    }

    /** Builds the menu bar and the tool bars. */
    private void initMenu() {
        menuBar = new JMenuBar();

        // /////////////////////////////////
        // / 3D File Menu
        // /////////////////////////////////
        fileMenu = new JMenu("File");
        fileMenu.addMenuListener(this);
        fileMenu.setMnemonic(KeyEvent.VK_F);

        fileMenu.add(saveAction);
        fileMenu.add(saveBookmarksAction);
        fileMenu.add(generateScreenshotsAction);
        fileMenu.addSeparator();
        fileMenu.add(exportIFC);
        fileMenu.add(exportWRL);
        fileMenu.addSeparator();
        fileMenu.add(closeAction);

        // /////////////////////////////////
        // / 3D Edit Menu
        // /////////////////////////////////
        editMenu = new JMenu("Edit");
        editMenu.addMenuListener(this);
        editMenu.setMnemonic(KeyEvent.VK_E);
        // One view is looked up and shared by every Edit action added below.
        AppView view = IceApp.findAppView();
        editMenu.add(Menus.getInstance().infoAction.getIceSwingAction(view));
        // Each properties and finish editor version is added independently, so several versions
        // can appear together.
        if (Menus.getInstance().propertiesV1.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV1.getIceSwingAction(view));
        }
        if (Menus.getInstance().propertiesV2.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV2.getIceSwingAction(view));
        }
        if (Menus.getInstance().propertiesV3.isVisible()) {
            editMenu.add(Menus.getInstance().propertiesV3.getIceSwingAction(view));
        }
        if (Menus.getInstance().finishEditorV2.isVisible()) {
            editMenu.add(Menus.getInstance().finishEditorV2.getIceSwingAction(view));
        }
        if (Menus.getInstance().finishEditorV3.isVisible()) {
            editMenu.add(Menus.getInstance().finishEditorV3.getIceSwingAction(view));
        }

        // /////////////////////////////////
        // / 3D Tool Menu
        // /////////////////////////////////
        toolMenu = new JMenu("Tools");
        toolMenu.addMenuListener(this);
        toolMenu.setMnemonic(KeyEvent.VK_T);
        toolMenu.add(resetViewAction);
        // setAction replaces the item's text and enabled state with those of the action before the
        // item is added.
        controlView3D.getCanvasListener().toggleFloorGridMenuItem
                .setAction(controlView3D.getCanvasListener().toggleFloorGridAction);
        toolMenu.add(controlView3D.getCanvasListener().toggleFloorGridMenuItem);
        controlView3D.getCanvasListener().toggleShowLastPickedInfo
                .setAction(controlView3D.getCanvasListener().toggleShowLastPickedInfoAction);
        toolMenu.add(controlView3D.getCanvasListener().toggleShowLastPickedInfo);

        toolMenu.add(controlView3D.getCanvasListener().changeSkyAction);
        // Layer control is only offered when a main panel exists.
        if (mainPanel != null)
        {
            toolMenu.add(layerControlAction);
        }
        toolMenu.addSeparator();
        // This comes to enabled exactly when the renderer is enabled. The same pattern is used for
        // Reveal, Render Styles and ICEvision below.
        JMenuItem createLightsMenuItem = new JMenuItem(createLightsAction);
        createLightsMenuItem.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            createLightsMenuItem.setEnabled(true);
        }
        toolMenu.add(createLightsMenuItem);

        toolMenu.addSeparator();
        toolMenu.add(bookmarkAction);
        toolMenu.add(playBookmarkAction);
        toolMenu.add(stopLoopBookmarkAction);
        // TURN_ON_ONE_ICE short-circuits the plugin check, so the plugins are not asked when it is
        // on.
        if (IceApp.TURN_ON_ONE_ICE || checkPluginsFor3DElectricalWires()) {
            toolMenu.addSeparator();
            toolMenu.add(show3DElectricalCables);
        }

        // Plugin items go after the built-in tools, at the end of the menu.
        populateToolsMenuFromPlugin();

        // /////////////////////////////////
        // / 3D Navigate Menu
        // /////////////////////////////////
        navigateMenu = new JMenu("Navigate");
        navigateMenu.addMenuListener(this);
        navigateMenu.setMnemonic(KeyEvent.VK_N);
        navigateMenu.add(moveForwardAction);
        navigateMenu.add(moveBackwardAction);
        navigateMenu.add(moveLeftAction);
        navigateMenu.add(moveRightAction);
        navigateMenu.add(moveUpAction);
        navigateMenu.add(moveDownAction);
        navigateMenu.addSeparator();
        navigateMenu.add(rotateLeftAction);
        navigateMenu.add(rotateRightAction);
        navigateMenu.addSeparator();
        navigateMenu.add(tiltUpAction);
        navigateMenu.add(tiltDownAction);
        navigateMenu.addSeparator();
        navigateMenu.add(start3DMouse);

        // /////////////////////////////////
        // / 3D Style Menu
        // /////////////////////////////////
        styles3DMenu = new JMenu("3D Styles");
        styles3DMenu.addMenuListener(this);
        styles3DMenu.setMnemonic(KeyEvent.VK_3);// '3' key

        // Wireframe toggle -- always enabled
        toggleWireFrame = new JCheckBoxMenuItem("Wireframe");
        toggleWireFrame.addActionListener(toggleWireFrameAction);
        styles3DMenu.add(toggleWireFrame);

        styles3DMenu.addSeparator();

        // Classic style menu item
        classicStyleMenuItem = new JCheckBoxMenuItem("Classic");
        // Selection reflects current3dStyle only at build time. Nothing here keeps Classic and
        // Reveal mutually exclusive later.
        if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC) {
            classicStyleMenuItem.setSelected(true);
        }
        classicStyleMenuItem.addActionListener(classicStyleAction);
        styles3DMenu.add(classicStyleMenuItem);

        // Reveal style menu item, enabled only when the renderer is enabled
        revealStyleMenuItem = new JCheckBoxMenuItem("Reveal");
        if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL) {
            revealStyleMenuItem.setSelected(true);
        }
        revealStyleMenuItem.addActionListener(revealStyleAction);
        revealStyleMenuItem.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            revealStyleMenuItem.setEnabled(true);
        }
        styles3DMenu.add(revealStyleMenuItem);

        // Style settings
        if (IceBoxConfiguration.isRendererEnabled()) {
            styles3DMenu.addSeparator();
            settings3DStylesMenuItem = new JMenuItem();
            // If current3dStyle is neither CLASSIC nor REVEAL, this item is added with no text.
            if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC) {
                settings3DStylesMenuItem.setText("Classic Style Settings...");
            } else if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL) {
                settings3DStylesMenuItem.setText("Reveal Style Settings...");
            }

            settings3DStylesMenuItem.addActionListener(settings3DStylesAction);
            styles3DMenu.add(settings3DStylesMenuItem);
        }

        // /////////////////////////////////
        // / 3D Render Style Menu
        // /////////////////////////////////
        stylesRenderMenu = new JMenu("Render Styles");
        stylesRenderMenu.addMenuListener(this);
        stylesRenderMenu.setMnemonic(KeyEvent.VK_R);
        stylesRenderMenu.setEnabled(false);
        if (IceBoxConfiguration.isRendererEnabled()) {
            stylesRenderMenu.setEnabled(true);
        }

        autoStyleMenuItem = new JMenuItem("Auto");
        // addActionListener keeps the item's own label, "Auto", instead of taking the action's
        // name as setAction or menu.add(action) would. The same applies to the Photo, preview and
        // settings items.
        autoStyleMenuItem.addActionListener(autoStyleAction);
        stylesRenderMenu.add(autoStyleMenuItem);

        photoStyleMenuItem = new JMenuItem("Photo");
        photoStyleMenuItem.addActionListener(photoStyleAction);
        stylesRenderMenu.add(photoStyleMenuItem);

        // Wired to the same test render action that ICErender lists under its own name.
        photoStylePreviewMenuItem = new JMenuItem("Photo preview (320x240)");
        photoStylePreviewMenuItem.addActionListener(renderTestFinalRenderAction);

        stylesRenderMenu.addSeparator();
        stylesRenderMenu.add(photoStylePreviewMenuItem);

        settingsRenderStylesMenuItem = new JMenuItem("Photo Style Settings...");
        settingsRenderStylesMenuItem.addActionListener(settingsRenderStylesAction);
        stylesRenderMenu.add(settingsRenderStylesMenuItem);

        stylesRenderMenu.addSeparator();
        // Assigned here. The field is declared at the end of the class.
        toggleCamControlsCB = new JCheckBoxMenuItem("Show Camera Controls");
        toggleCamControlsCB.addActionListener(toggleCameraControlsIVAction);
        stylesRenderMenu.add(toggleCamControlsCB);

        // /////////////////////////////////
        // / 3D Render Menu
        // /////////////////////////////////
        iceRenderMenu = new JMenu("ICErender");
        iceRenderMenu.addMenuListener(this);
        // Shares R with Render Styles. ICErender is reached only as a submenu of Developer, never
        // directly on the bar.
        iceRenderMenu.setMnemonic(KeyEvent.VK_R);

        // Added as actions, so these items show the actions' own names. Enabling an action affects
        // both its menus.
        iceRenderMenu.add(autoStyleAction);
        iceRenderMenu.add(photoStyleAction);
        iceRenderMenu.add(renderTestFinalRenderAction);
        iceRenderMenu.addSeparator();
        if (IceBoxConfiguration.isIceLabsEnabled()) {
            iceRenderMenu.add(renderAnimationRenderAction);
            iceRenderMenu.addSeparator();
        }
        iceRenderMenu.add(optionsFinalRenderAction);

        iceRenderMenu.addSeparator();
        iceRenderMenu.add(autoPlaceLights);
        // The listener is attached after adding. This works because nothing can fire before the
        // menu is shown.
        autoPlaceLights.addActionListener(autoPlaceLightsAction);

        // /////////////////////////////////
        // / 3D Help Menu
        // /////////////////////////////////
        helpMenu = new JMenu("Help");
        helpMenu.addMenuListener(this);
        helpMenu.setMnemonic(KeyEvent.VK_H);

        helpMenu.add(helpIceRenderAction);
        helpMenu.add(shortcutsAction);

        // /////////////////////////////////
        // / 3D Developer Menu
        // /////////////////////////////////

        debugMenu = new JMenu("Developer");
        debugMenu.addMenuListener(this);
        debugMenu.setMnemonic(KeyEvent.VK_D);

        JMenu pluginMenu = new JMenu("Plugin");
        debugMenu.add(pluginMenu);
        // Filled by the adapter. It may stay empty.
        populateDevelopersMenuFromAdapter(pluginMenu);
        debugMenu.addSeparator();

        debugMenu.add(iceRenderMenu);
        debugMenu.addSeparator();

        debugMenu.add(rebuildAction);
        debugMenu.addSeparator();

        debugMenu.add(solutionDebugAction);
        debugMenu.add(matrixViewerAction);
        debugMenu.addSeparator();

        JMenu sceneStatsMenu = new JMenu("Scene Stats");
        sceneStatsMenu.add(sceneStats);
        sceneStatsMenu.add(outputPositionAction);
        sceneStatsMenu.add(verticesActionAction);
        sceneStatsMenu.add(selectedVerticesActionAction);
        debugMenu.add(sceneStatsMenu);
        debugMenu.addSeparator();

        // Lightmap filters debug options
        toggleLightmapFilters = new JCheckBoxMenuItem("Lightmap Filters");
        toggleLightmapFilters.addActionListener(new LightmapFilterHandler());
        debugMenu.add(toggleLightmapFilters);
        debugMenu.addSeparator();

        debugMenu.add(controlView3D.getCanvasListener().searchAttributeAction);
        debugMenu.addSeparator();
        debugMenu.add(redrawAction);
        debugMenu.addSeparator();

        debugMenu.add(forceRefreshAction);
        debugMenu.add(toggleSuperShapesAction);
        // Ambient occlusion output is offered only to prototype testers.
        if (IceBoxConfiguration.isPrototypeTester()) {
            debugMenu.addSeparator();
            debugMenu.add(produceAmbientOcclusionAction);
        }
        JMenu animationMenu = new JMenu("Animation");
        animationMenu.addMenuListener(this);
        animationMenu.add(animationCheckState);
        animationMenu.add(openAllDoors);
        debugMenu.add(animationMenu);
        debugMenu.add(draw2dOn3dFloorCheckBox);
        debugMenu.add(draw3dOrthogonalCheckBox);
        debugMenu.add(new JSeparator());

        debugMenu.add(investigateTexturesAction);
        debugMenu.add(investigateTexturesSelectedAction);
        debugMenu.add(analyzeSceneVertices);
        debugMenu.add(analyzeSceneVerticesLogger);
        debugMenu.add(entityVisibilityAction);
        debugMenu.add(shapesVisibilityAction);

        debugMenu.add(new JSeparator());

        debugMenu.add(enableDeleteUV3sCheckBox);
        debugMenu.add(enableAddNormalsToUVSsActionCheckBox);
        debugMenu.add(enableAddChromeToUVSsActionCheckBox);
        debugMenu.add(debugShowClusterCentersCheckBox);

        debugMenu.add(refreshShadersAction);
        debugMenu.add(clearCaches);
        debugMenu.add(new JSeparator());

        // Picking
        JMenu pickingMenu = new JMenu("Picking");
        pickingMenu.add(showPickedUV3CheckBox);
        pickingMenu.add(debugPickingLocationsAll);
        pickingMenu.add(debugPickingLocationsNearest);
        debugMenu.add(pickingMenu);

        debugMenu.add(new JSeparator());

        // Bounds
        JMenu boundsMenu = new JMenu("Bounds");
        boundsMenu.add(toggleBoundsShapes);
        boundsMenu.add(toggleBoundsSuperShapes);
        boundsMenu.add(toggleBoundsGroups);
        boundsMenu.add(toggleBoundsAll);
        debugMenu.add(boundsMenu);

        debugMenu.add(new JSeparator());
        debugMenu.add(startMemoryWatcher);
        debugMenu.add(new JSeparator());
        debugMenu.add(stop3DMouse);
        debugMenu.add(new JSeparator());
        debugMenu.add(shadeObjects);
        debugMenu.add(new JSeparator());

        // ####### MATERIALS / TEXTURES #########/
        JMenu materialsMenu = new JMenu("Materials & Textures");

        materialsMenu.add(enableUVVisionCheckBox);
        enableUVVisionCheckBox
                .setToolTipText("UV Vision (Per Shape) (ctrl+pick) - View an object's Texture Coordinates");
        materialsMenu.add(enableUVVisionEntityCheckBox);
        enableUVVisionEntityCheckBox
                .setToolTipText("UV Vision (Per Entity) (ctrl+pick) - View an entity's Texture Coordinates");

        materialsMenu.add(clayModelFilterAction);
        materialsMenu.add(chromeMaterialAction);
        materialsMenu.add(materialsAction);
        materialsMenu.add(viewMaterialsAction);
        materialsMenu.add(assignMaterialsAction);
        materialsMenu.add(glassEffectAction);
        debugMenu.add(materialsMenu);
        debugMenu.add(new JSeparator());

        debugMenu.add(dofEditDialogDebugMenuItem);
        debugMenu.add(memoryTestAddShapesAction);
        debugMenu.add(new JSeparator());

        debugMenu.add(cameraControlDialogAction);

        // Attached after the item was added above, still before the menu can be shown.
        dofEditDialogDebugMenuItem.addActionListener(dofEditDialogDebugAction);

        // /////////////////////////////////
        // / 3D ICEvision Menu
        // /////////////////////////////////
        visionMenu = new JMenu("ICEvision");

        visionMenu.add(CaptureToICEvision.getCaptureInICEvisionAction());
        visionMenu.addSeparator();
        visionMenu.add(recordVideoAction);
        visionMenu.add(recordVideoYoutubeAction);
        visionMenu.addSeparator();
        visionMenu.add(chooseAudioAction);
        visionMenu.addSeparator();
        visionMenu.add(iceVisionSettings);

        // add menu items to menubar
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(toolMenu);
        menuBar.add(navigateMenu);
        menuBar.add(styles3DMenu);
        menuBar.add(stylesRenderMenu);

        // ICEvision is always listed but is greyed out unless it is enabled in the configuration.
        visionMenu.setEnabled(false);
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            visionMenu.setEnabled(true);
        }
        menuBar.add(visionMenu);
        menuBar.add(helpMenu);

        // The Developer menu is always built but only reaches the bar when displayDebugMenu is
        // set.
        if (IceApp.displayDebugMenu) {
            menuBar.add(debugMenu);
        }
        // add a label with the icebox logo
        JLabel label = new JLabel(IconConstants.ICEBOX_ICON);
        // The glue takes the free width so the logo sits at the right edge.
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(label);

        // set the menubar to the frame
        setJMenuBar(menuBar);

        // toolbar of quick actions
        initToolBarButtons();

        // The menu bar is already installed above, so a failure while building either tool bar is
        // only printed. The menus stay usable, and the frame is still constructed.
        try {
            initTopToolBar();
            initBottomToolBar();
        } catch (Exception e){
            // The exception is swallowed here, so the caller never learns that a tool bar is
            // incomplete.
            e.printStackTrace();
        }

    }

    /** Hides this window. */
    private AbstractAction closeAction = new AbstractAction("Close 3D view") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Hiding keeps the frame, its panel and its listeners, so it can be shown again with
            // the same state.
            setVisible(false); // does not dispose.. so it just hides
        }
    };

    private AbstractAction bookmarkAction = new AbstractAction(SCENES_OR_BOOKMARKS_STRING + "...") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.openBookmarkFrame();
        }
    };

    private AbstractAction playBookmarkAction = new AbstractAction("Play " + SCENES_OR_BOOKMARKS_STRING) {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.playBookMarks(false);
            // Focus returns to the 3D panel so the key navigation shown in the Navigate labels
            // reaches it during playback.
            ice3dPanel.requestFocus();
        }
    };

    private AbstractAction stopLoopBookmarkAction = new AbstractAction("Stop") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.stopLoopBookMarks();
        }
    };

    /**
     * The key hints are label text only. No accelerator is set on these actions here.
     */
    private AbstractAction moveForwardAction = new AbstractAction("Forward  (W or Up arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveForward();
        }
    };
    private AbstractAction moveBackwardAction = new AbstractAction("Backward  (S or Down arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Backward maps to moveReverse.
            controlView3D.moveReverse();
        }
    };

    private AbstractAction moveLeftAction = new AbstractAction("Left  (Q or Left arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveLeft();
        }
    };

    private AbstractAction moveRightAction = new AbstractAction("Right  (E or Right arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.moveRight();
        }
    };

    private AbstractAction moveUpAction = new AbstractAction("Up  (Shift + Up arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.cameraLiftUp();
        }
    };

    private AbstractAction moveDownAction = new AbstractAction("Down  (Shift + Down arrow)") {
        @Override
        public void actionPerformed(ActionEvent e) {
            controlView3D.cameraLiftDown();
        }
    };

    /**
     * Set in initMenu and null until then.
     */
    private JCheckBoxMenuItem toggleCamControlsCB;

}
