/*
 * Shows one shared dialog that lists a solution's non-visible items as a fully expanded tree with
 * a hidden root, under a header of logo, dealer contact lines and a button for a new custom item.
 * showEditor builds the dialog once, then init binds it to a solution, creates the controller
 * whose createTree supplies the tree, and registers for data model events. refresh rebuilds the
 * whole tree model on the Swing event thread whenever the window is activated, opened or
 * iconified, the data model changes, or a mouse event reaches this listener. A right-click popup
 * acts on selectedNode, and closing the window disposes the dialog and clears the shared instance.
 */
package net.lanmerex.icelib.main.custom.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.ui.CustomNonVisibleItemEditor;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.icelib.ui.NonVisibleItemEditor;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

public class NonVisibleItemList implements WindowListener, DataModelListener, MouseListener {
   private JTree tree = null;
   private IceDialog frame = null;
   private NonVisibleItemController controller = null;
   private JScrollPane treePane = null;
   private JPanel mainPanel = new JPanel();
   private JPanel controls = new JPanel();
   private GridBagLayout gbl = new GridBagLayout();
   private DefaultMutableTreeNode selectedNode = null;
   private DefaultMutableTreeNode lastSelectedNode = null;
   private Solution solution;
   /**
    * The one shared instance: null until the first showEditor call and again after destroy.
    */
   private static NonVisibleItemList editor = null;
   private ImageIcon ICE_LOGO = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Path.ICE_2D_ICONS + "ice_logo.gif"));

   /**
    * Handles only single clicks on an actual row (getRowForLocation gives -1 off rows). A left
    * click remembers the node in lastSelectedNode, which rightClickAction needs before it will
    * show a popup.
    */
   MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
         int selRow = tree.getRowForLocation(e.getX(), e.getY());
         if (selRow != -1) {
            if (e.getClickCount() == 1) {
               if (e.getButton() == MouseEvent.BUTTON3) {
                  rightClickAction(selRow, tree.getPathForLocation(e.getX(), e.getY()), tree.getSelectionPath(), e.getComponent(), e.getX(), e.getY());
               }
               if (e.getButton() == MouseEvent.BUTTON1) {
                  TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                  lastSelectedNode = (path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent());
               }
            }
         }
      };
   };
   /**
    * Set through setListenerId by whoever registers this listener; -1 until then.
    */
   private int listenerID = -1;

   /**
    * Makes the dialog visible while controller is still null; the window callbacks check for that
    * so refresh never reaches compileRoot without a controller. The header reads dealer fields
    * here, so solution must be non-null.
    */
   private NonVisibleItemList(Solution solution) {
      this.solution = solution;
      frame = new IceDialog(IceApp.getAAppFrame());
      frame.add(mainPanel);
      frame.setSize(760, 760);
      frame.setTitle("Non-visible Items");
      frame.addWindowListener(this);

      tree = new JTree();
      tree.setRootVisible(false);
      tree.addMouseListener(ml);

      treePane = new JScrollPane(tree);
      treePane.setVerticalScrollBar(new JScrollBar());
      treePane.setBorder(null);

      controls.setLayout(gbl);
      createControlPanel();

      mainPanel.setLayout(new BorderLayout());
      mainPanel.add("North", controls);
      mainPanel.add("Center", treePane);
      frame.setVisible(true);
      frame.setName("CustomLibraryEditor");
   }

   /**
    * init runs on every call, so each call creates a new controller and registers this listener
    * with the solution again. The header labels come only from the constructor, so they keep the
    * dealer details of the solution passed first.
    */
   public static void showEditor(Solution solution) {
      if (editor == null)
         editor = new NonVisibleItemList(solution);
      editor.init(solution);
   }

   public static NonVisibleItemList getInstance() {
      return editor;
   }

   public Window getMainWindow() {
      return frame;
   }

   public Solution getSolution() {
      return solution;
   }

   /**
    * controller must be assigned before refresh, because the queued rebuild calls compileRoot,
    * which uses it.
    */
   private void init(Solution solution) {
      this.solution = solution;
      controller = NonVisibleItemController.createInstance(solution);
      frame.setVisible(true);
      refresh();
      solution.addDataModelListener(this);
   }

   /**
    * Can be called from any thread, because the work is queued with invokeLater. Replacing the
    * model drops expansion state, so expandAll runs after setModel.
    */
   public void refresh() {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            tree.invalidate();
            tree.clearSelection();
            tree.setModel(new DefaultTreeModel(compileRoot()));
            expandAll();
            frame.repaint();
         }
      });
   }

   private DefaultMutableTreeNode compileRoot() {
      DefaultMutableTreeNode root = controller.createTree();
      return root;
   }

   /**
    * A popup appears only when the right-clicked node is the node last left-clicked and it holds a
    * NonVisibleItem. For example, left-clicking item A and then right-clicking item B does
    * nothing. selectedNode is set before show so the menu actions work on that node.
    */
   public void rightClickAction(int selRow, TreePath selPath, TreePath selectionPath, Component component, int x, int y) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) (selPath == null ? null : selPath.getLastPathComponent());
      if (node == null) {
         return;
      }
      if (lastSelectedNode != null && lastSelectedNode.equals(node)) {
         if (node.getUserObject() instanceof NonVisibleItem) {
            JPopupMenu popupMenu = createPopup();
            selectedNode = node;
            popupMenu.show(component, x, y);
         }
      } else {
         return;
      }
   }

   /**
    * On OK, removal is scheduled as a command that reads selectedNode when it runs, and the file
    * is marked modified right away.
    */
   private void removeNonVisibleItem() {
      int res = IceOptionPane.showConfirmDialog(frame, "Are you sure you want to remove this non-visible item?", "Remove non-visible item", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
      if (res == JOptionPane.OK_OPTION) {
         new RemoveNonVisibleItemCommand(solution).scheduleExecute(null);
         solution.setIceFileModified(true);
      }
   }

   /**
    * Custom items open in the custom editor and all others in the standard editor; both receive
    * the item's entity and the current solution.
    */
   private void editNonVisibleItem() {
      NonVisibleItem item = (NonVisibleItem) (selectedNode.getUserObject());
      if (item.isCustom()) {
         CustomNonVisibleItemEditor.getInstance(item.getEntity(), getSolution());
      } else {
         NonVisibleItemEditor.getInstance(item.getEntity(), getSolution());
      }

   }

   /**
    * A new menu is built for each right-click, with the entries Edit, Delete and Discounts in that
    * order.
    */
   public JPopupMenu createPopup() {
      JPopupMenu popupMenu = new JPopupMenu("Right Click PopUp");

      IceEventAction removeAction = new IceEventAction("Delete") {
         public void iceEventActionPerformed(ActionEvent e) {
            removeNonVisibleItem();
         }
      };

      IceEventAction editAction = new IceEventAction("Edit") {
         @Override
         public void iceEventActionPerformed(ActionEvent e) {
            editNonVisibleItem();
         }
      };

      IceEventAction discountAction = new IceEventAction("Discounts") {

         @Override
         public void iceEventActionPerformed(ActionEvent e) {
            // Clearing the selection first leaves only this item's entity selected for the
            // discount editor that is opened next.
            solution.unSelectAll();
            ((NonVisibleItem) (selectedNode.getUserObject())).getEntity().setSelected(true);
            AttributeExplorerMainFrame.showInstance(solution, frame, AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR, AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR);
         }

      };

      popupMenu.add(editAction);
      popupMenu.add(removeAction);
      popupMenu.add(discountAction);

      return popupMenu;
   }

   /**
    * Lays out a 5-column by 10-row grid. Base widths sum to 740 and base heights to 155. Columns 1
    * and 3 share extra width equally, and row 1 takes all extra height. The logo sits in column 1,
    * rows 1 to 7; dealer lines go in column 3, rows 1 to 5; the button spans all columns in row 8;
    * an empty panel fills row 9.
    */
   public void createControlPanel() {
      controls.removeAll();
      GridBagConstraints gbc = new GridBagConstraints();

      int[] w = { 20, 270, 200, 200, 50 };
      int[] h = { 5, 20, 20, 20, 20, 20, 10, 15, 20, 5 };
      double[] colw = { 0, .5, 0, .5, 0 };
      double[] rowh = { 0, .5, 0, 0, 0, 0, 0, 0, 0, 0 };

      gbl.columnWeights = colw;
      gbl.rowWeights = rowh;
      gbl.rowHeights = h;
      gbl.columnWidths = w;

      gbc.fill = GridBagConstraints.BOTH;

      JLabel iceLogo = new JLabel();
      iceLogo.setIcon(getLogo());
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.gridheight = 7;

      controls.add(iceLogo, gbc);

      JLabel name = new JLabel(solution.getDealerName());
      gbc.gridx = 3;
      gbc.gridy = 1;
      // gridheight must go back to 1 here, or every later label would also span 7 rows.
      gbc.gridheight = 1;
      controls.add(name, gbc);

      JLabel address = new JLabel(solution.getDealerAddress());
      gbc.gridx = 3;
      gbc.gridy = 2;
      controls.add(address, gbc);

      // Gives a line such as "City, Province Postal, Country".
      JLabel address2 = new JLabel(solution.getDealerCity() + ", " + solution.getDealerProvince() + " " + solution.getDealerPostalCode() + ", " + solution.getDealerCountry());
      gbc.gridx = 3;
      gbc.gridy = 3;
      controls.add(address2, gbc);

      JLabel phone = new JLabel("Phone: " + solution.getDealerPhone());
      gbc.gridx = 3;
      gbc.gridy = 4;
      controls.add(phone, gbc);

      JLabel fax = new JLabel("Fax: " + solution.getDealerFax());
      gbc.gridx = 3;
      gbc.gridy = 5;
      controls.add(fax, gbc);

      JButton addNew = new JButton("New Non-visible Item");
      addNew.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            CustomNonVisibleItemEditor.getInstance(null, getSolution());

         }
      });

      JPanel wrapper = new JPanel();
      wrapper.add(addNew);

      gbc.gridx = 0;
      gbc.gridy = 8;
      gbc.gridwidth = 5;
      controls.add(wrapper, gbc);

      JPanel border = new JPanel();
      gbc.gridx = 0;
      gbc.gridy = 9;
      gbc.gridwidth = 5;
      controls.add(border, gbc);
   }

   private ImageIcon getLogo() {
      return ICE_LOGO;
   }

   /**
    * getRowCount is checked again on each pass, so the rows that expanding a node reveals are
    * reached and expanded later in the same loop. For example, expanding the child at row 0 turns
    * its children into rows 1 and onward. An index error from a model change during the loop is
    * only logged.
    */
   private void expandAll() {
      try {
         if (tree != null) {
            for (int i = 0; i < tree.getRowCount(); i++) {
               tree.expandRow(i);
            }
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         System.err.println("NonVisibleItemList.expandAll(): ArrayIndexOutOfBoundsException");

      }
   }

   /**
    * Clearing the static field makes the next showEditor build a fresh dialog.
    */
   public void destroy() {
      frame.dispose();
      solution.removeDataModelListener(this);
      editor = null;
   }

   /**
    * controller is null during the constructor's setVisible call, before init has run.
    */
   public void windowActivated(WindowEvent e) {
      if (controller == null)
         return;
      refresh();
   }

   public void windowClosed(WindowEvent e) {
   }

   public void windowClosing(WindowEvent e) {
      destroy();
   }

   public void windowDeactivated(WindowEvent e) {
   }

   public void windowDeiconified(WindowEvent e) {
   }

   public void windowIconified(WindowEvent e) {
      if (controller == null)
         return;
      refresh();
   }

   public void windowOpened(WindowEvent e) {
      if (controller == null)
         return;
      refresh();
   }

   @Override
   public void dataModelChanged(DataModelChangedEvent event) {
      refresh();
   }

   @Override
   public void setListenerId(int id) {
      listenerID = id;
   }

   @Override
   public int getListenerId() {
      return listenerID;
   }

   @Override
   public int getStage() {
      return 1;
   }

   /**
    * doAction removes the item held by selectedNode at execution time, re-solves, and fires model
    * events. Those events reach dataModelChanged and rebuild the tree.
    */
   class RemoveNonVisibleItemCommand extends Command {
      public RemoveNonVisibleItemCommand(Solution solution) {
         super(solution, true);
      }

      protected boolean doAction() {
         controller.removeEntity((NonVisibleItem) selectedNode.getUserObject());
         solution.solve();
         solution.fireModelEvents();
         return true;
      }

   }

   /**
    * Each of clicked, entered and exited rebuilds the tree; pressed and released do nothing.
    */
   @Override
   public void mouseClicked(MouseEvent e) {
      refresh();
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      refresh();
   }

   @Override
   public void mouseExited(MouseEvent e) {
      refresh();
   }

   @Override
   public void mousePressed(MouseEvent e) {
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }
}
