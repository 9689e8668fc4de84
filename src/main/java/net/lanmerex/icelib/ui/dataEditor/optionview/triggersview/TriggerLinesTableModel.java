/*
 * Shows an option's trigger lines as a three-column table of trigger ID, start named point and end
 * named point, and lets the user edit them. populateHeadings fixes the column order, and
 * populateData builds one TriggerLinesRow per line in that order. Cells for lines local to the
 * option are editable, and cells for lines inherited from another option are link cells. Cell
 * edits, right-click actions, clipboard and CSV imports and copies from another option all write
 * through the OptionObject in `option`. Rows rebuild a TriggerLine from their three cell texts to
 * pick their menu entries and their color.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributeCategorizable;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.util.TriggerLine;

public class TriggerLinesTableModel extends GenericTableModel implements DataEditorImportable, AttributeCategorizable
{
	/**
	 * The option whose trigger lines fill the table and receive every edit. populateData yields no
	 * rows while it is null.
	 */
	public OptionObject option = null;

	public TriggerLinesTableModel(OptionObject option)
	{
		// Assigned before initialize() so that overridden methods reached from there see this
		// option instead of null.
		this.option = option;
		initialize();
	}

	@Override
	public void handleDragDrop(Object dropObject)
	{
		System.err.println("TriggerLinesTableModel.handleDragDrop()::Not yet supported");
	}

	@Override
	public void importFromClipBoard(String clipboard, boolean overwriteExisting)
	{
		// The clipboard text is parsed as CSV and applied only when its header fits this table's
		// column identifiers. Rows are then handed to the option with the overwrite flag, the
		// table is reloaded and the option's view is reopened. On a header mismatch only a warning
		// is shown and nothing changes.
		ImportCSVFactory factory = new ImportCSVFactory(clipboard);
		if (factory.isCSVValidForThisTable(columnIdentifiers))
		{
			option.importTriggerLine(factory.getAllRows(), columnIdentifiers, overwriteExisting);
			getTable().reloadTable();
			DataEditorMainFrame.getInstance().openView(option, false);
		}
		else
		{
			factory.displayHeaderWarningMessage();
		}
	}

	@Override
	public boolean isDropObjectAcceptable(Object dropObject)
	{
		System.err.println("TriggerLinesTableModel.handleDragDrop()::Not yet supported");
		return false;
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data)
	{
		if (option != null)
		{
			// A null collection leaves the table empty, and null entries are skipped. Cells are
			// added in the order of the headings because the index reads 0, 1 and 2 elsewhere
			// depend on it.
			Collection<TriggerLine> lines = option.getTriggerLines();
			if (lines == null)
			{
				return;
			}
			for (TriggerLine tline : lines)
			{
				if (tline != null)
				{
					TriggerLinesRow<DataCell> row = new TriggerLinesRow<DataCell>();
					row.add(getTriggerIdDataCell(tline));
					row.add(getStartNamedPointDataCell(tline));
					row.add(getEndNamedPointDataCell(tline));
					data.add(row);
				}
			}
		}
	}

	@Override
	protected void populateHeadings(Vector<String> headings)
	{
		headings.addElement("Trigger ID");
		headings.addElement("Start Named Point");
		headings.addElement("End Named Point");
	}

	private DataCell getTriggerIdDataCell(final TriggerLine line)
	{
		DataCell cell = null;
		// Inherited lines get a link cell aimed at the option returned by getOwnerOption(line,
		// true). Local lines get an editable cell whose edits are written back through
		// setTriggerIdValueFromEditor and then reload the table.
		if (!option.isLocalTriggerLine(line))
		{
			cell = new InheritedValueLinkCell(line.getTriggerID(), option.getOwnerOption(line, true), true);
		}
		else
		{
			cell = new EditableDataCell(line.getTriggerID())
			{
				@Override
				public void dataChanged(String originalData, String newData)
				{
					line.setTriggerIdValueFromEditor(newData, option);
					getTable().reloadTable();
				}
			};
		}
		return cell;
	}

	private DataCell getStartNamedPointDataCell(final TriggerLine line)
	{
		DataCell cell = null;
		if (!option.isLocalTriggerLine(line))
		{
			// Inherited start points get a link cell with no target option; double left clicks on
			// it are handled in cellClicked below.
			cell = new InheritedValueLinkCell(line.getStartNamedPoint(), null, false)
			{
				@Override
				public void cellClicked(MouseEvent e)
				{
					if (e.getButton() == MouseEvent.BUTTON1)
					{
						if (e.getClickCount() == 2)
						{
							// For each selected cell, every row whose start point (column 1) has
							// the same text is copied into the option as a local line. For
							// example, if the selected text is "P1" and two rows start at "P1",
							// both rows are added.
							for (DataCell tdc : getSelectedCells())
							{
								// Raw casts let the model's data vector be walked as DataRow
								// objects.
								for (DataRow row : (Vector<DataRow>) (Vector) getDataVector())
								{
									if (((DataCell) row.get(1)).getData().equals(tdc.getData()))
									{
										TriggerLine line = new TriggerLine(((DataCell) row.get(0)).getData(), ((DataCell) row.get(1)).getData(),
												((DataCell) row.get(2)).getData());
										if (line != null)
										{
											option.addTriggerLineFromEditor(line.getTriggerID(), line.getStartNamedPoint(), line.getEndNamedPoint());
										}
									}
								}
							}
							// Reloaded once, after all selected cells have been processed.
							getTable().reloadTable();
						}
					}
				}
			};
		}
		else
		{
			cell = new EditableDataCell(line.getStartNamedPoint())
			{
				@Override
				public void dataChanged(String originalData, String newData)
				{
					// Writes the new start point into the line through setStartFromEditor; unlike
					// the trigger ID edit, no reload happens here.
					line.setStartFromEditor(newData, option);
				}
			};
		}
		return cell;
	}

	private DataCell getEndNamedPointDataCell(final TriggerLine line)
	{
		DataCell cell = null;
		if (!option.isLocalTriggerLine(line))
		{
			cell = new InheritedValueLinkCell(line.getEndNamedPoint(), null, false)
			{
				@Override
				public void cellClicked(MouseEvent e)
				{
					if (e.getButton() == MouseEvent.BUTTON1)
					{
						if (e.getClickCount() == 2)
						{
							for (DataCell tdc : getSelectedCells())
							{
								for (DataRow row : (Vector<DataRow>) (Vector) getDataVector())
								{
									// Same copy-to-local behaviour as for start points, but rows
									// are matched on the end point in column 2.
									if (((DataCell) row.get(2)).getData().equals(tdc.getData()))
									{
										TriggerLine line = new TriggerLine(((DataCell) row.get(0)).getData(), ((DataCell) row.get(1)).getData(),
												((DataCell) row.get(2)).getData());
										if (line != null)
										{
											option.addTriggerLineFromEditor(line.getTriggerID(), line.getStartNamedPoint(), line.getEndNamedPoint());
										}
									}
								}
							}
							getTable().reloadTable();
						}
					}
				}
			};
		}
		else
		{
			cell = new EditableDataCell(line.getEndNamedPoint())
			{
				@Override
				public void dataChanged(String originalData, String newData)
				{
					line.setEndFromEditor(newData, option);
				}
			};
		}
		return cell;
	}

	// menu actions
	EditorAction				addAttribute	= new EditorAction("Add Record(s)")
												{
													@Override
													public void actionPerformed(ActionEvent e)
													{
														// The prompts run in sequence, and cancelling the
														// first one adds nothing. Cancelling a later prompt
														// still adds a line with nulls for the remaining
														// fields. For example, entering "T1" and then
														// cancelling gives addTriggerLineFromEditor("T1",
														// null, null).
														String tid = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Trigger ID: ");
														String startNamedPoint = null;
														String endNamedPoint = null;
														if (tid != null)
														{
															startNamedPoint = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Start Named Point: ");
															if (startNamedPoint != null)
															{
																endNamedPoint = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter End Named Point: ");
															}
															option.addTriggerLineFromEditor(tid, startNamedPoint, endNamedPoint);
															getTable().reloadTable();
														}
													}
												};
	EditorAction				deleteAttribute	= new EditorAction("Delete Record(s)")
												{
													@Override
													public void actionPerformed(ActionEvent e)
													{
														// Each selected row is turned back into a
														// TriggerLine from its three cell texts and deleted
														// from the option, keyed by the option's id. The
														// table is not reloaded here.
														Vector<DataRow> rows = getSelectedRows();
														if (rows != null && rows.size() > 0)
														{
															for (DataRow row : rows)
															{
																int i = 0;
																String triggerID = row.elementAt(0).toString();
																String namedPoint = row.elementAt(1).toString();
																String endPoint = row.elementAt(2).toString();
																TriggerLine tl = new TriggerLine(triggerID, namedPoint, endPoint);
																option.deleteTriggerLineFromEditor(tl, option.getId());
															}
														}
													}
												};
	EditorAction				goToParentOption= new EditorAction("Go to Parent")
												{
													@Override
													public void actionPerformed(ActionEvent e)
													{
														// Opens the view of each selected row's owning
														// option, found with getOwnerOption(line, false).
														Vector<DataRow> rows = getSelectedRows();
														if (rows != null && rows.size() > 0)
														{
															for (DataRow row : rows)
															{
																if (row instanceof TriggerLinesRow<?>)
																{
																	TriggerLine line = new TriggerLine(row.elementAt(0).toString(), row.elementAt(1).toString(),
																			row.elementAt(2).toString());
																	DataEditorMainFrame.getInstance().openView(option.getOwnerOption(line, false));
																}
															}
														}
													}
												};

	EditorAction				addLocal		= new EditorAction("Add Locally")
												{
													@Override
													public void actionPerformed(ActionEvent e)
													{
														// Copies each selected trigger-line row into the
														// option as a local line, without reloading the
														// table.
														Vector<DataRow> rows = getSelectedRows();
														if (rows != null && rows.size() > 0)
														{
															for (DataRow row : rows)
															{
																if (row instanceof TriggerLinesRow<?>)
																{
																	TriggerLine line = new TriggerLine(row.elementAt(0).toString(), row.elementAt(1).toString(),
																			row.elementAt(2).toString());
																	option.addTriggerLineFromEditor(line.getTriggerID(), line.getStartNamedPoint(),
																			line.getEndNamedPoint());
																}
															}
														}
													}
												};

	EditorAction				importAction	= new EditorAction("Import ...")
												{
													@Override
													public void actionPerformed(ActionEvent e)
													{
														// The dialog receives this model as the
														// DataEditorImportable that it imports into.
														new ImportAttributesDialog(DataEditorMainFrame.getInstance(), TriggerLinesTableModel.this);
													}
												};

	@Override
	public void populateRightClickMenu(ActionCollector all)
	{
		// Menu order is Add Record(s), then the inherited entries, then paste-with-overwrite only
		// when CLIPBOARD holds something, then Import.
		all.add(addAttribute);
		super.populateRightClickMenu(all);
		if (CLIPBOARD != null)
		{
			all.add(pasteOverwritingExisting);
		}
		all.add(importAction);
	}

	/*
	 * Red when a local line duplicates the inherited one, light blue when it overrides it.
	 */
	public static Color getDesiredRowColor(OptionObject option, TriggerLine line)
	{
		// Returns null unless the option is non-null and owns the line locally, and the owner
		// found with getOwnerOption(line, true) is a different, non-null option that also holds a
		// line with the same trigger ID. The two lines are compared by their toString text.
		Color c = null;
		if (option != null && option.isLocalTriggerLine(line))
		{
			OptionObject o = option.getOwnerOption(line, true);
			if (o != null && o != option)
			{
				TriggerLine inheritedFromLine = o.getTriggerLine(line.getTriggerID());
				if (inheritedFromLine != null)
				{
					String v1 = line.toString();
					String v2 = inheritedFromLine.toString();
					if (v1.equals(v2))
					{
						c = DataEditorColors.DataEditorColor.RED.getColor();
					}
					else
					{
						c = DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
					}
				}

			}
		}
		return c;
	}

	class TriggerLinesRow<T extends DataCell> extends DataRow<T>
	{
		@Override
		public void populateRightClickMenu(ActionCollector all)
		{
			super.populateRightClickMenu(all);

			// The line is rebuilt from the row's cell texts, so column positions 0, 1 and 2 must
			// match populateHeadings.
			TriggerLine line = new TriggerLine(this.elementAt(0).toString(), this.elementAt(1).toString(), this.elementAt(2).toString());

			// Add Locally and Go to Parent appear only when this row is the single selected row
			// and its line is inherited. Delete appears for any selected local row, whatever the
			// selection size.
			if (this.isSelected() && getSelectedRows().size() < 2)
			{
				if (!option.isLocalTriggerLine(line))
				{
					all.add(addLocal);
					all.add(goToParentOption);
				}
			}

			if (this.isSelected())
			{
				if (option.isLocalTriggerLine(line))
				{
					all.add(deleteAttribute);
				}
			}
		}

		@Override
		public Color getDesiredColor()
		{
			// The color is recomputed from the current cell texts on every call, so it follows
			// edits after a reload.
			TriggerLine line = new TriggerLine(this.elementAt(0).toString(), this.elementAt(1).toString(), this.elementAt(2).toString());
			return getDesiredRowColor(option, line);
		}
	}

	@Override
	public String getAnotherObjectHeading()
	{
		return "From Another Option";
	}

	@Override
	public void importFromAnotherObject()
	{
		// The picked option's trigger line values are copied into this option, and its view is
		// reopened to show them.
		OptionSearchView ov = new OptionSearchView()
		{
			@Override
			public void optionPicked(OptionObject object)
			{
				option.copyTriggerLineValuesFromAnotherOption(object);
				DataEditorMainFrame.getInstance().openView(option, false);
			}
		};
		SearchView.showView(ov, "Select Option", "*", DataEditorMainFrame.getInstance());
	}

	@Override
	public void importFromCSV(File file)
	{
		// The whole file is read and sent through the clipboard import path with overwriteExisting
		// set to false, so its header is validated the same way.
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);
	}
}
