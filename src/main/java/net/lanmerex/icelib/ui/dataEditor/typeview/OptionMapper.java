/*
 * A dialog that copies option objects under new ids: the user enters a regular expression and a
 * replacement in an SKUFilter. Replace previews each source id rewritten with String.replaceAll
 * and trimmed. Apply then creates the rewritten options. Both buttons call the list form of
 * filterValue, which resets and sets the shared hasDuplicateId flag that Apply checks before
 * copyOptions runs. copyOptions looks up each source option, creates a new one named by the
 * single-id filterValue, copies its data across, rewrites its Base_SKU and SVG_File values with
 * the same pattern, and reloads the owning table only when every id succeeds.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class OptionMapper extends IceDialog
{

	private static final long serialVersionUID = 6683304508726842876L;


	//Variables
	private JButton resetButton, replaceButton;
	private JPanel filtersPanel;
	private JPanel listsPanel;
	/**
	 * Source ids, shown unchanged in the left list and processed in this order by both filterValue
	 * and copyOptions.
	 */
	private Vector<String> option_ids;
	private SKUFilter filter;
	private JList sourceList, resultsList;
	/**
	 * Last preview built by Replace; Reset empties this same vector in place rather than replacing
	 * it.
	 */
	private Vector<String> resultVec;
	private GenericTable table;
	private TypeObject type;
	/**
	 * Set by the list form of filterValue when two rewritten ids coincide after trimming, and
	 * reset to false at the start of every such call.
	 */
	private boolean hasDuplicateId = false;

	public OptionMapper(JFrame parent, Vector<String> option_ids, TypeObject type, GenericTable table)
	{
		super(parent);
		this.option_ids = option_ids;
		this.table = table;
		this.type = type;
		hasDuplicateId = false;
		initComponents();
	}

	private void initComponents()
	{
		GridBagConstraints gc = new GridBagConstraints();
		this.setTitle("Option(s) Copy");
		JSplitPane splitPane = new JSplitPane();
		filtersPanel = new JPanel();
		listsPanel = new JPanel();
		replaceButton = new JButton();
		resetButton = new JButton();
		// The filters panel gets the top 120 pixels of the split; the lists take the rest.
		splitPane.setDividerLocation(120);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

		filtersPanel.setBackground(new Color(255, 255, 255));

		filtersPanel.setBorder(BorderFactory.createTitledBorder("Filters"));
		filtersPanel.setLayout(new GridBagLayout());

		listsPanel.setBackground(new Color(255, 255, 255));

		listsPanel.setLayout(new GridBagLayout());
		//ADDING SKU FILTER TO OPTIONS MAPPER
		filter = new SKUFilter();
		filter.setVisible(true);
		gc = new GridBagConstraints();
		gc.gridwidth = 2;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weightx = 1;
		gc.weighty = 1;
		filtersPanel.add(filter, gc);

		replaceButton.setText("Replace");
		replaceButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				resultVec = filterValue(option_ids, filter);
				// An empty regex makes filterValue return null, so this branch shows the error
				// dialog instead of a preview; a bad pattern instead shows its own dialog and
				// returns the ids rewritten so far.
				if (resultVec != null)
				{
					resultsList.setListData(resultVec);
				} else
				{
					IceOptionPane.showMessageDialog(OptionMapper.this, "Replace Error!", "Error Replace",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		gc = new GridBagConstraints();

		// -1 is GridBagConstraints.RELATIVE, so Replace goes after the last component in row 1;
		// Reset reuses these constraints and lands to its right.
		gc.gridx = -1;
		gc.gridy = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 1;
		gc.weighty = 1;
		filtersPanel.add(replaceButton, gc);

		resetButton.setText("Reset");
		resetButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				filter.setRegexp("");
				filter.setValue("");
				if (resultVec != null)
				{
					resultVec.clear();
				}
				resultsList.repaint();
			}
		});

		filtersPanel.add(resetButton, gc);

		gc = new GridBagConstraints();
		// RELATIVE again, so the source and result lists sit side by side in row 0 in the order
		// they are added.
		gc.gridx = -1;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 1;
		gc.weighty = 2;
		sourceList = new JList(option_ids);
		sourceList.setLayoutOrientation(JList.VERTICAL);
		sourceList.setVisibleRowCount(-1);
		JScrollPane scrollSource = new JScrollPane(sourceList);
		scrollSource.setBorder(BorderFactory.createTitledBorder("Source Lists"));
		scrollSource.setBackground(new Color(255, 255, 255));
		scrollSource.setPreferredSize(new Dimension(400, 200));
		scrollSource.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollSource.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		listsPanel.add(scrollSource, gc);

		// Starts empty; Replace swaps in the rewritten vector.
		resultsList = new JList(new Vector<String>());
		resultsList.setLayoutOrientation(JList.VERTICAL);
		resultsList.setVisibleRowCount(-1);
		JScrollPane scrollResults = new JScrollPane(resultsList);
		scrollResults.setBorder(BorderFactory.createTitledBorder("Result Lists"));
		scrollResults.setBackground(new Color(255, 255, 255));

		scrollResults.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollResults.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		listsPanel.add(scrollResults, gc);

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				// copyOptions does no duplicate check of its own. This flag, recomputed here
				// from the current regex, is the only guard.
				filterValue(option_ids, filter);
				// For ids A_1 and A_2 with regex _\d and an empty replacement, both become A, so
				// the flag is set and nothing is copied.
				if(hasDuplicateId){
					IceOptionPane.showMessageDialog(OptionMapper.this, "There are duplicate option ids!\n Please change regular expression!", "Error Replace",
							JOptionPane.ERROR_MESSAGE);
						
				}else{


					boolean ans = copyOptions(type);
					if (ans)
					{
						// The dialog closes only when every option was copied; on failure it stays
						// open so the pattern can be changed.
						OptionMapper.this.setVisible(false);
						dispose();

					} else
					{
						IceOptionPane.showMessageDialog(OptionMapper.this, "Error Copying!",
								"Error copying options", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		gc = new GridBagConstraints();

		gc.gridx = 1;
		gc.gridy = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.SOUTHEAST;
		gc.weightx = 1;
		gc.weighty = 0;
		listsPanel.add(applyButton, gc);
		splitPane.setTopComponent(filtersPanel);
		splitPane.setBottomComponent(listsPanel);

		this.add(splitPane);
		this.setSize(400, 400);

	}

	/**
	 * Rewrites each id with replaceAll(regex, value) and trims it, keeping source order. An
	 * invalid pattern shows a dialog and returns the partial list built so far, which may be
	 * empty. Duplicates stay in the list but set hasDuplicateId. The check compares only against
	 * earlier rewritten ids, not against options that already exist.
	 */
	private Vector<String> filterValue(Vector<String> option_ids, SKUFilter filter)
	{
		hasDuplicateId = false;
		String regex = filter.getRegexp();
		Vector<String> result = new Vector<String>();
		if (regex.length() != 0)
		{

			for (String s : option_ids)
			{
				String newS = "";
				try{
				newS = s.replaceAll(filter.getRegexp(), filter.getValue());
				}catch(Exception e){
					IceOptionPane.showMessageDialog(this, "Regular Expression Error!\nPlease Check!", "Error copying options",
							JOptionPane.ERROR_MESSAGE);
					return result;
				}
				// The comparison uses the trimmed form, so ids that differ only by surrounding
				// spaces after replacement count as duplicates.
				if(result.contains(newS.trim())){
					this.hasDuplicateId = true;
				}
				result.add(newS.trim());
			}
			return result;
		} else
		{
			return null;
		}

	}
	
	/**
	 * Single-id form used while copying. It returns null for an empty regex. On a pattern error it
	 * shows a dialog and throws, so the copy stops.
	 */
	private String filterValue(String s, SKUFilter filter)
	{
		String regex = filter.getRegexp();
		if (regex.length() != 0)
		{

			
				try{
				s = s.replaceAll(filter.getRegexp(), filter.getValue());
				}catch(Exception e){
					IceOptionPane.showMessageDialog(this, "Regular Expression Error!\nPlease Check!", "Error copying options",
							JOptionPane.ERROR_MESSAGE);
					// Wrapping the failure lets copyOptions' catch turn it into a false result, so
					// the Error Copying dialog follows this one.
					throw new IllegalArgumentException(e);
				}
			
			return s.trim();
		} else
		{
			return null;
		}

	}

	/**
	 * Returns false at the first id whose source option is missing, whose new option cannot be
	 * created or whose copying throws. Options already created for earlier ids are not removed.
	 */
	private boolean copyOptions(TypeObject type)
	{
		for (int i = 0; i < option_ids.size(); i++)
		{
			try
			{
				OptionObject option = Solution.optionObjectByName(option_ids.get(i));
				if (option == null)
				{
					return false;
				}
				OptionObject newOption = OptionObject
						.createNewWithQueries(filterValue(option_ids.get(i), filter), option
								.getDatabaseNameDefinedIn());
				
				if (newOption == null)
				{
					return false;
				}
				if (option.getDescription() != null)
				{
					newOption.setDescription(option.getDescription());
				}
				newOption.copyPossibleOptionsFromAnotherOption(option);
				newOption.copyLocalAttributesFromOption(option);
				// Only attributes the source defines itself are rewritten, and their values go
				// through the same replacement as the id.
				if (option.getOwnAttributeList().containsKey("Base_SKU"))
				{
					newOption.setAttributeValueFromEditor("Base_SKU", "null_option",
							filterValue(option.getAttributeValueAsString("Base_SKU"), filter), DataEditorMainFrame
									.getInstance());
				}
				if (option.getOwnAttributeList().containsKey("SVG_File"))
				{
					newOption.setAttributeValueFromEditor("SVG_File", "null_option",
							filterValue(option.getAttributeValueAsString("SVG_File"), filter), DataEditorMainFrame
									.getInstance());
				}
				// The super option is carried over as the same reference; it is not renamed.
				if (option.getSuperOption() != null)
				{
					newOption.setSuperOptionFromEditor(option.getSuperOption());
				}
				newOption.copyRequiredTypesFromAnotherOption(option);
				newOption.copyTriggerAttributesFromOption(option);
				newOption.copyTriggerIndicatorsFromAnotherOption(option);
				newOption.copyTriggerLineValuesFromAnotherOption(option);
				newOption.copyTriggerPointValuesFromAnotherOption(option);
				newOption.copyTriggerSpacesFromAnotherOption(option);
				newOption.copyFinishMappingFromOption(option);

				// Copy named Points.
				HashMap namedPoints = option.getNamedPoints();
				if (namedPoints != null)
				{
					Set set = namedPoints.keySet();
					for (Iterator iterator = set.iterator(); iterator.hasNext();)
					{
						String name = (String) iterator.next();
						Point3f point = (Point3f) namedPoints.get(name);
						if (point != null)
						{
							newOption.addNamedPointFromEditor(name, point.x + "", point.y + "", point.z + "", "");
						}
					}
				}
			} catch (Exception e)
			{
				return false;
			}
		}
		// Reached only when every id succeeded, so a partial copy leaves the table unreloaded.
		table.reloadTable();
		return true;

	}

}
