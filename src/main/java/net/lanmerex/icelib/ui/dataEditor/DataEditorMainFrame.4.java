package net.lanmerex.icelib.ui.dataEditor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.dataimport.SIFWorker;
import net.lanmerex.icelib.filehandling.FileFilters.GenericFileFilter;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.TransferListBoxes;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeMappingDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.TransferListBoxesDialog;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.macro.CompositeMacro;
import net.lanmerex.icelib.ui.dataEditor.macro.Macro;
import net.lanmerex.icelib.ui.dataEditor.macro.MacroReader;
import net.lanmerex.icelib.ui.dataEditor.macro.MacroWriter;
import net.lanmerex.icelib.ui.dataEditor.optionview.OptionViewable;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.texttranslatordialog.DeepCloneTextTranslatorDialog;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeMappingWriter;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.FinishOptionReparenter;
import net.lanmerex.icelib.ui.dataEditor.utility.TextPrefixer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.icelib.ui.dataEditor.utility.resources.ResourceValidationUtility;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.dataimport.ice.ICEImport;

@SuppressWarnings("serial")
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable 
{
    //<editor-fold defaultstate="collapsed" desc=" UI Variables ">
    private JPanel mainPanel;
    private JCheckBoxMenuItem algorithmMarking;
    
    private DataEditorViewable dataViewable;
    private JPanel dataView;
    
    private static DataEditorMainFrame dataEditor;
    private Solution solution;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Internal Management ">
    public static String CURRENT_DATABASE = "Unknown";
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Sif Import State ">
    protected TextTranslatorContainer sifImportTextTranslator;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Algorithm Toggles ">
    protected CoreDataGroup algorithmIgnores;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Macro State ">
    protected HashMap<String, String> sifOptionAttributeIdMapping;
    
    protected File macroDir;
    //</editor-fold>
    
    private JMenu deepClone;
    
 
    /**
     * Menu actions delegate to the protected methods below. attributeCombine passes null as its
     * argument.
     */
    public AbstractAction openCatalogImporter = new AbstractAction("Catalog Importer")
    {
        public void actionPerformed(ActionEvent e) 
        {
            openCatalogImporter();
        }
    };    
    public AbstractAction generateQueries = new AbstractAction("Generate Queries")
    {
        public void actionPerformed(ActionEvent e) 
        {
            generateQueries();
        }
    };    
    public AbstractAction attributeCombine = new AbstractAction("Attribute Combine")
    {
        public void actionPerformed(ActionEvent e) 
        {
            attributeCombine(null);
        }
    };
    
 
    private void extendFinishOptionsToTemplate(){
        SIFWorker sifWorker = MainWindow.getInstance().getSifWorker();
        
        // find all the finish options from the world finish buckets
        Vector<OptionObject> allFinishes = new Vector<OptionObject>();
        allFinishes = sifWorker.getBucketsFinishOptions();
        
        // make the finish style class
        String finishClassId = sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish";
        // All finish options from the world buckets are reparented first, under one class id built
        // from the codes. For example, manufacturer "ABC" and product line "PL" give
        // "ABC_PL_Template_Finish".
        FinishOptionReparenter finishReparenter = new FinishOptionReparenter(allFinishes, finishClassId);
        finishReparenter.setFinishClassName(sifWorker.getFinishClassName());
        finishReparenter.setOne(1);
        finishReparenter.execute();
        
        // make the finish type classes
        if (getCurrentView() instanceof TypeObject){
            TypeObject tempExtender = (TypeObject) getCurrentView();
            FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                               sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                               algorithmIgnores);
            typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
            typeReparenter.setCount(2);
            typeReparenter.execute();
        } else {
            if (getCurrentView() instanceof OptionObject){
                OptionObject tempExtender = (OptionObject) getCurrentView();
                FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                                   sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                                   algorithmIgnores);
                typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
                typeReparenter.setCount(2);
                typeReparenter.execute();
            } else {
                if (getCurrentView() instanceof LightWeightTypeObject){
                    LightWeightTypeObject tempExtender = (LightWeightTypeObject) getCurrentView();
                    FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                                       sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                                       algorithmIgnores);
                    typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
                    typeReparenter.setCount(2);
                    typeReparenter.execute();
                }
            }
        }
    }
    
    
    private void findUsedResourcesFromDBs(){
        // Each lookup pairs a path attribute with a file attribute. A null path is used where a
        // single attribute names the resource.
        Collection<String> usedResources = ResourceValidationUtility.getResourcesLocations("ASE_Path","ASE_File",solution);
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("CAD_Path","CAD_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"CursorFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"CutlistImageFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Finish_Texture_Path","Finish_Texture_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_CAD_Icon_Path","Option_CAD_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_Icon_Path","Option_Large_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_Icon_Path","Option_Small_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"SkyImage",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"SVGFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("SVG_Elevation_Path","SVG_Elevation_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("SVG_Path","SVG_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Texture3DPath","Texture3DFile",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"ThreeDModelFilename",solution));
        // Resources referenced through proxies are looked up separately from the attribute pairs
        // above.
        ResourceValidationUtility.getResourceFromProxies(solution);
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Window Listeners ">
    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // Both view references are dropped on closing and on closed. After this, the next openView
        // cannot take the in-place refresh path and rebuilds the panel.
        dataView=null;
        dataViewable = null;
    }

    public void windowClosed(WindowEvent e)
    {
        dataView=null;
        dataViewable = null;
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Accessors ">
    public static DataEditorMainFrame getInstance()
    {
        // The frame is created lazily on first request and then shared by every caller of either
        // getInstance.
        if (dataEditor == null)
        {
            dataEditor = new DataEditorMainFrame();
        }
        return dataEditor;
    }
    
    public static DataEditorMainFrame getInstance(Solution solution)
    {
        if (dataEditor == null){
            dataEditor = new DataEditorMainFrame();
        }
        // Every call to this overload replaces the solution on the shared frame, even when the
        // frame already existed.
        dataEditor.setSolution(solution);
        return dataEditor;
    }
    
    public void openView(DataEditorViewable incView)
    {
        // A null view is ignored here. The longer overloads have no such guard.
        if (incView != null)
        {
            openView(incView, true);
        }
    }

    public void openView(DataEditorViewable incView, boolean updateBuffer)
    {
        openView(incView, updateBuffer, false);
    }

    public void openView(final DataEditorViewable incView, final boolean updateBuffer, final boolean rebuild)
    {
        // Refresh in place only when nothing forces a rebuild, the frame is showing, the same
        // viewable is requested again and its panel is an OptionViewable. Any other case swaps the
        // whole panel.
        if (rebuild == false && isVisible() && dataView instanceof OptionViewable && incView == dataViewable)
        {
            ((OptionViewable) dataView).refreshView();
        } else
        {
            // The swap runs later on the Swing event thread, so this method returns before the new
            // view is in place. Code that calls getCurrentView right after this may still see the
            // old view.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Selection models are cleared before the panel is emptied, so no selection
                    // from the outgoing view carries over into the new one.
                    SelectionFactory.getInstance().clearModels();
                    mainPanel.removeAll();
                    
                    dataViewable = incView;
                    // dataViewable and dataView are replaced together, which keeps the in-place
                    // refresh check above consistent with what is on screen.
                    dataView = dataViewable.getEditorPanel();
                    mainPanel.add(dataView);
                    
                    if (updateBuffer == true)
                    {
                        updateBuffer(incView);
                    }
                    
                    updateButtons();
                    
                    mainPanel.repaint();
                    // revalidate lays out the newly added child after the old ones were removed.
                    // The frame is shown only if hidden, and it is always brought to the front.
                    mainPanel.revalidate();
                    if (isVisible() == false)
                    {
                        setVisible(true);
                    }
                    toFront();
                }
            });
        }
    }
    
    public void openPanel(final JPanel incPanel)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                SelectionFactory.getInstance().clearModels();
                mainPanel.removeAll();
                mainPanel.add(incPanel);
                updateButtons();
                mainPanel.repaint();
                mainPanel.revalidate();
                if (isVisible() == false)
                {
                    setVisible(true);
                }
                toFront();
            }
        });
    }

    public JPanel getMainPanel()
    {
        return mainPanel;
    }

    public void setMainPanel(JPanel p)
    {
        mainPanel = p;
    }

    public JFrame getMe()
    {
        return this;
    }
    // </editor-fold>

    
    
    // <editor-fold defaultstate="collapsed" desc=" Macros ">
    public void createMacro()
    {
        String[] macroOpts = new String[] { "Attribute Add", "Attribute Remove", "Attribute Value Change", "Attribute Value Copy", "Trigger Attribute Copy", "Attribute Combine", "Reparent Options", "Composite Macro" };
        
        String opt = (String) IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Select the macro to create", "Select macro", JOptionPane.PLAIN_MESSAGE, null, macroOpts, macroOpts[0]);
        
        // A null result means the selection dialog was cancelled. An empty string is also ignored.
        if (opt != null)
        {
            if (opt.length() != 0)
            {
                // select and create the desired macro                
                Macro macro = null;
                if (opt.equals("Attribute Add") == true)
                {
                    macro = attributeAdd(null);
                } else if (opt.equals("Attribute Remove") == true)
                {
                    macro = attributeRemove(null);
                } else if (opt.equals("Attribute Value Change") == true)
                {
                    macro = attributeChange(null);
                } else if (opt.equals("Attribute Value Copy") == true)
                {
                    macro = attributeCopy(null);
                } else if (opt.equals("Trigger Attribute Copy") == true)
                {
                    macro = triggerAttributeCopy(null);
                } else if (opt.equals("Attribute Combine") == true)
                {
                    macro = attributeCombine(null);
                } else if (opt.equals("Reparent Options") == true)
                {
                    macro = reparentOptions(null);
                } else if (opt.equals("Composite Macro") == true)
                {
                    macro = createCompositeMacro();
                } else
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Invalid macro type", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                // The chosen builder returned no macro, so there is nothing to save.
                if (macro == null)
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "A macro could not be created", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                // now write the file out
                IceFileChooser choose = new IceFileChooser();
                choose.setCurrentDirectory(macroDir);
                choose.setDialogTitle("Save location");
                choose.setAcceptAllFileFilterUsed(true);
                
                GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
                choose.setFileFilter(xmlFilter);
                
                if (choose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                {
                    // The chosen path is passed through appendExtension with ".xml" before
                    // writing. macroDir moves to that path's folder so later macro choosers open
                    // there.
                    String path = IceFileUtilities.appendExtension(choose.getSelectedFile().getPath(), ".xml");
                    File macroFile = new File(path);
                    macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(path));
                    
                    // write the file out
                    MacroWriter writer = new MacroWriter(macro);
                    // A failed write is only reported. The macro built above is not kept anywhere
                    // else.
                    if (writer.write(macroFile) == false)
                    {
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error writing out the macro file.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }
    
    public void executeMacro(Vector<DataEditorViewable> views)
    {
        IceFileChooser choose = new IceFileChooser();
        choose.setCurrentDirectory(macroDir);
        choose.setDialogTitle("Select macro to exeucte");
        choose.setAcceptAllFileFilterUsed(true);
        
        GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
        choose.setFileFilter(xmlFilter);
        
        if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File macroFile = choose.getSelectedFile();
            macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(macroFile.getAbsolutePath()));
            
            // read in the file and create the macro
            boolean failed = false;
            
            MacroReader reader = new MacroReader();
            // A failed read and a null macro are both treated as one read error, so a reader that
            // returns true but builds no macro is still rejected.
            if (reader.read(macroFile) == false)
            {
                failed = true;
            }
            
            Macro macro = reader.getMacro();
            if (macro == null)
            {
                failed = true;
            }
            
            if (failed == true)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error reading in the macro file.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // iterate over the views and execute the macro for each of them
            for (DataEditorViewable view : views)
            {
                // Views are processed in order, and the first failure stops the loop. Views
                // handled before that failure keep the macro's changes.
                if (macro.execute(view, algorithmIgnores) == false)
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error executing the macro.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }
    
    protected void macroOptionSelect()
    {
        // first get the available options from the tree node, the options must be 
        // children of the current tree node being displayed
        DataEditorViewable dev = getCurrentView();
        // Only options under the current tree node are offered. A view of any other type, or none,
        // falls back to the no-argument collector.
        TypeTreeCollector ttc = null;
        if (dev instanceof TypeObject)
        {
            ttc = new TypeTreeCollector((TypeObject) dev);
        } else if (dev instanceof OptionObject)
        {
            ttc = new TypeTreeCollector((OptionObject) dev);
        } else if (dev instanceof LightWeightTypeObject)
        {
            ttc = new TypeTreeCollector((LightWeightTypeObject) dev);
        } else
        {
            ttc = new TypeTreeCollector();
        }
        
        ttc.startCollector();
        
        // use the ids as the list values for the dialog
        Vector<String> possibleValues = new Vector<String>(ttc.getOptions().size());
        for (OptionObject o : ttc.getOptions())
        {
            possibleValues.add(o.getId());
        }
        
        Vector<String> selectedValues = new Vector<String>();
        
        TransferListBoxes tlb = new TransferListBoxes(possibleValues, selectedValues);
        tlb.setLabelsText("Possible Options", "Selected Options");
        
        TransferListBoxesDialog dialog = new TransferListBoxesDialog(DataEditorMainFrame.getInstance(), "Select Options", tlb);
        dialog.setSize(480, 400);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        
        // Cancelling the dialog or choosing nothing leaves everything unchanged.
        if (dialog.isOkSelected() == false)
        {
            return;
        }
        
        Vector<String> selectedOptionNames = tlb.getData(TransferListBoxes.Side.RIGHT);
        if (selectedOptionNames.size() == 0)
        {
            return;
        }
        
        // need to get the options from the world and build up a list of them
        Vector<DataEditorViewable> options = new Vector<DataEditorViewable>();
        HashMap<String, OptionObject> world = Solution.getWorldOptions();
        for (String id : selectedOptionNames)
        {
            // Selected ids are resolved against the world options. Ids missing there are skipped
            // quietly, and nothing runs if none resolve.
            OptionObject oo = world.get(id);
            if (oo != null)
            {
                options.add(oo);
            }
        }
        
        // now call the macro executor
        if (options.size() > 0)
        {
            executeMacro(options);
        }
    }
    
    protected CompositeMacro createCompositeMacro()
    {
        // need to get the file locations of the macros here
        Vector<File> locations = new Vector<File>();
        
        boolean end = false;
        // The loop asks "more?" after every chooser, including a cancelled one. A cancel adds
        // nothing but does not end the loop. Only a non-Yes answer to the confirm dialog ends it.
        while (end == false)
        {
            IceFileChooser choose = new IceFileChooser();
            choose.setCurrentDirectory(macroDir);
            choose.setDialogTitle("Select macro");
            choose.setAcceptAllFileFilterUsed(true);
            
            GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
            choose.setFileFilter(xmlFilter);
            
            if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File macroFile = choose.getSelectedFile();
                // macroDir follows the last chosen file's folder, so the next chooser opens there.
                macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(macroFile.getAbsolutePath()));
                
                locations.add(macroFile);
            }
            
            int response = IceOptionPane.showConfirmDialog(this, "Added another macro?", "More macros?", JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION)
            {
                end = true;
            }
        }
        
        // The composite is always returned and never null, even with zero locations. createMacro's
        // null check therefore never fires for this type.
        CompositeMacro macro = new CompositeMacro();
        
        for (File location : locations)
        {
            macro.addLocation(location);
        }
        
        return macro;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Deep Clone ">
    protected void deepClone(DeepCloneConfiguration config)
    {
        DataEditorViewable view = getCurrentView();
        if (view == null)
        {
            // A null view and a view that is not DeepClonable are reported separately. Only
            // DeepClonable views reach the copy.
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot deep clone because nothing is selected", "Error", JOptionPane.ERROR_MESSAGE);
        } else if (view instanceof DeepClonable == false)
        {
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot deep clone objects of this type", "Error", JOptionPane.ERROR_MESSAGE);
        } else
        {
            // setup the default text translator
            TextTranslatorContainer currTranslator = new TextTranslatorContainer();
            // This is the default translation: the prefix "Deep_Clone_" is applied through
            // TextPrefixer.
            TextPrefixer prefixer = new TextPrefixer("Deep_Clone_");
            currTranslator.addOperation(prefixer);
            
            // create the dialog for the text translator
            DeepCloneTextTranslatorDialog dialog = new DeepCloneTextTranslatorDialog(DataEditorMainFrame.getInstance(), "Deep clone text translator setup");
            dialog.setSize(480, 320);
            dialog.setLocationRelativeTo(null);
            dialog.setContainer(currTranslator);
            dialog.setVisible(true);
            
            if (dialog.isOkSelected() == false)
            {
                return;
            }
            
            TextTranslatorContainer container = dialog.getTranslator();
            boolean useThisTreeAsParent = dialog.useThisTreeAsParent();
            
            // The dialog starts with a "Deep_Clone_" prefixer, but the user can remove it. A clone
            // with no translation at all is refused.
            if (container.getNumOperations() == 0)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "At least one translation must be entered", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // now do the deep clone
            CoreDataGroup context = new CoreDataGroup();
            DeepClonable dco = (DeepClonable) view;
            // CURRENT_DATABASE is a mutable static that defaults to "Unknown" until something
            // assigns it. Its value at this moment is what the clone receives.
            dco.deepCopyBranch(container, context, algorithmIgnores, useThisTreeAsParent, CURRENT_DATABASE, config);
            
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Deep clone complete", "Complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Import/Export ">
    protected void openSifImporter()
    {
        DataEditorViewable view = getCurrentView();
        // The shared instance registers as a graph listener each time the importer is opened.
        MainWindow.getInstance().getGraph().addDataEditorGraphListener(dataEditor);
        // Clicking selects a node only while algorithm marking is off.
        MainWindow.getInstance().getGraph().setSelectionSelectsNode(algorithmMarking.isSelected() == false);
        MainWindow.getInstance().setVisible(true);
        
        // The main window is shown in every case, but it is pointed at the current view only for
        // the three supported types.
        if (view instanceof TypeObject || view instanceof LightWeightTypeObject || view instanceof OptionObject)
        {
            MainWindow.getInstance().showView(view, algorithmIgnores);
        }
    }
    
    protected void openCatalogImporter()
    {
        DataEditorViewable view = getCurrentView();
        // The importer is constructed only for the three supported view types. Any other view does
        // nothing.
        if (view instanceof TypeObject || view instanceof LightWeightTypeObject || view instanceof OptionObject)
        {
            new ICEImport(view, algorithmIgnores);
        }
    }
    
    protected void generateQueries()
    {
        Vector<String> queries = null;
        
        // With algorithm marking on, the shared algorithmIgnores group is passed. Otherwise a
        // fresh empty group is passed, so nothing is excluded.
        if (algorithmMarking.isSelected())
        {
            DataEditorViewable oo = getCurrentView();
            if (oo instanceof TypeObject)
            {
                queries = ((TypeObject) oo).persistToDatabase(algorithmIgnores);
            } else if (oo instanceof LightWeightTypeObject)
            {
                queries = ((LightWeightTypeObject) oo).persistToDatabase(algorithmIgnores);
            } else if (oo instanceof OptionObject)
            {
                queries = ((OptionObject) oo).persistToDatabase(algorithmIgnores);
            }
        } else
        {
            DataEditorViewable oo = getCurrentView();
            if (oo instanceof TypeObject)
            {
                queries = ((TypeObject) oo).persistToDatabase(new CoreDataGroup());
            } else if (oo instanceof LightWeightTypeObject)
            {
                queries = ((LightWeightTypeObject) oo).persistToDatabase(new CoreDataGroup());
            } else if (oo instanceof OptionObject)
            {
                queries = ((OptionObject) oo).persistToDatabase(new CoreDataGroup());
            }
        }
                
        // This returns when the view is none of the three types (queries stays null) or when it
        // produced no statements.
        if (queries == null || queries.size() == 0)
        {
            return;
        }
        
        // Duplicates are dropped while the first-occurrence order is kept. For example, queries
        // [A, B, A, C, B] log as A, B, C. contains() scans the list, so the cost grows with the
        // square of the count.
        Vector<String> tempQueries = new Vector<String>(queries.size());
        for (String query : queries)
        {
            if (tempQueries.contains(query) == false)
            {
                tempQueries.add(query);
            }
        }
        
        for (String query : tempQueries)
        {
            QueryLogger.getInstance().log(query);
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Configurers ">
    protected void setupSifImportTranslator()
    {
        TextTranslatorContainer ttc = createTextTranslator(sifImportTextTranslator);
        // A null result keeps the previous translator, which is how a cancelled setup is expected
        // to leave it.
        if (ttc != null)
        {
            sifImportTextTranslator = ttc;
        }
    }
    
    protected void setupAttributeIdMapper()
    {
        // collect the names of all the attributes in all of the options
        NoDuplicateVector<String> names = new NoDuplicateVector<String>();
        
        SIFWorker worker = MainWindow.getInstance().getSifWorker();
        Iterator iterator = worker.getOptions().values().iterator();
        while (iterator.hasNext())
        {
            Option option = (Option) iterator.next();
            for (String name : option.getAttributes().keySet())
            {
                names.add(name);
            }
        }
        
        AttributeMappingDialog dialog = new AttributeMappingDialog(DataEditorMainFrame.getInstance(), "Select Attribute Mapping", names);
        dialog.setSize(480, 320);
        dialog.setLocationRelativeTo(null);
        // The current mapping seeds the dialog. On cancel it stays as it was, and on OK it is
        // replaced whole.
        dialog.setMapping(sifOptionAttributeIdMapping);
        dialog.setVisible(true);
        
        if (dialog.isOkSelected() == false)
        {
            return;
        }
        
        // get the new mapping
        sifOptionAttributeIdMapping = dialog.getMapping();
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Exporters ">
    protected void saveAttributeMapping()
    {
        IceFileChooser choose = new IceFileChooser();
        choose.setDialogTitle("Save location");
        choose.setAcceptAllFileFilterUsed(true);
        
        GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
        choose.setFileFilter(xmlFilter);
        
        if (choose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            String path = IceFileUtilities.appendExtension(choose.getSelectedFile().getPath(), ".xml");
            File mapping = new File(path);
            // This updates macroDir even though this chooser does not start there, so later macro
            // choosers open in the mapping's folder.
            macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(path));
            
            // write the file out
            AttributeMappingWriter writer = new AttributeMappingWriter(sifOptionAttributeIdMapping);
            if (writer.write(mapping) == false)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error writing out the attribute mapping file.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    // </editor-fold>
}
