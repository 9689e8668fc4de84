/*
 * A Swing window for auditing attribute proxies: a left column of check boxes chooses grouping
 * flags, databases and classes, and two tables show the resulting groups and the members of the
 * selected group. The constructor loads the world and builds one AttributeProxyAuditData, then
 * builds the frame on the event dispatch thread. Pressing Sort Attributes copies the check box
 * states into the data object, regroups, and refreshes the groups table before the items table,
 * because the items table reads the selected row's group code from the groups table.
 * Double-clicking an item opens that proxy in the data editor.
 */
package net.dalmedex.icebox.audit.attributeproxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;

import org.apache.log4j.PropertyConfigurator;

public class AttributeProxyAuditWindow
{
   /**
    * The three filter panels are kept as fields so sortButtonClick and invertFlagSelection can
    * later read or flip their check boxes.
    */
   private JFrame mainFrame;
   private JPanel flagsPanel;
   private JPanel databasesPanel;
   private JPanel classesPanel;
   
   /**
    * Each table is reached from the other's listener or model, so both are fields rather than
    * locals.
    */
   private JTable groupsTable;
   private JTable itemsTable;
   
  
   /// other stuff
   private final boolean exitOnClose;
   /**
    * Shared by both table models and the button handlers. It is built once, so the databases and
    * classes offered reflect the world at construction time.
    */
   private AttributeProxyAuditData auditData;
   

   public AttributeProxyAuditWindow(boolean exitOnClose)
   {
      // Loads the world before AttributeProxyAuditData scans its proxies two lines below.
      Solution.initWorld();
      this.exitOnClose = exitOnClose;
      auditData = new AttributeProxyAuditData();
      
      // The window is built later on the event dispatch thread, so the constructor returns before
      // the frame appears.
      SwingUtilities.invokeLater(new Runnable()
      {   
         public void run()
         {
            windowInit(AttributeProxyAuditWindow.this.exitOnClose);
         } 
      });
   }

