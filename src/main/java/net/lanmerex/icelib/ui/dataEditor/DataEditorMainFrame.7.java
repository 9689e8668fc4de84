package net.lanmerex.icelib.ui.dataEditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphNode;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphView;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.texttranslatordialog.TextTranslatorDialog;
import net.lanmerex.icelib.ui.dataEditor.utility.ExtraAssetFinder;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;

import org.apache.log4j.Logger;

public class DataEditorMainFrame extends JFrame implements WindowListener,  
   DataEditorGraphListener, QuoteViewListener, WindowConfigurable{
   private static Logger logger = Logger.getLogger(DataEditorMainFrame.class);

   private JToolBar toolBar;

   protected DataEditorGraphView graphView;
   

   protected CoreDataGroup algorithmIgnores;


   private JCheckBoxMenuItem algorithmMarking;

   
   public AbstractAction findExtraAssets = new AbstractAction("Find Extra Assets") {
      public void actionPerformed(ActionEvent arg0) {
         findExtraAssets();
      }
   };
   public AbstractAction findOrphanedOptions = new AbstractAction("Find Orphaned Options") {
      public void actionPerformed(ActionEvent arg0) {
         findOrphanedOptions();
      }
   };
   

   public AbstractAction deleteAction = new AbstractAction("Delete") {
      public void actionPerformed(ActionEvent arg0) {
         getCurrentView().deleteFromEditor();
      }
   };

   
   /**
    * Works only when the current view is a type, option or lightweight type. Nodes marked in
    * algorithmIgnores are passed to the finder.
    */
   protected void findExtraAssets() {
      DataEditorViewable view = getCurrentView();
      if(view instanceof TypeObject||view instanceof OptionObject||view instanceof LightWeightTypeObject) {	  
         ExtraAssetFinder finder = null;
         if(view instanceof TypeObject) {
            TypeObject to = (TypeObject)view;
            finder = new ExtraAssetFinder(to, algorithmIgnores);
         }
         else if(view instanceof OptionObject) {
            OptionObject oo = (OptionObject)view;
            finder = new ExtraAssetFinder(oo, algorithmIgnores);
         }
         else if(view instanceof LightWeightTypeObject) {
            LightWeightTypeObject lwo = (LightWeightTypeObject)view;
            finder = new ExtraAssetFinder(lwo, algorithmIgnores);
         }
         else {
            return;
         }
         
         finder.execute();
         Vector<String> extras = finder.getExtraAssets();
         if(extras.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no extra assets.", "Nothing extra", JOptionPane.INFORMATION_MESSAGE);
         }
         else {
            // Each extra asset is printed on its own line in a new console window.
            LogConsole lc = new LogConsole();
            for(String str : extras) {
               lc.print(str);
               lc.print("\n");
            }
         }
      }
      else {
         IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * An option is an orphan when no type can hold it. The results are sorted by id and printed one
    * per line.
    */
   protected void findOrphanedOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      for(OptionObject oo : Solution.getWorldOptions().values()) {
         if(oo.getAllPossibleTypesForOption().size() == 0) {
            orphans.add(oo);
         }
      }
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
      
   }
   
   /**
    * Cancelling the prompt (null) aborts. An empty prefix matches every option id.
    */
   protected void findOrphanedSortingOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      String prefix=IceOptionPane.showInputDialog(null, "Enter Manufuctuer Prefix");
      if(prefix == null) {
         return;
      }
      for(OptionObject oo : Solution.getWorldOptions().values()) {
    	 if(oo.getId().startsWith(prefix))
    	 {  
         // In effect, an option is listed when it has no report main heading and has either a PD
         // or a Price attribute.
         if(oo.getAttributeObject("Base_SKU") != null && oo.getReportMainHeading() == null && oo.containsAttributeKey("PD")){
        	orphans.add(oo);
         }
         else if(oo.getReportMainHeading() == null && oo.containsAttributeKey("PD"))
         {
        	 orphans.add(oo);
         }
         else if(oo.getReportMainHeading() == null && oo.containsAttributeKey("Price"))
         {
        	 orphans.add(oo);
         }
      }}
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
      
   }
   
   protected void findOrphanedExachangeOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      String prefix=IceOptionPane.showInputDialog(null, "Enter Manufuctuer Prefix");
      if(prefix == null) {
         return;
      }
      for(OptionObject oo : Solution.getWorldOptions().values()) {
    	 if(oo.getId().startsWith(prefix)){  
          // Lists options that have Base_SKU, PD and Price but no Price_Currency.
          if(oo.getAttributeObject("Base_SKU") != null && oo.getAttributeObject("Price_Currency") == null && oo.containsAttributeKey("PD") && oo.containsAttributeKey("Price")){
        	 orphans.add(oo);
          }
      }}
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
   }
   /**
    * Every world option is linked to its catalog part before isPartAvailable is checked, so
    * availability reflects the link just made.
    */
   protected void auditQuote() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      Collection<OptionObject> options = (Collection<OptionObject>)((Map)Solution.getWorldOptions().clone()).values();
      Iterator<OptionObject> itm = options.iterator();
      while(itm.hasNext()) {
    	 OptionObject oo=(OptionObject) itm.next();
         oo.linkToCatalogPart(false);
         if(oo.isPartAvailable() == false){
            // Options that have no part are kept if they carry Product_Manufacturer or a
            // non-catalog QuoteReportLevel.
            if(oo.containsAttributeKey("Product_Manufacturer") || oo.getNonCatalogAttributeObject("QuoteReportLevel", false) != null ) {
               orphans.add(oo);
            }
         }
         
         }
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
        	// Only options with Product_Manufacturer are printed. Options matched only by
        	// QuoteReportLevel still stop the "no orphans" message but print nothing.
        	if(option.containsAttributeKey("Product_Manufacturer"))
            {lc.print(option.getId()+" "+option.getAttributeValueAsString("Product_Manufacturer"));
            lc.print("\n");
            }
         }
      }
   }

   
   public AbstractAction clearBuffer = new AbstractAction("Clear Buffer") {
      public void actionPerformed(ActionEvent arg0) {
         clearBuffer();
      }
   };
   public AbstractAction bufferDebug = new AbstractAction("Buffer Debug") {
      public void actionPerformed(ActionEvent arg0) {
         bufferDebug();
      }
   };

   
   /**
    * Returns null when the dialog is cancelled or when it holds no operations. A non-null default
    * pre-fills the dialog.
    */
   protected TextTranslatorContainer createTextTranslator(TextTranslatorContainer defaultLWTranslator) {
      TextTranslatorDialog ttd = new TextTranslatorDialog(getInstance(),"Text translator setup");
      ttd.setSize(480,320);
      ttd.setLocationRelativeTo(null);
      if(defaultLWTranslator != null) {
        ttd.setContainer(defaultLWTranslator);
      }
      ttd.setVisible(true);
      if(ttd.isOkSelected() == false) {
         return null;
      }
      
      TextTranslatorContainer lwTranslator = ttd.getTranslator();
      if(lwTranslator.getNumOperations() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "At least one translation must be entered", "Error", JOptionPane.ERROR_MESSAGE);
         return null;
      }
      return lwTranslator;
   }
   
   private Vector<DataEditorViewable> buffer = new Vector<DataEditorViewable>(); //Vector of viewable objects that can be viewed
   /**
    * Index of the current view in the buffer; -1 means the buffer is empty. It never goes above
    * 10, so the history holds at most 11 positions.
    */
   private int bufferPointer = -1;
   
   public boolean isBackActionAvailable() {
      if(bufferPointer > 0) {
         return true;
      }
      else {
         return false;
      }
   }
   
   
   public boolean isForwardActionAvailable() {		
      boolean isAvailable = false;
      // The pointer is capped at 10, so no forward step is offered from the last slot, even if
      // more entries follow.
      if(bufferPointer < 10) {
         if(buffer.size()-1 > bufferPointer ) {
            isAvailable = true;
         }
      }
      return isAvailable;
   }

   /**
    * The popup is rebuilt on each call. Each distinct buffered view appears once, in buffer order,
    * and the current view is left out.
    */
   public void backList() {
      popup = new JPopupMenu();
      Vector<DataEditorViewable> views = new Vector<DataEditorViewable>();
      for(DataEditorViewable view : buffer) {
         if(!views.contains(view) && !view.equals(getCurrentView())) {
            views.add(view);
         }
      }
      for(DataEditorViewable view : views) {
         String label = "(Unknown)";
         if(view instanceof TypeObject) {
            label = "Type: " + ((TypeObject)view).getId();
         }
         else if(view instanceof LightWeightTypeObject) {
            label = "LWType: " + ((LightWeightTypeObject)view).getId();
         }
         else if(view instanceof OptionObject) {
            label = "Option: " + ((OptionObject)view).getId();
         }
         else if(view instanceof AttributeProxy) {
            label = "Attribute: " + ((AttributeProxy)view).getKey();
         }
         JMenuItem item = new JMenuItem(label);
         // Each menu item gets its own listener holding its own view, so choosing an item opens
         // that entry.
         class ListListener implements ActionListener {
            private DataEditorViewable view;

            public ListListener(DataEditorViewable view) {
               this.view = view;
            }

            public void actionPerformed(ActionEvent arg0) {
               openView(view);
            }
         }
         item.addActionListener(new ListListener(view));
         popup.add(item);
      }
      popup.show(btnBackList, btnBackList.getLocation().x, btnBackList.getLocation().y);
   }

   /**
    * Rebuilt on each call, so the check mark always follows the current CURRENT_DATABASE. Index
    * entries with a null name are skipped.
    */
   public void databaseList() {
      dbPopUp = new JPopupMenu();
      Iterator iterator = Solution.getDatabasesIndex().keySet().iterator();
      while(iterator.hasNext()) {
         Integer index = (Integer)iterator.next();
         String dbName = (String)Solution.getDatabasesIndex().get(index);
         if(dbName != null) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(dbName);
            class ListListener implements ActionListener {
               private String dbName;

               public ListListener(String dbName) {
                  this.dbName = dbName;
               }

               public void actionPerformed(ActionEvent arg0) {
                  // Choosing an item only changes the shared static name; nothing is reloaded
                  // here.
                  CURRENT_DATABASE = dbName;
               }
            }
            item.addActionListener(new ListListener(dbName));
            if(CURRENT_DATABASE.compareTo(dbName) == 0) {
               item.setSelected(true);
            }
            dbPopUp.add(item);
         }
      }
      dbPopUp.show(btnDBList, btnDBList.getLocation().x, btnDBList.getLocation().y);
   }

   /**
    * Precondition: isBackActionAvailable() is true. With the pointer at 0 or -1, elementAt(-1) or
    * elementAt(-2) throws.
    */
   public void back() {
      DataEditorViewable view = buffer.elementAt(bufferPointer-1);
      // The pointer moves before openView, so getCurrentView() already returns the target while it
      // opens.
      bufferPointer--;
      openView(view, false);
      
   }
   
   private JButton btnBack;
   private JButton btnForward;
   private JButton deleteButton;

   private JPopupMenu popup;
   private JPopupMenu dbPopUp;
   private JButton btnBackList;
    /**
     * Static, so every frame shares it. It must stay non-null because databaseList() calls
     * compareTo on it.
     */
    public static String CURRENT_DATABASE = "Unknown";
    private JButton btnDBList;


    /**
     * Precondition: isForwardActionAvailable() is true, otherwise elementAt reads past the end of
     * the buffer.
     */
    public void forward() {
      DataEditorViewable view = buffer.elementAt(bufferPointer+1);
      bufferPointer++;
      openView(view, false);
   }
   
   /**
    * Inserts the new view right after the pointer and moves the pointer onto it. Entries that were
    * ahead of the pointer are shifted right, not discarded.
    */
   public void updateBuffer(DataEditorViewable sifViewable) {
      // once the pointer reaches the last slot, the oldest entry is dropped
      if(bufferPointer == 10) {
         buffer.remove(0);
         buffer.add(10, sifViewable);
      }
      else {
         buffer.add(++bufferPointer, sifViewable);
      }  
   }

   public void updateButtons() {
      if(isBackActionAvailable()) {
         btnBack.setEnabled(true);
      }
      else {
         btnBack.setEnabled(false);
      }
      if(isForwardActionAvailable()) {
         btnForward.setEnabled(true);
      }
      else {
         btnForward.setEnabled(false);
      }
      // The history list is offered whenever either direction has somewhere to go.
      if(isBackActionAvailable() || isForwardActionAvailable()){
         btnBackList.setEnabled(true);
      }
      else{
         btnBackList.setEnabled(false);
      }
      
      StringBuffer toolTip = new StringBuffer();
      boolean delete = false;
      deleteButton.setToolTipText("Nothing to Delete");
      // isDeletableFromEditor writes its refusal reason into toolTip, which becomes the button's
      // tooltip when deletion is refused.
      if(getCurrentView() != null) {
         delete = getCurrentView().isDeletableFromEditor(toolTip);
      }
      if(delete) {
         deleteAction.setEnabled(true);
         deleteButton.setToolTipText("Delete");
      }
      else {
         deleteAction.setEnabled(false);
         deleteButton.setToolTipText(toolTip.toString());
      }
      toolBar.repaint();
      toolBar.revalidate();
   }

   private void bufferDebug() {
      Object obj;
      logger.trace("");
      logger.trace("Buffer Size: " + buffer.size());
      logger.trace("Buffer Pointer: " + bufferPointer);
      logger.trace("Is Back Available: " + isBackActionAvailable());
      logger.trace("Is Forward Available: " + isForwardActionAvailable());
      for(int i=0; i<buffer.size(); i++) {
         obj = buffer.elementAt(i);
         if(obj instanceof OptionObject) {
            OptionObject oo = (OptionObject)obj;
            logger.trace(i + ". Option: " + oo.getId());
         }
         else if(obj instanceof TypeObject) {
            TypeObject to = (TypeObject)obj;
            logger.trace(i + ". Type: " + to.getId());
         }
         else if(obj instanceof LightWeightTypeObject) {
            LightWeightTypeObject lw = (LightWeightTypeObject)obj;
            logger.trace(i + ". LW_Type: " + lw.getId());
         }
         else { //not known type
            logger.trace(i + ". Can't figure out type of object: " + obj.getClass());
         }
      }
      logger.trace("");
   }
   
   private void clearBuffer() {
      buffer.clear();
      bufferPointer = -1;
      updateButtons();
      
   }
   public DataEditorViewable getCurrentView() {
      if(bufferPointer != -1) {
         return buffer.elementAt(bufferPointer);
      }
      else {
         return null;
      }
   }   

   private Solution solution;

   private JMenuItem selectAll;

   public Solution getSolution() {
      return solution;
   }

   /**
    * Select All is enabled only while a solution is set. The tree view receives the same solution.
    */
   public void setSolution(Solution solution) {
      this.solution = solution;
      selectAll.setEnabled(solution != null);
      DataEditorTreeView.getInstance().setSolution(solution);
   }
   /**
    * In marking mode, a click toggles the node's id in the ignore set for its kind: the first
    * click adds it, the second removes it. Otherwise the click toggles collapse, and positions are
    * recalculated before repainting.
    */
   public void nodeClicked(DataEditorGraphNode dgn) {
      if(algorithmMarking.isSelected() == false) {
         dgn.setCollapsed(!dgn.isCollapsed());
         graphView.getGraph().setNeedToCalcPosition(true);
         graphView.getGraph().paint(graphView.getGraph().getGraphics());
      }
      else {
         if(dgn.getViewable() instanceof TypeObject) {
            TypeObject to = (TypeObject)dgn.getViewable();
            if(algorithmIgnores.types.containsKey(to.getId())) {
               algorithmIgnores.types.remove(to.getId());
            }
            else {
               algorithmIgnores.types.put(to.getId(), to);
            }
            
         }
         else if(dgn.getViewable() instanceof OptionObject) {
            OptionObject oo = (OptionObject)dgn.getViewable();
            if(algorithmIgnores.options.containsKey(oo.getId())) {
               algorithmIgnores.options.remove(oo.getId());
            }
            else {
               algorithmIgnores.options.put(oo.getId(), oo);
            }
         }
         else if(dgn.getViewable() instanceof LightWeightTypeObject) {
            LightWeightTypeObject lw = (LightWeightTypeObject) dgn.getViewable();
            if(algorithmIgnores.LWTypes.containsKey(lw.getId())) {
               algorithmIgnores.LWTypes.remove(lw.getId());
            }
            else {
               algorithmIgnores.LWTypes.put(lw.getId(), lw);
            }
         }
         else {
            // Only types, options and lightweight types can be marked.
            IceOptionPane.showMessageDialog(getInstance(), "Marking not supported on nodes of this type", "Invalid", JOptionPane.ERROR_MESSAGE);
         }
      }
   }
   
   /**
    * In marking mode, selection does not navigate, so clicks only change marks.
    */
   public void nodeSelected(DataEditorGraphNode dgn) {
      if(algorithmMarking.isSelected() == false) {
         openView(dgn.getViewable());
      }
      
   }
   
   /**
    * Only option nodes take drops. Every dropped SIFImportable is imported into that option in
    * order, and the drop completes after the first supported flavor is handled.
    */
   public void dropOnNode(DataEditorGraphNode dgn, DropTargetDropEvent evt) {
      //only options accept drops
      if(dgn.getViewable() instanceof OptionObject == false) {
         return;
      }

      try {
         // Ok, get the dropped object and try to figure out what it is
         Transferable tr = evt.getTransferable();
         DataFlavor[] flavors = tr.getTransferDataFlavors();

         for (int i = 0; i < flavors.length; i++) 
         {
            // Check for SIF importables specifically
            if (tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)) 
            {
               // Accept the drop and import the entries into the option
               evt.acceptDrop (evt.getDropAction());
               Vector<SIFImportable> vec = (Vector<SIFImportable>)tr.getTransferData(flavors[i]);
               for(SIFImportable sif : vec) {
                  importSifOption((OptionObject)dgn.getViewable(), sif);
               }
               
               evt.dropComplete(true);
               return;
            }
         }
         // Not really much we can do with it, but reject the drag
         evt.rejectDrop();
      } 
      catch (IOException io) 
      {}
      catch (UnsupportedFlavorException ufe) {}
      
      
   }
   /**
    * The drag cursor is enabled only over option nodes, which matches the rule in dropOnNode. On
    * exit it is always disabled.
    */
   public void dragEnterNode(DataEditorGraphNode dgn) {
      if(dgn.getViewable() instanceof OptionObject == false) {
         return;
      }
      MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(true);
   }
   public void dragExitNode(DataEditorGraphNode dgn) {
      MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(false);
   }
   

}
