/*
 * Builds an editable table of trigger indicators for the options of one type. populateData walks
 * each option's indicators, grouped by type ID, and makes one TriggerRow per indicator from the
 * get...DataCell factories. Each cell writes through the indicator's editor. Edits to key fields
 * first ask the option whether an indicator with the same key already exists; if one does, an
 * error is shown and the old text is put back, otherwise the change is written and the table
 * reloaded. Column order comes from getHeadingPairs and shouldHaveOption, and must match both the
 * order cells are added in populateData and the indexes the delete action reads.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerAttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerTypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicatorEditor;

public class TriggerIndicatorViewTableModel extends GenericTableModel
{
	/**
	 * Source of the options listed; only the one-argument constructor sets it, so with the
	 * no-argument constructor getOptions must be overridden or it dereferences null.
	 */
	private TypeObject type;
	/**
	 * Filled by the type search callback and cleared to null before each search, so a null read
	 * after showView returns means no type was picked.
	 */
	private String typePicked = null;
	/**
	 * Filled by the attribute search callbacks and cleared to null before each search, so a null
	 * read after showView returns means nothing was picked.
	 */
	private String attPicked = null;
	
	/**
	 * Sets no type and does not call initialize.
	 */
	public TriggerIndicatorViewTableModel()
	{
	}
	
	public TriggerIndicatorViewTableModel(TypeObject type)
	{
		super();
		// The type is stored before initialize() is called, so anything initialize triggers
		// already sees it.
		this.type = type;
		initialize();
	}


	/**
	 * Every option the type can hold; overridable to narrow the table to other options.
	 */
	protected Vector<OptionObject> getOptions()
	{
		return type.getPossibleOptionVector();
	}
	
	/**
	 * Decides whether the Option ID column exists: it adds a heading, adds a cell in each row, and
	 * shifts the delete action's column indexes by one.
	 */
	protected boolean shouldHaveOption()
	{
		return true;
	}

	@Override
	public boolean isDropObjectAcceptable(Object dropObject)
	{
		// No drop is ever accepted.
		return false;
	}

	@Override
	public void handleDragDrop(Object dropObject)
	{
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data)
	{
		Vector<OptionObject> optionVector = getOptions();
		// A null option vector leaves the table empty.
		if (optionVector != null)
		{
			for (OptionObject option : optionVector)
			{
				HashMap<String, Collection<TriggerIndicator>> triggerIndicators = option.getTriggerIndicators();
				if (triggerIndicators != null)
				{
					// One row per indicator per type key; row order follows the HashMap's
					// iteration order, not any sort.
					for (String typeID : triggerIndicators.keySet())
					{
						Collection<TriggerIndicator> typeTriggerIndicators = triggerIndicators.get(typeID);
						for (TriggerIndicator triggerIndicator : typeTriggerIndicators)
						{
							TriggerIndicatorEditor editor = triggerIndicator.getEditor();
							// The row keeps its option and indicator so the delete action can
							// reach the owning option.
							TriggerRow<DataCell> row = new TriggerRow<DataCell>(option, triggerIndicator);
							// Cells must be added in heading order: with the option column, Type
							// ID is 0, Option ID 1, Trigger ID 2 and so on up to Compare2D at 11.
							row.add(getTypeIdDataCell(typeID, editor, option));
							if (shouldHaveOption())
							{
								row.add(new DataCell(option.getId()));
							}
							row.add(getTriggerIdDataCell(typeID, editor, option));
							row.add(getPoint1DataCell(typeID, editor, option));
							row.add(getPoint2DataCell(typeID, editor, option));
							row.add(getRotationDataCell(typeID, editor, option));
							row.add(getAttributeIdDataCell(typeID, editor, option));
							row.add(getAttributeValueDataCell(typeID, editor, option));
							row.add(getIsPresentDataCell(typeID, editor, option));
							row.add(getIsPassiveDataCell(typeID, editor, option));
							row.add(getMessageDataCell(typeID, editor, option));
							row.add(getCompare2DDataCell(typeID, editor, option));
							data.add(row);
						}
					}
				}
			}
		}
	}

	@Override
	protected void populateHeadings(Vector<String> headings)
	{
		// Only the first element of each pair becomes a heading; the second is the tooltip.
		for (Pair<String, String> pair : getHeadingPairs())
		{
			headings.add(pair.first);
		}
	}
	
	public String getToolTipByIndex(int index)
	{
		// The index is a column index into the same list as the headings; one past the last column
		// throws IndexOutOfBoundsException.
		return getHeadingPairs().get(index).second;
	}
	
	/**
	 * Rebuilt on every call: 12 pairs when shouldHaveOption is true, 11 when it is false.
	 */
	private ArrayList<Pair<String, String>> getHeadingPairs()
	{
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		pairs.add(new Pair<String, String>("Type ID", "Options can have different triggers for each type its under (Required)"));
		if (shouldHaveOption())
		{
			pairs.add(new Pair<String, String>("Option ID", "The Option ID. (Required)"));
		}
		pairs.add(new Pair<String, String>("Trigger ID", "The ID of the trigger space this is looking for (Required)"));
		pairs.add(new Pair<String, String>("Point 1", "Point 1. eg absolute --> 0,0,0 or named point --> POINT_A or named point with offset --> POINT_A(10,0,0). (Optional if point2 is also blank thus creating a cube compare)"));
		pairs.add(new Pair<String, String>("Point 2", "Point 2. If populated the compare will be done with a line. (Optional)"));
		pairs.add(new Pair<String, String>("Rotation", "Rotation is defined in degrees (Optional. If not specified, rotation is not compared)"));
		pairs.add(new Pair<String, String>("Attribute ID", "Attribute ID of the entity that created the trigger space (Optional). Can be used as an additional check to see if the trigger space entity has a certain attribute"));
		pairs.add(new Pair<String, String>("Value", "Attribute Value of the entity that created the trigger space (Optional)"));
		pairs.add(new Pair<String, String>("Is Present", "This controls whether the trigger constaint passes if the trigger a) is found (is Present = true) or b) is not found (is Present = false) (Required)"));
		pairs.add(new Pair<String, String>("Is Passive", "If is passive is true then the trigger constraint will be applied as a warning rather than filtering in solve. (Required)"));
		pairs.add(new Pair<String, String>("Message", "The warning message if is passive is true. (Optional)"));
		pairs.add(new Pair<String, String>("Compare2D", "If true then the trigger compare will ignore z. (Required)"));
		return pairs;
	}

	/**
	 * Shows the indicator's type as a link cell; when the cell is selected its right-click menu
	 * offers Change Type.
	 */
	public DataCell getTypeIdDataCell(String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		return new TriggerTypeLinkCell(Solution.getWorldTypes().get(typeID))
		{
			@Override
			public void populateRightClickMenu(ActionCollector actions)
			{
				if (isSelected())
				{
					actions.add(new EditorAction("Change Type")
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							// Cleared first so a cancelled search cannot reuse the previous pick.
							typePicked = null;
							final String data = getData();
							Vector<TypeObject> types = option.getAllPossibleTypesForOption();
							// The current type is taken out of the candidates, so only a different
							// type can be picked.
							types.remove(Solution.getWorldTypes().get(data));
							TypeSearchView searchView = new TypeSearchView(types)
							{
								@Override
								public void typePicked(TypeObject type)
								{
									typePicked = type.getId();
								}
							};
							SearchView.showView(searchView, "Select Type", "*", DataEditorMainFrame.getInstance());
							String newTypeID = typePicked;
							// The duplicate key is type, trigger ID, point 1, point 2, rotation
							// and attribute ID; here it is checked with the new type and the other
							// five fields unchanged.
							if (newTypeID != null && option.doesTriggerIndicatorExist(newTypeID, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), editor.getRotation(), editor.getAttributeID()))
							{
								IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
								// Puts back the type ID the cell held before the search.
								setData(data);
							}
							else
							{
								// A null pick means the search ended with no choice, so nothing
								// changes.
								if (newTypeID != null)
								{
									// Passes the old type ID along with every field, so the option
									// can find the indicator under the old type and set it to the
									// new one.
									option.setTriggerIndicatorTypeIdFromEditor(data, newTypeID, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), editor.getRotation(), editor.getAttributeID(),
											editor.getAttributeValue(), editor.isPresent(), editor.isPassive(), editor.getMessage(), editor.isCompare2D());
									TriggerIndicatorViewTableModel.this.getTable().reloadTable();
								}
							}
						}
					});
				}
			}
		};
	}
	
	/**
	 * Free-text trigger ID cell; a new ID is refused if it would duplicate another indicator's
	 * key.
	 */
	public DataCell getTriggerIdDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		return new EditableDataCell(editor.getTriggerID())
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				if (option.doesTriggerIndicatorExist(typeID, newData, editor.getPoint1(), editor.getPoint2(), editor.getRotation(), editor.getAttributeID()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
					// Restores the text the user replaced.
					setData(oldData);
				}
				else
				{
					editor.setTriggerIdFromEditor(newData, typeID, option.getId());
					TriggerIndicatorViewTableModel.this.getTable().reloadTable();
				}
			}
		};
	}
	
	/**
	 * Point 1 can be typed or picked from the option's named points; both paths run the same
	 * duplicate check.
	 */
	public DataCell getPoint1DataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider cellProvider = new DropDownDataCellProvider()
		{
			@Override
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();
				// The list is built from the option's named-point keys each time getItems is
				// called, so points added later appear.
				Iterator<? extends Map.Entry<?, ?>> namedPointsIter = option.getNamedPoints().entrySet().iterator();
				while (namedPointsIter.hasNext())
				{
					Map.Entry<?, ?> entry = namedPointsIter.next();
					items.add(new DropDownCellItem(entry.getKey().toString())
					{
						@Override
						public void picked()
						{
							// Checked with the picked point's text in place of point 1; unlike a
							// typed edit, this path calls no setData on a duplicate.
							if (option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), getText(), editor.getPoint2(), editor.getRotation(), editor.getAttributeID()))
							{
								IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
							}
							else
							{
								editor.setPoint1FromEditor(getText(), typeID, option.getId());
								TriggerIndicatorViewTableModel.this.getTable().reloadTable();
							}
						}
					});
				}
				return items;
			}
		};
		// Typed text arrives through dataChanged.
		return new EditableDropDownDataCell(editor.getPoint1(), cellProvider)
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				if (option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), newData, editor.getPoint2(), editor.getRotation(), editor.getAttributeID()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
					setData(oldData);
				}
				else
				{
					editor.setPoint1FromEditor(newData, typeID, option.getId());
					TriggerIndicatorViewTableModel.this.getTable().reloadTable();
				}
			}
		};
	}
	
	/**
	 * Same as point 1, but the named point or typed text takes the point 2 position in the
	 * duplicate check.
	 */
	public DataCell getPoint2DataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider cellProvider = new DropDownDataCellProvider()
		{
			@Override
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();
				Iterator<? extends Map.Entry<?, ?>> namedPointsIter = option.getNamedPoints().entrySet().iterator();
				while (namedPointsIter.hasNext())
				{
					Map.Entry<?, ?> entry = namedPointsIter.next();
					items.add(new DropDownCellItem(entry.getKey().toString())
					{
						@Override
						public void picked()
						{
							if (option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), editor.getPoint1(), getText(), editor.getRotation(), editor.getAttributeID()))
							{
								IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
							}
							else
							{
								editor.setPoint2FromEditor(getText(), typeID, option.getId());
								TriggerIndicatorViewTableModel.this.getTable().reloadTable();
							}
						}
					});
				}
				return items;
			}
		};
		return new EditableDropDownDataCell(editor.getPoint2(), cellProvider)
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				if (option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), editor.getPoint1(), newData, editor.getRotation(), editor.getAttributeID()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
					setData(oldData);
				}
				else
				{
					editor.setPoint2FromEditor(newData, typeID, option.getId());
					TriggerIndicatorViewTableModel.this.getTable().reloadTable();
				}
			}
		};
	}
	
	public DataCell getRotationDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		// Rotation stays a string and is not parsed here; any text is stored as long as the key
		// stays unique.
		String rotationString = editor.getRotation();
		return new EditableDataCell(rotationString)
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				String rotationString = newData;
				if (option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), rotationString, editor.getAttributeID()))
				{
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
					setData(oldData);
				}
				else
				{
					editor.setRotationFromEditor(rotationString, typeID, option.getId());
					TriggerIndicatorViewTableModel.this.getTable().reloadTable();
				}
			}
		};
	}
	
	/**
	 * If the stored key resolves to an attribute proxy, the cell is a link cell whose search
	 * covers all attributes; otherwise it is a plain cell whose search offers only the option's
	 * own attributes.
	 */
	public DataCell getAttributeIdDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		String attributeKey = editor.getAttributeID();
		AttributeProxy attProxy = AttributeProxy.getAttributeProxyByKey(attributeKey);
		if (attProxy != null)
		{
			return new TriggerAttributeLinkCell(attProxy)
			{
				@Override
				public void populateRightClickMenu(ActionCollector actions)
				{
					if (isSelected())
					{
						actions.add(new EditorAction("Change Attribute")
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								// Cleared so a search closed without a choice leaves null.
								attPicked = null;
								final String data = getData();
								
								AttributesSearchView searchView = new AttributesSearchView(true)
								{
									@Override
									public void attributePicked(AttributeProxy proxy)
									{
										if (proxy != null)
										{
											attPicked = proxy.getKey();
										}
									}
								};
								searchView.setNoneAttribute(true);
								SearchView.showView(searchView, "Select Attribute", "*", DataEditorMainFrame.getInstance());
								String newAttrib = attPicked;
								// With no pick, newAttrib is null and the duplicate check is
								// skipped, so the else branch stores null as the attribute ID.
								if (newAttrib != null && option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), editor.getRotation(), newAttrib))
								{
									IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
									// Restores the attribute ID the cell showed before the search.
									setData(data);
								}
								else
								{
									editor.setAttributeIDFromEditor(newAttrib, typeID, option.getId());
									TriggerIndicatorViewTableModel.this.getTable().reloadTable();
								}
							}
						});
					}
				}
			};
		}
		else
		{
			return new DataCell(editor.getAttributeID())
			{
				@Override
				public void populateRightClickMenu(ActionCollector actions)
				{
					if (isSelected())
					{
						actions.add(new EditorAction("Change Attribute")
						{
							@Override
							public void actionPerformed(ActionEvent e)
							{
								attPicked = null;
								final String data = getData();
								Vector<AttributeProxy> attList = new Vector<AttributeProxy>();
								// The current key is removed from the map returned by
								// getAttributeList before candidates are built, so the attribute
								// being replaced is not offered.
								HashMap<String, Attribute> optionsAtts = option.getAttributeList();
								optionsAtts.remove(getData());
								for (Map.Entry<String, Attribute> att : optionsAtts.entrySet())
								{
									attList.add(att.getValue().getAttributeProxy());
								}
								AttributesSearchView searchView = new AttributesSearchView(attList, true)
								{
									@Override
									public void attributePicked(AttributeProxy proxy)
									{
										if (proxy != null)
										{
											attPicked = proxy.getKey();
										}
									}
								};
								searchView.setNoneAttribute(true);
								// The dialog title names the attribute being replaced.
								SearchView.showView(searchView, "Select Attribute To Replace " + getData(), "*", DataEditorMainFrame.getInstance());
								String newAttrib = attPicked;
								if (newAttrib != null && option.doesTriggerIndicatorExist(typeID, editor.getTriggerID(), editor.getPoint1(), editor.getPoint2(), editor.getRotation(), newAttrib))
								{
									IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That trigger indicator already exists.", "Error", IceOptionPane.ERROR_MESSAGE);
									setData(data);
								}
								else
								{
									editor.setAttributeIDFromEditor(newAttrib, typeID, option.getId());
									TriggerIndicatorViewTableModel.this.getTable().reloadTable();
								}
							}
						});
					}
				}
			};
		}
	}
	
	public DataCell getAttributeValueDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		return new EditableDataCell(editor.getAttributeValue())
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				// The value is not part of the duplicate key, so no check is made; a null edit is
				// stored as an empty string.
				if (newData == null)
				{
					newData = "";
				}
				editor.setAttributeValueFromEditor(newData, typeID, option.getId());
				TriggerIndicatorViewTableModel.this.getTable().reloadTable();
			}
		};
	}
	
	public DataCell getIsPresentDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		// Offers exactly two choices; Boolean.parseBoolean turns "true" into true and "false" into
		// false.
		DropDownDataCellProvider cellProvider = new DropDownDataCellProvider()
		{
			@Override
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();

				items.add(new DropDownCellItem("true")
				{
					@Override
					public void picked()
					{
						editor.setIsPresentFromEditor(Boolean.parseBoolean("true"), typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});

				items.add(new DropDownCellItem("false")
				{
					@Override
					public void picked()
					{
						editor.setIsPresentFromEditor(Boolean.parseBoolean("false"), typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});
				return items;
			}
		};
		boolean isPresent = editor.isPresent();
		// The boolean is concatenated into "true" or "false" for display.
		return new DropDownDataCell(isPresent + "", cellProvider);
	}
	
	/**
	 * Passive flag cell; not part of the duplicate key, so picks are written straight through.
	 */
	public DataCell getIsPassiveDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider cellProvider = new DropDownDataCellProvider()
		{
			@Override
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();

				items.add(new DropDownCellItem("true")
				{
					@Override
					public void picked()
					{
						editor.setIsPassiveFromEditor(true, typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});

				items.add(new DropDownCellItem("false")
				{
					@Override
					public void picked()
					{
						editor.setIsPassiveFromEditor(false, typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});
				return items;
			}
		};
		boolean isPassive = editor.isPassive();
		return new DropDownDataCell(isPassive + "", cellProvider);
	}
	
	public DataCell getMessageDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		// The message is not part of the duplicate key and is stored as typed; unlike the other
		// editable cells, no reload follows.
		return new EditableDataCell(editor.getMessage())
		{
			@Override
			public void dataChanged(String oldData, String newData)
			{
				editor.setMessageFromEditor(newData, typeID, option.getId());
			}
		};
	}

	/**
	 * Compare2D flag cell; not part of the duplicate key, so picks are written straight through.
	 */
	public DataCell getCompare2DDataCell(final String typeID, final TriggerIndicatorEditor editor, final OptionObject option)
	{
		DropDownDataCellProvider cellProvider = new DropDownDataCellProvider()
		{
			@Override
			public Collection<DropDownCellItem> getItems()
			{
				Vector<DropDownCellItem> items = new Vector<DropDownCellItem>();

				items.add(new DropDownCellItem("true")
				{
					@Override
					public void picked()
					{
						editor.setCompare2DFromEditor(true, typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});

				items.add(new DropDownCellItem("false")
				{
					@Override
					public void picked()
					{
						editor.setCompare2DFromEditor(false, typeID, option.getId());
						TriggerIndicatorViewTableModel.this.getTable().reloadTable();
					}
				});
				return items;
			}
		};
		boolean isCompare2D = editor.isCompare2D();
		return new DropDownDataCell(isCompare2D + "", cellProvider);
	}

	@Override
	public void importFromClipBoard(String fromClipboard, boolean boolean1)
	{
	}
	
	/**
	 * One action shared by every row: it reads each selected row's key cells and asks the row's
	 * option to remove the matching indicator.
	 */
	EditorAction deleteAction = new EditorAction("Delete Record(s)")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Vector<DataRow> rows = getSelectedRows();
			if (rows != null)
			{
				for (DataRow dataRow : rows)
				{
					TriggerRow<DataCell> row = (TriggerRow<DataCell>)dataRow;
                                        //adjust for the Option ID column not being present
					int adjustment = shouldHaveOption() ? 0 : 1;

                                        // Example: without the option column the adjustment is 1,
                                        // so the trigger ID is read from column 1 instead of 2.
                                        String triggerId = row.get(2 - adjustment).toString();
                                        String point1 = row.get(3 - adjustment).toString();
                                        String point2 = row.get(4 - adjustment).toString();
                                        String rotation = row.get(5 - adjustment).toString();
                                        String attributeId = row.get(6 - adjustment).toString();

					// Column 0 holds the type ID in both layouts, so it needs no adjustment.
					row.option.removeTriggerIndicatorFromEditor(row.get(0).toString(), triggerId, point1, point2, 
                                                rotation, attributeId);
				}
			}
		}
	};

	/**
	 * A table row that remembers the option owning its indicator, which the delete action needs.
	 */
	class TriggerRow<T extends DataCell> extends DataRow<T>
	{
		OptionObject option;
		TriggerIndicator ti;
		
		public TriggerRow(OptionObject option, TriggerIndicator ti)
		{
			super();
			this.option = option;
			this.ti = ti;
		}

		@Override
		public void populateRightClickMenu(ActionCollector actions)
		{
			super.populateRightClickMenu(actions);
			// Delete is offered only on a selected row, after the base menu entries.
			if (isSelected())
			{				
				actions.add(deleteAction);
			}
		}
	}
}
