/*
 * Builds and runs the test browser window. The constructor reads the test folder and CSV paths
 * from a properties file, loads the CSV table, builds the folder tree, and shows it in a tree
 * table whose columns are Test, Test Status and Part Status followed by the CSV's own columns. It
 * then serves as the table's mouse listener: a click is first passed to the node under the
 * pointer, which may add popup items, and a right-click then adds global items for saving or
 * reloading the CSV and choosing a new test folder.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.siftests;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableModel;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

import org.jdesktop.swingx.JXTreeTable;

public class SIFTester implements MouseListener
{
	private Solution solution;
	private SimpleTreeTableFrame treeTableFrame;
	private CSVKeyTable csvTable;
	private TestFolderNode root;
	private String propertyFilePath;
	
	/**
	 * Stored for callers through getQuoteType only.
	 */
	private int quoteType = -1;
	public SIFTester(Solution pSolution, int pQuoteType, String pPropertyFilePath)
	{	
		quoteType = pQuoteType;
		solution = pSolution;
		propertyFilePath = pPropertyFilePath;
		// Needs the TestPath and CSVFile keys in the properties file; the CSV is loaded before the
		// tree is built.
		File testFolderPath = new File(getProperty("TestPath"));
		
		
		csvTable = new CSVKeyTable();
		File teamPNCSV = new File(getProperty("CSVFile"));
		csvTable.load(teamPNCSV);
		
		
		root = new TestFolderNode(this, testFolderPath);
		
		// Cloning leaves the CSV table's own column list untouched while the three fixed columns
		// go in at positions 0 to 2.
		Vector tableColumns = (Vector)csvTable.getColumnNames().clone();
		tableColumns.add(0, "Test");
		tableColumns.add(1, "Test Status");
		tableColumns.add(2, "Part Status");
		
		SimpleTreeTableModel treeTableModel = new SimpleTreeTableModel(root, tableColumns);
		JXTreeTable treeTable = new JXTreeTable(treeTableModel);
		treeTableFrame = new SimpleTreeTableFrame("Tests",treeTable);
		treeTableFrame.getTable().setRootVisible(true);
		treeTableFrame.getTable().addMouseListener(this);
		treeTableFrame.getTable().setTreeCellRenderer(new CellRenderer());
		treeTableFrame.setVisible(true);
		treeTableFrame.repaint();
	}
	
	/**
	 * Re-reads the properties file on every call, so edits to it take effect without a restart; it
	 * returns null when the key is absent or on any read failure.
	 */
	public String getProperty(String pName)
	{
		try (FileInputStream in = new FileInputStream(propertyFilePath))
		{
			Properties props = new Properties();
			props.load(in);
			return props.getProperty(pName);
		}
		catch (Exception err)
		{
			System.out.println("Automatically Generated Exception Log(SIFTester.java,79)["+err.getClass()+"]: "+err.getMessage());
			err.printStackTrace();
			return null;
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent pEvent)
	{
		JPopupMenu popUpMenu = new JPopupMenu();
		JXTreeTable treeTable = (JXTreeTable)pEvent.getSource();
		
		int i = pEvent.getX();
		int j = pEvent.getY();
		TreePath treePath = treeTable.getPathForLocation(i, j);
		if(treePath!=null)
		{
			Object obj = treePath.getLastPathComponent();
			if(obj!=null)
				if(obj instanceof BaseNode)
					((BaseNode)obj).mouseClicked(pEvent, popUpMenu);
					
		}
		if(pEvent.getButton() == MouseEvent.BUTTON3)
		{
			popUpMenu.add(new AbstractAction("Save Section CSV")
			{
				public void actionPerformed(ActionEvent pEvent2)
				{
					// Always saves to the CSVFile path from the properties, even after another
					// file was loaded through Select New Section CSV.
					File teamPNCSV = new File(getProperty("CSVFile"));
					csvTable.save(teamPNCSV);
					IceOptionPane.showMessageDialog(getFrame(), "File has been saved: "+teamPNCSV);
				}
			});
			
			popUpMenu.add(new AbstractAction("Select New Test Path")
			{
				public void actionPerformed(ActionEvent pEvent2)
				{
					IceFileChooser ifc = new IceFileChooser();
					ifc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					ifc.showOpenDialog(getFrame());
					
					File f = ifc.getSelectedFile();
					if (f != null)
					{
						// Reuses the same root object, clearing its children before loadPath
						// refills them, then makes the model reload from it.
						root.removeAllChildren();
						root.loadPath(f);
						
						SimpleTreeTableModel treeTableModel = (SimpleTreeTableModel) getFrame().getTable().getTreeTableModel();
						treeTableModel.reload(root);
						getFrame().repaint();
					}
				}
			});
			
			popUpMenu.add(new AbstractAction("Select New Section CSV")
			{
				public void actionPerformed(ActionEvent pEvent2)
				{
					IceFileChooser ifc = new IceFileChooser();
					ifc.showOpenDialog(getFrame());

					File f = ifc.getSelectedFile();
					if (f != null)
					{
						// Loads into the existing table object that every node reaches through
						// getCSVTable, so a repaint is enough to show the new values.
						csvTable.load(f);
						getFrame().repaint();
					}

				}
			});
		}
		
		// Left-clicks add no items, so the menu is shown only when a node or right-click added
		// something.
		if(popUpMenu.getComponentCount()>0)
			popUpMenu.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
	}
	
	@Override
	public void mousePressed(MouseEvent pEvent)
	{
	}
	@Override
	public void mouseReleased(MouseEvent pEvent)
	{
	}
	@Override
	public void mouseEntered(MouseEvent pEvent)
	{
	}
	@Override
	public void mouseExited(MouseEvent pEvent)
	{
	}
	
	public CSVKeyTable getCSVTable()
	{
		return csvTable;
	}
	
	public SimpleTreeTableFrame getFrame()
	{
		return treeTableFrame;
	}
	
	public Solution getSolution()
	{
		return solution;
	}
	
	public int getQuoteType()
	{
		return quoteType;
	}
	
	/**
	 * Lets each node style its own label after the default renderer has built it.
	 */
	class CellRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSel, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)
		{
			Component render = super.getTreeCellRendererComponent(pTree, pValue, pSel, pExpanded, pLeaf, pRow, pHasFocus);
			if (pValue instanceof BaseNode)
				render = ((BaseNode)pValue).render(pTree, render, pSel, pExpanded, pLeaf, pRow, pHasFocus);
			
			return render;
		}
	}
	

}
