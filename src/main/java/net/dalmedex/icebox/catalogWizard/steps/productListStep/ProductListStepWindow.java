/*
 * Wizard step window that shows a parse panel and a product tree panel as two tabs filling the
 * whole window; one override creates the panels and tab pane, the other places them.
 */
package net.dalmedex.icebox.catalogWizard.steps.productListStep;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;

public class ProductListStepWindow extends AbstractStepWindow {
	
	private static final long serialVersionUID = -5135585169210879211L;
	private JTabbedPane tabbedPane;
	private ProductTreePanel productTreePanel;
	private ProductParsePanel productParsePanel;
	
	@Override
	protected void buildComponents() {
		productParsePanel = new ProductParsePanel();
		productTreePanel = new ProductTreePanel();
		tabbedPane = new JTabbedPane();
	}

	/**
	 * Needs buildComponents to have run first, since it uses the fields created there; otherwise
	 * tabbedPane is null and this throws.
	 */
	@Override
	protected void addComponents() {
		tabbedPane.addTab("Parse", null, productParsePanel, "Parses SIF and XRef");
		tabbedPane.addTab("Product Tree", null, productTreePanel, "View the product tree");
		
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
	}

	public ProductTreePanel getProductTreePanel() {
		return productTreePanel;
	}

	/**
	 * Only swaps the field; a tab added earlier keeps showing the old panel.
	 */
	public void setProductTreePanel(ProductTreePanel productTreePanel) {
		this.productTreePanel = productTreePanel;
	}

	public ProductParsePanel getProductParsePanel() {
		return productParsePanel;
	}

	public void setProductParsePanel(ProductParsePanel productParsePanel) {
		this.productParsePanel = productParsePanel;
	}

}
