/*
 * Shows a panel for copying the possible options of one TypeObject to another, listing the
 * source's options twice: in a left table for the originals and a right table for the copies.
 * Pressing Done passes both lists to TypeObject.mapPossibleOptions. If the checkbox is ticked, it
 * then asks for each copied option which option of the target type it should follow, and moves it
 * by giving it that option's order value plus one. getInstance hides any earlier panel before
 * building a new one, and the constructor hands the panel to DataEditorMainFrame when one exists.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class OptionCopier extends ICETitledPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Last panel made by getInstance; the constructor itself never sets it.
	 */
	private static OptionCopier instance;
	private TypeObject fromType;
	private TypeObject toType;
	/**
	 * Both lists start with the same OptionObject references from fromType, in the same order, and
	 * the two tables display these lists.
	 */
	private List<OptionObject> originalOptions;
	private List<OptionObject> copiedOptions;
	
	private OptionListTableModel oldModel;
	private OptionListTableModel newModel;
	private JCheckBox changeOrder;

	
	public OptionCopier(final TypeObject from, final TypeObject to)
	{
		this.originalOptions = new LinkedList<OptionObject>();
		this.copiedOptions = new LinkedList<OptionObject>();
		this.fromType = from;
		this.toType = to;
		// The panel goes to the main frame before initComponents runs, so it is opened while still
		// empty and filled afterwards; without a main frame it is built but opened nowhere.
		DataEditorMainFrame frame = DataEditorMainFrame.getInstance();
		if (frame != null){
			frame.openPanel(this);
		}
		initComponents();
	}
	
	/**
	 * Returns nothing: the previous panel is hidden and dropped, and the new one is shown through
	 * its own constructor.
	 */
	public static void getInstance(TypeObject from, TypeObject to)
	{
		if (instance != null)
		{
			instance.setVisible(false);
			instance = null;
		}
		
		instance = new OptionCopier(from, to);
	}
	
	private void initComponents()
	{
		populateCopyOptions();

		this.setTitle("Copy Options");
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
		this.setBackground(Color.decode("#C3D4E8"));
		
		int[] columnWidths = { 1, 1};
		int[] rowHeights = { 1, 1, 1};
		double[] columnWeights = {1.0, 1.0 };
		// The middle row, which holds the two tables, gets 11 of every 13 units of spare height;
		// the label row and the button row get one each.
		double[] rowWeights = { 1.0, 11.0, 1.0 };
		gbl.columnWeights = columnWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights = rowHeights;
		gbl.columnWidths = columnWidths;
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel fromLabel = new JLabel("From Type: " + this.fromType.getId());
		fromLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(fromLabel, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel toLabel= new JLabel("To Type: " + this.toType.getId());
		toLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(toLabel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		oldModel = new OptionListTableModel(originalOptions, true);
		GenericTable genericTable = new GenericTable(oldModel);
		JPanel oldTablePanle = DataEditorUtilities.createTablePanel(genericTable);
		oldTablePanle.setBackground(Color.BLUE);
		this.add(oldTablePanle, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		newModel = new OptionListTableModel(copiedOptions, true);
		GenericTable nGenericTable = new GenericTable(newModel);
		JPanel newTablePanel = DataEditorUtilities.createTablePanel(nGenericTable);
		newTablePanel.setBackground(Color.BLUE);
		this.add(newTablePanel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		changeOrder = new JCheckBox("Change Option Order", true);
		this.add(changeOrder, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JButton done = new JButton("Done");
		done.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Runs before any reordering, so the prompts below list toType's options as they
				// stand after this call.
				TypeObject.mapPossibleOptions(fromType, originalOptions, toType, copiedOptions);
				if (shouldChangeOptionOrder())
				{
					// Prompt for new order of the options
					Iterator<OptionObject> iter = copiedOptions.iterator();
					while (iter.hasNext())
					{
						// Prompt for option order
						OptionObject option = iter.next();
						// The choice list is rebuilt for each option, so it reflects moves made
						// for earlier options; "Default" always leads it, so objects is never
						// empty and the length check always passes.
						List<Object> options = new LinkedList<Object>();
						List<OptionObject> possibleOptions = toType.getPossibleOptionVector();
						options.add("Default");
						options.addAll(possibleOptions);
						Object[] objects = options.toArray(new Object[0]); 
						
						if (objects != null && objects.length > 0){
							Object height = IceOptionPane.showInputDialog(null, "Pick Option to put \"" + option.getId() + "\" after",
									"Update Option Order", JOptionPane.QUESTION_MESSAGE, null, objects, objects[0]);
							// Only an OptionObject choice moves the option; picking "Default",
							// which is a String, or cancelling, which gives null, leaves its order
							// unchanged.
							if (height != null && height instanceof OptionObject){
								
								OptionObject afterOption = (OptionObject) height;
								changeOptionOrder(toType, afterOption, option);
							}
						}	
					}
				}
				// Shown after the loop whether or not the checkbox was ticked.
				IceOptionPane.showMessageDialog(null, "Finished");
			}
			
		});
		done.setPreferredSize(new Dimension(90, 30));
		this.add(done, gbc);
				
	}

	private void populateCopyOptions()
	{
		// Copies references, not options, so both lists point at fromType's own OptionObjects.
		Vector<OptionObject> possibleOptions = fromType.getPossibleOptionVector();
		Iterator<OptionObject> iterator = possibleOptions.iterator();
		while (iterator.hasNext())
		{
			OptionObject optionObject = iterator.next();
			originalOptions.add(optionObject);
			copiedOptions.add(optionObject);
		}
	}


	private boolean shouldChangeOptionOrder()
	{
		return changeOrder.isSelected();
	}
	
	/**
	 * Finds both options in toType's vector and sets the moved option's order to the chosen
	 * option's order plus 1.0; if afterOption sits at index 2 with order 5.0, option gets 6.0.
	 */
	private void changeOptionOrder(TypeObject toType2, OptionObject afterOption, OptionObject option)
	{
		int srcRow = toType2.getPossibleOptionVector().indexOf(option);
		int destRow = toType2.getPossibleOptionVector().indexOf(afterOption);
		toType2.setPossibleOptionsOrderFromEditor(srcRow, toType2.getPossibleOptionOrder().get(destRow) + 1.0F);
	}
	
}
