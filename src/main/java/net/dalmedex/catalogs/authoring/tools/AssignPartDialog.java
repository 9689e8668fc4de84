/*
 * A single shared window lets the user pick a part from the world options table and attach it,
 * with a chosen functionality, as a child of the currently selected entities. The static open
 * method builds the UI only on first use; every call then replaces the selection and solution,
 * refreshes parent marks, re-applies the filter and shows the window. Typing in the filter field
 * turns the text into a regex for the options table and updates the count label. Clicking a
 * functionality button hands the selected option to a CommandExecNewType, shows the query log
 * console and hides the window. Functionality keeps a static, ordered registry seeded with FINISH,
 * and one button is made per entry when the UI is built.
 */
package net.dalmedex.catalogs.authoring.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.dalmedex.icebox.utilities.Path;

public class AssignPartDialog extends JFrame implements ComponentListener {
	private static final String logButtonPath = Path.ICE_2D_ICONS + "Log_30x30.png";

	/**
	 * Top offset of the scroll pane; together with KEY_HEIGHT it is subtracted from the content
	 * pane height to size the table area.
	 */
	private static final int TOOL_BAR_HEIGHT = 70;

	/**
	 * Height of the bottom band that holds the blue key label.
	 */
	private static final int KEY_HEIGHT = 50;

	/**
	 * Entities that will receive the part; emptied and refilled on every open so the reused window
	 * never keeps an earlier selection.
	 */
	private ArrayList<EntityObject> selected = new ArrayList<EntityObject>();

	private JScrollPane scrollPane;

	private Solution solution;

	private OptionsTable optionsTable;

	private JButton button;

	private JLabel numPartsLabel;

	/**
	 * Static, so it is shared by every instance; whichever listener fires last overwrites it with
	 * the Functionality looked up by name.
	 */
	private static Functionality currentFunctionality = Functionality.FINISH;

