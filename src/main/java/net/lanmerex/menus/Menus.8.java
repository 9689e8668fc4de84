package net.lanmerex.menus;

import com.dalmedex.icebox.icecore.drawing.EdgeWallCommand;
import java.util.Iterator;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DModelNode;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icecomponents.cad.IceCadAction;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.details.CategoryDetailsPanel;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.GraphTest;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.EditableToFrontCommand;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.util.IceCadIceBoxHelper;
import org.apache.log4j.Logger;

/**
 * Holds menu actions as public instance fields. Each checkbox toggle flips a static flag owned by
 * another class, and actions forward to the command module, a command or a CAD listener.
 */
public class Menus {
  /**
   * Shared by every anonymous action below, which reach it as Menus.logger.
   */
  public static Logger logger = Logger.getLogger(Menus.class);

  public IceBoxCheckBox transparency3DToggle = new IceBoxCheckBox("Transparency 3D Toggle") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The flag is static, so all Menus instances and views share it. setChecked is given the new
      // value so the checkbox mirrors the flag. Toggles without a resolve call, like this one, do
      // not resolve the solution themselves.
      IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE = !IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE;
      setChecked(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      // The initial state is read from the flag, so a menu built later shows the flag's current
      // value rather than a fixed default.
      return IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE;
    }
  };

  public IceBoxCheckBox aseDebugToggle = new IceBoxCheckBox("ASE Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.ASE_DEBUG = !IceBoxApp.ASE_DEBUG;
      setChecked(IceBoxApp.ASE_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.ASE_DEBUG;
    }
  };

  public IceBoxCheckBox animationFramesToggle = new IceBoxCheckBox("Animation Frames") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.ANIMATION_FRAMES_DEBUG = !IceBoxApp.ANIMATION_FRAMES_DEBUG;
      setChecked(IceBoxApp.ANIMATION_FRAMES_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.ANIMATION_FRAMES_DEBUG;
    }
  };

  public IceBoxCheckBox aeDebugToggle = new IceBoxCheckBox("AE Debug Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      AttributeExplorerTreeNode.DEBUG_MODE = !AttributeExplorerTreeNode.DEBUG_MODE;
      setChecked(AttributeExplorerTreeNode.DEBUG_MODE);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return AttributeExplorerTreeNode.DEBUG_MODE;
    }
  };

  public IceBoxCheckBox debugReflactiveDefaultsToggle = new IceBoxCheckBox("Debug Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG = !EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG;
      setChecked(EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG;
    }
  };

  public IceBoxCheckBox paintCableDebug = new IceBoxCheckBox("Paint Cable Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalCable.IS_CABLE_DEBUG = !BasicElectricalCable.IS_CABLE_DEBUG;
      setChecked(BasicElectricalCable.IS_CABLE_DEBUG);
      // The solution is resolved right after the flip, so the cable painting follows the new flag
      // without another edit. The same holds for every toggle below that calls
      // executeResolveSolution.
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalCable.IS_CABLE_DEBUG;
    }
  };

  public IceBoxCheckBox newElevationSystemAction = new IceBoxCheckBox("Use New Elevation System") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      // This toggle writes no log line, unlike the others. It resolves the solution right after
      // the flip so elevations are rebuilt with the chosen system.
      ElevationEntity.USE_NEW_ELEVATION_SYSTEM = !ElevationEntity.USE_NEW_ELEVATION_SYSTEM;
      setChecked(ElevationEntity.USE_NEW_ELEVATION_SYSTEM);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return ElevationEntity.USE_NEW_ELEVATION_SYSTEM;
    }
  };

  public IceBoxCheckBox newElevationSystemWireframeAction = new IceBoxCheckBox("Wireframe Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.wireframe = !Ice2DModelNode.wireframe;
      setChecked(Ice2DModelNode.wireframe);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.wireframe;
    }
  };

  public IceBoxCheckBox newElevationSystemBufferedImageAction = new IceBoxCheckBox("BufferedImage Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.drawUsingBufferedImage = !Ice2DModelNode.drawUsingBufferedImage;
      setChecked(Ice2DModelNode.drawUsingBufferedImage);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.drawUsingBufferedImage;
    }
  };

  public IceBoxCheckBox newElevationSystemBoundingCubeAction = new IceBoxCheckBox("Show Entity Bounds") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.drawEntityBoundingCubes = !Ice2DModelNode.drawEntityBoundingCubes;
      setChecked(Ice2DModelNode.drawEntityBoundingCubes);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.drawEntityBoundingCubes;
    }
  };

  public IceBoxCheckBox paintCityMap = new IceBoxCheckBox("Paint City Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP;
    }
  };

  public IceBoxCheckBox paintActualMap = new IceBoxCheckBox("Paint Actual Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP;
    }
  };

  public IceBoxCheckBox paintValidationMap = new IceBoxCheckBox("Paint Validation Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP;
    }
  };

  public IceBoxCheckBox paintDirections = new IceBoxCheckBox("Paint Directions") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS = !BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS;
    }
  };

  public IceBoxAction clearAECollapseHistor = new IceBoxAction("Clear AE History", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      AttributeExplorerMainFrame instance = AttributeExplorerMainFrame.getInstance();
      if (instance != null) {
        instance.clearCategoryInteractionHistory();
      }
      // This static collapse map is cleared even when no explorer frame exists. The frame's own
      // history is cleared only when getInstance returns a frame.
      CategoryDetailsPanel.categoryCollapseIteractions.clear();
    }
  };

  public IceBoxAction printCategoryCollapseMap = new IceBoxAction("Print Category Collapse History", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      CategoryDetailsPanel.printCategoryCollapseStates();
    }
  };

  public IceBoxAction calculateGraph = new IceBoxAction("Create Graph", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      GraphTest instance = GraphTest.getInstance(1000, panel.getSolution());
      // When getInstance returns null, the action does nothing.
      if (instance != null) {
        instance.calculateGraph();
      }
    }
  };

  public IceCheckBox drawAssetContext = new IceCheckBox("Draw Asset Context") {
    @Override
    public void actionPerformed(final AppView appview) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The flag is set inside doAction rather than here, so it changes only when the scheduled
      // command runs. The value is read from the checkbox state for the solution.
      new Command(appview.getSolution(), true) {
        @Override
        protected boolean doAction() throws CommandException {
          IceApp.DRAW_ASSET_CONTEXT = isChecked(appview.getSolution());
          // Every node of the solution tree is visited breadth-first, and only TransformableEntity
          // nodes rebuild their asset context node.
          Iterator iterator = new EnumerationIterator<>(appview.getSolution().breadthFirstEnumeration());
          while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof TransformableEntity) {
              ((TransformableEntity) o).setupAssetContextNode(true);
            }
          }
          // Model events are fired once, after the whole tree has been updated, rather than once
          // per entity.
          solution.fireModelEvents();
          return true;
        }
      }.scheduleExecute(CommandModule.getIceConsole());
    }
  };

  public IceBoxCheckBox boxDebugToggle = new IceBoxCheckBox("Missing Asset Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.MISSING_3D_ASSET_DEBUG = !IceBoxApp.MISSING_3D_ASSET_DEBUG;
      setChecked(IceBoxApp.MISSING_3D_ASSET_DEBUG);
      // The 3D model cleanup runs before the resolve, so the resolve starts after the models have
      // been cleaned up with the new flag value.
      Solution.cleanUp3DModels();
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.MISSING_3D_ASSET_DEBUG;
    }
  };

  public IceBoxAction boxTypicalsResetDefaults = new IceBoxAction("Reset Reflective Defaults on Selected Entities", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Selectable lightweightSelectable;
      // Entities are reset in selection order, and the first selected item that is not an
      // EntityObject throws NonEntityObjectException. Entities already reset before it stay reset.
      // An empty selection does nothing.
      for (Selectable element : panel.getSolution().getSelectedEntities()) {
        lightweightSelectable = element;
        if (lightweightSelectable instanceof EntityObject) {
          ((EntityObject) lightweightSelectable).resetReflectiveDefaults();
        }
        else {
          throw new NonEntityObjectException();
        }
      }
    }
  };

  public IceBoxCheckBox supportDebugToggle = new IceBoxCheckBox("Supports Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.DEBUG_SUPPORTS = !IceBoxApp.DEBUG_SUPPORTS;
      setChecked(IceBoxApp.DEBUG_SUPPORTS);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.DEBUG_SUPPORTS;
    }
  };

  public IceBoxCheckBox autoFixIlineLength = new IceBoxCheckBox("Auto fix ILine length") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.AUTOFIX_ILINE_LENGTH = !IceBoxApp.AUTOFIX_ILINE_LENGTH;
      setChecked(IceBoxApp.AUTOFIX_ILINE_LENGTH);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.AUTOFIX_ILINE_LENGTH;
    }
  };

  // ICECAD ACTIONS
  public IceCadAction startIceBox = new IceCadAction("Open ICEBox", "ICEOPENICEBOX") {
    private IceCadIceBoxHelper iceBoxHelper;

    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      // Both CAD entry points lead into actionPerformed, so they share the lazily created helper
      // and the log line.
      actionPerformed(listener);
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // The .Net path passes the app's own view.
      actionPerformed(app.getIceCadAppView());
    }

    @Override
    public void actionPerformed(final AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The helper is created on the first call and reused afterwards, so it keeps the command
      // interactor of the view from that first call, even when a later call passes another view.
      if (iceBoxHelper == null) {
        iceBoxHelper = new IceCadIceBoxHelper(view.getCommandIteractor());
      }
      iceBoxHelper.showIceBox();
    }
  };

  public IceCadAction addILine = new IceCadAction("Add ILine", "ICEILINE") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.addILineAction();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // This action has no .Net path, so reaching it there throws instead of doing nothing.
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    // Empty override, so this action adds nothing to the CAD popup container.
    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  public IceCadAction cadRepaint = new IceCadAction("Repaint", "ICEREPAINT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleIceRepaint();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // The .Net repaint refreshes the CAD with false as the first argument, while Rebuild ICE
      // passes true. Both pass true as the second argument.
      app.getIceCadDataModelListener().refreshCad(false, true);
    }
  };

  public IceCadAction iceLibrary = new IceCadAction("Palette", "ICELIB") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleIceLibrary();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // This action has no .Net path, so reaching it there throws.
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  public IceCadAction reconstruct = new IceCadAction("Rebuild ICE", "ICERECONSTRUCT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.reconstruct();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // Same call as the .Net repaint except for true as the first argument.
      app.getIceCadDataModelListener().refreshCad(true, true);
    }
  };

  public IceCadAction iLinesToFront = new IceCadAction("i-Lines to Front", "ICETOFRONT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleILinesToFront();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      // The .Net path invokes the registered EditableToFrontCommand instead of going through the
      // listener.
      app.getCommandContainer().getCommand(EditableToFrontCommand.class).invoke();
    }
  };

  public IceBoxAction iceExplodeBlock = new IceBoxAction("Explode", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The explode needs no panel argument and goes through the panel's command module.
      Menus.getCommandModule(panel).executeDXFExplode();
    }
  };

  public IceAction instaWall = new IceAction("Instawall", "Instawall", "ICEINSTAWALL", null) {
    @Override
    public void actionPerformed(AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The command module is looked up from the view itself, not from a panel.
      Menus.getCommandModule(view).executeInstaWall(view);
    }
  };

  public IceAction edgeWall = new IceAction("Edgewall", "Edgewall", null) {
    @Override
    public void actionPerformed(AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The command is scheduled with no console argument, unlike the asset context command, which
      // passes CommandModule.getIceConsole().
      new EdgeWallCommand(view.getSolution()).scheduleExecute();
    }
  };

  public IceCadAction instaADT = new IceCadAction("instaADT", "ICEINSTAADT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      // The command module is looked up from the CAD listener, which is also passed to the
      // command.
      Menus.getCommandModule(listener).executeNewInstaADT(listener);
    }

    @Override
    public void cadDotNetActionPerformed(IceCadIceApp app) {
      // This action has no .Net path, so reaching it there throws.
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  /**
   * The field is declared as IceAction, so callers reach only the IceAction members of this
   * IceBoxAction.
   */
  public IceAction mergeILine = new IceBoxAction("Merge ILines", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Menus.getCommandModule(panel).executeMergeILineCommand(panel);
    }
  };
}
