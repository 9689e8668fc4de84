package net.dalmedex.icebox.ui.wizard;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;

import org.apache.log4j.Logger;

/**
 * Modal dialog wizard that shows the model's pages one at a time in a card layout, numbered from
 * 1, with Back, Next, Finish and Cancel buttons.
 */
public class IceWizard {

	private static final long serialVersionUID = 1L;
	/**
	 * Wizard logger.
	 */
	private static Logger logger = Logger.getLogger(IceWizard.class);
	/**
	 * Wizard Dialog.
	 */
	private JDialog wizardDialog;

	// used to return to previous panel
	private JButton backButton;
	// used to cancel and close the wizard
	private JButton cancelButton;
	// where the panels are added
	private JPanel cardPanel;
	// moves towards the last panel, or closes the wizard when already there
	private JButton finishButton;
	// used to proceed to the next step
	private JButton nextButton;
	// shows the panel number inside the panels so that we are aware of where we
	// are.
	private JLabel pageLabel;
	// Separator above the buttons.
	private JSeparator bottomInset;
	// For panel switching.
	private CardLayout cardLayout;
	// Handles the navigation button actions.
	private WizardController wizardController;
	// The wizard model that has all the pages and recepie to guide the wizard.
	private WizardModel model;
	// Currently active panel
	protected WizardPage currentWizardPanel;
	// Wizard status and navigation info is here.
	WizardNavigationStatus navi;
	// Listeners notified when the wizard closes.
	private List<ActionListener> finishedListeners = new LinkedList<ActionListener>();

	/**
	 * Constructor with a parent window and a model; the dialog is modal.
	 * 
	 * @param parentWindow
	 * @param model
	 */
	public IceWizard(Window parentWindow, WizardModel model) {
		this(parentWindow, model, true);
	}

	/**
	 * Constructor with parent info and a model. The modal parameter is for
	 * being able to set modality
	 * 
	 * @param parentWindow
	 *            parent window
	 * @param model
	 *            The wizard model
	 * @param modal
	 *            If this is true the modality will be set.
	 * @param alwaysOntop
	 *            if this is set to true, the window will alwaysOnTop
	 */
	public IceWizard(Window parentWindow, WizardModel model, boolean modal, boolean alwaysOntop) {
		wizardDialog = new JDialog(parentWindow);
		// With modal set, the modality becomes DOCUMENT_MODAL, replacing the type setModal chose,
		// so only windows of the parent's document are blocked. The always-on-top flag is applied
		// only in this branch.
		if (modal) {
			wizardDialog.setModal(true);
			wizardDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			wizardDialog.setAlwaysOnTop(alwaysOntop);
		}
		// The controller must exist before initComponents, which attaches its listeners. navi must
		// exist before setModel, which resets it and counts pages into it.
		wizardController = new WizardController(this);// Binding controller
		navi = new WizardNavigationStatus(this);// Creating a navigaton handler
		initComponents();// Creating UI
		setModel(model);// Setting model
		// Checked after setModel because it asks the model.
		if (model.needsToRemoveWizardDialogCloseButton()) {
			removeCloseButton(wizardDialog);// Now this might get removed.
		}
	}

	/**
	 * Constructor with parent info and a model. The modal parameter is for
	 * being able to set modality
	 * 
	 * @param parentWindow
	 *            parent window
	 * @param model
	 *            The wizard model
	 * @param modal
	 *            If this is true the modality will be set.
	 * 
	 */
	public IceWizard(Window parentWindow, WizardModel model, boolean modal) {
		this(parentWindow, model, modal, false);
	}

	/**
	 * Builds the dialog components and their layout.
	 */
	private void initComponents() {

		cardPanel = new JPanel();
		backButton = new JButton();
		nextButton = new JButton();
		cancelButton = new JButton();
		finishButton = new JButton();
		pageLabel = new JLabel();
		bottomInset = new JSeparator();

		// Closing from the title bar does nothing, so the wizard ends only through cancel, which
		// notifies the finished listeners.
		wizardDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		wizardDialog.setBackground(Color.white);
		wizardDialog.setResizable(false);

		cardPanel.setRequestFocusEnabled(false);

		backButton.setText("< Back");

		nextButton.setText("Next >");

		cancelButton.setText("Cancel");

		finishButton.setText("Finish");

		pageLabel.setText("Step X of Y");

		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);

