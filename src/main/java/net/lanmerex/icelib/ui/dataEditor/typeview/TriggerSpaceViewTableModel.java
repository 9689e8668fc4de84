/*
 * Builds an editable table of trigger spaces, one row per trigger space of each option that
 * getOptions returns. The columns are Type ID, an optional Option ID, Trigger ID, Point 1, Point 2
 * and Rotation, and populateHeadings, populateData and the delete action all depend on that order.
 * Each trigger space is identified by its type, trigger ID, two points and rotation, so every
 * editing cell first asks the owning option whether the changed combination already exists. A
 * duplicate shows an error dialog; otherwise the change goes through the TriggerSpaceEditor or the
 * option, and the table reloads. Only the one-argument constructor sets type and calls initialize,
 * so a model built with the no-argument constructor must override getOptions, because type stays
 * null.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerTypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpaceEditor;

public class TriggerSpaceViewTableModel extends GenericTableModel
{
	/**
	 * Type whose possible options supply the rows; read only by getOptions.
	 */
	private TypeObject			type		= null;
	/**
	 * Holds the ID chosen in the type search view, shared between the search callback and the
	 * Change Type action; it is cleared before each search so an earlier pick is never applied
	 * again.
	 */
	private String				typePicked	= null;

	// RIGHT CLICK ACTIONS
	EditorAction				deleteAction		= new EditorAction("Delete Record(s)")
													{
														@Override
														public void actionPerformed(ActionEvent event)
														{
															// Reads each selected row's cells by position, so
															// the indices must follow the column order built in
															// populateData. With the Option ID column shown they
															// are Type ID 0, Option ID 1 (skipped), Trigger ID
															// 2, Point 1 3, Point 2 4 and Rotation 5.
															int row;
															TriggerRow<DataCell> triggerRow;
															Vector<DataRow> selectedRows = getSelectedRows();

															if (selectedRows != null)
															{
																for (DataRow<DataCell> r : selectedRows)
																{
																	// The offset and the index reset for every row, so
																	// each row is read from its own first cell.
																	int optionOffset = 0;
																	row = 0;
																	triggerRow = (TriggerRow<DataCell>) r;
																	// skip the Option ID column when it is shown
																	if (shouldHaveOption())
																	{
																		optionOffset = 1;
																	}

																	String typeId = triggerRow.elementAt(row++).toString();
																	row += optionOffset;
																	String triggerId = triggerRow.elementAt(row++).toString();
																	String point1 = triggerRow.elementAt(row++).toString();
																	String point2 = triggerRow.elementAt(row++).toString();
																	String rotation;
																	try
																	{
																		rotation = triggerRow.elementAt(row++).toString();
																	}
																	catch (NumberFormatException ex)
																	{
																		IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
																				"The rotation entered is invalid.", "Error",
																				JOptionPane.ERROR_MESSAGE);
																		return;
																	}

																	// Removal goes to the row's own option, so one
																	// selection can delete trigger spaces that belong to
																	// different options.
																	triggerRow.option.removeTriggerSpaceFromEditor(typeId, triggerId, point1,
																			point2, rotation);
																}
															}
														}
													};

	public TriggerSpaceViewTableModel()
	{
		super();
	}

	public TriggerSpaceViewTableModel(TypeObject type)
	{
		super();
		this.type = type;
		initialize();
	}

	/**
	 * Supplies the options whose trigger spaces become rows; subclasses can override this to list
	 * a different set.
	 */
	protected Vector<OptionObject> getOptions()
	{
		return type.getPossibleOptionVector();
	}

	/**
	 * True adds the Option ID column; headings, rows and the delete action all check it so their
	 * column positions stay aligned.
	 */
	protected boolean shouldHaveOption()
	{
		return true;
	}

	/**
	 * Builds rows option by option, then type ID by type ID, then trigger space by trigger space.
	 * A null option vector gives an empty table, and an option whose trigger space map is null
	 * adds no rows.
	 */
	@Override
	protected void populateData(Vector<DataRow<DataCell>> data)
	{
		Vector<OptionObject> allTypes = getOptions();
		if (allTypes == null)
			return;

		Iterator<OptionObject> optionIt = allTypes.iterator();
		while (optionIt.hasNext())
		{
			OptionObject option = optionIt.next();

			// Go through all the trigger spaces
			HashMap<String, Collection<TriggerSpace>> typeMap = option.getTriggerSpaces();
			if (typeMap == null)
				continue;

			String typeId;
			Iterator<String> triggerTypeIt = typeMap.keySet().iterator();
			while (triggerTypeIt.hasNext())
			{
				typeId = triggerTypeIt.next();
				Collection<TriggerSpace> triggerSpaces = typeMap.get(typeId);

				for (TriggerSpace triggerSpace : triggerSpaces)
				{
					TriggerSpaceEditor editor = triggerSpace.getEditor();

					// The row keeps its option so the right-click delete knows which option owns
					// the trigger space.
					TriggerRow<DataCell> row = new TriggerRow<DataCell>(option);
					// Cells must be added in the same order as the headings in populateHeadings.
					row.add(getTypeIdDataCell(typeId, editor, option));
					if (shouldHaveOption())
						row.add(new DataCell(option.getId()));
					row.add(getTriggerIdDataCell(typeId, editor, option));
					row.add(getPoint1DataCell(typeId, editor, option));
					row.add(getPoint2DataCell(typeId, editor, option));
					row.add(getRotationDataCell(typeId, editor, option));

					data.add(row);
				}
			}
		}
	}

	/**
	 * Gives six headings, or five when shouldHaveOption is false.
	 */
	@Override
	protected void populateHeadings(Vector<String> headings)
	{
		headings.add("Type ID");
		if (shouldHaveOption())
			headings.add("Option ID");
		headings.add("Trigger ID");
		headings.add("Point 1");
		headings.add("Point 2");
		headings.add("Rotation");
	}

	/*****************************************************************************
	 ************************ drop handler methods *******************************
	 *****************************************************************************/

	@Override
	public void handleDragDrop(Object transferable)
	{
	}

	/**
	 * Drops are always refused, and drag handling and clipboard import do nothing, so rows change
	 * only through cell edits and the delete action.
	 */
	@Override
	public boolean isDropObjectAcceptable(Object droppedObject)
	{
		return false;
	}

	/*****************************************************************************
	 ************************ clipboard handling methods *************************
	 *****************************************************************************/

	@Override
	public void importFromClipBoard(String clipboardContent, boolean addClipboardEntries)
	{
	}

	/*****************************************************************************
	 ********************** INNER CLASS **************************************
	 *****************************************************************************/

	class TriggerRow<T extends DataCell> extends DataRow<T>
	{
		/**
		 * Option that owns the trigger space shown in this row.
		 */
		OptionObject	option;

		public TriggerRow(OptionObject option)
		{
			this.option = option;
		}

		@Override
		public void populateRightClickMenu(ActionCollector collector)
		{
			// The default menu entries come first, and delete is added only when this row is
			// selected.
			super.populateRightClickMenu(collector);

			if (isSelected())
			{
				collector.add(deleteAction);
			}
		}
	}

	/*****************************************************************************
	 ********************** cell creation methods ********************************
	 *****************************************************************************/

	public DataCell getTypeIdDataCell(final String id, final TriggerSpaceEditor editor, final OptionObject option)
	{
		// Shows a link to the world type with this ID; a selected cell's right-click menu offers
		// Change Type instead of text editing.
		return new TriggerTypeLinkCell(Solution.getWorldTypes().get(id))
		{
			@Override
			public void populateRightClickMenu(ActionCollector popupMenu)
			{
				if (isSelected())
				{
					popupMenu.add(new EditorAction("Change Type")
					{
						@Override
						public void actionPerformed(ActionEvent event)
						{
							typePicked = null;

							// The search lists every type the option allows except the current
							// one, so the user cannot pick the type the cell already has.
							String oldType = getData();
							Vector<TypeObject> allPossibleTypes = option.getAllPossibleTypesForOption();
							allPossibleTypes.remove(Solution.getWorldTypes().get(oldType));
							SearchView.showView(new TypeSearchView(allPossibleTypes)
							{
								@Override
								public void typePicked(TypeObject type)
								{
									typePicked = type.getId();
								}
							}, "Select Type", "*", DataEditorMainFrame.getInstance());

							// A null pick means nothing was chosen, and the trigger space is left
							// as it is.
							if (typePicked != null)
							{
								// make sure it doesnt exist
								if (option.doesTriggerSpaceExist(typePicked, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(),
										editor.getRotation()))
								{
									IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
											"That trigger space already exists.", "Error", JOptionPane.ERROR_MESSAGE);
									// Puts the old type back in the cell after a rejected
									// duplicate.
									setData(oldType);
									return;
								}

								// all checks passed, change the type
								option.setTriggerSpaceTypeIdFromEditor(oldType, typePicked, editor.getTriggerID(), editor.getPoint1(),
										editor.getPoint2(), editor.getRotation());
								getTable().reloadTable();
							}
						}
					});
				}
			}
		};
	}

	/**
	 * The duplicate check swaps only the trigger ID into the current key: with type A, points p1
	 * and p2, rotation 90 and new ID t2, it asks whether (A, t2, p1, p2, 90) exists.
	 */
	public DataCell getTriggerIdDataCell(final String typeId, final TriggerSpaceEditor editor, final OptionObject option)
	{
		return new EditableDataCell(editor.getTriggerID())
		{
			@Override
			public void dataChanged(String oldValue, String newValue)
			{
				// make sure it doesnt exist
				if (option.doesTriggerSpaceExist(typeId, newValue, editor.getPoint1(), editor.getPoint2(), editor.getRotation()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger space already exists.",
							"Error", JOptionPane.ERROR_MESSAGE);
					// Sets the cell back to its old text so the display matches the unchanged
					// trigger space.
					setData(oldValue);
					return;
				}

				// all checks passed, change the trigger id
				editor.setTriggerIdFromEditor(newValue, typeId, option.getId());
				getTable().reloadTable();
			}
		};
	}

	/**
	 * Point 1 can change in two ways, by picking a drop-down item or by typing a value, and both
	 * check for a duplicate with the new first point before writing.
	 */
	public DataCell getPoint1DataCell(final String typeId, final TriggerSpaceEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider provider = new DropDownDataCellProvider()
		{
			// Items are the key names of the option's named points, rebuilt each time the list is
			// requested.
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();

				Iterator<? extends Map.Entry<?, ?>> it = option.getNamedPoints().entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<?, ?> entry = it.next();
					items.add(new DropDownCellItem(entry.getKey().toString())
					{
						public void picked()
						{
							// make sure it doesnt exist
							if (option.doesTriggerSpaceExist(typeId, editor.getTriggerID(), getText(), editor.getPoint2(),
									editor.getRotation()))
							{
								IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
										"That trigger space already exists.", "Error", JOptionPane.ERROR_MESSAGE);
								// A duplicate pick returns before anything is written, so the
								// trigger space keeps its first point.
								return;
							}

							// all checks passed, change the first point
							editor.setPoint1FromEditor(getText(), typeId, option.getId());
							getTable().reloadTable();
						}
					});
				}

				return items;
			}
		};

		return new EditableDropDownDataCell(editor.getPoint1(), provider)
		{
			@Override
			public void dataChanged(String oldValue, String newValue)
			{
				// make sure it doesnt exist
				if (option.doesTriggerSpaceExist(typeId, editor.getTriggerID(), newValue, editor.getPoint2(), editor.getRotation()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger space already exists.",
							"Error", JOptionPane.ERROR_MESSAGE);
					setData(oldValue);
					return;
				}

				// all checks passed, change the first point
				editor.setPoint1FromEditor(newValue, typeId, option.getId());
				// Reloads so the rows show the updated key.
				getTable().reloadTable();
			}
		};
	}

	/**
	 * Works like the Point 1 cell, but the check and the write apply to the second point.
	 */
	public DataCell getPoint2DataCell(final String typeId, final TriggerSpaceEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider provider = new DropDownDataCellProvider()
		{
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();

				Iterator<? extends Map.Entry<?, ?>> it = option.getNamedPoints().entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<?, ?> entry = it.next();
					items.add(new DropDownCellItem(entry.getKey().toString())
					{
						public void picked()
						{
							// make sure it doesnt exist
							if (option.doesTriggerSpaceExist(typeId, editor.getTriggerID(), editor.getPoint1(), getText(), editor
									.getRotation()))
							{
								IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
										"That trigger space already exists.", "Error", JOptionPane.ERROR_MESSAGE);
								return;
							}

							// all checks passed, change the second point
							editor.setPoint2FromEditor(getText(), typeId, option.getId());
							getTable().reloadTable();
						}
					});
				}

				return items;
			}
		};

		return new EditableDropDownDataCell(editor.getPoint2(), provider)
		{
			@Override
			public void dataChanged(String oldValue, String newValue)
			{
				// make sure it doesnt exist
				if (option.doesTriggerSpaceExist(typeId, editor.getTriggerID(), editor.getPoint1(), newValue, editor.getRotation()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger space already exists.",
							"Error", JOptionPane.ERROR_MESSAGE);
					setData(oldValue);
					return;
				}

				// all checks passed, change the second point
				editor.setPoint2FromEditor(newValue, typeId, option.getId());
				getTable().reloadTable();
			}
		};
	}

	/**
	 * Rotation is handled as text here, checked and stored as the entered string with no numeric
	 * parsing.
	 */
	public DataCell getRotationDataCell(final String typeId, final TriggerSpaceEditor editor, final OptionObject option)
	{
		String oldValue = editor.getRotation();
		return new EditableDataCell(oldValue)
		{
			@Override
			public void dataChanged(String oldValue, String newValue)
			{
				String newRotation = newValue;

				// make sure it doesnt exist
				if (option.doesTriggerSpaceExist(typeId, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), newRotation))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger space already exists.",
							"Error", JOptionPane.ERROR_MESSAGE);
					setData(oldValue);
					return;
				}

				// all checks passed, change the rotation
				editor.setRotationFromEditor(newRotation, typeId, option.getId());
				// The reload rebuilds the rows from the options, so later edits start from the
				// stored values.
				getTable().reloadTable();
			}
		};
	}
}
