package net.lanmerex.icelib.ui.dataEditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DnD.DataEditorViewableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.DnD.OptionObjectCollectionTransferable;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AutoAttachDialog;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteHeading;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteOption;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteSubHeading;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteView;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;

public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable
{
	private JCheckBoxMenuItem algorithmMarking;

    protected QuoteView quoteView;

    private boolean isAutoAttachSlow;

    protected TextTranslatorContainer sifImportTextTranslator;

    protected CoreDataGroup algorithmIgnores;
    
    protected HashMap<String, String> sifOptionAttributeIdMapping;

    /**
     * Static list of ids for the options that addSIFOption created rather than found in the world
     * options.
     */
    private static Vector<String> ImportedOptions = new Vector<String>();

    /**
     * Static, so the count is shared by every frame and is not reset in this class. It only feeds
     * the progress value in addSIFOption.
     */
    private static int countComplete;


    /**
     * Handles the first of three supported payloads: an option collection, SIF importables or
     * data-editor viewables. Each branch accepts and completes the drop and returns. The drop is
     * rejected only if none of them is offered. Options that already have a main or sub heading
     * are never moved; only options with neither are placed under this subheading.
     */
    @Override
    public void dropOnNode(QuoteSubHeading treeNode, DropTargetDropEvent dtde)
    {
        try
        {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    // Captured before inserting so reloadModel can restore the expansion and
                    // selection after the model is rebuilt.
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();

                    boolean updated = false;
                    Collection<OptionObject> ooc = (Collection<OptionObject>) tr.getTransferData(flavors[i]);
                    for (OptionObject option : ooc)
                    {
                        if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                        {
                            option.setReportSubHeading(treeNode.getSubHeading());
                            // The main heading is set only when the subheading sits under a
                            // QuoteHeading; otherwise it stays null.
                            if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                            {
                                option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                            }
                            // The sort index comes from the node, so each inserted option gets the
                            // node's next position.
                            option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                            quoteView.insertOption(treeNode, new QuoteOption(option));
                            updated = true;
                        }
                    }
                    // The model is reloaded once per drop, and only if at least one option was
                    // inserted.
                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);

                        // The TOC tree may not exist; it is repainted only when present.
                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;

                } else if (tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE))
                {
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();
                    boolean updated = false;
                    Vector<SIFImportable> options = (Vector<SIFImportable>) tr.getTransferData(flavors[i]);
                    for (SIFImportable dto : options)
                    {
                        // SIF items are resolved by id through the world options. An id not
                        // imported yet is reported and skipped, and the rest of the batch is still
                        // processed.
                        OptionObject option = (OptionObject) Solution.getWorldOptions().get(dto.getId());
                        if (option == null)
                        {
                            IceOptionPane.showMessageDialog(getInstance(), "The option " + dto.getId() + " has not been imported yet", "Invalid", 0);
                            continue;
                        }
                        if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                        {
                            option.setReportSubHeading(treeNode.getSubHeading());
                            if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                            {
                                option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                            }
                            option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                            quoteView.insertOption(treeNode, new QuoteOption(option));
                            updated = true;
                        } else
                        {
                            IceOptionPane.showMessageDialog(getInstance(), "The option " + dto.getId() + " is already part of the quote", "Invalid", 0);
                        }
                    }

                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);
                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets
                    // it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();

                    boolean updated = false;
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dto : dataEditorViewables)
                    {
                        // Viewables that are not options are ignored without a message.
                        if (dto instanceof OptionObject)
                        {
                            OptionObject option = (OptionObject) Solution.getWorldOptions().get(((OptionObject) dto).getId());
                            if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                            {
                                option.setReportSubHeading(treeNode.getSubHeading());
                                if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                                {
                                    option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                                }
                                option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                                quoteView.insertOption(treeNode, new QuoteOption(option));
                                updated = true;
                            } else {
                                IceOptionPane.showMessageDialog(getInstance(), "The option " + option.getId() + " is already part of the quote", "Invalid", 0);
                            }
                        }
                    }
                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);
                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;

                }
            }

            // None of the offered flavors is supported.
            dtde.rejectDrop();
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }

    /**
     * Turns on the drag cursor for this hover. dragExitNode undoes each flag set here, so the two
     * methods have to change together.
     */
    @Override
    public void dragEnterNode(QuoteSubHeading treeNode, DropTargetDragEvent dtde)
    {
        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(true);
        }
        try
        {
            OptionObject option = null;
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                // Scanning stops once an option has been resolved.
                if (option != null)
                {
                    break;
                }

                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    // Option-collection drags are allowed as a table gesture while over the node.
                    GenericTableModel.isDnDGestureAllowed = true;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dataEditorViewable : dataEditorViewables)
                    {
                        if (dataEditorViewable instanceof OptionObject)
                        {
                            OptionObject dto = (OptionObject) dataEditorViewable;
                            option = (OptionObject) Solution.getWorldOptions().get(dto.getId());
                            break;
                        }
                    }
                }
            }
            if (option != null)
            {
                DataEditorTreeView.getInstance().getTree().getTreeDragSource().setDragCursorEnabled(true);
            }
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }

    /**
     * Mirror of dragEnterNode: the drag cursors and the gesture flag are switched off again.
     */
    @Override
    public void dragExitNode(QuoteSubHeading treeNode, DropTargetDragEvent dtde)
    {
        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(false);
        }
        try
        {
            OptionObject option = null;
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (option != null)
                {
                    break;
                }

                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    GenericTableModel.isDnDGestureAllowed = false;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dataEditorViewable : dataEditorViewables)
                    {
                        if (dataEditorViewable instanceof OptionObject)
                        {
                            OptionObject dto = (OptionObject) dataEditorViewable;
                            option = (OptionObject) Solution.getWorldOptions().get(dto.getId());
                            break;
                        }
                    }
                }
            }
            if (option != null)
            {
                DataEditorTreeView.getInstance().getTree().getTreeDragSource().setDragCursorEnabled(false);
            }
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }
    
 
    
    /**
     * Clones mainOption from the SIF data, but only when no world type already lists an option
     * with the SIF id among its possible options. The check covers types' possible options, not
     * the world option map.
     */
    public void importSifOption(OptionObject mainOption, SIFImportable sifOptObject)
    {
        boolean isValid = true;

        /* Lets see if this option is already imported.*/
        Vector<OptionObject> pv;
        Iterator typeIterator = Solution.getWorldTypes().values().iterator();
        while (typeIterator.hasNext())
        {
            TypeObject possibleType = (TypeObject) typeIterator.next();
            pv = possibleType.getPossibleOptionVector();
            for (OptionObject option : pv)
            {
                if (option.getId().equals(sifOptObject.getId()))
                {
                    isValid = false;
                    IceOptionPane.showMessageDialog(getInstance(), "The sif option '" + sifOptObject.getId() + "' has already been imported", "Invalid", 0);
                    // This only leaves the inner loop; the isValid check below ends the outer one.
                    break;
                }
            }
            if (!isValid)
            {
                break;
            }
        }
        if (isValid)
        {
            OptionObject clonedOption = mainOption.cloneBaseOption(sifOptObject, sifOptionAttributeIdMapping);
            Vector<TypeObject> ptv = mainOption.getAllPossibleTypesForOption();
            for (TypeObject possibleType : ptv)
            {
                TypeObject clonedType = possibleType.cloneBaseType(clonedOption,sifImportTextTranslator);
                // Linking happens only for types that cloneBaseType actually produced.
                if (clonedType != null)
                {
                    clonedOption.linkOptionToClonedOptions(possibleType, mainOption, sifImportTextTranslator);
                }
            }
            if (MainWindow.getInstance().getTOCTree() != null)
            {
                MainWindow.getInstance().getTOCTree().repaint();
            }
        }
    }

    /**
     * Links clones again after their base options changed. Every world option whose super option
     * is among the collected options is gathered once; then each clone is linked for every
     * possible type of its own super option. For example, if collected A has clones A1 and A2 and
     * collected B has clone B1, then A1 and A2 are linked for A's types and B1 for B's. Values of
     * other types only cause a repaint.
     */
    public void patchSifOption(DataEditorViewable dev)
    {

        TypeTreeCollector collector = null;

        if (dev instanceof TypeObject)
        {
            collector = new TypeTreeCollector((TypeObject) dev);
        } else if (dev instanceof LightWeightTypeObject)
        {
            collector = new TypeTreeCollector((LightWeightTypeObject) dev);
        } else if (dev instanceof OptionObject)
        {
            collector = new TypeTreeCollector((OptionObject) dev);
        }

        if (collector != null)
        {
            Set entries = Solution.getWorldOptions().entrySet();
            Map.Entry entry = null;
            OptionObject oo = null;
            // The collector has to run before getOptions() is read below.
            collector.startCollector();
            Vector<OptionObject> baseOptions = new Vector<OptionObject>();

            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                entry = (Map.Entry) it.next();
                oo = (OptionObject) entry.getValue();
                if (oo != null && oo.getSuperOption() != null && collector.getOptions().contains(oo.getSuperOption()))
                {
                    baseOptions.add(oo);
                }
            }

            for (OptionObject option : collector.getOptions())
            {
                Vector<OptionObject> clonedOptions = new Vector<OptionObject>();

                for (OptionObject baseOption : baseOptions)
                {
                    if (baseOption != null && baseOption.getSuperOption() != null && baseOption.getSuperOption().equals(option))
                    {
                        clonedOptions.add(baseOption);
                    }
                }

                Vector<TypeObject> types = option.getAllPossibleTypesForOption();

                for (TypeObject type : types)
                {
                    for (OptionObject clonedOption : clonedOptions)
                    {
                        clonedOption.linkOptionToClonedOptions(type, option,sifImportTextTranslator);
                    }
                }
            }
        }

        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().repaint();
        }

    }

    /**
     * Does nothing without a SIF worker. With algorithm marking selected, an ignored type is
     * skipped entirely and ignored options are skipped one by one. Otherwise every possible option
     * is visited. This overload and the OptionObject one call each other.
     */
    public void autoAttachSIFOptions(TypeObject typeObject)
    {
        if (MainWindow.getInstance().getSifWorker() != null)
        {
            if (algorithmMarking.isSelected())
            {
                if (!algorithmIgnores.types.containsValue(typeObject))
                {
                    Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
                    for (OptionObject option : pv)
                    {
                        if (!algorithmIgnores.options.containsValue(option))
                        {
                            this.autoAttachSIFOptions(option);
                        }
                    }
                }
            } else
            {
                Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
                for (OptionObject option : pv)
                {
                    this.autoAttachSIFOptions(option);
                }
            }
        }
    }

    public void autoAttachSIFOptions(OptionObject optionObject)
    {
        if (MainWindow.getInstance().getSifWorker() != null)
        {
            if (algorithmMarking.isSelected())
            {
                if (!algorithmIgnores.options.containsValue(optionObject))
                {
                    HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
                    // An option known to the SIF worker is added together with its SIF subtree.
                    // Otherwise, in slow mode, the search moves up to each type in the world
                    // option's type list and tries again from there.
                    if (sifOptions.containsKey(optionObject.getId()))
                    {
                        this.addSIFOption(sifOptions.get(optionObject.getId()));
                    } else
                    {
                        if (this.isAutoAttachSlowMode())
                        {
                            Object obj = Solution.getWorldOptions().get(optionObject.getId());
                            if (obj != null && obj instanceof OptionObject)
                            {
                                OptionObject oo = (OptionObject) obj;
                                Vector<LightWeightTypeObject> types = oo.getTypeList();
                                if (types != null)
                                {
                                    for (LightWeightTypeObject lwto : types)
                                    {
                                        if (lwto != null && lwto.getType() != null)
                                        {
                                            TypeObject type = lwto.getType();
                                            autoAttachSIFOptions(type);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            {
                HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
                if (sifOptions.containsKey(optionObject.getId()))
                {
                    this.addSIFOption(sifOptions.get(optionObject.getId()));
                } else
                {
                    if (this.isAutoAttachSlowMode())
                    {
                        Object obj = Solution.getWorldOptions().get(optionObject.getId());
                        if (obj != null && obj instanceof OptionObject)
                        {
                            OptionObject oo = (OptionObject) obj;
                            Vector<LightWeightTypeObject> types = oo.getTypeList();
                            if (types != null)
                            {
                                for (LightWeightTypeObject lwto : types)
                                {
                                    if (lwto != null && lwto.getType() != null)
                                    {
                                        TypeObject type = lwto.getType();
                                        autoAttachSIFOptions(type);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isAutoAttachSlowMode()
    {
        return this.isAutoAttachSlow;
    }

    /**
     * aBool must not be null, because unboxing a null Boolean throws NullPointerException.
     */
    public void setAutoAttachSlowMode(Boolean aBool)
    {
        this.isAutoAttachSlow = aBool;
    }

    /**
     * Returns the world option with the SIF option's id, creating and registering it if it is
     * missing. Its child types are added even when the option already existed, so calling this
     * again on a known option still adds new SIF types to it.
     */
    protected OptionObject addSIFOption(Option sifOption)
    {
        countComplete++;
        if (AutoAttachDialog.progressbar != null)
        {
            HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
            if (sifOptions != null)
            {
                // The progress value is the number of calls divided by a quarter of the SIF option
                // count, using integer division. For example, 400 options give a loopCount of 100,
                // so after 250 calls the bar shows 2. With fewer than 4 options loopCount is 0 and
                // the bar is left untouched, which avoids a division by zero.
                int loopCount = (int) sifOptions.entrySet().size() / 4;
                if (loopCount > 0)
                {
                    AutoAttachDialog.progressbar.setValue(countComplete / loopCount);
                }
            }

        }
        OptionObject newOption = (OptionObject) Solution.getWorldOptions().get(sifOption.getId());
        if (newOption == null)
        {
            newOption = new OptionObject(sifOption, this.sifOptionAttributeIdMapping);
            Solution.getWorldOptions().put(newOption.getId(), newOption);
            DataEditorMainFrame.ImportedOptions.add(newOption.getId());
        }

        for (int i = 0; i < sifOption.getChildCount(); i++)
        {
            // Children of a SIF option are cast to Type, so the SIF tree has to alternate between
            // option and type levels.
            this.addSIFType(newOption, (net.lanmerex.icelib.dataimport.Type) sifOption.getChildAt(i));
        }

        return newOption;
    }

    /**
     * Makes sure the SIF type exists in the world and that the parent option has a required-child
     * entry for it. Only a type created by this call has its SIF child options added. A type that
     * already existed returns early, so the option/type recursion stops at any type id already in
     * the world.
     */
    protected void addSIFType(OptionObject parent, net.lanmerex.icelib.dataimport.Type sifType)
    {
        boolean created = false;
        TypeObject newType = (TypeObject) Solution.getWorldTypes().get(sifType.getId());
        if (newType == null)
        {
            created = true;
            Vector<Float> cost = new Vector<Float>();
            cost.add(0.0f);
            // New types start with a single cost entry of 0.0 and the TypeableEntity class.
            newType = new TypeObject(sifType.getId(), sifType.getDescription(), new OptionObject[] {}, cost, "net.lanmerex.icelib.main.TypeableEntity");
            Solution.getWorldTypes().put(newType.getId(), newType);
            // Single quotes are doubled so the values stay inside their SQL literals.
            String query2 = "insert into types values ('" + String.valueOf(newType.getId()).replace("'", "''") + "','" + String.valueOf(newType.getDescription()).replace("'", "''") + "','" + newType.getEntityClass().getName() + "');";

            QueryLogger.getInstance().log(query2);

        }
        RequiredChildTypeContainer ktc = null;
        for (RequiredChildTypeContainer key : parent.getTypeKeyList())
        {
            if (key.getLwTypeId().equals(sifType.getId()))
            {
                ktc = key;
                break;
            }
        }
        if (ktc == null)
        {
            // A light-weight type with this id is reused when one exists. Otherwise one is created
            // with zero points, registered, and its creation query is logged.
            LightWeightTypeObject lwtExisting = (LightWeightTypeObject) Solution.getWorldLightWeightTypes().get(sifType.getId());
            if (lwtExisting == null)
            {
                lwtExisting = new LightWeightTypeObject(sifType.getId(), "", new Point3f(0, 0, 0), new Point3f(0, 0, 0), new Point3f(0, 0, 0), newType);
                Solution.getWorldLightWeightTypes().put(lwtExisting.getId(), lwtExisting);
                QueryLogger.getInstance().log(lwtExisting.generateCreationQuery());
            }
            // The database name is looked up from the parent option's database index.
            parent.addRequiredTypeFromEditor(lwtExisting, 1, 1, 0, (String) Solution.getDatabasesIndex().get(parent.getDatabaseIndex()));

        }
        // Links to an existing type have already been made above. Returning here also keeps a
        // repeated or cyclic SIF tree from being walked again.
        if (!created)
        {
            /* The type already existed, so its options are not added again. */
            return;
        }

        for (int j = 0; j < sifType.getChildCount(); j++)
        {
            // The returned option may already exist. It is added to the type's possible options
            // only if its id is not listed there yet.
            OptionObject childOption = this.addSIFOption((Option) sifType.getChildAt(j));
            boolean alreadyExist = false;
            for (OptionObject pOption : newType.getPossibleOptionVector())
            {
                if (pOption.getId().equals(childOption.getId()))
                {
                    alreadyExist = true;
                    break;
                }
            }
            if (!alreadyExist)
            {
                newType.addPossibleOptionFromEditor(childOption);
            }
        }
    }


    /**
     * Mutually recursive with the TypeObject overload: each required child type of the option is
     * collected in turn.
     */
    protected void collectSimularOptions(OptionObject optionObject, Vector<Vector<OptionObject>> simOptions)
    {
        for (RequiredChildTypeContainer lwtc : optionObject.getTypeKeyList())
        {
            this.collectSimularOptions(lwtc.getLwType().getType(), simOptions);
        }
    }
  
    /**
     * Groups options by isSimularInStructure, comparing each option with the first element of each
     * group. Child types are processed first, so nested options are grouped before this type's own
     * options.
     */
    protected void collectSimularOptions(TypeObject typeObject, Vector<Vector<OptionObject>> simOptions)
    {
        boolean foundGroup;
        boolean alreadyExist;
        Vector<OptionObject> group;
        Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
        for (OptionObject possibleOption : pv)
        {
            this.collectSimularOptions(possibleOption, simOptions);
        }
        for (OptionObject og : pv)
        {   
            foundGroup = false;
            for (Iterator it = simOptions.iterator(); it.hasNext();)
            {
                group = (Vector<OptionObject>) it.next();
                // Element 0 is the comparison key, so empty groups cannot be matched.
                if (group.size() == 0)
                {
                    continue;
                }
                // If the option's id is already in a matching group, the search moves on and the
                // option may join a later matching group. Because foundGroup is set, no new group
                // is started for it.
                if ((group.elementAt(0)).isSimularInStructure(og))
                {
                    foundGroup = true;
                    alreadyExist = false;
                    for (OptionObject optionInGroup : group)
                    {   
                        if (optionInGroup.getId().equals(og.getId()))
                        {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist)
                    {   
                        group.add(og);
                        break;
                    }
                }
            }
            if (!foundGroup)
            {
                group = new Vector<OptionObject>();
                group.add(og);
                simOptions.add(group);
            }
        }
    }
    
    /**
     * Keeps only groups with at least two similar options. For example, groups of sizes 3, 1 and 2
     * give a result holding the groups of 3 and 2.
     */
    protected Vector<Vector<OptionObject>> collectAndTrimSimularOptions(TypeObject type)
    {
        Vector<Vector<OptionObject>> options = new Vector<Vector<OptionObject>>();
        this.collectSimularOptions(type, options);

        Vector<Vector<OptionObject>> trimmedOptions = new Vector<Vector<OptionObject>>();
        for (int i = 0; i < options.size(); i++)
        {
            if ((options.elementAt(i)).size() > 1)
            {
                trimmedOptions.add(options.elementAt(i));
            }
        }
        return trimmedOptions;
    }

}
