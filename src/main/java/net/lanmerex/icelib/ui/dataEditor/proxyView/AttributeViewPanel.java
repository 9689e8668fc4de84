/*
 * Lays out a titled panel for one attribute proxy: a header showing the proxy key, a proxy table
 * on the left and an attribute-usage area on the right. initialize builds the GridBag grid and its
 * labels, then calls the two panel builders before placing their panels in the tall middle row.
 * The left table is built at once from AttributeDataModel. The right area first shows only a
 * button, and the showAttributes action replaces it with an AttributeUsageDataModel table inside
 * the same scroll pane.
 */
package net.lanmerex.icelib.ui.dataEditor.proxyView;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class AttributeViewPanel extends ICETitledPanel {
	private AttributeProxy proxy;
	private JPanel attrProxy;
	private JPanel attrUsagePanel;
	/**
	 * Scroll pane of the usage area; its viewport holds the button panel until showAttributes
	 * swaps in the usage table.
	 */
	JScrollPane attrProxyTableScroll;
	JButton showButton;
	private GenericTable attrProxyTable;
	private GenericTable attrUsageTable;

	public AttributeViewPanel(AttributeProxy proxy) {
		super("Attribute View: " + proxy.getKey());
		this.proxy = proxy;
		initialize();
	}

	private void initialize() {
		GridBagLayout mainLayout = new GridBagLayout();
		setLayout(mainLayout);
		setBackground(Color.decode("#C3D4E8"));
		GridBagConstraints gbc = new GridBagConstraints();
		// Columns 0, 3, 5 and 7 and the even rows are 10-pixel gaps around the content cells. Row
		// 5 is the only weighted row, so it takes all extra height. Of extra width, columns 1 and
		// 2 get a quarter each and column 4 half, while columns with no weight entry get none.
		// Example: 200 extra pixels give 50, 50 and 100.
		int[] widths = { 10, 200, 100, 10, 195, 10, 195, 10 };
		int[] heights = { 10, 20, 10, 20, 10, 600, 10 };
		double[] widthWeights = { 0, .25, .25, 0, .50, 0 };
		double[] heightWeights = { 0, 0, 0, 0, 0, 1.0, 0 };
		mainLayout.columnWeights = widthWeights;
		mainLayout.rowWeights = heightWeights;
		mainLayout.rowHeights = heights;
		mainLayout.columnWidths = widths;

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		// Spans columns 1 and 2, anchored east so the heading sits against the gap before the key
		// in column 4.
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		JLabel attributeLabel = new JLabel("Attribute:");
		attributeLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		add(attributeLabel, gbc);

		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel(proxy.getKey()), gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel proxyLabel = new JLabel("Proxy");
		proxyLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		add(proxyLabel, gbc);

		gbc.gridx = 4;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		// Spans columns 4 to 6, the same cells the usage panel fills below.
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel tabOptionLabel = new JLabel("Attribute Usage");
		tabOptionLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		add(tabOptionLabel, gbc);

		// Both builders must run before the adds below, because they assign the panels placed
		// there.
		createAttrProxyPanel();
		createAttrUsagePanel();

		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		add(attrProxy, gbc);

		gbc.gridx = 4;
		gbc.gridy = 5;
		gbc.gridheight = 1;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		add(attrUsagePanel, gbc);
	}

	// create the proxy panel
	private void createAttrProxyPanel() {
		attrProxy = new JPanel();
		attrProxy.setBackground(Color.decode("#C3D4E8"));
		GridBagLayout sublayout = new GridBagLayout();
		attrProxy.setLayout(sublayout);
		GridBagConstraints subgbc = new GridBagConstraints();

		int[] widths = { 300 };
		int[] heights = { 600 };
		double[] widthWeights = { 1.0 };
		double[] heightWeights = { 1.0 };
		sublayout.columnWeights = widthWeights;
		sublayout.rowWeights = heightWeights;
		sublayout.rowHeights = heights;
		sublayout.columnWidths = widths;

		subgbc.fill = GridBagConstraints.BOTH;
		subgbc.anchor = GridBagConstraints.CENTER;
		subgbc.gridx = 0;
		subgbc.gridy = 0;
		subgbc.gridheight = 1;
		subgbc.gridwidth = 1;

		attrProxyTable = new GenericTable(new AttributeDataModel(proxy));
		javax.swing.JScrollPane jsp = new JScrollPane(attrProxyTable);
		jsp.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		attrProxy.add(jsp, subgbc);
	}

	// create the usage panel, showing a button until the usage table is requested
	private void createAttrUsagePanel() {
		attrUsagePanel = new JPanel();
		attrUsagePanel.setBackground(Color.decode("#C3D4E8"));
		GridBagLayout sublayout = new GridBagLayout();
		attrUsagePanel.setLayout(sublayout);
		GridBagConstraints subgbc = new GridBagConstraints();

		int[] widths = { 400 };
		int[] heights = { 600 };
		double[] widthWeights = { 1.0 };
		double[] heightWeights = { 1.0 };
		sublayout.columnWeights = widthWeights;
		sublayout.rowWeights = heightWeights;
		sublayout.rowHeights = heights;
		sublayout.columnWidths = widths;

		subgbc.fill = GridBagConstraints.BOTH;
		subgbc.anchor = GridBagConstraints.CENTER;
		subgbc.gridx = 0;
		subgbc.gridy = 0;
		subgbc.gridheight = 1;
		subgbc.gridwidth = 1;

		JPanel buttonPanel = new JPanel();

		// buttonPanel keeps JPanel's default FlowLayout, so these constraints do not position the
		// button; the flow layout centres it.
		subgbc.fill = GridBagConstraints.NONE;
		subgbc.anchor = GridBagConstraints.CENTER;
		subgbc.gridx = 0;
		subgbc.gridy = 0;
		subgbc.gridheight = 1;
		subgbc.gridwidth = 1;
		showButton = new JButton("Show Attributes");
		// showAttributes is a field initialiser, so it is already set when the constructor reaches
		// this method.
		showButton.addActionListener(showAttributes);
		buttonPanel.add(showButton, subgbc);

		subgbc.fill = GridBagConstraints.BOTH;
		subgbc.anchor = GridBagConstraints.CENTER;
		subgbc.gridx = 0;
		subgbc.gridy = 0;
		subgbc.gridheight = 1;
		subgbc.gridwidth = 1;
		attrProxyTableScroll = new JScrollPane();
		attrProxyTableScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		attrProxyTableScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		attrProxyTableScroll.setViewportView(buttonPanel);
		attrUsagePanel.add(attrProxyTableScroll, subgbc);
	}

	/**
	 * Builds the usage table only on request, since its rows come from walking every world option.
	 * Disabling the button stops a second press from building another model.
	 */
	public AbstractAction showAttributes = new AbstractAction(
			"Show Attributes") {

		public void actionPerformed(ActionEvent e) {
			attrUsageTable = new GenericTable(
					new AttributeUsageDataModel(proxy));
			// Changing only the viewport view keeps the scroll pane and its place in the layout;
			// just the button panel is replaced.
			attrProxyTableScroll.setViewportView(attrUsageTable);
			showButton.setEnabled(false);
		}
	};
}
