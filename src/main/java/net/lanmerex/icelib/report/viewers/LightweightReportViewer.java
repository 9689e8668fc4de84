/*
 * Builds a Swing window that shows a LightweightReport as a tree beside a details panel, under a
 * header holding a logo, blank labels and expand/collapse buttons. The viewer registers for the
 * solution's selection events when constructed and unregisters in destroy. Selecting a tree node
 * paints that node's details into the right-hand panel. Double-clicking a node marks it selected
 * and fires the solution's selection events, and any selection change repaints the frame so the
 * renderer recolours nodes. setRootNode swaps the tree contents, and refresh reinstalls the model
 * on the event dispatch thread.
 */
package net.lanmerex.icelib.report.viewers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.report.lightweight.LightweightReport;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;
import net.dalmedex.icebox.utilities.Path;

public class LightweightReportViewer implements WindowListener, TreeSelectionListener,SelectionListener{
    private LightweightReport lwReport;
    /**
     * Placeholder root shown until setRootNode replaces it; it is a plain DefaultMutableTreeNode,
     * so selecting it leaves the details panel empty.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("TEST TEST TEST");
    private JTree tree = null;
    private JFrame frame = null;
    private JPanel mainPanel = new JPanel();
    private JPanel controls = new JPanel();
    private JScrollPane treePane = null;
    private JPanel entityInfo = new JPanel();
    private GridBagLayout gbl = new GridBagLayout();
    private JPanel entityInfoContainer = new JPanel();
    private ImageIcon LANMEREX_LOGO = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Path.PATH_QUOTE_LANMEREX_LOGO_GIF));

    public LightweightReportViewer(LightweightReport lwReport){
        this.lwReport = lwReport;
        // Registration happens before the frame is built; a failure is only logged, so the window
        // still opens, just without selection updates.
        addAsSelectionListener();
        frame = new JFrame();//Build Form
        frame.add(mainPanel);
        frame.setSize(760,900);
        frame.setFont(new Font("Tahoma",Font.PLAIN,11));
        frame.addWindowListener(this);
        frame.setTitle(lwReport.getName());
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
        frame.setBackground(Color.WHITE);
        //create the tree
        tree = new JTree(rootNode);
        //add listener
        tree.addTreeSelectionListener(this);
        // The renderer keeps this viewer so it can reach the solution's selected entities through
        // getReport.
        tree.setCellRenderer(new CustomLightweightReportViewerRenderer(this));
        // treeMouseListener is set by a field initializer, which Java runs before this constructor
        // body, so it is already non-null here.
        tree.addMouseListener(treeMouseListener);
        treePane = new JScrollPane(tree);
        treePane.setVerticalScrollBar(new JScrollBar());
        treePane.setBorder(null);

        //create entity container
        entityInfoContainer.setSize(frame.getWidth()/3,frame.getHeight());
        // A third of the 760-pixel frame width (253 pixels) and the full 900-pixel height; the
        // preferred and minimum sizes keep the split pane from squeezing the panel below that.
        entityInfoContainer.setPreferredSize(new Dimension(frame.getWidth()/3,frame.getHeight()));
        entityInfoContainer.setMinimumSize(new Dimension(frame.getWidth()/3,frame.getHeight()));
        entityInfoContainer.setLayout(new GridBagLayout());
        entityInfoContainer.setBackground(Color.WHITE);
        createEntityContainer();
        //create control panel
        controls.setLayout(gbl);
        createControlPanel();
        //set up main panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(treePane);
        splitPane.setRightComponent(entityInfoContainer);
        // The divider sits 490 pixels from the left, giving the tree most of the 760-pixel width.
        splitPane.setDividerLocation(490);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(BorderLayout.CENTER,splitPane);
        mainPanel.add(BorderLayout.NORTH,controls);
    }

    private void addAsSelectionListener(){
        try {
            lwReport.getSolution().addSelectionListener(this);
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(LightweightReportViewer.java,125)[" + ex.getClass()
                    + "]: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void removeAsSelectionListener(){
        try {
            lwReport.getSolution().removeSelectionListener(this);
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(LightweightReportViewer.java,137)[" + ex.getClass()
                    + "]: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     *
     * @return the report this viewer is displaying
     */
    public LightweightReport getReport() {
        return lwReport;
    }

