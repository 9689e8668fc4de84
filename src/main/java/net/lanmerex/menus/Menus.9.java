package net.lanmerex.menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import javax.swing.KeyStroke;
import javax.vecmath.Point3f;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Animateable3D;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.cad.IceCadAction;
import net.lanmerex.icehelp.IceLiveChatFrame;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.dataimport.CADDotNetInstaBlocker;
import net.lanmerex.icelib.dataimport.CADInstaBlocker;
import net.lanmerex.icelib.dataimport.DXFInstaBlocker;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.report.reconfiguration.ReconfigSIFDialogWindow;
import net.lanmerex.icelib.ui.transformManipulator.TransformManipulatorMainFrame;
import net.lanmerex.menus.actions.AddPlanDetailAnnotationAction;
import net.lanmerex.menus.actions.CreateCableConnectionAction;
import net.lanmerex.menus.actions.DefineNamedPointAction;
import net.lanmerex.menus.actions.OptionOverrideAction;
import net.lanmerex.menus.actions.SetBasePointAction;
import net.lanmerex.menus.actions.SetRotationVectorAction;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.ResourcesAnalyzer;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import org.apache.log4j.Logger;

public class Menus
{

	public static Logger logger = Logger.getLogger(Menus.class);

	/**
	 * One-shot gate: a new listener is made for each run, since the latch counts down from 1 and
	 * cannot be reset.
	 */
	private class CompletionListener implements ActionListener
	{
		private CountDownLatch completed = new CountDownLatch(1);

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			completed.countDown();
		}

