/*
 * Shows the children of the solution set selected in a tree as a grid of ImageToolButtons, one per
 * visible child, under a bold header with the set's id. A tree selection change rebuilds the panel
 * on the event thread and cancels the current 2D action. Rebuilding takes the old buttons out of
 * the shared button group and the static buttonVector, then creates new ones. It then sizes the
 * grid from the available width and adds the buttons row by row.
 */
package net.lanmerex.icelib.ui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.VisibleSolutionInterface;

/**
 * A panel which displays as a grid of image tool buttons for solutions. The
 * panel uses a GridBagLayout; the number of columns is derived from the
 * available width.
 * 
 * 
 */
public class ImageToolPanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = -4768285123665139086L;
	protected Ice2dPanel ice2DPanel;
	protected ButtonGroup toolButtonGroup;
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	JTree jTree;

	ActionListener listener;

	protected int desiredColumns;
	protected int desiredRows;

	/**
	 * Static, so all panels share one list, and it holds the buttons of whichever panel was
	 * populated last.
	 */
	public static Vector<Component> buttonVector = new Vector<Component>();

	protected int buttonCount = 0;
	protected String header;

	/**
	 * create image panel.
	 * 
	 * @param ice2dPanel
	 *        associated 2D panel
	 * @param grp
	 *        associated button group for listing solutions
	 * @param l
	 *        image tool listener for selectable buttons
	 * @param tree
	 *        tree representing available solutions
	 */
	public ImageToolPanel(Ice2dPanel ice2dPanel, ButtonGroup grp, ActionListener l, JTree tree) {
		super();

		this.jTree = tree;
		this.ice2DPanel = ice2dPanel;
		this.toolButtonGroup = grp;
		this.listener = l;
	}

	public void setGridLayout(SolutionSet ss) {
		int desiredWidth = 120;
		for(Component comp : getButtonVector()) {
			if(desiredWidth < comp.getWidth() * 2) desiredWidth = comp.getWidth() * 2;
		}
		
		// Cell width is twice the widest button but at least 120 px, and columns are the parent's
		// width (or this panel's width without a parent) divided by it. A 600 px parent with 48 px
		// buttons gives 5 columns. Anything under 120 px gives 0, which is raised to 1.
		desiredColumns = (this.getParent() == null?this.getWidth():this.getParent().getWidth()) / desiredWidth;
		if(desiredColumns == 0) desiredColumns++;

		// One row per child plus the header row. The placing loop stops early once the buttons run
		// out.
		desiredRows = ss.getChildCount() + 1;

		double[] colWeight = new double[desiredColumns];
		int[] colWidth = new int[desiredColumns];

		double[] rowWeight = new double[desiredRows];
		int[] rowHeight = new int[desiredRows];

		// With every weight zero, GridBagLayout hands extra space to no row or column and centres
		// the grid.
		for(int i = 0; i < desiredRows; i++) {
			rowWeight[i] = 0.0;
			rowHeight[i] = 0;
		}

		for(int i = 0; i < desiredColumns; i++) {
			colWeight[i] = 0.0;
			colWidth[i] = 0;
		}

		gbl.rowWeights = rowWeight;
		gbl.rowHeights = rowHeight;

		gbl.columnWeights = colWeight;
		gbl.columnWidths = colWidth;

		setLayout(gbl);
	}

	public void valueChanged(TreeSelectionEvent evt) {
		if(evt.getSource() instanceof JTree) {
			final JTree tree = (JTree) evt.getSource();
			final TreePath path = tree.getSelectionPath();
			this.jTree = tree;
			Runnable task = new Runnable() {
				public void run() {
					tree.expandPath(path);
					tree.scrollPathToVisible(path);
					ImageToolPanel.this.populateImagePanel();
				}
			};
			// Tree and panel changes belong on the event thread, so the task runs at once when
			// already there and is queued otherwise.
			if(EventQueue.isDispatchThread()) {
				task.run();
			} else {
				SwingUtilities.invokeLater(task);
			}
		}
		// Runs for every event, even one whose source is not a JTree.
		Render2D d2 = ice2DPanel.getMainPanel().getRender2D();
		if(d2 != null) d2.handleCancel(false);
	}

	public void populateImagePanel() {
		desiredRows = 0;
		desiredColumns = 0;
		Object component = null;
		try {
			// Without a tree, component stays null and nothing is rebuilt.
			component = jTree.getLastSelectedPathComponent();
		} catch(NullPointerException e) {
		}
		if(component instanceof SolutionSet) {
			populateImagePanel((SolutionSet) component);
			Render2D d2 = ice2DPanel.getRender2D();
			if(d2 != null) d2.setSolutionSet((SolutionSet) component);
		}
	}

	private void populateImagePanel(SolutionSet ss) {
		// This has to come before buttonVector.clear(), because removeAll takes the old buttons
		// out of the group by iterating that vector.
		this.removeAll();

		ImageToolPanel.buttonVector.clear();

		this.header = ss.getId();
		JLabel label = new JLabel(header);
		label.setFont(new Font("Arial", Font.BOLD, 14));

		Vector<VisibleSolutionInterface> sols = new Vector<VisibleSolutionInterface>();
		Iterator<?> it = ss.getChildren();

		while(it.hasNext()) {
			Object obj = it.next();
			if(obj instanceof VisibleSolutionInterface) {
				sols.add((VisibleSolutionInterface) obj);
			}
		}

		for(VisibleSolutionInterface sol : sols) {
			ImageToolButton b = new ImageToolButton(sol, ice2DPanel);
			toolButtonGroup.add(b);
			b.addActionListener(listener);
			ImageToolPanel.buttonVector.add(b);
		}

		setGridLayout(ss);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = ss.getChildCount();
		add(label, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;

		int i = 0;
		Vector<Component> buttons = getButtonVector();
		// Fills row-major from row 1: 12 buttons in 5 columns go 5, 5 and 2 over rows 1 to 3. The
		// labelled break ends both loops once every button is placed.
		outer: for(int rowNum = 1; rowNum < desiredRows; rowNum++) {
			for(int columnNum = 0; columnNum < desiredColumns; columnNum++) {
				if(!(buttons.size() > i)) break outer;
				gbc.gridx = columnNum;
				gbc.gridy = rowNum;
				add(buttons.get(i++), gbc);
			}
		}

		this.revalidate();
		this.repaint();
	}
	
	@Override
	public void removeAll() {
		super.removeAll();
		// With SWITCH_2D_PANELS set, old buttons stay in the group and the header and count are
		// left as they are.
		if (!IceApp.SWITCH_2D_PANELS) {
			for (Component button : ImageToolPanel.buttonVector) {
				this.toolButtonGroup.remove((ImageToolButton) button);
			}
			buttonCount = 0;
			header = "";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	public static Vector<Component> getButtonVector() {
		return buttonVector;
	}

	public static void setButtonVector(Vector buttonVector) {
		ImageToolPanel.buttonVector = buttonVector;
	}

	/**
	 * Replacing the tree rebuilds the grid from its current selection and then cancels the active
	 * 2D action.
	 */
	public void setJTree(JTree tree) {
		this.jTree = tree;
		populateImagePanel();
		Render2D d2 = ice2DPanel.getMainPanel().getRender2D();
		if(d2 != null) d2.handleCancel();
	}

}
