/*
 * Base panel for one wizard step. Its fields hold per-page settings that IceWizard reads on each
 * refresh for the dialog title, button texts, enabled, visible and focusable states, and the step
 * counter. The constructor stores the name, which IceWizard uses as the panel's CardLayout key. It
 * then builds a thumbnail label, a description label and a 400 by 350 content panel, and calls
 * load so subclasses can fill them.
 */
package net.dalmedex.icebox.ui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;

public abstract class WizardPage extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * IceWizard copies this into the dialog title each time the page becomes current.
	 */
	private String title = "Ice Wizard";
	/**
	 * The four enabled flags default to true and are applied to the shared buttons on every
	 * refresh.
	 */
	private boolean finishButtonEnabled = true;
	private boolean nextButtonEnabled = true;
	private boolean prevButtonEnabled = true;
	private boolean cancelButtonEnabled = true;
	
	
	/**
	 * The default empty text makes IceWizard fall back to its standard label, such as Next > or
	 * Cancel; any other text replaces it for this page.
	 */
	private String nextButtontext = "";
	private String prevButtontext = "";
	private String finishButtontext = "";
	private String cancelButtontext = "";

	/**
	 * Each visibility flag is applied with setVisible to the matching shared button whenever this
	 * page is refreshed.
	 */
	private boolean finishButtonVisible = true;
	private boolean nextButtonVisible = true;
	private boolean prevButtonVisible = true;
	private boolean cancelButtonVisible = true;

	/**
	 * Applied with setFocusable, so false keeps that button out of keyboard focus traversal.
	 */
	private boolean finishButtonFocusable = true;
	private boolean nextButtonFocusable = true;
	private boolean prevButtonFocusable = true;
	private boolean cancelButtonFocusable = true;

	/**
	 * Controls whether the Step X of Y label is shown for this page.
	 */
	private boolean stepCounterVisible = true;

	public String getTitle() {
		return title;
	}

	public boolean isStepCounterVisible() {
		return stepCounterVisible;
	}

	public void setStepCounterVisible(boolean stepCounterVisible) {
		this.stepCounterVisible = stepCounterVisible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCancelButtonEnabled() {
		return cancelButtonEnabled;
	}

	public void setCancelButtonEnabled(boolean cancelButtonEnabled) {
		this.cancelButtonEnabled = cancelButtonEnabled;
	}

	public String getNextButtontext() {
		return nextButtontext;
	}

	public void setNextButtontext(String nextButtontext) {
		this.nextButtontext = nextButtontext;
	}

	public String getPrevButtontext() {
		return prevButtontext;
	}

	public String getFinishButtontext() {
		return finishButtontext;
	}

	public void setFinishButtontext(String finishButtontext) {
		this.finishButtontext = finishButtontext;
	}

	public String getCancelButtontext() {
		return cancelButtontext;
	}

	public void setCancelButtontext(String cancelButtontext) {
		this.cancelButtontext = cancelButtontext;
	}

	public boolean isFinishButtonVisible() {
		return finishButtonVisible;
	}

	public void setFinishButtonVisible(boolean finishButtonVisible) {
		this.finishButtonVisible = finishButtonVisible;
	}

	public boolean isNextButtonVisible() {
		return nextButtonVisible;
	}

	public void setNextButtonVisible(boolean nextButtonVisible) {
		this.nextButtonVisible = nextButtonVisible;
	}

	public boolean isPrevButtonVisible() {
		return prevButtonVisible;
	}

	public void setPrevButtonVisible(boolean prevButtonVisible) {
		this.prevButtonVisible = prevButtonVisible;
	}

	public boolean isCancelButtonVisible() {
		return cancelButtonVisible;
	}

	public void setCancelButtonVisible(boolean cancelButtonVisible) {
		this.cancelButtonVisible = cancelButtonVisible;
	}

	public boolean isFinishButtonFocusable() {
		return finishButtonFocusable;
	}

	public boolean isNextButtonFocusable() {
		return nextButtonFocusable;
	}

	public boolean isPrevButtonFocusable() {
		return prevButtonFocusable;
	}

	public boolean isCancelButtonFocusable() {
		return cancelButtonFocusable;
	}

	public void setFinishButtonFocusable(boolean finishButtonFocusable) {
		this.finishButtonFocusable = finishButtonFocusable;
	}

	public void setNextButtonFocusable(boolean nextButtonFocusable) {
		this.nextButtonFocusable = nextButtonFocusable;
	}

	public void setPrevButtonFocusable(boolean prevButtonFocusable) {
		this.prevButtonFocusable = prevButtonFocusable;
	}

	public void setCancelButtonFocusable(boolean cancelButtonFocusable) {
		this.cancelButtonFocusable = cancelButtonFocusable;
	}

	public void setPrevButtontext(String prevButtontext) {
		this.prevButtontext = prevButtontext;
	}

	/**
	 * Order matters here: the model and the components exist before load runs, so load can use
	 * getContentPanel and getWizardModel. Subclass field initializers have not run yet at that
	 * point, because this superclass constructor runs first.
	 */
	public WizardPage(String name, WizardModel wizardModel) {
		setName(name);/// setting panel name
		this.model = wizardModel;
		initComponents();
		load();
	}

	/**
	 * initialize all components and the page layout.
	 */
	private void initComponents() {

		contentPanel = new JPanel();
		ThumbLabel = new JLabel();
		descriptionLabel = new JLabel();

		setBackground(new Color(51, 153, 255));

		getContentPanel().setBackground(new Color(255, 255, 255));
		contentPanel.setPreferredSize(new Dimension(400, 350));
		descriptionLabel.setText("<html>Description goes here</html>");
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addGroup(layout.createSequentialGroup().addContainerGap()
												.addComponent(ThumbLabel, -2, 143, -2).addGap(18, 18, 18))
										.addGroup(Alignment.LEADING,
												layout.createSequentialGroup().addContainerGap()
														.addComponent(descriptionLabel, -2, 143, -2)
														.addPreferredGap(ComponentPlacement.RELATED, 13, Short.MAX_VALUE)))
								.addPreferredGap(ComponentPlacement.RELATED).addComponent(contentPanel, -2, -1, -2)));
		// Vertically, the thumbnail (120 high) and the description (72 high) stack with a fixed
		// 149 gap below them, while the content panel spans the full height in parallel.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(ThumbLabel, -2, 120, -2)
						.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(descriptionLabel, -2, 72, -2)
						.addGap(149, 149, 149))
				.addComponent(contentPanel, -1, -1, Short.MAX_VALUE));

		// Horizontally, the layout pins the content panel to this preferred width of 400.
		// Vertically, the group above lets it grow past 350 up to Short.MAX_VALUE.
		Dimension size = new Dimension(400, 350);
		contentPanel.setSize(size);
		contentPanel.setPreferredSize(size);
		contentPanel.setMaximumSize(size);

	}

	/**
	 * Where you set up variables or whatever.
	 */
	protected abstract void load();

	/**
	 * Any pre requisite can be done here.
	 */
	public abstract void runPreVisibleAction();

	/**
	 * Any post action can be done here.
	 */
	public abstract void runPostVisibleAction();

	/**
	 * Any action before the page is hidden can be done here.
	 */
	public abstract void runPreHideAction();

	/**
	 * Optional background image, drawn scaled over the whole page.
	 */
	protected Image backGroundImage;

	@Override
	protected void paintComponent(Graphics g) {
		// The parent call fills the blue background first, so the image, when set, is drawn over
		// it.
		super.paintComponent(g);

		if (backGroundImage != null) {
			// The image is scaled to the page's current width and height, so it always covers the
			// whole panel and does not keep its aspect ratio.
			g.drawImage(backGroundImage.getScaledInstance(this.getWidth(), this.getHeight(), Image.SCALE_SMOOTH), 0, 0,
					this.getWidth(), this.getHeight(), this);
		}
	}

	/**
	 * Starts at 0; setOrder is package-private, so only classes in this package can assign it.
	 */
	private int order = 0;// Sequence of the panel.

	public int getOrder() {
		return order;
	}

	void setOrder(int order) {
		this.order = order;
	}

	/**
	 * IceWizard applies this flag first, then refresh disables Next on the last page or Back on
	 * the first. A true value here can therefore still be overridden.
	 */
	public boolean isNextButtonEnabled() {
		return nextButtonEnabled;
	}

	public void setNextButtonEnabled(boolean nextButtonEnabled) {
		this.nextButtonEnabled = nextButtonEnabled;
	}

	public boolean isPrevButtonEnabled() {
		return prevButtonEnabled;
	}

	public void setPrevButtonEnabled(boolean prevButtonEnabled) {
		this.prevButtonEnabled = prevButtonEnabled;
	}

	public boolean isFinishButtonEnabled() {
		return finishButtonEnabled;
	}

	public void setFinishButtonEnabled(boolean finishButtonEnabled) {
		this.finishButtonEnabled = finishButtonEnabled;
	}
	
	/**
	 * Created in initComponents and handed to subclasses through the getters below.
	 */
	private	JLabel ThumbLabel;
	private JPanel contentPanel;
	private JLabel descriptionLabel;
	
	/**
	 * Assigned in the constructor before load runs, so subclasses can use it there.
	 */
	protected WizardModel model;

	public JLabel getThumbLabel() {
		return ThumbLabel;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}
	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	public WizardModel getWizardModel() {
		return model;
	}
	
	
	
	
	

}