   /**
    * Builds and shows the auditor window with the filter panel on the
    * left and the groups and items tables in the center.
    * @param exitOnClose - if you are calling this from a primary menu
    * don't let it close the application, just this panel
    */
   private void windowInit(boolean exitOnClose)
   {
      mainFrame = new JFrame("Attribute Proxies Auditor");
      mainFrame.setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
      mainFrame.setLayout(new BorderLayout());
      mainFrame.setSize(800, 500);
      
      mainFrame.add(leftFilterPanel(), BorderLayout.WEST);
      
      // initGroupsTable runs before initItemsTable, so itemsTable is still null while the groups
      // listener is attached. The listener only reads it when a selection event fires, after both
      // tables exist.
      JPanel resultPanel = new JPanel(new BorderLayout());
      resultPanel.add(initGroupsTable(), BorderLayout.NORTH);
      resultPanel.add(initItemsTable(), BorderLayout.CENTER);
      mainFrame.add(resultPanel, BorderLayout.CENTER);
      
      mainFrame.setVisible(true);
   }
   
   
   private Component leftFilterPanel()
   {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints cnst = getDefaultConstraints();
      cnst.insets = new Insets(0,0,0,0);   
      
      // These calls fill the panel fields, which are null until now, so they must come before the
      // adds below.
      initFlagsPanel();
      initDBPanel();
      initClasesPanel();
      
      panel.add(flagsPanel, cnst);
      cnst.gridy++;
      panel.add(databasesPanel, cnst);
      cnst.gridy++;
      panel.add(classesPanel, cnst);      
      cnst.insets = new Insets(10,10,0,10);   
      cnst.gridy++;
      JButton sortButton = new JButton("Sort Attributes");
      sortButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae) {sortButtonClick();}});
      panel.add(sortButton, cnst);

      // The scroll pane keeps the long flag list reachable when the frame is shorter than the
      // column.
      return new JScrollPane(panel);
   }

   private void initFlagsPanel()
   {
      flagsPanel = new JPanel(new GridBagLayout());
      GridBagConstraints cnst = getDefaultConstraints();
      int yLine = 0;
      // Flag boxes start unchecked, so a first sort with no changes gives a single "ungrouped"
      // group.
      for (String flag : auditData.getFlags())
      {
         cnst.gridy = yLine++;
         flagsPanel.add(new JCheckBox(flag), cnst);
      }
      // The Invert button sits in the same panel as the flag boxes. Code that reads this panel
      // skips it by looking only at JCheckBox components.
      cnst.insets = new Insets(0,10,0,10);
      cnst.gridy = yLine++;
      JButton invert = new JButton("Invert Selection");
      invert.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            invertFlagSelection();
         }
      });
      flagsPanel.add(invert, cnst);

      flagsPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Group By Flags:"),
            BorderFactory.createEmptyBorder(5,5,5,5))
      );
   }


   private void initDBPanel()
   {
      databasesPanel = new JPanel(new GridBagLayout());
      GridBagConstraints cnst = getDefaultConstraints();
      int yLine = 0;
      for (String dbase : auditData.getDatabases())
      {  // see if they want to use this DB or not
         cnst.gridy = yLine++;
         JCheckBox cb = new JCheckBox(dbase);
         // Databases start checked so that a first sort includes proxies from every database.
         cb.setSelected(true);
         databasesPanel.add(cb, cnst);
      }
      databasesPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Use Databases:"),
            BorderFactory.createEmptyBorder(5,5,5,5))
      );
   }


   private void initClasesPanel()
   {
      GridBagConstraints cnst = getDefaultConstraints();
      classesPanel = new JPanel(new GridBagLayout());
      int yLine = 0;
      for (String className : auditData.getClases())
      {  // see if they want to use this class or not
         cnst.gridy = yLine++;
         JCheckBox cb = new JCheckBox(className);
         // Classes start checked as well, so no proxy is filtered out by class until a box is
         // cleared.
         cb.setSelected(true);
         classesPanel.add(cb, cnst);
      }
      classesPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Group By Clases:"),
            BorderFactory.createEmptyBorder(5,5,5,5))
      );
   }
   
   
   /**
    * Each panel gets one column, one child per gridy row, stretched to full width and anchored top
    * left. Callers change only gridy and insets.
    */
   private GridBagConstraints getDefaultConstraints()
   {
      GridBagConstraints cnst = new GridBagConstraints();
      cnst.gridx = 0;
      cnst.gridy = 0;
      cnst.weightx = 1;
      cnst.weighty = 0;
      cnst.fill = GridBagConstraints.HORIZONTAL;
      cnst.insets = new Insets(0,10,0,0);
      cnst.fill = GridBagConstraints.HORIZONTAL;
      cnst.anchor = GridBagConstraints.NORTHWEST;
      cnst.gridheight = 1;
      cnst.gridwidth = 1;
      return cnst;
   }

   /**********************
    * Initialize the groups table at the top of the result panel;
    * selecting a group refreshes the items table.
    */
   private Component initGroupsTable()
   {
      // GroupsTableModel has no columns until the first sort fills it.
      groupsTable = new JTable(new GroupsTableModel());
      CSVReportFrame.checkWindowsVistaIssues(groupsTable);
      groupsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ListSelectionModel rowSM = groupsTable.getSelectionModel();
      // Any change of group selection rebuilds the items table from the newly selected group.
      rowSM.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent lse)
        {
           TableModel testModel = itemsTable.getModel();
           if (testModel instanceof ItemsTableModel)
           {
              ((ItemsTableModel)testModel).populateTable();
           }
        }
      });
      groupsTable.setSelectionModel(rowSM);

      return new JScrollPane(groupsTable);
   }


   private Component initItemsTable()
   {
      itemsTable = new JTable(new ItemsTableModel());
      CSVReportFrame.checkWindowsVistaIssues(itemsTable);
      itemsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      // Column 0 already exists because ItemsTableModel's constructor fixes all its columns: Key,
      // Database, one per flag, and Class.
      itemsTable.getColumnModel().getColumn(0).setMinWidth(200);
      itemsTable.getColumnModel().getColumn(0).setPreferredWidth(200);
      itemsTable.getColumnModel().getColumn(0).setMaxWidth(500);
      itemsTable.addMouseListener(new MouseAdapter()
      { 
         public void mouseClicked(MouseEvent ev)
         {
            // Takes the Key cell of the selected row, or of row 0 when nothing is selected, and
            // opens the proxy with that key in the data editor.
            if (ev.getClickCount() == 2)
            {  // Double clicked on the table
               int row = itemsTable.getSelectedRow();
               if (row < 0) row = 0;
               
               TableModel model = itemsTable.getModel();
               Object key = null;
               if (model instanceof ItemsTableModel)
               {
                  key = ((ItemsTableModel)model).getValueAt(row, 0);
               }
               if (key instanceof String)
               {  // We expect the key
                  AttributeProxy proxy = Solution.getWorldAttributeProxy().get((String)key);
                  DataEditorMainFrame.getInstance().openView(proxy);
               }
            }
         }
      });
      return new JScrollPane(itemsTable);
   }

   
   private void sortButtonClick()
   {
      SortedSet<String> newSortSelection = new TreeSet<String>();
      for (Component c :flagsPanel.getComponents())
      {  // Get the selected flags
         if (c instanceof JCheckBox)
         {
            JCheckBox cb = (JCheckBox)c;
            if (cb.isSelected()) newSortSelection.add(cb.getText());
         }
      }
      // Each flag box's text is the flag name itself, so it can be passed straight to the data
      // object.
      auditData.setSelectedFlags(newSortSelection);
      
      //////// Figure out which databases they want to use
      SortedSet<String> dbSelectionSet = new TreeSet<String>();
      for (Component c : databasesPanel.getComponents())
      {  // Get the selected databases
         if (c instanceof JCheckBox)
         {
            JCheckBox cb = (JCheckBox)c;
            if (cb.isSelected()) dbSelectionSet.add(cb.getText());
         }
      }
      auditData.setSelectedDatabases(dbSelectionSet);


      //////// Figure out which clases they want to use
      SortedSet<String> classSelectionSet = new TreeSet<String>();
      for (Component c : classesPanel.getComponents())
      {  // Get the selected clases
         if (c instanceof JCheckBox)
         {
            JCheckBox cb = (JCheckBox)c;
            if (cb.isSelected()) classSelectionSet.add(cb.getText());
         }
      }
      auditData.setSelectedClasses(classSelectionSet);
      
      // Grouping runs only after all three selections are pushed, because it filters on all of
      // them.
      auditData.groupAttributes();

      // The groups table is refreshed first because the items model reads the group code from its
      // last column, which must already hold the new groups.
      TableModel model1 = groupsTable.getModel();
      if (model1 instanceof GroupsTableModel)
      {
         ((GroupsTableModel)model1).populateTable();
      }
      TableModel model2 = itemsTable.getModel();
      if (model2 instanceof ItemsTableModel)
      {
         ((ItemsTableModel)model2).populateTable();
      }
   }


   /**
    * Will allow you to invert the selection 
    * of all the flags so you can easily just invert 
    * rather than select and unselect everything 
    * again.
    */
   private void invertFlagSelection()
   {
      // Only check boxes are flipped, so the Invert button in the same panel is left alone.
      for (Component c : flagsPanel.getComponents())
      {
         if (c instanceof JCheckBox)
         {
            JCheckBox cb = (JCheckBox)c;
            cb.setSelected(!cb.isSelected());
         }
      }
   }
   
   /**
    *  Starts the auditor as a standalone application.
    * @param args 
    */
   public static void main(String[] args)
   {
      // log4j is configured from the application's log settings before anything else runs. The
      // window then closes the whole program when it is closed.
      PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
      new AttributeProxyAuditWindow(true);
   }

   /**
    * Lists one row per proxy of the selected group: its key, database, every flag's value, and its
    * class.
    */
   private class ItemsTableModel extends AbstractTableModel
   {
      private ArrayList<String> columnNames;
      private ArrayList<ArrayList<Object>> data;

      public ItemsTableModel()
      {
         columnNames = new ArrayList<String>();
         columnNames.clear();
         columnNames.add("Key");
         columnNames.add("Database");
         columnNames.addAll(auditData.getFlags());
         columnNames.add("Class");                  
         
         data = new ArrayList<ArrayList<Object>>();      
      }

      public int getColumnCount()
      { return columnNames.size(); }
      
      /**
       * AbstractTableModel.setValueAt does nothing, so text typed into a Key cell is not kept.
       */
      public boolean isCellEditable(int row, int col)
      { return col == 0; }

      public int getRowCount()
      { return data.size(); }

      public String getColumnName(int col)
      { return columnNames.get(col); }

      public Object getValueAt(int row, int col)
      { return data.get(row).get(col); }
     
      public Class getColumnClass(int col)
      { return getValueAt(0, col).getClass(); }

      public void populateTable()
      {  // must populate all the data from the groups selected
         data.clear();
         // With no selected row, the first group is shown.
         int row = groupsTable.getSelectedRow();
         if (row < 0) row = 0;
         // The last groups column is the group code, the key into the grouped map. Before the
         // first sort the groups table has no columns, so column is -1: the groups model's
         // getValueAt catches the failed read and returns a plain Object, which is not a String,
         // and nothing is added.
         int column = groupsTable.getColumnCount()-1;
         SortedSet<String> attrsSet = null;
         
         Object key = groupsTable.getModel().getValueAt(row, column);
         if (key instanceof String)
         {  // We expect the key
            attrsSet = auditData.getGroupedAttributeProxies().get((String)key);
         }         
         if (attrsSet == null) return;  // Nothing to add to the list
         
         for (String proxyKey : attrsSet)
         {
            AttributeProxy proxy = Solution.getWorldAttributeProxy().get(proxyKey);
            ArrayList<Object> proxyData = new ArrayList<Object>();
            proxyData.add(proxy.getKey());
            proxyData.add(proxy.getDatabaseNameDefinedIn());
            
            // Walks getFlags in the same sorted order used for the column names, so each value
            // lands under its own flag column.
            for (String flag : auditData.getFlags())
            {  // Now collect the various flags
               if (flag.equals("reflective_default_mode"))
               {
                  // This flag shows getReflectiveDefaultsMode(), while every other flag shows a
                  // Boolean from isFlagSet.
                  proxyData.add(proxy.getReflectiveDefaultsMode());
               }
               else
               {
                  proxyData.add(new Boolean(proxy.isFlagSet(flag)));
               }
            }
            // Class.toString() gives "class " plus the fully qualified name, not the short name
            // used in the filter panel.
            proxyData.add(proxy.getClass().toString());
                        
            data.add(proxyData);
         }
         // A structure change makes the table re-read its columns as well as its rows.
         fireTableStructureChanged();
      }
   }
   
   /**
    * Lists one row per group: a running name, the member count, one decoded cell per selected
    * flag, and the raw group code.
    */
   private class GroupsTableModel extends AbstractTableModel
   {
      private ArrayList<String> columnNames;
      private ArrayList<ArrayList<Object>> data;

      public GroupsTableModel()
      {
         columnNames = new ArrayList<String>();
         data = new ArrayList<ArrayList<Object>>();
      }

      public int getColumnCount()
      { return columnNames.size(); }

      public int getRowCount()
      { return data.size(); }

      public boolean isCellEditable(int row, int col)
      { return col == 0; }
      
      public String getColumnName(int col)
      { return columnNames.get(col); }

      /**
       * Out-of-range reads are logged to standard output and answered with a plain Object instead
       * of being thrown. So getColumnClass returns Object's class when there are no rows.
       */
      public Object getValueAt(int row, int col)
      {
        try
        { return data.get(row).get(col); }
        catch (Exception ex)
        {
           System.out.println("Automatically Generated Exception Log(AttributeProxyAuditWindow.java,362)["
                 + ex.getClass() + "]: " + ex.getMessage());
           System.out.println(ex.getMessage());
        }
        return new Object();  /// makes the compiler happy
      }
     
      public Class getColumnClass(int col)
      { return getValueAt(0, col).getClass(); }

      public void populateTable()
      {
         columnNames.clear();
         columnNames.add("Group name");
         columnNames.add("Count");
         // The columns depend on the selected flags, so they are rebuilt on every refresh.
         columnNames.addAll(auditData.getsSelectedFlags());
         columnNames.add("Group code");
         /**** now populate the table data with the AttributeProxy flag lines ***/
         data.clear(); 
         Map<String, SortedSet<String>> groupedAttributes = auditData.getGroupedAttributeProxies();
         int i = 1;
         // Group numbers follow the grouped map's iteration order, which HashMap does not fix, so
         // "Group 1" is not tied to any particular code.
         for (String groupKey : groupedAttributes.keySet())
         {
            ArrayList<Object> items = new ArrayList<Object>();
            String groupName = "Group " + Integer.toString(i++);
            items.add(groupName);
            items.add(new Integer(groupedAttributes.get(groupKey).size()));
            int position = 0;
            for (String flagName : auditData.getsSelectedFlags())
            {
               // Reads one character of the code per selected flag, in the same sorted order
               // groupAttributes used. Code "10" with is_static and is_visible selected gives
               // true, then false. With no flags selected the key is "ungrouped" and this loop
               // does not run.
               int aFlagVal = Integer.parseInt(groupKey.substring(position,position+1));
               position++;
               Object boolOrInt = null;
               if (!flagName.equals("reflective_default_mode")) { boolOrInt = new Boolean((aFlagVal != 0)); }
               else { boolOrInt = new Integer(aFlagVal); }
               items.add(boolOrInt);
            }
            items.add(groupKey);
            data.add(items);
         }  
         // A structure change is needed because the column count varies with the number of
         // selected flags.
         fireTableStructureChanged();
      }
   }

}
