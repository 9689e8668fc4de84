/*
 * Window that lists types and shows, for the selected type, the text report and indicator table
 * from OptionIndicatorReporter.testType. init must run once before use: it builds the frame,
 * registers this panel for list selection and button clicks, and shows the window. addType,
 * removeType and clear then change the list. Selecting a type reruns testType into fresh buffers
 * and shows the results, and the button opens the selected type in the main data editor frame.
 */
package net.lanmerex.icelib.ui.dataEditor.indicators;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;

public class TypeReportPanel extends JPanel implements
		ListSelectionListener, ActionListener {

	public JList typeList = new JList();
	public DefaultListModel typeListModel = new DefaultListModel();
	public JTextArea reportTextArea = new JTextArea();

	public JTable reportTable;
	public OptionIndicatorTableModel reportTableModel;

	public JButton openButton = new JButton("Open In Sculptor");

	public void init() {
		JFrame jf = new JFrame();
		jf.setContentPane(this);

		typeList.setModel(typeListModel);
		typeList.addListSelectionListener(this);
		// A prototype value fixes the list cell width instead of measuring every entry.
		typeList.setPrototypeCellValue("-----------------");
		openButton.addActionListener(this);

		reportTable = new JTable();
		reportTableModel = new OptionIndicatorTableModel();
		reportTable.setModel(reportTableModel);
		
		CSVReportFrame.checkWindowsVistaIssues(reportTable);
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// Rows and columns alternate 5-pixel gaps with content cells. Rows 1 and 3 hold the text
		// area and table and take all extra height, and row 5 holds the button. Column 1 holds the
		// type list, and column 3, the only column with weight, takes all extra width.
		int rowHeights[] = { 5, 400, 5, 400, 5,10,5};
		double rowWeights[] = { 0.0, 1.0, 0, 1.0, 0,0,0};
		int columnWidths[] = { 5, 300, 5, 400,5 };
		double columnWeights[] = { 0, 0, 0, 1.0,0 };

		layout.columnWeights = columnWeights;
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWidths = columnWidths;

		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;

		setLayout(layout);
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		// The list spans rows 1 to 3, so it sits beside both the text area and the table.
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.gridwidth = 1;
		add(new JScrollPane(typeList), gridBagConstraints);

		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridheight = 1;
		add(new JScrollPane(reportTextArea), gridBagConstraints);

		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridheight = 1;
		add(new JScrollPane(reportTable), gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		// The button keeps its preferred size and is centred across columns 1 to 3.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		add(openButton, gridBagConstraints);

		jf.setSize(1300, 700);
		jf.setVisible(true);

	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// With no TypeObject selected, e.g. after clear, empty text and an empty vector are pushed
		// so both views are emptied.
		String reportTextString = "";
		String reportTabbedString = "";
		Vector<OptionIndicatorSet> optionSets = new Vector<OptionIndicatorSet>();

		TypeObject type = null;
		Object data = typeList.getSelectedValue();
		if (data instanceof TypeObject) {
			type = (TypeObject) data;
			StringBuffer typePriorities = new StringBuffer();
			StringBuffer optionSetsSB = new StringBuffer();
			StringBuffer reason = new StringBuffer();

			// testType fills the priority summary only for failing types, so a passing type shows
			// empty text but still fills the table.
			OptionIndicatorReporter.testType(typePriorities, optionSetsSB, reason, optionSets, type);
			reportTextString = typePriorities.toString();
			reportTabbedString = optionSetsSB.toString();
		}
		reportTextArea.setText(reportTextString);
		((OptionIndicatorTableModel) reportTable.getModel()).setData(optionSets);
		reportTable.revalidate();
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object data = typeList.getSelectedValue();
		if (data instanceof TypeObject) {
			TypeObject type = (TypeObject) data;
			// The second argument is passed as true; its meaning lies in DataEditorMainFrame.
			DataEditorMainFrame.getInstance().openView(type, true);
		}
	}

	public void addType(TypeObject type) {
		typeListModel.addElement(type);
	}
	
	public void removeType(TypeObject type) {
		typeListModel.removeElement(type);
	}
	
	public void clear() {
		typeListModel.removeAllElements();
	}
}