	private ActionListener funcRadioChoiceAction = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			JRadioButton r = (JRadioButton) e.getSource();
			// The lookup uses the radio button's visible text, so that text must equal a
			// registered Functionality name or the result is null.
			currentFunctionality = Functionality.getFunctionalityByName(r.getText());
		}
	};

	private JLabel blueLabel;

	private JTextField filterField;

	/**
	 * Lazily created by open and reused afterwards; hiding the window does not clear it.
	 */
	private static AssignPartDialog dialog = null;

	static final int OPTION_HEIGHT = 20;

	private static final int OPTION_HEIGHT_FULL = OPTION_HEIGHT + 2;

	static final int OPTION_WIDTH = 300;

	private static final Font ARIAL_16 = new Font("Arial", Font.BOLD, 16);

	private ActionListener buttonListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command is the Functionality name set on each button in buildUI.
			String current = e.getActionCommand();
			currentFunctionality = Functionality.getFunctionalityByName(current);
			OptionObject target = optionsTable.getSelectedOption();
			// With no option selected the click does nothing and the window stays open.
			if (target != null) {
				String classToLookFor = currentFunctionality.getClassName();
				// The override makes the options table mark the option as having parents whenever
				// the command newly adds it as a required type to a parent's current option.
				CommandExecNewType command = new CommandExecNewType(getSolution(),selected,AssignPartDialog.this) {
					@Override
					protected void fixUIAfterAdding(String optionId) {
						if (optionsTable != null) {
							optionsTable.setOptionNowHasParents(optionId);
						}
					}
				};
				// setDB writes a static field of CommandExecNewType, so the database name is
				// shared by all commands and must be set before executeCommand.
				command.setDB(DataEditorMainFrame.CURRENT_DATABASE);
				command.executeCommand(target, classToLookFor, currentFunctionality);
				QueryLogger.getInstance().showMasterConsole();
				// Hidden rather than disposed, so the next open reuses this instance and its built
				// components.
				AssignPartDialog.this.setVisible(false);
			}
		}
	};

	private AssignPartDialog(Collection<EntityObject> s) {
		selected.addAll(s);
	}

	public static AssignPartDialog open(Collection<EntityObject> s, Solution solution) {
		// Building happens only once; the constructor's collection is replaced anyway by
		// updateSelected below.
		if (dialog == null) {
			dialog = new AssignPartDialog(s);
			dialog.buildUI();
		}

		dialog.updateSelected(s,solution);
		// Parent marks are refreshed first, then the current filter text is applied again so the
		// rows and count label match the new state.
		dialog.updateUI();
		dialog.setVisible(true);

		return dialog;
	}

	private void updateSelected(Collection<EntityObject> s, Solution solution) {
		selected.clear();
		selected.addAll(s);
		setSolution(solution);
	}

	private void updateUI() {
		optionsTable.checkParents();
		interpretFilter(filterField.getText());
	}

	private void buildUI() {
		this.setTitle("Add Part as Child Entity");
		Dimension size = new Dimension(1045, 500);
		this.setSize(size.width,size.height);
		// With a null layout every component is placed by setBounds; each position is chained off
		// its left neighbour.
		this.getContentPane().setLayout(null);
		this.getContentPane().setPreferredSize(size);
		this.addComponentListener(this);

		// Create Search Filter
		JLabel label = new JLabel("Parts");
		label.setBounds(10,10,60,20);
		label.setFont(ARIAL_16);
		this.add(label);
		
		filterField = new JTextField("");
		filterField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				update(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				update(e);
			}

			private void update(DocumentEvent e) {
				Document doc = e.getDocument();
				int length = doc.getLength();
				try {
					String text = doc.getText(0, length);
					interpretFilter(text);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		});
		filterField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JTextField t = (JTextField) e.getSource();
				interpretFilter(t.getText());
			}
		});
		filterField.setPreferredSize(new Dimension(170, OPTION_HEIGHT));
		// The label ends at 10 + 60, so the field starts at x = 75 and shares the label's top
		// edge.
		filterField.setBounds(label.getX()+label.getWidth()+5, label.getY(), 170, OPTION_HEIGHT);
		this.add(filterField);
		
		numPartsLabel = new JLabel("");
		numPartsLabel.setBounds(filterField.getX()+filterField.getWidth()+5,filterField.getY(),100,filterField.getHeight());
		this.add(numPartsLabel);

		JButton b = new JButton();
		b.setBounds(numPartsLabel.getX()+numPartsLabel.getWidth()+20,numPartsLabel.getY(),32,32);
		b.setToolTipText("Open Log File");
		Image bImage = Toolkit.getDefaultToolkit().createImage(logButtonPath);
		ImageIcon bIcon = new ImageIcon(bImage,"Log");
		b.setIcon(bIcon);
		b.addActionListener(DataEditorMainFrame.showLogConsole);
		this.add(b);

		//Get all data parts
		HashMap worldOptions = Solution.getWorldOptions();
		optionsTable = new OptionsTable(worldOptions);
		scrollPane = new JScrollPane(optionsTable);
		// Sizing depends on the content pane height, so componentResized repeats it whenever the
		// window changes size.
		resizeScrollPane();
		this.add(scrollPane);
		
		JLabel l1 = new JLabel("1) Choose part.");
		l1.setBounds(scrollPane.getX()+10,scrollPane.getY()-25,100,20);
		this.add(l1);

		//Functionality panel
		int height = 30;
		JPanel functionPanel = new JPanel();
		functionPanel.setLayout(null);
		// Height is 10 plus 30 per registered functionality; with only FINISH that is 40.
		functionPanel.setBounds(scrollPane.getX()+scrollPane.getWidth()+20,scrollPane.getY(),360,10+height*Functionality.getCount());
		functionPanel.setBorder(new LineBorder(Color.darkGray,1));
		functionPanel.setBackground(Color.white);
		this.add(functionPanel);
		int i = 0;
		// Buttons are made once from the registry as it stands now; functionalities added after
		// the first open get no button.
		for (Functionality f : Functionality.functionalityList) {
			JButton jb = new JButton("<html>Add Part as a child <b>"+f.getName()+"</b></html>");
			// i is incremented after use, so buttons sit at y = 5, 35, 65 and so on.
			jb.setBounds(5,5+height*i++,350,25);
			jb.setActionCommand(f.getName());
			functionPanel.add(jb);
			jb.addActionListener(buttonListener);
		}
		JLabel l = new JLabel("2) Choose basic functionality for part.");
		l.setBounds(functionPanel.getX(),functionPanel.getY()-25,300,20);
		this.add(l);

		blueLabel = new JLabel("Blue Parts = Unused Parts");
		blueLabel.setForeground(Color.blue);
		resizeKeyArea();
		this.add(blueLabel);
		// The field is empty here, giving the pattern ".*.*", which matches every key.
		interpretFilter(filterField.getText());
		this.validate();
		// pack sizes the window to the preferred content size of 1045 by 500.
		this.pack();
	}

	private void resizeKeyArea() {
		int startX = 20;
		// With a content height of 500, startY is 450 and the label is placed at y = 460.
		int startY = getContentPane().getHeight()-KEY_HEIGHT;
		blueLabel.setBounds(startX,startY+10,150,OPTION_HEIGHT);
	}

	private void interpretFilter(String s) {
		// The asterisks become ".*" and the result is trimmed before being wrapped, so
		// "door*frame" becomes ".*door.*frame.*"; other regex characters pass through unchanged.
		s = ".*"+s.replaceAll("\\*", ".*").trim()+".*";
		optionsTable.filter(s);
		numPartsLabel.setText(""+optionsTable.getRowCount()+" found");
		numPartsLabel.repaint();
	}

	protected void resizeScrollPane() {
		// A content height of 500 leaves 500 - 70 - 50 = 380 pixels for the table.
		Dimension size = new Dimension(620,getContentPane().getHeight()-TOOL_BAR_HEIGHT-KEY_HEIGHT);
		scrollPane.setPreferredSize(size);
		scrollPane.setBounds(20,TOOL_BAR_HEIGHT,size.width,size.height);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		resizeScrollPane();
		resizeKeyArea();
		this.repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void componentHidden(ComponentEvent e) {}

	private Solution getSolution() {
		return solution;
	}

	private void setSolution(Solution solution) {
		this.solution = solution;
	}

	public static AssignPartDialog getAssignPartDialog() {
		return dialog;
	}

	/**
	 * A basic functionality a part can be assigned as.
	 */
	public static class Functionality {
		String name;
		String className;
		boolean has3dAsset;

		/**
		 * Registry order is also the order of the buttons in the function panel.
		 */
		private static LinkedList<Functionality> functionalityList = new LinkedList<Functionality>();

		/**
		 * Default Functionality.
		 */
		public static final Functionality FINISH = new Functionality("Finish", "net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity", false);

		static {
			functionalityList.add(FINISH);
		}

		Functionality(String name, String className, boolean has3dAsset) {
			this.name = name;
			this.className = className;
			this.has3dAsset = has3dAsset;
		}

		/**
		 * To be shown to user
		 */
		public String getName() {
			return name;
		}

		/**
		 * Used to create entity
		 */
		public String getClassName() {
			return className;
		}

		/**
		 * Linear search that returns the first entry whose name is equal, or null when none is.
		 */
		public static Functionality getFunctionalityByName(String s) {
			for (Functionality f : functionalityList) {
				if (f.getName().equals(s)) {
					return f;
				}
			}
			return null;
		}

		public static Functionality getFunctionalityByClassName(String s) {
			for (Functionality f : functionalityList) {
				if (f.getClassName().equals(s)) {
					return f;
				}
			}
			return null;
		}

		public static int getCount() {
			return functionalityList.size();
		}

		public boolean has3DAsset() {
			return has3dAsset;
		}

		/**
		 * No duplicate check is made, so a repeated name is shadowed by the earlier entry in
		 * lookups.
		 */
		public static void add(String userSaysName, String implementingClassName, boolean has3dAsset) {
			functionalityList.add(new Functionality(userSaysName, implementingClassName, has3dAsset));
		}

		public static Iterator<Functionality> iterator() {
			return functionalityList.iterator();
		}

	}

}