    public void refresh(){
        if(SwingUtilities.isEventDispatchThread()){
            try{
                tree.invalidate();
                tree.clearSelection();
                // A new model is needed for the tree to show a replaced rootNode; the selection is
                // cleared first so no selected path points into the previous root.
                tree.setModel(new DefaultTreeModel(rootNode));
                frame.repaint();
            }catch(ArrayIndexOutOfBoundsException e){
                // The list is probably empty.
            }

        } else {
            // Off the event dispatch thread, the call is re-posted so the Swing updates above
            // always run on that thread.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    refresh();
                }
            });
        }
    }
    
    public void destroy() {
        // Unregisters before disposing, so the solution stops notifying a viewer whose frame is
        // gone.
        removeAsSelectionListener();
        frame.dispose();
    }

    /**
     * Subclasses should override this with the implementation for building the controls panel.
     *
     * @param controlsPanel the controls panel
     */
    public void buildControlsPanel(JPanel controlsPanel) {

    }


    @Override
    public void windowActivated(WindowEvent arg0){}
    @Override
    public void windowClosed(WindowEvent arg0){}
    @Override
    public void windowClosing(WindowEvent arg0) {
        // Closing the window destroys the report itself, not only the frame. Afterwards getReport
        // returns null, and calls through lwReport end in the catch blocks of the helper methods,
        // which only log.
        lwReport.destroy();
        lwReport = null;
    }
    @Override
    public void windowDeactivated(WindowEvent arg0){}
    @Override
    public void windowDeiconified(WindowEvent arg0){}
    @Override
    public void windowIconified(WindowEvent arg0){}
    @Override
    public void windowOpened(WindowEvent arg0) {
    }

    MouseListener treeMouseListener = new MouseAdapter(){
        public void mousePressed(MouseEvent event){
            int row = tree.getRowForLocation(event.getX(), event.getY());           
            TreePath path = tree.getPathForLocation(event.getX(), event.getY());
            // -1 means the press was not on any row; in that case there is no path either, so this
            // check guards the use of path below.
            if(row != -1) {
                if(event.getClickCount() == 2) {
                    Object node = path.getLastPathComponent();
                    if(node instanceof LightweightReportNode){
                        ((LightweightReportNode)node).setSelected(true);
                        // After the node is marked, the solution notifies its selection listeners;
                        // selectionChanged then repaints so the renderer can recolour nodes.
                        fireSelectionEvents();
                    }                    
                }
            }
        }
    };

    @Override
    public void valueChanged(TreeSelectionEvent evt) {
        //remove all elements
        entityInfo.removeAll();
        Object node = evt.getPath().getLastPathComponent();
        if(node instanceof LightweightReportNode){
            ((LightweightReportNode)node).paintDetails(entityInfo);
        }
        // Components were added or removed after layout, so the panel must be revalidated and
        // repainted before they appear.
        entityInfo.revalidate();
        entityInfo.repaint();
    }

    public void fireSelectionEvents(){
        try {
            lwReport.getSolution().fireSelectionEvents();
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(LightweightReportViewer.java,266)[" + ex.getClass()
                    + "]: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void createEntityContainer(){
        JPanel nudge = new JPanel();
        nudge.setBackground(Color.BLUE);
        entityInfo.setBackground(Color.WHITE);
        // Passes nudge and entityInfo to the helper as a two-row, one-column array.
        GenericGridBagLayout.setupGridBagedPanel(new Component[][]{{nudge},{entityInfo}}, 0, entityInfoContainer, 1, 0);
    }

    public void createControlPanel(){
        // Clearing first lets this method run again without adding duplicate components.
        controls.removeAll();
        controls.setBackground(Color.WHITE);
        GridBagConstraints c = new GridBagConstraints();
        // The layout has five columns and ten rows; the minimum row heights sum to 155 pixels.
        int[] columnWidth = {20,270,200,200,50};
        int[] rowHeight = {5,20,
                           20,20,
                           20,20,
                           10,15,
                           20,5
        };
        // Only columns 1 and 3 carry weight, so spare width is split equally between them; in
        // rowWeight only row 1 is non-zero, so it takes all spare height.
        double[] columnWeight = {0.0,0.5,0.0,0.5,0.0};
        double[] rowWeight = {0.0,0.5,
                              0.0,0.0,
                              0.0,0.0,
                              0.0,0.0,0.0,0.0
        };
        gbl.columnWeights = columnWeight;
        gbl.rowWeights = rowWeight;
        gbl.rowHeights = rowHeight;
        gbl.columnWidths = columnWidth;
        c.fill = GridBagConstraints.BOTH; //resize objects to compensate for unused space
        //COLUMN 1 data:            
        JLabel imageLabel = new JLabel();
        imageLabel.setIcon(LANMEREX_LOGO);
        c.gridx = 1;
        c.gridy = 1;
        // The logo spans rows 1 to 7 of column 1.
        c.gridheight = 7;
        controls.add(imageLabel,c);

        //COLUMN 3 data:
        JLabel sLabel = new JLabel("");
        c.gridx = 3;
        c.gridy = 1;
        // The constraints object is reused, so gridheight must go back to 1; otherwise every label
        // would inherit the logo's span of 7.
        c.gridheight = 1;
        controls.add(sLabel,c);
        JLabel rLabel = new JLabel("");
        c.gridx = 3;
        c.gridy = 2;
        controls.add(rLabel,c);
        JLabel titleLabel = new JLabel("");
        c.gridx = 3;
        c.gridy = 3;
        controls.add(titleLabel,c);
        JLabel wLabel = new JLabel("");
        c.gridx = 3;
        c.gridy = 4;
        controls.add(wLabel,c);
        JLabel hLabel = new JLabel("");
        c.gridx = 3;
        c.gridy = 5;
        controls.add(hLabel,c);

        //expand/collapse buttons across all columns
        JPanel buttons = new JPanel();
        buttons.setBackground(Color.WHITE);
        JButton expandAll = new JButton("Expand all");
        expandAll.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                // getRowCount grows as rows expand, so the forward loop also reaches rows revealed
                // by earlier iterations and opens the whole tree.
                for(int i=0;i<tree.getRowCount();i++){
                    tree.expandRow(i);
                }
            }
        });
        buttons.add(expandAll);
        JButton closeAll = new JButton("Collapse all");
        closeAll.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Collapsing from the last row upwards leaves the indices of rows not yet visited
                // unchanged.
                for(int i=tree.getRowCount()-1;i>=0;i--){
                    tree.collapseRow(i);
                }
            }
        });
        buttons.add(closeAll);
        c.gridx = 0;
        c.gridy = 8;
        // The buttons span all five columns, and gridwidth stays 5 for the footer below.
        c.gridwidth = 5;
        controls.add(buttons,c);

        JPanel footer = new JPanel();
        footer.setBackground(Color.BLUE);
        c.gridx = 0;
        c.gridy = 9;
        c.gridwidth = 5;
        controls.add(footer,c);
    }
    
    public void setRootNode(DefaultMutableTreeNode root) {
        // The new root is not shown until refresh installs a model built on it.
        this.rootNode = root;
        refresh();
    }

    public JScrollPane getTreePane() {
	return treePane;
    }

    public void setTreePane(JScrollPane treePane) {
	this.treePane = treePane;
    }

    public void setVisible(boolean visible) {
        frame.setVisible(visible);
    }

   @Override
   public void selectionChanged(SelectionEvent evt){
      // Repainting makes the renderer query the solution's selected entities again.
      frame.repaint();
   }

}