		/**
		 * Blocks until actionPerformed has fired once. If it is never fired, this call never
		 * returns.
		 */
		public void await()
		{
			try
			{
				completed.await();
			}
			catch (InterruptedException e)
			{
				logger.error("Instablock command interrupted while waiting for wizard.", e);
				Thread.currentThread().interrupt();
			}

		}

	}

	/**
	 * With the wizard enabled, both CAD entry points block the calling thread until the wizard
	 * signals completion through the listener.
	 */
	public IceCadAction instaBlock = new IceCadAction("Instablock", "ICEINSTABLOCK")
	{
		@Override
		public void cadActionPerformed(final ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			if (IceBoxApp.USE_INSTABLOCK_WIZARD)
			{
				CompletionListener completionListener = new CompletionListener();
				runInstaBlock(new CADInstaBlocker(doc), doc.getCommandIteractor(), doc.getMainWindow(),
						completionListener, doc.getMainFrame(), false);
				// Waits for the listener passed to runInstaBlock. The command does not return to
				// the CAD host before the wizard fires it.
				completionListener.await();

			}
			else
			{
				getCommandModule(doc).executeInstaBlockCommand(doc);
			}
		}

		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			// The .NET path always uses the wizard and ignores USE_INSTABLOCK_WIZARD.
			CompletionListener completionListener = new CompletionListener();
			runInstaBlock(new CADDotNetInstaBlocker(app), app.getIceCadCommandInterator(), app
					.getMainWindow(), completionListener, app.getAppFrame(), true);

			completionListener.await();

		}
	};

	public IceBoxAction instaBlockDxf = new IceBoxAction("Instablock", null)
	{
		@Override
		public void boxActionPerformed(IceBoxMainPanel view)
		{
			logger.info("Executing Instablock DXF/DWG Action");

			if (IceBoxApp.USE_INSTABLOCK_WIZARD)
			{
				// Unlike the CAD actions, no completion listener is passed and nothing waits, so
				// this returns while the wizard may still be running.
				runInstaBlock(new DXFInstaBlocker(view.getSolution()), view.getCommandIteractor(), view, null, view
						.getMainFrame(), false);
			}
			else
			{
				getCommandModule(view).executeInstablockDxfCommand(view);
			}
		}

		@Override
		public boolean isVisible()
		{
			return IceBoxApp.DXF_INSTABLOCK_ENABLED;
		}
	};

	public IceAction specifyToDesignAction = new IceAction("Specify to Design", null)
	{
		@Override
		public void actionPerformed(AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeSpecifyToDesignCommand(mainPanel.getCommandIteractor());
		}

		@Override
		public boolean isVisible()
		{
			// All three must hold. A prototype tester still does not see it unless the action
			// would otherwise be visible and enabled.
			return super.isVisible() && populateEnableSpecifyToDesignAction() && IceBoxConfiguration.isPrototypeTester();
		}
	};
	public IceAction importSIFOptions = new IceAction("From SIF", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.setDialogTitle("Import from SIF");

			fileChooser.showOpenDialog(view.getMainWindow());
			File tempfile = fileChooser.getSelectedFile();
			// A null file here means the dialog returned without a selection, for example when it
			// was cancelled. In that case nothing is imported.
			if (tempfile != null)
			{
				getCommandModule(view).executeImportCAPOptionsCommand(view.getMainFrame(), view.getCommandIteractor(),
						tempfile);

			}
		}
	};

	public IceAction reconfigSIF = new IceAction("Reconfigure SIF", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ReconfigSIFDialogWindow(view);
		}
	};

	public IceAction centerWall = new IceAction("Center Wall", "Center Wall", "ICECENTERWALL", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(view).executeCenterLineInstaWall(view);
		}
	};

	public IceCadAction cadStamp = new IceCadAction("Ice Stamp", "ICESTAMP")
	{
		@Override
		public void cadActionPerformed(ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			doc.handleIceStamp();
		}

		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			// This action is for the non-.NET CAD host only. Reaching it from .NET is treated as a
			// programming error.
			throw new IllegalStateException("Should not be called from .Net ICEcad");
		}

		// Left empty so that nothing is added to the .NET popup menu for this action.
		@Override
		public void populateView(IceCadPopupMenuContainer popupMenuContainer)
		{
			// Null ICEcad .Net view
		}
	};

	public IceCadAction cadWarnings = new IceCadAction("Explore Warnings", "ICEWARNING")
	{
		@Override
		public void cadActionPerformed(ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			doc.handleWarningSelection();
		}

		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			// As with cadStamp, only the non-.NET CAD host may run this.
			throw new IllegalStateException("Should not be called from .Net ICEcad");
		}

		@Override
		public void populateView(IceCadPopupMenuContainer popupMenuContainer)
		{
			// Null ICEcad .Net view
		}
	};

	public IceAction explodeEntityProxy = new IceAction("Decompose Reference Copy Child", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeExplodeEntityProxyCommand(mainPanel.getCommandIteractor());

		}
	};

	public IceAction explodeEntityProxyParent = new IceAction("Decompose Parent Reference Copy", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeExplodeEntityProxyParentCommand(mainPanel.getCommandIteractor());
		}
	};

	public IceAction referenceCopyAddAction = new IceAction("Add to Reference Copy...", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeReferenceCopyAddCommand(mainPanel.getCommandIteractor(), mainPanel);

		}
	};

	public IceAction referenceCopyAction = new IceAction("Reference Copy", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeReferenceCopyCommand(mainPanel.getCommandIteractor());
		}
	};

	public IceAction panelStyleCopyAction = new IceAction("Copy Style", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

			getCommandModule(view).executeCopyPanelStyleCommand(view.getSolution());
		}
	};

	public IceAction panelStylePasteAction = new IceAction("Paste Style", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

			getCommandModule(view).executePastePanelStyleCommand(view.getSolution());
		}
	};

	public IceAction displayTransformManipulator = new IceAction("Transform Manipulator", null)
	{
		@Override
		public void actionPerformed(final AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			// The frame is obtained and shown on the event dispatch thread, because Swing
			// components must be touched there.
			GuiUtilities.runInEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					TransformManipulatorMainFrame instance = TransformManipulatorMainFrame.getInstance(appView
							.getMainWindow(), appView.getSolution());
					// getInstance may return a frame that is already open. It is only made visible
					// when hidden, so repeated clicks reuse it.
					if (!instance.isVisible())
					{
						instance.setVisible(true);
					}
				}
			});
		}
	};

	/**
	 * Bound to Ctrl+N.
	 */
	public IceAction defineNamedPoint = new DefineNamedPointAction("Define Named Point",
			KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));

	private static Menus menus = null;
	private Collection<AppView> views = new Vector<AppView>();

	public IceAction liveHelp = new IceAction("Live Chat", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			IceLiveChatFrame.launchBrowser();
		}
	};

	public IceAction optionOverride = new OptionOverrideAction("Option Override", null);

	public IceAction setHeightForSelected3DILines = new IceAction("Edit Height Of Selected Fiber Runner", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			float value = 0f;
			String answer2 = IceOptionPane.showInputDialog(view.getMainFrame(), "Enter Desired Height Offset:");
			boolean valid = false;

			// Prompts again until the text parses as a float or the user cancels. A null answer
			// means cancel and leaves the selection untouched.
			while (!valid)
			{
				if (answer2 == null)
				{
					return;
				}
				try
				{
					// Accepts anything Float.parseFloat takes, so "12.5" gives an offset of 12.5
					// and "-3" gives -3.
					value = Float.parseFloat(answer2);
					valid = true;
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(Menus.java,8694)[" + e.getClass() + "]: "
							+ e.getMessage());
					e.printStackTrace();
					// The error is shown and the same prompt is asked again. The loop ends only on
					// a valid number or a cancel.
					IceOptionPane.showMessageDialog(view.getMainFrame(), "The value you enter must be a valid number");
					answer2 = IceOptionPane.showInputDialog(view.getMainFrame(), "Enter Desired Height Offset:");
				}

			}
			Vector selectedEntities = view.getSolution().getSelectedEntities();

			Vector banks = new Vector<Basic3DILine>();
			for (Object tmpobj : selectedEntities)
			{
				// Every selected entity must be Selectable. Any other type throws
				// ClassCastException before the move runs.
				Selectable tmpEntity = (Selectable) tmpobj;

				// Only Basic3DILine entities are moved. Other selected entities are ignored, and
				// if none match, an empty list is passed.
				if (tmpEntity instanceof Basic3DILine)
				{
					banks.add((Basic3DILine) tmpEntity);
				}

			}

			// Moves from the origin to (0, 0, value), so the lines shift vertically by value, e.g.
			// 12.5 raises them by 12.5 along z.
			CommandModule.getInstance(view.getSolution()).executeMoveCommand(view.getSolution(),
					new Point3f(0f, 0f, value), new Point3f(0f, 0f, 0f), banks);
		}
	};
	public IceAction throwCriticalError = new IceAction("Throw Critical Error", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			// A fresh Throwable supplies a stack trace for the crash handler, since no real error
			// exists.
			IceExceptionHandler.handleCrash("Critical Error Test Command", new Throwable());
		}
	};

	public IceAction loggerStressTest = new IceAction("Log Stress Test", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			// Starts 5 threads named "Test 1" to "Test 5", all writing at the same time to the
			// shared logger and to System.out.
			for (int i = 1; i <= 5; ++i)
			{
				new Thread("Test " + i)
				{
					@Override
					public void run()
					{
						test();
					}
				}.start();
			}
		}

		// Each loop runs 10001 times (0 through 10000 inclusive), so one thread writes 40004 lines
		// plus 4 headers. Across 5 threads that is 200020 lines plus 20 headers.
		private void test()
		{
			// All logger calls here, including the "ERROR" and exception sections, are at debug
			// level. They only appear when debug is enabled for this logger.
			logger.debug("DEBUG Log stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("debug " + i);
			}

			logger.debug("ERROR Log stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("error " + i);
			}

			logger.debug("Exceptions stress test");
			Exception exc = new Exception();
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("exception " + i, exc);
			}

			// System.out is written regardless of log level.
			System.out.println("System.out stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				System.out.println("error " + i);
			}
		}
	};

	public IceAction addPlanDetailAnnotation = new AddPlanDetailAnnotationAction("Add Plan Detail Annotation", null);

	public IceAction findLocalResourcesThatMayBeNotInUse = new IceAction("Find Local Resources That May Be Not In Use",
	        null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findResourcesThatMayBeNotInUse("local");
		}
	};

	public IceAction findCatalogResourcesThatMayBeNotInUse = new IceAction("Find Catalog Resources That May Be Not In Use",
	        null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findResourcesThatMayBeNotInUse("catalog");
		}
	};

	public IceAction getCatalogJpgAndAseFiles = new IceAction("get catalog jpg and ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getCatalogJpgAndAseFiles();
		}
	};

	public IceAction getResourcesOnCatalogDrive = new IceAction("get resources on catalog drive ", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getResourcesOnCatalogDrive();
		}
	};

	public IceAction deleteResources_BackupMayBeProvided = new IceAction("delete resources: backup may be provided", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().deleteResources_BackupMayBeProvided();
		}
	};

	public IceAction createCableConnection = new CreateCableConnectionAction("Create Cable Connection", null);
	public IceAction setBasePoint = new SetBasePointAction("Set Base Point", null);
	public IceAction setRotationVector = new SetRotationVectorAction("Set Rotation Vector", null);

	public IceAction animateAction = new IceAction("Animate", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			// Only selected entities implementing Animateable3D are animated. Others are skipped.
			for (Object o : view.getSolution().getSelectedEntities())
			{
				if (o instanceof Animateable3D)
				{
					((Animateable3D) o).runAnimation();
				}
			}
		}
	};

	public IceAction compareLocalAndCatalogResources = new IceAction("Compare local and catalog resources", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().compareLocalAndCatalogResources();
		}
	};

	public IceAction compareCatalogResourcesWithRequiredBySifData = new IceAction("compare catalog resources with required by sif data", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().compareCatalogResourcesWithRequiredBySifData();
		}
	};

	public IceAction getJpgFilesAssociatedWithAseFile = new IceAction("get jpg files associated with ase file", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getJpgFilesAssociatedWithAseFile();
		}
	};

	public IceAction getJpgFilesAssociatedWithAseFiles = new IceAction("get jpg files associated with ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getJpgFilesAssociatedWithAseFiles();
		}
	};

	public IceAction getLocalJpgAndAseFiles = new IceAction("get local jpg and ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getLocalJpgAndAseFiles();
		}
	};

	public IceAction createFileWithAssetsRequiredInCatalog = new IceAction("create file with assets required in catalog", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithAssetsRequiredInCatalog();
		}
	};

	public IceAction addAseAndJpgFilesToAssetsRequiredInCatalog = new IceAction("add ase and jpg files to assets required in catalog", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().addAseAndJpgFilesToAssetsRequiredInCatalog();
		}
	};

	public IceAction rewriteFileWithoutDuplicateLines = new IceAction("rewrite file without duplicate lines", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().rewriteFileWithoutDuplicateLines();
		}
	};

	public IceAction findJpgFilesInArea8AssociatedWithAseFilesInArea7 = new IceAction("find jpg files in area 8 that were maked as missing in area 7", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findJpgFilesInArea8AssociatedWithAseFilesInArea7();
		}
	};

	public IceAction removeFromCommonUnusedClassesDatabaseClasses = new IceAction("remove from common unused classes database classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().removeFromCommonUnusedClassesDatabaseClasses();
		}
	};

	public IceAction createFileWithNamesOfJavaClasses = new IceAction("create file with names of java classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithNamesOfJavaClasses();
		}
	};

	public IceAction createFileWithNamesOfUnusedClasses = new IceAction("create file with names of unused classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithNamesOfUnusedClasses();
		}
	};

	public IceAction autoCableAction = new IceAction("Auto Cable", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

					// The static flag is flipped first and then may be forced back to false below,
					// so the final state is what handleAutoCableSwitch sees.
					IceBoxMainPanel.autoCableState = !IceBoxMainPanel.autoCableState;

					// Switching on requires an autocable solution to be chosen already. Without
					// one, the user is told and the state reverts to off.
					if (IceBoxMainPanel.autoCableState && AutoCableStampAssistant.getAutoCableSolution() == null)
					{
						IceOptionPane
								.showMessageDialog(view.getMainFrame(),
														"You must first select an autocable from the palette. \n\n To select an autocable: \n 1) Right click on a cable typical \n 2) Choose 'Set as Autocable'");
						IceBoxMainPanel.autoCableState = false;
					}
					// The switch handler runs for both the on and off outcomes, but only when a
					// main panel exists.
					if (IceBoxApp.getMainPanel() != null)
					{
						IceBoxApp.getMainPanel().handleAutoCableSwitch();

					}
		
		}
	};

	public IceBoxAction editCableControlPoints = new IceBoxAction("Modify Cable Path", null)
	{
		@Override
		public void boxActionPerformed(final IceBoxMainPanel panel)
		{
			logger.info("Executing action: " + getActionInfo());
			Cable tempSelectedCable = IEExpertUtilities.getSelectedCableFromConnectorForEditing(panel.getSolution());

			// Nothing happens when no cable can be taken from the selection.
			if (tempSelectedCable != null)
			{
				getCommandModule(panel).executeModifyCablePathCommand(panel, tempSelectedCable);
			}
		}
	};

	public IceBoxAction editTubingControlPoints = new IceBoxAction("Modify Tubing Path", null)
	{
		@Override
		public void boxActionPerformed(final IceBoxMainPanel panel)
		{
			logger.info("Executing action: " + getActionInfo());
			// Uses the same cable lookup and command as editCableControlPoints.
			Cable tempSelectedCable = IEExpertUtilities.getSelectedCableFromConnectorForEditing(panel.getSolution());

			if (tempSelectedCable != null)
			{
				getCommandModule(panel).executeModifyCablePathCommand(panel, tempSelectedCable);
			}
		}
	};
}
