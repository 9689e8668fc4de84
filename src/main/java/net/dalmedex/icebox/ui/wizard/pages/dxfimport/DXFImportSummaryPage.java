/*
 * Builds a read-only summary page for the DXF/DWG import, pairing fixed captions with value labels
 * for the file, unit, origin and layer handling. load creates and lays out the labels and turns
 * off the Next button. The value labels stay empty until runPreVisibleAction reads them from the
 * shared import model, so they show the settings as they stand when the page is displayed.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;

public class DXFImportSummaryPage extends DXFImportWizardPage
{
	/**
	 * The four named labels are filled from the model in runPreVisibleAction; the numbered labels
	 * hold fixed text set once in load.
	 */
	private JLabel fileNameLabel;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel layersLabel;
	private JLabel originLabel;
	private JLabel scaleLabel;

	public DXFImportSummaryPage(String title, WizardModel model)
	{
		super(title, model);
	}

	@Override
	protected void load()
	{
		super.load();
		
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		fileNameLabel = new JLabel();
		scaleLabel = new JLabel();
		originLabel = new JLabel();
		layersLabel = new JLabel();

		// This is the same fixed 400 by 350 size as the scale page.
		setMaximumSize(new Dimension(400, 350));
		setMinimumSize(new Dimension(400, 350));
		setPreferredSize(new Dimension(400, 350));

		jLabel1.setText("Click 'Finish' to import the DXF or DWG file using these settings.");

		// jLabel2 is the bold heading, and the horizontal layout fixes its width at 134 pixels.
		jLabel2.setFont(new Font("Tahoma",Font.BOLD,11));
		jLabel2.setText("Import Summary");

		jLabel3.setText("Importing File:");

		jLabel4.setText("Scale:");

		jLabel5.setText("Origin:");

		jLabel6.setText("Layers:");

		GroupLayout pagePanelLayout = new GroupLayout(getContentPanel());
		getContentPanel().setLayout(pagePanelLayout);
		// Rows start 30 pixels from the left. The group is created non-resizable, so rows keep
		// their preferred widths: the file name gets a fixed 264 pixels beside a 79-pixel caption,
		// and the trailing gap takes any leftover width.
		pagePanelLayout.setHorizontalGroup(
			pagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pagePanelLayout.createSequentialGroup()
				.addGap(30, 30, 30)
				.addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
					.addGroup(GroupLayout.Alignment.LEADING, pagePanelLayout.createSequentialGroup()
						.addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(fileNameLabel, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
					.addGroup(GroupLayout.Alignment.LEADING, pagePanelLayout.createSequentialGroup()
						.addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(scaleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(GroupLayout.Alignment.LEADING, pagePanelLayout.createSequentialGroup()
						.addComponent(jLabel5)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(originLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(GroupLayout.Alignment.LEADING, pagePanelLayout.createSequentialGroup()
						.addComponent(jLabel6)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(layersLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addContainerGap(21, Short.MAX_VALUE))
		);
		// From the top: a 65-pixel gap, the heading, then four caption and value rows 18 pixels
		// apart on shared baselines, then an 87-pixel gap before the Finish hint.
		pagePanelLayout.setVerticalGroup(
			pagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(pagePanelLayout.createSequentialGroup()
				.addGap(65, 65, 65)
				.addComponent(jLabel2)
				.addGap(18, 18, 18)
				.addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel3)
					.addComponent(fileNameLabel))
				.addGap(18, 18, 18)
				.addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel4)
					.addComponent(scaleLabel))
				.addGap(18, 18, 18)
				.addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel5)
					.addComponent(originLabel))
				.addGap(18, 18, 18)
				.addGroup(pagePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel6)
					.addComponent(layersLabel))
				.addGap(87, 87, 87)
				.addComponent(jLabel1)
				.addContainerGap(42, Short.MAX_VALUE))
		);

		forgeBehavior();
	}

	private void forgeBehavior()
	{
		// Next is switched off on this page, and jLabel1's text points the user to Finish instead.
		setNextButtonEnabled(false);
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
		// The name is wrapped in html tags, so the label renders it as HTML rather than as plain
		// text.
		fileNameLabel.setText("<html>"+wizmodel.getUserFile().getName()+"</html>");
		// Shows the name of the unit currently in the model, which is the value the scale page's
		// listeners last wrote.
		scaleLabel.setText(wizmodel.getUnit().getName());
		// Without a specified origin the label says it comes from the file; otherwise the offsets
		// print as a pair, e.g. x 10 and y 5 give (10,5).
		if(!wizmodel.isSpecifyOrigin())
			originLabel.setText("as defined in file");
		else
			originLabel.setText("("+wizmodel.getOriginXoffset()+","+wizmodel.getOriginYoffset()+")");
		// Only a boolean is read here, so the layer text is always one of two fixed phrases.
		if(wizmodel.isLayerConsolidated())
			layersLabel.setText("Merging all layers into ICE layer");
		else
			layersLabel.setText("Maintaining original layers from file");
	}
}
