/*
 * Lets the user edit an expression in a wrapping text area, with three clickable help lists beside
 * it: functions and variables from the registered context utilities, reference variables of a
 * chosen type, and attribute keys of that type's options. Clicking an entry in any list inserts
 * its raw text at the caret through the shared mouse listener. Picking a type fills both
 * type-based lists, which share the optionsList built in init, and updates selectedTypeID, which
 * test later uses to find an entity. Save copies the text into expression before disposing, while
 * Cancel or closing leaves it null, so getExpression returns null unless Save was pressed.
 */
package com.dalmedex.icebox.icecore.variables.ui;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.ExpressionUtilityAnnotation;
import com.dalmedex.icebox.icecore.variables.IceExpressionContextLoader;
import com.dalmedex.icebox.icecore.variables.IceReferenceVariableAspect;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableEvaluator;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableStage;
import com.dalmedex.icebox.icecore.variables.execution.ContextMapUtility;
import com.dalmedex.icebox.icecore.variables.execution.IceExpressionEvaluator;
import com.dalmedex.icebox.icecore.variables.execution.jexl.JexlExpressionEvaluator;
import com.dalmedex.icebox.icecore.variables.stages.ReferenceVariableStages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class CreateExpressionDialog extends JDialog{
	private JLabel expressionLabel;
	private JTextArea expressionField;
	private JButton cancelButton;
	private JButton saveButton;
	/**
	 * Stays null until Save is pressed, so callers can tell a saved edit from a cancelled one.
	 */
	private String expression = null;
	private JButton testExpressionButton;
	/**
	 * Starts as the constructor's typeID and is replaced by each type picked in the Load Type
	 * field; test reads it only when no entity is selected in the solution.
	 */
	private String selectedTypeID = null;
	
	public CreateExpressionDialog(String expression, String typeID){
		this.selectedTypeID = typeID;
		setTitle("Edit Expression");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The field is assigned before init; pack runs afterwards so the window size comes from
		// the preferred sizes that init sets.
		init(expression, typeID);
		pack();
	}
	
	
	/**
	 * Builds one entry per annotated public method of each registered ContextMapUtility and one
	 * per utility variable, sorts them all by label, and wraps them in a titled, scrollable panel.
	 */
	private JPanel buildUtilHelp(){
		//utilities from context build functions
		final JList<ExpressionValue> list = new JList<>();
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(400, 200));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel main = new JPanel();
		
		//find all functions that have the annotation
		List<ExpressionValue> functionsList = new ArrayList<ExpressionValue>();
		
		IceExpressionContextLoader loader = IceExpressionContextLoader.instance();
		Collection<ContextMapUtility> utils = loader.getRegisteredContextUtils();
		for(ContextMapUtility util: utils)
		{
			Method methods[] = util.getClass().getMethods();
			for(Method method: methods){
				Annotation annots[] = method.getAnnotations();
				// Only the first annotation of each method is checked, so a method is listed only
				// when ExpressionUtilityAnnotation is its first annotation.
				if(annots != null && annots.length > 0){
					Annotation utilAnnot = annots[0];
					if(utilAnnot instanceof ExpressionUtilityAnnotation){
						//build list with the annotation information
						ExpressionUtilityAnnotation annot = (ExpressionUtilityAnnotation)utilAnnot;
						String name = annot.getName();
						JLabel label = new JLabel("- " + name);
						label.setFont(new Font("Courier", Font.PLAIN, 13));
						label.setToolTipText(name + " - " + annot.getDesc());
						// The inserted text is qualified with the utility's name: a utility named
						// "math" whose insertion is "max(a,b)" inserts "math.max(a,b)".
						ExpressionValue value = new ExpressionValue(label, util.getName() + "." + annot.getInsertion());
						functionsList.add(value);
					}
				}
			}
			// Utility variables are inserted bare, without the utility-name prefix that functions
			// get.
			Collection<String> utilVariables = util.getUtilityVariables();
			if( utilVariables != null)
			{
				for(String utilVariable: utilVariables)
				{
					JLabel label = new JLabel("- " + utilVariable);
					label.setToolTipText(util.getName() + " variable - " + utilVariable);
					ExpressionValue value = new ExpressionValue(label, utilVariable);
					functionsList.add(value);
				}	
			}
			
		}
		
		//sort the list here
		Collections.sort(functionsList, new Comparator<ExpressionValue>() {

			// Every label text starts with "- ", so comparing full label texts yields the same
			// order as comparing names.
			@Override
			public int compare(ExpressionValue a, ExpressionValue b) {
				return (a.label.getText()).compareTo(b.label.getText());
			}
		});
		
		//add to list
		ExpressionValue[] values = new ExpressionValue[functionsList.size()];
		int index = 0;
		for(ExpressionValue val: functionsList){
			values[index] = val;
			index++;
		}
		
		// setListData takes an array, so the sorted list is copied into one first.
		list.setListData(values);

		main.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets(1, 1, 1, 1);
		
		constraints.gridy = 0;
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		main.add(new JLabel("Expression Utilties - Mouse over for details, click to add"), constraints);
		
		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		
		main.add(scrollPane, constraints);
		
		// Returning each entry's own label ignores isSelected, so selection shows no highlight;
		// only the hover color that refreshListHover sets on the label is visible.
		list.setCellRenderer(new ListCellRenderer<ExpressionValue>() {

			@Override
			public Component getListCellRendererComponent(JList<? extends ExpressionValue> list, ExpressionValue value, int index, boolean isSelected, boolean cellHasFocus) {
				return value.label;
			}
		});
		
		buildMouseListener(list);
		
		return main;
	}
	

	/**
	 * Shared by all three help lists, so clicks insert and hovering highlights in the same way
	 * everywhere.
	 */
	private void buildMouseListener(final JList<ExpressionValue> list) {
		list.addMouseListener(new MouseAdapter() {
			// This adapter is registered only as a mouse listener, so it never gets motion events;
			// hovering is handled by the MouseMotionListener added below.
			@Override
			public void mouseMoved(MouseEvent e) {
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the list resets every label to black so no entry stays highlighted.
				for(int i = 0; i < list.getModel().getSize(); i++){
					ExpressionValue f = list.getModel().getElementAt(i);
					f.label.setForeground(Color.BLACK);
				}
				list.repaint();
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				refreshListHover(list, e);
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// JList.locationToIndex returns the nearest cell, so a click below the last entry
				// inserts that entry; -1 comes back only when the list is empty.
				int index = list.locationToIndex(e.getPoint());
				
				if(index < 0)
				{
					return;
				}
				
				String old = expressionField.getText();
				
				ExpressionValue f = list.getModel().getElementAt(index);
				try {
					int carent = expressionField.getCaretPosition();
					//insert in place of the current selection
					expressionField.replaceSelection("");
					int caretPosition = expressionField.getCaretPosition();
			    	expressionField.getDocument().insertString(caretPosition, f.getRawValue(), null);
			    	
			    	expressionField.requestFocus();
			    	// Focus returns to the editor with the caret just past the inserted text, so
			    	// consecutive clicks append in order.
			    	expressionField.setCaretPosition(caretPosition + f.getRawValue().length());
				} catch (BadLocationException e1) {
					// If the insert position is invalid, the text from before the click is
					// restored.
					expressionField.setText(old);
				}
			}
		});
		
		list.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseMoved(MouseEvent e) {
				refreshListHover(list, e);
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
			}
		});
	}


	/**
	 * Resets all labels to black before painting the hovered one blue, so at most one entry is
	 * highlighted; over an empty list nothing turns blue.
	 */
	private void refreshListHover(JList<ExpressionValue> list, MouseEvent e)
	{
		//clear mouseover foreground
		for(int i = 0; i < list.getModel().getSize(); i++)
		{
			ExpressionValue f = list.getModel().getElementAt(i);
			f.label.setForeground(Color.BLACK);
		}
		//change foreground on mouseover for the option
		int index = list.locationToIndex(e.getPoint());
		if(index >= 0)
		{
			ExpressionValue f = list.getModel().getElementAt(index);
			f.label.setForeground(Color.BLUE);
		}
		list.repaint();
	}


	/**
	 * Builds the type picker and variable list; optionsList is passed on so that loading a type
	 * also fills the attribute list owned by buildOptionHelp.
	 */
	private JPanel buildTypeVariableHelp(final JList<ExpressionValue> optionsList, final String typeID)
	{
		JPanel mainPanel = new JPanel();
		
		final JTextField typeTextField = new JTextField();
		JLabel typeLabel = new JLabel("Load Type:");
		
		
		final JList<ExpressionValue> list = new JList<>();
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(400, 200));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets(1, 1, 1, 1);
		
		constraints.gridy = 0;
		
		constraints.gridwidth = 2;
		mainPanel.add(new JLabel("Variables - Make sure to declare variables used from here"), constraints);
		
		constraints.gridwidth = 1;
		
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		mainPanel.add(typeLabel, constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		mainPanel.add(typeTextField, constraints);
		
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 2;
		constraints.gridy = 2;
		mainPanel.add(scrollPane, constraints);
		
		list.setCellRenderer(new ListCellRenderer<ExpressionValue>() {

			@Override
			public Component getListCellRendererComponent(JList<? extends ExpressionValue> list, ExpressionValue value,
					int index, boolean isSelected, boolean cellHasFocus) {
				return value.label;
			}
		});
		
		typeTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mainPanel.requestFocus();
				// The search view is parented to this dialog, and an empty result leaves the
				// current type and both lists unchanged.
				List<TypeObject> types = ReferenceVariableUtilities.searchType(CreateExpressionDialog.this);
				if(types.size() > 0)
				{
					//only the first picked type is used
					TypeObject t = types.get(0);
					String typeID = t.getId();
					setSelectedTypeID(typeID);
					// show is true here, so a failure to load the picked type is reported to the
					// user.
					loadType(optionsList, typeTextField, list, typeID, true);
				}
			}
		});
		
		buildMouseListener(list);
		
		if(typeID != null)
		{
			// On the initial load show is false, so an exception while loading the preset type is
			// silently ignored.
			loadType(optionsList, typeTextField, list, typeID, false);
		}
		
		return mainPanel;
	}
	
	protected void setSelectedTypeID(String typeID) {
		this.selectedTypeID = typeID;
	}


	/**
	 * Creates a throwaway entity of the type with its default option, reads the variables its
	 * IceReferenceVariableAspect offers for every stage, shows them sorted and refreshes the
	 * attribute list from the same type.
	 */
	private void loadType(JList<ExpressionValue> optionsList, JTextField typeLabel, JList<ExpressionValue> variableList, String typeID, boolean show)
	{
		TypeObject typePicked;
		try{
			typePicked = Solution.typeObjectByName(typeID);
		
			EntityObject entity = EntityObject.createNewEntity("TestEntity", typePicked, typePicked.getDefaultOption());
			IceReferenceVariableAspect aspect = entity.findAspect(IceReferenceVariableAspect.class);
			if(aspect != null)
			{
				// The text field shows the type ID only after the entity is known to support
				// reference variables.
				typeLabel.setText(typeID);
				
				//get variables for entity
				List<ExpressionValue> list = new ArrayList<>();
				
				Iterable<ReferenceVariableStage> stages = aspect.getStages();
				for(ReferenceVariableStage stage: stages)
				{
					// Variables from all stages are added to one list, so a name found in several
					// stages appears once for each stage.
					for(String var: aspect.getVariablesList(stage))
					{
						ReferenceVariableEvaluator eval = aspect.getEvaluator(stage, var);
						JLabel label = new JLabel(var);
						label.setToolTipText(eval.getDesc());
						label.setFont(new Font("Courier", Font.PLAIN, 13));
						ExpressionValue val = new ExpressionValue(label, var);
						list.add(val);
					}
				}

				//sort entries
				Collections.sort(list, new Comparator<ExpressionValue>() {

					@Override
					public int compare(ExpressionValue a, ExpressionValue b) {
						return (a.label.getText()).compareTo(b.label.getText());
					}
				});
				
				//set listing
				ExpressionValue[] values = new ExpressionValue[list.size()];
				int index = 0;
				for(ExpressionValue val: list){
					values[index] = val;
					index++;
				}
				
				variableList.setListData(values);

				
				//init option options list here
				refreshOptionsList(optionsList, typePicked);
				
			}
			else{
				typeLabel.setText("");
				JOptionPane.showMessageDialog(this, "Couldn't retreive variables. " + entity.getClass().getName() + " is missing an IceReferenceVariableAspect");
			}
		}catch(Exception e){
			if(show)
			{
				JOptionPane.showMessageDialog(this, "Couldn't retreive variables. error loading entity using type");
			}
		}
	}


	/**
	 * Lays out the editor in column 0, spanning rows 1 to 3, with the three help panels beside it
	 * in column 1, and the Test, Save and Cancel buttons below.
	 */
	private void init(String expression, final String typeID){
		this.expressionLabel = new JLabel("Expression");
		this.expressionField = new JTextArea();
		expressionField.setFont(new Font("Courier", Font.BOLD,12));
		expressionField.setText(expression);
		expressionField.setLineWrap(true);
		
		this.saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The text is copied before dispose so getExpression can still return it after the
				// window closes.
				CreateExpressionDialog.this.expression = expressionField.getText();
				dispose();
			}
		});
		this.cancelButton = new JButton("Cancel");
		
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		this.testExpressionButton = new JButton("Test (Check console output)");
		testExpressionButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) 
			{
			    // Passing null makes test build the default JEXL evaluator.
			    test(null);
			}
		});

		JPanel mainPanel = new JPanel(new BorderLayout());
		
		JPanel contentPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.insets = new Insets(2,2,2,2);
		constraint.weightx = 0;
		constraint.weighty = 0;
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.anchor = GridBagConstraints.WEST;
		contentPanel.add(expressionLabel, constraint);
		
		//create first editor 
		constraint.gridy = 1;
		constraint.weightx = 1;
		constraint.weighty = 1;
		constraint.fill = GridBagConstraints.BOTH;
		JScrollPane scrollField = new JScrollPane(expressionField);
		scrollField.setPreferredSize(new Dimension(600, 125));
		constraint.gridheight = 3;
		contentPanel.add(scrollField, constraint);
		
		constraint.gridheight = 1;
		constraint.gridy = 4;
		constraint.fill = GridBagConstraints.NONE;
		constraint.weightx = 0;
		constraint.weighty = 0;
		
		constraint.gridy = 5;
		constraint.fill = GridBagConstraints.BOTH;
		// Rows 1, 2 and 3 of column 1 line up with the three rows the editor spans because of its
		// gridheight of 3.
		constraint.gridy = 1;
		constraint.gridx = 1;
		constraint.fill = GridBagConstraints.BOTH;
		
		//list showing all utilities
		JPanel utilHelp = buildUtilHelp();
		contentPanel.add(utilHelp, constraint);
		
		// Created here so one list can be shared by the type-variable panel, which fills it, and
		// the option panel, which shows it; it must exist before buildTypeVariableHelp runs its
		// initial load.
		JList<ExpressionValue> optionsList = new JList<>();
		JPanel variableHelp = buildTypeVariableHelp(optionsList, typeID);
		constraint.gridy = 2;
		contentPanel.add(variableHelp, constraint);
		
		constraint.gridy = 3;
		Component typeHelp = buildOptionHelp(optionsList);
		contentPanel.add(typeHelp, constraint);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(testExpressionButton);
		buttons.add(saveButton);
		buttons.add(cancelButton);
		
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		
		mainPanel.add(buttons, BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel);
		
		
	}
	
	/**
	 * Evaluates the current text at the POST_SOLVE stage against the first selected entity, or,
	 * when nothing is selected, against the first entity in the solution whose type ID equals
	 * selectedTypeID.
	 */
	protected void test(IceExpressionEvaluator evaluator) 
	{
		IceEntity entity = null;
		
		if(evaluator == null)
		{
			evaluator = buildDefaultEvaluator();
		}
		
		boolean show = false;
		Solution solution = IceBoxApp.getMainPanel().getSolution();
		Iterator it = solution.getSelectedIceEntities().iterator();
		if( it.hasNext()){
			entity = (IceEntity) it.next();
		}
		if(entity == null && selectedTypeID != null)
		{
			//fall back to the first entity of the selected type
			it = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE).iterator();
			while(it.hasNext())
			{
				IceEntity e = (IceEntity) it.next();
				IceTypedProvisoryAspect aspect = e.findAspect(IceTypedProvisoryAspect.class);
				if(aspect != null && aspect.getType().getId().equals(selectedTypeID))
				{
					entity = e;
					IceSelectionProvisoryAspect selectedAspect = entity.findAspect(IceSelectionProvisoryAspect.class);
					if(selectedAspect != null)
					{
						// The fallback entity is marked selected, and the user is told which type
						// was used, only when it has a selection aspect; otherwise it is used
						// without notice.
						selectedAspect.setSelected(true);
						JOptionPane.showMessageDialog(this, "Selected first found entity in solution with Type ID - " + selectedTypeID);
					}
					break;
				}
 			}
		}
		// Entities without an IceReferenceVariableAspect are skipped, and the dialog then shows
		// the hint below instead of evaluating.
		if(entity != null && entity.findAspect(IceReferenceVariableAspect.class) != null)
		{
			show = true;
			// The result of evaluate is not used here; as the button label says, output is
			// expected on the console.
			evaluator.evaluate(entity, expressionField.getText(), ReferenceVariableStages.POST_SOLVE, true);
		}
		if(!show)
		{
			JOptionPane.showMessageDialog(this, "Make sure the entity to test is selected and is supported. Or search for a type id and try again");
		}
	}


	/**
	 * Each call creates a new evaluator bound to the shared context loader.
	 */
	private IceExpressionEvaluator buildDefaultEvaluator() {
		//build jexl
		return new JexlExpressionEvaluator(IceExpressionContextLoader.instance());
	}


	/**
	 * Wraps the shared optionsList in a titled panel; it stays empty until a type is loaded.
	 */
	private Component buildOptionHelp(JList<ExpressionValue> optionsList) {

		JPanel panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(optionsList);
		scrollPane.setPreferredSize(new Dimension(300, 200));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets(1, 1, 1, 1);
		
		constraints.gridy = 0;
		panel.add(new JLabel("Potential Attributes based on type chosen"), constraints);

		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		
		panel.add(scrollPane, constraints);
		
		optionsList.setCellRenderer(new ListCellRenderer<ExpressionValue>() {

			@Override
			public Component getListCellRendererComponent(JList<? extends ExpressionValue> list, ExpressionValue value,
					int index, boolean isSelected, boolean cellHasFocus) {
				return value.label;
			}
		});
		
		buildMouseListener(optionsList);
		
		return panel;
	}


	/**
	 * Gathers the attribute keys of every possible option of the type, keeps each key once and
	 * shows them sorted: options with keys {color, size} and {size, weight} give color, size,
	 * weight.
	 */
	protected void refreshOptionsList(JList<ExpressionValue> optionsList, TypeObject t) 
	{
		Set<String> keys = new HashSet<String>();
		List<ExpressionValue> options = new ArrayList<>();
		
		for(OptionObject o: t.getPossibleOptionVector())
		{
			for(String key: o.getAttributeListKeys())
			{
				JLabel label = new JLabel(key);
				label.setToolTipText(key);
				label.setFont(new Font("Courier", Font.PLAIN, 13));

				if(!keys.contains(key))
				{
					ExpressionValue value = new ExpressionValue(label, key);
					options.add(value);
					keys.add(key);
				}
			}
		}
		//sort options
		Collections.sort(options, new Comparator<ExpressionValue>() {

			@Override
			public int compare(ExpressionValue a, ExpressionValue b) {
				return a.label.getText().compareTo(b.label.getText());
			}
		});
		
		
		ExpressionValue[] values = new ExpressionValue[options.size()];
		int index = 0;
		for(ExpressionValue option: options){
			values[index] = option;
			index++;
		}
		
		optionsList.setListData(values);
	}

	/**
	 * Null unless Save was pressed; after Cancel or closing the window it stays null.
	 */
	public String getExpression() {
		return expression;
	}

	@Override
	public void setVisible(boolean b) {
		// Moving the caret to 0 scrolls a long expression to its start when shown; the null check
		// covers a call made before init has created the text area.
		if(b && expressionField != null)
		{
			expressionField.setCaretPosition(0);
		}
		super.setVisible(b);
	}
	
	
	/**
	 * Pairs the label a list shows with the text that a click inserts; they can differ, as in "-
	 * name" shown and "util.insertion" inserted.
	 */
	public class ExpressionValue{
		private String rawValue;
		private JLabel label;
		
		public ExpressionValue(JLabel label, String rawValue)
		{
			this.rawValue = rawValue;
			this.label = label;
		}

		public String getRawValue() {
			return rawValue;
		}	
	}
}
