/*
 * Shows a window listing the entities currently selected in a Solution, with one information panel
 * per entry shown beside the list. The frame registers as the solution's selection listener and
 * rebuilds the list on each selection change while the checkbox is ticked. It unregisters when the
 * OK button is pressed or the window is closed. A rebuild fills the name list and the infoPanels
 * vector in the same order on the event dispatch thread, and selecting a list row picks its panel
 * by index. A debug-only right-click menu copies the hash code shown in brackets on the selected
 * entry.
 */
package net.lanmerex.icelib.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class InformationFrame
extends JFrame
implements  ListSelectionListener,
            ActionListener,
            SelectionListener,
            WindowListener, 
            WindowConfigurable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Holds one panel per list entry at the same index; setInfoPanel relies on the two staying
     * aligned.
     */
    private Vector<JPanel> infoPanels = new Vector<JPanel>();
    private JList list;
    private Solution solution;
    private JScrollPane infoScrollPane = null;
    
    /**
     * Mirrors the checkbox. While false, selection changes from the solution are ignored.
     */
    private boolean isListeningToSelection = true;
    
    public InformationFrame(Solution solution, Component c) {
        
        // The frame stays registered until the window closes; windowClosing or the OK button removes the listener.
        solution.addSelectionListener(this);
        
        this.solution = solution;
        addWindowListener(this);
        init();
        // Runs after init has already made the frame visible.
        WindowProperties.register(this);
    }

    private void init() {

        GridBagLayout gridBagLayout1 = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        //set up the grid
        int w[] = {10,150,10,50,10};
        // Five columns and five rows with 10 pixel gaps between cells. Only column 3 (the info
        // pane) takes extra width and only row 1 takes extra height, so the list keeps its fixed
        // width while the info pane grows.
        double wc[]    = {0, 0, 0, 1, 0};
        int h[]         = {10,100,10,10,10};
        double wh[]    = {0, 1, 0, 0, 0};
        gridBagLayout1.columnWeights = wc;
        gridBagLayout1.rowWeights = wh;
        gridBagLayout1.rowHeights = h;
        gridBagLayout1.columnWidths = w;
        getContentPane().setLayout(gridBagLayout1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;

        // set default close
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // set the title
        setTitle("Information");

        // set some initial properties
        setSize(1024, 768);
        
        setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
        
        // set the location to the center of the current screen
        GuiUtilities.centerOnScreen(this);

        // create a JList
        list = new JList(new DefaultListModel());
        list.addMouseListener(this.new InformationRightClickMenu());
        list.addListSelectionListener(this);
        // The model is still empty here, so this selects nothing; updateList later selects the
        // first entry.
        list.setSelectedIndex(0);

        JScrollPane scrollList = new JScrollPane(list);
        scrollList.setPreferredSize(new Dimension(190, 200));

        // Create a button
        JPanel panel = new JPanel();
        JButton button = new JButton("OK");
        button.addActionListener(this);
        panel.add(button);

        // add to the frame
        constraints.gridx = 1;
        constraints.gridy = 1;
        getContentPane().add(scrollList, constraints);

         // add scroll panel
        infoScrollPane = new JScrollPane();
        infoScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        infoScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints.gridx = 3;
        constraints.gridy = 1;
        getContentPane().add(infoScrollPane, constraints);

        // add to the frame
        constraints.gridx = 1;
        constraints.gridy = 3;
        // Spans columns 1 to 3, so the OK button centres under both the list and the info pane.
        constraints.gridwidth = 3;
        getContentPane().add(panel, constraints);
        

        // add the check box
        constraints.gridx = 3;
        constraints.gridy = 4;
        constraints.gridwidth = 3;
        constraints.anchor = GridBagConstraints.EAST;
        // With no fill and an EAST anchor, the checkbox keeps its natural size at the right edge.
        constraints.fill = GridBagConstraints.NONE;
        JCheckBox checkbox = new JCheckBox("Update on Selection Change", true);
        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                
                //get the object that performed the action
                Object o = arg0.getSource();
                
                if (o instanceof JCheckBox) {
                    // Turning updates back on refreshes at once, so selections made while paused
                    // are shown.
                    isListeningToSelection = ((JCheckBox) o).isSelected();
                    if (isListeningToSelection)
                        updateList();
                    
                }
            }
        });
        getContentPane().add(checkbox, constraints);
        
        updateList();
        // show the frame
        setVisible(true);
    }

    private void updateList() {
    	Vector<Selectable> entities = new Vector<Selectable>();
    	// Copies the selection into a new vector before the work is queued for the event dispatch
    	// thread.
    	entities.addAll(solution.getSelectedEntities());
        updateSelectionListUI(entities);
    }


	public void updateSelectionListUI(final Vector<Selectable> selectedEntities) {
    	// Always queued, even when called on the event dispatch thread, so the list is rebuilt
    	// after the current event finishes.
    	SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {				
		    	List<String> names = new LinkedList<String>();
		    	
		    	//populate the names list with the name of each object
		    	if (!IceBoxApp.COLLAPSIBLE_INFO_PANEL) {
		    		// In non-collapsible mode only InfoPaintable entities are listed. Each one is
		    		// also cast to EntityObject, so any selected InfoPaintable must be an
		    		// EntityObject.
		    		infoPanels.clear();
		    		Vector<InfoPaintable> paintables = new Vector<InfoPaintable>();
		    		for (Selectable selectedEntity : selectedEntities) {
		    			if (selectedEntity instanceof InfoPaintable)
		    				paintables.add((InfoPaintable) selectedEntity);
		    		}
			    	// Each name is the entity's description, or its id when the description is
			    	// blank, such as "  ". The entity fills its own panel.
			    	for (InfoPaintable ip : paintables) {

			    		//get the name
			    		String name = ((EntityObject) ip).getDescription();
			    		
			    		//if the name is empty, set it to the oid
			    		if (name.trim().length()==0)
			    			name = ((EntityObject) ip).getId();
			    		
				    	String lpn = name;
				    	// The bracketed hash code suffix, as in "Pump [12345]", is what the debug
				    	// right-click menu reads back.
				    	if (IceApp.displayDebugMenu)
				    		lpn += " ["+ip.hashCode()+"]";
			    		names.add(lpn);
			    		
			    		// create the bucket
			    		JPanel panel = new JPanel();
			    		
			    		// populate the info
			    		ip.populateInfoPanel(panel);
			    		
			    		// add the bucket to the vector
			    		infoPanels.add(panel);
			    		
			    	}
		    	} else {
		    		infoPanels.clear();
		    		for (Object selectedEntity : selectedEntities) {
		    			if (selectedEntity instanceof EntityObject) {
		    				EntityObject entityObject = (EntityObject) selectedEntity;
				    		//get the name
				    		String name = entityObject.getDescription();
				    		
				    		//if the name is empty, set it to the oid
				    		if (name.trim().length()==0)
				    			name = entityObject.getId();
				    		
					    	String lpn = name + " ["+entityObject.hashCode()+"]";
				    		names.add(lpn);
				    		
				    		// create the bucket
				    		JPanel panel = new JPanel();
				    		
				    		// populate the info
				    		entityObject.populateCollapsibleInfoPanel(panel);
				    		
				    		// add the bucket to the vector
				    		infoPanels.add(panel);
		    			} else {
		    				// Thrown inside the queued task, so it surfaces on the event dispatch
		    				// thread. The list model is left unchanged while infoPanels has
		    				// already been cleared and partly refilled.
		    				throw new IllegalStateException("Cant show information on non entity object");
		    			}
		    		}
		    	}
		    	ListModel model = list.getModel();
		    	
		    	// Clearing the model fires selection changes that reach setInfoPanel, which shows
		    	// the blank label while no row is selected.
		    	if (model instanceof DefaultListModel) {
		    		DefaultListModel dfm = (DefaultListModel) model;
		    		dfm.clear();
		    		for (String n : names) {
		    			dfm.addElement(n);
		    		}
		    	} 

		    	// Selecting the first row shows its panel; on an empty list the call does nothing.
		    	list.setSelectedIndex(0);
			}
		});
	}

	public void valueChanged(ListSelectionEvent e) {
        // this will get the new panel and put it into the scroll pane
        setInfoPanel();
    }

    private void setInfoPanel() {
        // get the selected index
        int i = list.getSelectedIndex();

        // set in the info
        JComponent p;
        // -1 means no row is selected, as with an empty list or during clearing; a blank label
        // then replaces the old panel.
        if (i==-1) {
            p = new JLabel(" ");
        } else {
            p = (JComponent) infoPanels.get(i);
        }
        infoScrollPane.setViewportView(p);
    }

    public void actionPerformed(ActionEvent evt) {
        // Unregisters before disposing, so the solution stops notifying a closed frame.
        destroy();
        dispose();
    }
    
    public void selectionChanged(SelectionEvent e) {
    	if (isListeningToSelection())
    		updateList();
    }

	
	private boolean isListeningToSelection() {
		return isListeningToSelection;
	}

	public void windowActivated(WindowEvent e) { }

    public void windowClosed(WindowEvent e) { }

    public void windowClosing(WindowEvent e) { 
    	// Closing with the window control also unregisters; the dispose itself comes from
    	// DISPOSE_ON_CLOSE.
    	destroy();
    }

    private void destroy() {
    	solution.removeSelectionListener(this);
    }

	public void windowDeactivated(WindowEvent e) { }

    public void windowDeiconified(WindowEvent e) { }

    public void windowIconified(WindowEvent e) { }

    public void windowOpened(WindowEvent e) { }
    
	public String getConfigurableKey() {
		return "Information";
	}

	public Window getWindow() {
		return this;
	}

	/**{@inheritDoc}*/
	public HashMap<String, String> getCustomProperties() {
		// no custom properties for this window
		return null;
	}

	public void applyCustomProperties(Properties p) { }

	public void applyDefaultProperties(Window w) { }

	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}
	
	// Helper Classes
	private final class InformationRightClickMenu implements MouseListener {

		public void mouseClicked(MouseEvent e) { }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mouseReleased(MouseEvent e) { }

		public void mousePressed(MouseEvent e) {
			// Acts on press rather than click, and only in debug mode. Entries built in debug mode
			// always carry a bracketed hash code.
			if (e.getButton() == MouseEvent.BUTTON3 && IceApp.displayDebugMenu) {
				Object o = list.getSelectedValue();
				if (o != null) {
					String str = o.toString();
					// Takes the text between the last "[" and the last "]", so "Pump [12345]"
					// gives "12345" even if the name has earlier brackets.
					String hashCode = str.substring(str.lastIndexOf("[")+1, str.lastIndexOf("]"));
					JPopupMenu menu = new JPopupMenu();
					// Both items act on the selected entry, which may differ from the row under
					// the pointer.
					menu.add(new InformationPopup(hashCode));
					menu.add(new InformationIfPopup(hashCode));
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

        class InformationIfPopup extends JMenuItem {
    		private static final long serialVersionUID = -1L;
    		/**
    		 * The %s is swapped by plain string replacement, so hash 12345 yields
    		 * "if(hashCode()==12345)" followed by a tab-indented print line.
    		 */
    		private final String IF_STATEMENT = "if(hashCode()==%s)\n\tSystem.out.println(this);";

    		public InformationIfPopup(final String hashCode) {
    			super("Copy IF with HashCode");
    			addActionListener(new ActionListener() {
    				public void actionPerformed(ActionEvent arg0) {
    					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(IF_STATEMENT.replace("%s", hashCode)), null);
    				}
    			});
    		}
    	}

        class InformationPopup extends JMenuItem {
    		private static final long serialVersionUID = -1L;

    		public InformationPopup(final String hashCode) {
    			super("Copy HashCode");
    			addActionListener(new ActionListener() {
    				public void actionPerformed(ActionEvent arg0) {
    					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(hashCode), null);
    				}
    			});
    		}
    	}
	}
}