		// Fixed preferred size, so pack below sizes the dialog before setModel adds the pages, and
		// the dialog is not packed again.
		cardPanel.setPreferredSize(new Dimension(400, 400));
		attachWizardController();
		// In the sizes below, -2 is GroupLayout.PREFERRED_SIZE and -1 is DEFAULT_SIZE.
		GroupLayout layout = new GroupLayout(wizardDialog.getContentPane());
		wizardDialog.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addGap(19, 19, 19).addComponent(pageLabel)
						.addPreferredGap(ComponentPlacement.RELATED, 178, Short.MAX_VALUE).addComponent(backButton, -2,
								73, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(nextButton, -2, 71, -2).addGap(28, 28,
								28)
						.addComponent(finishButton, -2, 63, -2).addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(cancelButton).addContainerGap())
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addContainerGap()
						.addComponent(bottomInset, -1, 552, Short.MAX_VALUE).addContainerGap())
				.addComponent(cardPanel, Alignment.TRAILING, -1, -1, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(cardPanel, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(bottomInset, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(cancelButton)
										.addComponent(finishButton).addComponent(nextButton)).addComponent(pageLabel)
								.addComponent(backButton))
						.addContainerGap()));

		// Pack first so the dialog has its final size when centred on the parent.
		wizardDialog.pack();
		wizardDialog.setLocationRelativeTo(wizardDialog.getParent());
	}

	/**
	 * attaching listeners
	 */
	protected void attachWizardController() {
		backButton.addActionListener(wizardController.getPrev());
		nextButton.addActionListener(wizardController.getNext());
		finishButton.addActionListener(wizardController.getFinish());
		cancelButton.addActionListener(wizardController.getCancel());
	}

	/**
	 * detaching listeners
	 */
	protected void detachWizardController() {
		backButton.removeActionListener(wizardController.getPrev());
		nextButton.removeActionListener(wizardController.getNext());
		finishButton.removeActionListener(wizardController.getFinish());
		cancelButton.removeActionListener(wizardController.getCancel());
	}

	/**
	 * @return the wizardDialog
	 */
	public JDialog getWizardDialog() {
		return wizardDialog;
	}

	/**
	 * @return the wizardController
	 */
	public WizardController getWizardController() {
		return wizardController;
	}

	/**
	 * Replaces the controller and rebinds the button listeners to it.
	 * 
	 * @param wizardController
	 */
	public void setWizardController(WizardController wizardController) {
		// Must run before the field changes, because removal needs the old controller's listener
		// instances.
		detachWizardController();
		this.wizardController = wizardController;
		attachWizardController();
	}

	/**
	 * @return the wizard model
	 */
	public WizardModel getModel() {
		return model;
	}

	/**
	 * Model can be set. Take care to see the model is complete.
	 * 
	 * @param model
	 */
	public void setModel(WizardModel model) {
		this.model = model;
		// Counting restarts from zero and each page added below raises last by one, so last equals
		// the page count. Clearing the current page keeps goToPageNumber from calling
		// runPreHideAction on a page of the previous model.
		navi.reset();
		currentWizardPanel = null;
		for (WizardPage wizardPage : model.getPageNameCodex().values()) {
			String pageName = wizardPage.getName();
			cardPanel.add(wizardPage, pageName);
			navi.pageAdded();
		}
		model.setWizard(this);
	}

	/**
	 * Processing button texts
	 **/
	public void processPageLabels() {
		// An empty text selects the default label. The page's text must not be null, or isEmpty
		// throws.
		if (currentWizardPanel.getNextButtontext().isEmpty()) {
			nextButton.setText("Next >");
		} else {
			nextButton.setText(currentWizardPanel.getNextButtontext());
		}
		if (currentWizardPanel.getPrevButtontext().isEmpty()) {
			backButton.setText("< Back");
		} else {
			backButton.setText(currentWizardPanel.getPrevButtontext());
		}
		if (currentWizardPanel.getFinishButtontext().isEmpty()) {
			finishButton.setText("Finish");
		} else {
			finishButton.setText(currentWizardPanel.getFinishButtontext());
		}
		if (currentWizardPanel.getCancelButtontext().isEmpty()) {
			cancelButton.setText("Cancel");
		} else {
			cancelButton.setText(currentWizardPanel.getCancelButtontext());
		}
	}

	/**
	 * Refresher
	 */
	public void refresh() {
		wizardDialog.setTitle(currentWizardPanel.getTitle());
		processPageButtonStates();
		processPageButtonFocus();
		processPageLabels();
		processPageVisibles();
		// Runs after processPageButtonStates, so it overrides the page's own flags: Next is
		// disabled on the last page, Back on the first. The last-page test comes first, so a
		// one-page wizard disables only Next. The else branch restores colours but not the enabled
		// state.
		if (navi.atLast()) {
			nextButton.setEnabled(false);
			nextButton.setForeground(Color.gray);
		} else if (navi.atStart()) {
			backButton.setEnabled(false);
			backButton.setForeground(Color.gray);
		} else {
			nextButton.setForeground(Color.black);
			backButton.setForeground(Color.black);
		}
		// With navi.current 2 and last 5 this reads "Step 2 of 5".
		pageLabel.setText("Step " + navi.current + " of " + navi.last);
	}

	/**
	 * Processing button visibilities
	 */
	private void processPageVisibles() {
		nextButton.setVisible(currentWizardPanel.isNextButtonVisible());
		backButton.setVisible(currentWizardPanel.isPrevButtonVisible());
		finishButton.setVisible(currentWizardPanel.isFinishButtonVisible());
		cancelButton.setVisible(currentWizardPanel.isCancelButtonVisible());
		pageLabel.setVisible(currentWizardPanel.isStepCounterVisible());
	}

	public void processPageButtonStates() {
		nextButton.setEnabled(currentWizardPanel.isNextButtonEnabled());
		backButton.setEnabled(currentWizardPanel.isPrevButtonEnabled());
		finishButton.setEnabled(currentWizardPanel.isFinishButtonEnabled());
		cancelButton.setEnabled(currentWizardPanel.isCancelButtonEnabled());
	}

	private void processPageButtonFocus() {
		nextButton.setFocusable(currentWizardPanel.isNextButtonFocusable());
		cancelButton.setFocusable(currentWizardPanel.isCancelButtonFocusable());
		finishButton.setFocusable(currentWizardPanel.isFinishButtonFocusable());
		backButton.setFocusable(currentWizardPanel.isPrevButtonFocusable());
	}

	/**
	 * Given a page number actually a page order, tries to find the
	 * corresponding panel by specifying the panelName to the cardlayout.
	 * 
	 * @param pageNo
	 */
	public void goToPageNumber(int pageNo) {
		// On the first show there is no outgoing page, so only the new page's hooks run.
		if (currentWizardPanel != null) {
			currentWizardPanel.runPreHideAction();
		}
		// pageNo counts from 1, and the model must map it to a name that setModel added as a card.
		String pageName = model.getPageNameAt(pageNo);
		currentWizardPanel = model.getPageNameCodex().get(pageName);
		// Pre-visible runs before the card shows, post-visible after it and before refresh, so
		// button flags set in either hook are applied.
		currentWizardPanel.runPreVisibleAction();
		cardLayout.show(cardPanel, pageName);
		navi.pageAdjustedTo(pageNo);
		currentWizardPanel.runPostVisibleAction();
		refresh();
	}

	/**
	 * Shows the first page and makes the dialog visible.
	 */
	public void startWizard() {
		goToPageNumber(1);
		wizardDialog.setVisible(true);
	}

	/**
	 * Goes to the page after the current one.
	 */
	public void showNextPage() {
		// No bound check here. Only refresh disabling Next on the last page keeps this from going
		// past it.
		goToPageNumber(navi.next);
	}

	/**
	 * Goes to the page before the current one.
	 */
	public void showPreviousPage() {
		// On page 1 prev is 0. Only refresh disabling Back there keeps this from being called.
		goToPageNumber(navi.prev);
	}

	/**
	 * Closes the wizard when on the last panel, goes to the last panel when on
	 * the second last one, otherwise goes to the second last panel.
	 */
	public void showPreLastPanel() {
		// With five pages: on page 5 the wizard closes, on page 4 it moves to 5, and on pages 1 to
		// 3 it jumps to 4.
		if (navi.atLast()) {
			cancel();
		} else if (navi.current == (navi.last) - 1) {
			goToPageNumber(navi.last);
		} else {
			goToPageNumber((navi.last) - 1);
		}
	}

	/**
	 * Notifies the finished listeners and disposes the dialog.
	 */
	public void cancel() {
		// Listeners run before dispose, each with a new event whose source is this wizard and
		// whose command is "Finished". Both Cancel and Finish on the last page lead here.
		for (ActionListener listener : finishedListeners) {
			listener.actionPerformed(new ActionEvent(this, 0, "Finished"));
		}
		wizardDialog.dispose();
	}

	/**
	 * Just a getter for the current panel.
	 * 
	 * @return the current panel
	 */
	public WizardPage getCurrentWizardPanel() {
		return currentWizardPanel;
	}

	/**
	 * Recursively removes any JButton whose accessible name is "Close".
	 * 
	 * @param component
	 */
	public void removeCloseButton(Component component) {
		// Matches by accessible name only, so any button named "Close" anywhere in the dialog's
		// tree is removed. Children are still walked after a match.
		if (component instanceof JButton && ((JButton) component).getAccessibleContext().getAccessibleName()
				.equals("Close")) {
			component.getParent().remove(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				removeCloseButton(child);
			}
		}
	}

	/**
	 * Adds a listener that is notified when the wizard closes.
	 * 
	 * @param listener
	 */
	public void addFinishedListener(ActionListener listener) {
		finishedListeners.add(listener);
	}
}
