/*
 * Builds a wizard page that shows the chosen DXF file name and lets the user pick the drawing
 * unit: inches, millimeters, or another unit from a combo box. load lays out the widgets and then
 * calls forgeBehavior, which loads the center image and attaches listeners that write each unit
 * choice straight into the shared import model. runPreVisibleAction works the other way, copying
 * the model's file name and unit back into the widgets, so the page reflects the current model
 * state whenever it is shown.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

public class DXFImportScalePage extends DXFImportWizardPage
{
	private JButton browseBtn;
	private JLabel centerImageLabel;
	private JTextField filenameLabelConfig;
	private JPanel groupPanel;
	private JRadioButton inchesRadio;
	private JLabel jLabel1;
	private JRadioButton milliRadio;
	private JRadioButton otherRadio;
	private JComboBox othercombo;
	private ButtonGroup scaleRadioGroup;

	public DXFImportScalePage(String title, WizardModel model)
	{
		super(title, model);
	}

	@Override
	protected void load()
	{
		// super.load() runs first so the shared title, description and side image are in place
		// before this page adds its own widgets.
		super.load();

		scaleRadioGroup = new ButtonGroup();
		jLabel1 = new JLabel();
		filenameLabelConfig = new JTextField();
		browseBtn = new JButton();
		centerImageLabel = new JLabel();
		groupPanel = new JPanel();
		inchesRadio = new JRadioButton();
		milliRadio = new JRadioButton();
		otherRadio = new JRadioButton();
		othercombo = new JComboBox();

		// Setting equal minimum, maximum and preferred sizes pins the page at 400 by 350 pixels.
		setMaximumSize(new Dimension(400, 350));
		setMinimumSize(new Dimension(400, 350));
		setPreferredSize(new Dimension(400, 350));

		jLabel1.setText("Filename:");

		filenameLabelConfig.setBackground(new Color(255, 255, 255));
		filenameLabelConfig.setEditable(false);
		filenameLabelConfig.setText("Choose DXF File...");

		browseBtn.setText("Browse...");

		centerImageLabel.setBackground(new Color(255, 255, 255));
		centerImageLabel.setOpaque(true);

		groupPanel.setBorder(BorderFactory.createTitledBorder("Scale"));

		scaleRadioGroup.add(inchesRadio);
		inchesRadio.setText("Inches");
		// Inches is only the starting selection; runPreVisibleAction replaces it with whatever
		// unit the model holds.
		inchesRadio.setSelected(true);

		scaleRadioGroup.add(milliRadio);
		milliRadio.setText("Millimeters");

		scaleRadioGroup.add(otherRadio);
		otherRadio.setText("Other");

		othercombo.setEnabled(false);

		GroupLayout groupPanelLayout = new GroupLayout(groupPanel);
		groupPanel.setLayout(groupPanelLayout);
		// One row holds the three radios and then the combo, which starts at 147 pixels wide and
		// takes up any extra width.
		groupPanelLayout.setHorizontalGroup(groupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(groupPanelLayout.createSequentialGroup().addContainerGap().addComponent(inchesRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(milliRadio).addGap(16, 16, 16).addComponent(otherRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(othercombo, 0, 147, Short.MAX_VALUE).addContainerGap()));
		// All four controls share one baseline, and the trailing container gap absorbs any extra
		// height.
		groupPanelLayout.setVerticalGroup(groupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(groupPanelLayout.createSequentialGroup().addGroup(groupPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(inchesRadio).addComponent(otherRadio).addComponent(milliRadio).addComponent(othercombo, -2, -1, -2)).addContainerGap(-1, Short.MAX_VALUE)));

		GroupLayout pagePanelLayout = new GroupLayout(getContentPanel());
		getContentPanel().setLayout(pagePanelLayout);
		// The image label, the Scale panel and the filename row each span the page width; inside
		// the filename row only the text field stretches, starting at 245 pixels.
		pagePanelLayout.setHorizontalGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, pagePanelLayout.createSequentialGroup().addContainerGap().addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(centerImageLabel, GroupLayout.Alignment.LEADING, -1, 380, Short.MAX_VALUE).addComponent(groupPanel, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE).addGroup(pagePanelLayout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(filenameLabelConfig, -1, 245, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(browseBtn))).addContainerGap()));
		// From the top: the filename row, then the image label, which starts at 229 pixels tall
		// and takes the spare height, then the Scale panel at its preferred height.
		pagePanelLayout.setVerticalGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pagePanelLayout.createSequentialGroup().addContainerGap().addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(filenameLabelConfig, -2, -1, -2).addComponent(browseBtn)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(centerImageLabel, -1, 229, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(groupPanel, -2, -1, -2).addContainerGap()));

		forgeBehavior();
	}

	private void forgeBehavior()
	{
		Icon image = null;
		try
		{
			image = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_DXF_IMPORT_SCALE, true);
		}
		catch (IOException e)
		{
			// the page is shown without the image
		}
		centerImageLabel.setIcon(image);

		browseBtn.setEnabled(false);
		browseBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File f = wizmodel.launchFileChooser();
				filenameLabelConfig.setText(f.getName());
			}
		});
		
		Unit[] units=Unit.getAllUnitsButInitial();
		othercombo.setModel(new DefaultComboBoxModel(units));
		// Index 0 is selected before the combo listener is added below, so this first selection
		// does not write a unit into the model.
		othercombo.setSelectedIndex(0);

		inchesRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Radio listeners fire only on user clicks; the setSelected calls in
				// runPreVisibleAction raise no action events, so syncing the widgets does not
				// write back to the model through these listeners.
				wizmodel.setUnit(Unit.inch);
				othercombo.setEnabled(false);
			}
		});

		milliRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				wizmodel.setUnit(Unit.millimeter);
				othercombo.setEnabled(false);
			}
		});

		otherRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Choosing Other enables the combo and adopts its current unit at once, for
				// example the index-0 unit on first use, instead of waiting for the user to pick
				// from the list.
				othercombo.setEnabled(true);
				wizmodel.setUnit((Unit)othercombo.getSelectedItem());
			}
		});
		
		othercombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Fires on every combo selection; the combo is disabled unless Other is selected,
				// so user picks reach the model only while Other is active.
				wizmodel.setUnit((Unit) othercombo.getSelectedItem());
			}
		});
	}

	@Override
	public void runPostVisibleAction()
	{

	}

	@Override
	public void runPreHideAction()
	{
	}

	@Override
	public void runPreVisibleAction()
	{
		// Shows the name of the model's file, or the model's empty-file message when that name is
		// an empty string.
		filenameLabelConfig.setText(wizmodel.getUserFile().getName());
		if (filenameLabelConfig.getText().isEmpty())
			filenameLabelConfig.setText(wizmodel.getEmptyFileMessage());
		
		Unit u = wizmodel.getUnit();
		// Inches and millimeters each have their own radio; any other unit selects Other and is
		// shown in the enabled combo.
		if (u == Unit.inch)
		{
			inchesRadio.setSelected(true);
		}
		else if (u == Unit.millimeter)
		{
			milliRadio.setSelected(true);
		}
		else
		{
			otherRadio.setSelected(true);
			// setSelectedItem also fires the combo listener, so the model's unit is set again from
			// the combo's selection.
			othercombo.setSelectedItem(u);
			othercombo.setEnabled(true);
		}
	}
}
