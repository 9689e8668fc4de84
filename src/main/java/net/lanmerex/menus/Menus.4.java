package net.lanmerex.menus;
import com.dalmedex.icebox.icecore.aspects.debug.ListMethodOverridesDebugFrame;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.EntityReplicatorCommand;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.ui.dataEditor.indicators.OptionIndicatorReporter;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification.SIFVerification;
import net.lanmerex.icelib.ui.dataEditor.utility.SIFFilterer;
import net.lanmerex.menus.actions.PasteAttributesFromDataEditorAction;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.OptionComparer;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.jni.LoadedModuleDLLInfo;
import net.dalmedex.icebox.memory.MemoryWatcher;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icecore.basemodule.util.EntityReplicator;
import net.dalmedex.icecore.basemodule.util.FindOptionsRootNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Debug and diagnostic menu entries, each held as a field with its behaviour in an anonymous
 * subclass. The hash and unique ID lookups walk the whole solution breadth first and act on every
 * node that matches, not just the first one.
 */
public class Menus {

    public static Logger logger = Logger.getLogger( Menus.class );

    public IceAction resetDebugAttributeID = new IceAction( "Reset debug attribute ID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            try {
                // Clearing this static affects every EntityObject, not only the current solution.
                EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = null;
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3578)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    public IceAction setDebugSetDirtyDumpEntity = new IceAction( "Set entity to dump stack on setDirty", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            try {
                // The current dump hash is offered as the default entry. Cancelling or entering a
                // non-number leaves the stored hash unchanged, because parseInt throws before the
                // setter runs.
                EntityObject.setDebugSetDirtyDumpHash( Integer.parseInt( IceOptionPane.showInputDialog( view.getMainWindow(),
                        "Enter entity hashcode: ", EntityObject.getDebugSetDirtyDumpHash() ) ) );
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3592)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    public IceAction setEntitySelectedViaHash = new IceAction( "Set entity selected by hash", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                // Cancelling the dialog passes null to parseInt. That throws
                // NumberFormatException, which the catch turns into the "Error try again!"
                // message.
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    // Hash codes need not be unique, so every node with this hash is selected. A
                    // dialog appears for each match that is not typeable.
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof TypeableEntity ) {
                            ( (TypeableEntity)o ).setSelected( true );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not typeable. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3619)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
            // This runs after the try block, so selection events fire even when the input was
            // cancelled or invalid.
            solution.fireSelectionEvents();
        }
    };

    public IceAction setEntitySelectedViaUniqueID = new IceAction( "Set entity selected by Unique ID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                // The unique ID is read as a long. The same cancel and parse rules apply as for
                // the hash lookups.
                long hashcode = Long.parseLong( IceOptionPane.showInputDialog( this, "Enter entity unique ID: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    if( o instanceof EntityObject ) {
                        // Every node is checked, so all entities carrying this unique ID are
                        // selected.
                        if( ( (EntityObject)o ).getUniqueId().equals( hashcode ) ) {
                            if( o instanceof TypeableEntity ) {
                                ( (TypeableEntity)o ).setSelected( true );
                            } else {
                                IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not typeable. " + o );
                            }
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3619)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
            // Selection events fire whether or not the lookup succeeded.
            solution.fireSelectionEvents();
        }
    };

    public IceAction showEntityViaHash = new IceAction( "Show Entity Via hash code", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    // Every matching transformable node is shown in all five views listed below.
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof TransformableEntity ) {
                            Collection viewTypes = new Vector();
                            viewTypes.add( IceViews.ICE_VIEW.ICE_2D_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_3D_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_CAD_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_QUOTE_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_SHEET_VIEW );
                            CommandModule.getInstance( solution ).
                                    executeShowEntityInAllViews( solution, (TransformableEntity)o,
                                            view, viewTypes );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not transformable. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3658)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    public IceAction setEntityModifiedViaHash = new IceAction( "Set entity modified by hash", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    // Every node with this hash code that is an entity gets marked modified.
                    // Nothing fires afterwards, unlike the selection actions.
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof EntityObject ) {
                            ( (EntityObject)o ).setModified( true );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not an entity. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3687)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    public IceAction setEntitiesSelectedByOptionID = new IceAction( "Set entity selected by OptionID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();

            String option_id = IceOptionPane.showInputDialog( view.getMainWindow(), "Enter OptionID:" );

            // A null result means the dialog was cancelled, so nothing is selected and no events
            // fire.
            if( option_id != null ) {
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    // Every node of the enumeration is cast to EntityObject, so this walk relies
                    // on the solution tree holding only entities.
                    EntityObject entity = (EntityObject)i.next();
                    // The input is the receiver of equals, so an option whose ID is null simply
                    // does not match.
                    if( entity instanceof TypeableEntity && option_id.equals(
                            ( (TypeableEntity)entity ).getCurrentOption().getId() ) ) {
                        ( (TypeableEntity)entity ).setSelected( true );
                    }
                }
                solution.fireSelectionEvents();
            }
        }
    };

    public IceAction printEntitiesSortedByDistanceAction = new IceAction( "Print entities sorted by distance from origin", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f origin = new Point3f();
            SortedCollection list = new SortedCollection();
            for( Iterator i = new EnumerationIterator( view.getSolution().breadthFirstEnumeration() ); i.hasNext(); ) {
                EntityObject entity = (EntityObject)i.next();
                Point3f basepoint = entity.getBasePointWorldSpace();
                // Entities without a world-space base point are left out of the listing.
                if( basepoint != null ) {
                    float distance = basepoint.distance( origin );
                    String entityData = "Distance to origin: " + distance +
                            ", BP World: " + basepoint +
                            ", OptionID:" + entity.getOptionId() +
                            ", Class: " + entity.getClass();
                    // Entries are keyed by their distance from the world origin (0,0,0).
                    list.add( distance, entityData );
                }
            }
            for( Iterator i = list.iterator(); i.hasNext(); ) {
                // Output is at trace level and appears only when trace is enabled for this logger.
                logger.trace( i.next() );
            }
        }
    };

    public IceAction setReportDebugEntity = new IceAction( "Set report debug entity", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            String hash = IceOptionPane.showInputDialog( this, "Entity debug Hash:" );
            String uid = IceOptionPane.showInputDialog( this, "Entity debug UID:" );
            // The hash is stored before the UID is parsed. If the UID entry is cancelled or not a
            // number, parseInt throws after the hash is already set. Nothing here catches that
            // exception.
            ReportNode.debugEntityHash = Integer.parseInt( hash );
            // The UID is parsed as an int, so the UID entry must fit in an int range.
            ReportNode.debugUID = Integer.parseInt( uid );
        }
    };

    public IceAction reloadLogProperties = new IceAction( "Reload Log4j", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            // In log4j 1.x, PropertyConfigurator.configure adds to the existing configuration.
            // Resetting first drops the old appenders and levels, so they do not stack or linger.
            LogManager.resetConfiguration();
            PropertyConfigurator.configure( IceBoxApp.LOG_CONFIG );
        }
    };

    private IceAction startMemoryWatcher = new IceAction( "Start Memory Watcher Thread", null ) {
        public void actionPerformed( final AppView view ) {
            // This action, like the two memory viewers below, does not log its execution.
            MemoryWatcher.startThread();
        }
    };

    private IceAction viewModuleDLLMemory = new IceAction( "View Memory Used By DLLs", null ) {
        public void actionPerformed( final AppView view ) {
            LoadedModuleDLLInfo.logLoadedModuleDLLInfo( false );
        }
    };

    private IceAction viewImageMemory = new IceAction( "View Memory Used by Images", null ) {
        public void actionPerformed( final AppView view ) {
            ImageMemoryViewer.viewMemoryForImages();
        }
    };

    public IceAction garbageCollectDebugAction = new IceAction( "Garbage Collect", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            DecimalFormat f = new DecimalFormat();
            Runtime rt = Runtime.getRuntime();

            //print info before garbage colecting.
            int preFreeMem = (int)( rt.freeMemory() / ( 1024 * 1024 ) );
            int preTotalMem = (int)( rt.totalMemory() / ( 1024 * 1024 ) );
            // Used memory is taken from two already truncated values, so it can be off by up to
            // one megabyte. For example, total 100.9 MB and free 20.1 MB print as 100 and 20,
            // giving 80 used instead of 80.8.
            int preUsedMem = ( preTotalMem - preFreeMem );
            logger.trace( "==================== Before Garbage Collecting: ====================" );
            logger.trace( "Total Memory : " + f.format( preTotalMem ) + " MB" );
            logger.trace( "Free Memory  : " + f.format( preFreeMem ) + " MB" );
            logger.trace( "Used Memory  : " + f.format( preUsedMem ) + " MB" );

            //garbage collect
            int attributesReclaimed = view.getSolution().cleanupAttributes();
            System.runFinalization();
            System.gc();

            //print info after garbage colecting.
            int postTotalMem = (int)( rt.totalMemory() / ( 1024 * 1024 ) );
            int postFreeMem = (int)( rt.freeMemory() / ( 1024 * 1024 ) );
            int postUsedMem = ( postTotalMem - postFreeMem );
            logger.trace( "==================== After Garbage Collecting: ====================" );
            logger.trace( "Total Memory : " + f.format( postTotalMem ) + " MB" );
            logger.trace( "Free Memory  : " + f.format( postFreeMem ) + " MB" );
            logger.trace( "Used Memory  : " + f.format( postUsedMem ) + " MB" );
            logger.trace( "Attributes Reclaimed  : " + attributesReclaimed );
        }
    };

    public IceAction printOptionsThatMatchAttribtues = new IceAction( "Print options that match attributes", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            OptionComparer oc = new OptionComparer();
            Collection options = Solution.getWorldOptions().values();
            // There is no guard here, so cancelling or entering a non-number throws
            // NumberFormatException out of the action.
            float percentageToMatch = Float.parseFloat( IceOptionPane.showInputDialog( view.getMainWindow(), "Percentage of attribtues to match: " ) );
            Map optionBuckets = oc.findOptionsThatMatchAttribtues( percentageToMatch, options );
            oc.printMatchedOptionBuckets( optionBuckets );
        }
    };

    /**
     * Print Debug Info Action
     */
    public IceAction printDebugInfo = new IceAction( "Print debug info on selected entities", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            logger.trace( "**************Debug Info*******************************" );
            for( Iterator i = view.getSolution().getSelectedEntityIterator(); i.hasNext(); ) {
                ( (EntityObject)i.next() ).printDebugInfo();
            }
            logger.trace( "*********************************************************" );
        }
    };

    /**
     * Equalize segments action - opens the fix segments dialog of the 2D view
     */
    public IceAction equalizeSegments = new IceAction( "Equalize segments", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            // Only the IceBox main panel has a 2D panel. Any other view does nothing.
            if( view instanceof IceBoxMainPanel ) {
                ( (IceBoxMainPanel)view ).panel2d.getMainView2D().fixSegmentsDialog();
            }
        }
    };

    /**
     * Determine if methods are overridden
     */
    public IceAction detectMethodOverrides = new IceAction( "Detect method overrides", null ) {
        public void actionPerformed( final AppView view ) {
            // The frame is created and shown later on the Swing event dispatch thread, after this
            // action returns.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    ( new ListMethodOverridesDebugFrame() ).setVisible( true );
                }
            } );
        }
    };

    /**
     * Replicate action
     *
     */
    public IceAction replicateAllValidOptions = new IceAction( "Replicate for all valid possible options", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f pointInWorldSpace = view.getPlanInteractor().getPoint( "Select location" );
            // Cancelling the first point aborts the replication.
            if( pointInWorldSpace != null ) {
                // A null return point is passed on as is; the prompt describes cancel as "none".
                Point3f returnPointInWorldSpace = view.getPlanInteractor().getPoint( "Select return location (cancel for none)" );
                EntityReplicator er = new EntityReplicator( view.getSolution(), view.getSolution().getSelectedEntities(), pointInWorldSpace, returnPointInWorldSpace );
                er.scheduleExecute( null );
            }
        }
    };

    /**
     * Replicate by indicators action
     *
     */
    public IceAction replicateAllValidIndicators = new IceAction( "Replicate for all valid Indicator Attributes", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f pointInWorldSpace = view.getPlanInteractor().getPoint( "Select location" );
            // As above, only the first point is required, and the return point may be null.
            if( pointInWorldSpace != null ) {
                Point3f returnPointInWorldSpace = view.getPlanInteractor().getPoint( "Select return location (cancel for none)" );
                EntityReplicatorCommand erc = new EntityReplicatorCommand( view.getSolution(), view.getSolution().getSelectedEntities(), pointInWorldSpace, returnPointInWorldSpace );
                erc.scheduleExecute( null );
            }
        }
    };


    /**
     * Option Indicator Report Action
     *
     */
    public IceAction optionIndicatorReportAction = new IceAction( "Option Indicator Report", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            OptionIndicatorReporter.testAllTypes();
        }
    };

    /**
     * SIF filterer
     */
    public IceAction openSifCompare = new IceAction( "Open SIF Filterer", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            SIFFilterer.openViewer( view.getSolution() );
        }
    };

    /**
     * SIF verification
     */
    public IceAction openSifVerification = new IceAction( "Open SIF Verification", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            SIFVerification.getInstance().setAppView( view );
        }
    };

    /**
     * Opens a viewer of the possible options for each selected typeable entity.
     */
    public IceAction findPossibleOptionsInSolution = new IceAction( "Find possible options in solution", null ) {
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            // One 800 by 800 viewer opens for each selected typeable entity. Other selected
            // entities are skipped.
            for( Object entity : appView.getSolution().getSelectedEntities() ) {
                if( entity instanceof TypeableEntity ) {
                    TreeViewer treeViewer = new TreeViewer();
                    treeViewer.setSize( 800, 800 );
                    treeViewer.setTitle( "Find Options for: " + ( (TypeableEntity)entity ).getId() );
                    treeViewer.openView( new FindOptionsRootNode( (TypeableEntity)entity ) );
                }
            }
        }
    };

    public IceAction pasteAttributesFromDataEditor = new PasteAttributesFromDataEditorAction( "Paste Attributes From Data Editor", null );

    public IceBoxCheckBox attributeExplorerDebugToggle = new IceBoxCheckBox( "Attribute Explorer Debug" ) {
        public void boxActionPerformed( IceBoxMainPanel mainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            // The static flag is the source of truth. The box is set from the flag after toggling
            // so the two stay in step, and the initial state reads the same flag.
            IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG = !IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG;
            setChecked( IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG;
        }
    };

    public IceBoxCheckBox showExpiredAttributesAction = new IceBoxCheckBox( "Show Expired Attributes" ) {
        public void boxActionPerformed( IceBoxMainPanel mainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            // The flag is toggled first and the checkbox then mirrors it, as for the other debug
            // toggles.
            IceBoxApp.SHOW_EXPIRED_ATTRIBUTES = !IceBoxApp.SHOW_EXPIRED_ATTRIBUTES;
            setChecked( IceBoxApp.SHOW_EXPIRED_ATTRIBUTES );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.SHOW_EXPIRED_ATTRIBUTES;
        }
    };


    public IceCheckBox showExpiryWarningAction = new IceCheckBox( "Show Warnings for Expired Options" ) {
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            // This is a plain IceCheckBox, so the toggle lives in actionPerformed instead of
            // boxActionPerformed. The flag is toggled first and then mirrored in the checkbox.
            IceApp.SHOW_EXPIRY_WARNINGS = !IceApp.SHOW_EXPIRY_WARNINGS;
            setChecked( IceApp.SHOW_EXPIRY_WARNINGS );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceApp.SHOW_EXPIRY_WARNINGS;
        }
    };

    public IceCheckBox showWarningSystemErrorMessageAction = new IceCheckBox( "Show Warning System Error Message" ) {
        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE;
        }

        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            // The flag is toggled first and then mirrored, as for the expiry warning toggle.
            IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE = !IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE;
            setChecked( IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE );
        }
    };

    public IceBoxCheckBox materialDetailDebugAction = new IceBoxCheckBox( "Material Detail Debug" ) {
        public void boxActionPerformed( IceBoxMainPanel iceBoxMainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            // The flag is toggled first and then mirrored in the checkbox.
            IceBoxApp.MATERIAL_DEBUG = !IceBoxApp.MATERIAL_DEBUG;
            setChecked( IceBoxApp.MATERIAL_DEBUG );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.MATERIAL_DEBUG;
        }
    };

    public IceAction writeWorldSampleSolutionToDisk = new IceAction( "Write Sample Solution To Disk", null ) {
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            SampleSolutionFactory.writeSampleSolutionToDisk( null, Solution.getWorldSolution() );
            // The confirmation is shown unconditionally once the write call returns.
            IceOptionPane.showMessageDialog( appView.getMainWindow(), "Sample Solution written to folder 'World'" );
        }
    };

}
