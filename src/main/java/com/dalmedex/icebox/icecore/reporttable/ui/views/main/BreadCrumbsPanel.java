/*
 * Draws a row of breadcrumb buttons, one per view state, and passes clicks to a view-state change
 * listener. setViewStates stores the list and rebuilds the row, and every later resize rebuilds it
 * again. Each rebuild makes fresh buttons, shrinks the non-top ones when they do not fit, and
 * places them with absolute bounds in a layered pane. Each button overlaps the one before it by
 * angleOffset + 1 pixels. Clicks made while no listener is set are ignored.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ReportTableViewStateChangeListener;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableViewState;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.controls.CustomShapeButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import net.lanmerex.utilities.GuiUtilities;

public class BreadCrumbsPanel extends JPanel {
	private static final long serialVersionUID = 636440107400802223L;
	private static final Color BACKGROUND_COLOR = new Color(168, 168, 168);
	private static final ImageIcon detailsTopLevelIcon = new ImageIcon(
			GuiUtilities.createImage("resources\\images\\icons\\details-top.png"));

	private final int buttonHeight;

	/**
	 * Ordered from the top-level state onward; null until setViewStates, and a rebuild needs at
	 * least one entry.
	 */
	private List<ReportTableViewState> states;
	private ReportTableViewStateChangeListener stateChangeListener;

	public BreadCrumbsPanel(int height) {
		// Allow for border height
		this.buttonHeight = height - 2;

		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		setLayout(layout);
		setMinimumSize(new Dimension(20, height));
		setPreferredSize(new Dimension(500, height));
		setBorder(BorderFactory.createLineBorder(BACKGROUND_COLOR));
		setBackground(BACKGROUND_COLOR);

		initHandlers();
	}

	public void setViewStateChangeListener(ReportTableViewStateChangeListener viewStateChangeListener) {
		this.stateChangeListener = viewStateChangeListener;
	}

	public void setViewStates(List<ReportTableViewState> viewStates) {
		this.states = viewStates;

		refresh();
	}

	private void initHandlers() {
		// Keeps the crumbs fitted to the new width; skipped until states exist, because
		// createButtons reads states.get(0).
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (states == null) {
					return;
				}
				refresh();
			}
		});
	}

	/**
	 * The tooltip carries the state's full description, which is the only label the icon-only top
	 * button has. The height is forced to buttonHeight while the button keeps its own preferred
	 * width.
	 */
	private JButton initStateButton(ReportTableViewState state, JButton stateButton) {
		stateButton.setToolTipText(state.getDescription());
		stateButton.addActionListener((e) -> {
			handleViewStateChanged(state);
		});

		stateButton.setPreferredSize(new Dimension(stateButton.getPreferredSize().width, buttonHeight));

		return stateButton;
	}

	private void handleViewStateChanged(ReportTableViewState state) {
		if (stateChangeListener != null) {
			stateChangeListener.switchToState(state);
		}
	}

	private int calculateAngleOffset(int height) {
		double angleRad = Math.toRadians(45);
		int arrowHeight = height / 2;
		return (int) Math.cosh(angleRad) * arrowHeight;
	}

	/**
	 * The width is read before removeAll, and buttons are sized before they are positioned, since
	 * positionButtons uses their preferred widths. The constructor's FlowLayout is replaced by
	 * BorderLayout here, so the layered pane fills the centre.
	 */
	private void refresh() {
		Insets insets = this.getInsets();
		int maxAvailableWidth = (getWidth() - insets.left - insets.right);
		int angleOffset = calculateAngleOffset(buttonHeight);

		removeAll();

		setLayout(new BorderLayout());

		List<JButton> buttons = createButtons(angleOffset);
		sizeButtons(buttons, maxAvailableWidth, angleOffset);

		JLayeredPane buttonsPanel = new JLayeredPane();
		positionButtons(buttons, buttonsPanel, angleOffset);
		this.add(buttonsPanel, BorderLayout.CENTER);

		revalidate();
		repaint();
	}

	/**
	 * The first state becomes the top button with shape style 0, the last crumb gets 1 and every
	 * crumb in between gets 2. With a single state, only the top button is made.
	 */
	private List<JButton> createButtons(int angleOffset) {
		List<JButton> result = new ArrayList<JButton>();

		// Reset button
		ReportTableViewState topState = this.states.get(0);
		CustomShapeButton topLevelButton = new CustomShapeButton("", 0, angleOffset);
		topLevelButton.setIcon(detailsTopLevelIcon);
		initStateButton(topState, topLevelButton);
		result.add(topLevelButton);

		for (int i = 1; i < this.states.size(); ++i) {
			CustomShapeButton middleButton = null;
			ReportTableViewState state = this.states.get(i);
			if ((i + 1) == this.states.size()) {
				middleButton = new CustomShapeButton(state.getDescription(), 1, angleOffset);
			}
			else {
				middleButton = new CustomShapeButton(state.getDescription(), 2, angleOffset);
			}

			initStateButton(state, middleButton);
			result.add(middleButton);
		}

		return result;
	}

	/**
	 * The top button keeps its width. Each other button's visible width is its preferred width
	 * minus angleOffset + 1, the part hidden under its neighbour. If these add up to more than the
	 * room left, the middle buttons are scaled by the ratio and the last one takes the remainder,
	 * which absorbs rounding. Example: panel 300, top 40, angleOffset 10, crumbs 160 and 170 give
	 * room 260 and visible 149 + 159 = 308. The middle crumb becomes round(149 × 0.844) = 126,
	 * plus 11 = 137, which leaves room 134, and the last becomes 145.
	 */
	private void sizeButtons(List<JButton> buttons, int buttonsPanelWidth, int angleOffset) {
		if (buttons.size() == 0) {
			return;
		}

		int availableWidth = buttonsPanelWidth - buttons.get(0).getPreferredSize().width;
		int cumulativePreferredStatesWidth = buttons.stream()
				.skip(1)
				.mapToInt(s -> s.getPreferredSize().width - angleOffset - 1)
				.sum();

		if (cumulativePreferredStatesWidth > availableWidth) {
			int overlapPixels = angleOffset + 1;
			float widthRatio = (float) availableWidth / cumulativePreferredStatesWidth;

			// First element is the top-level button; the last one takes the remaining width
			for (int i = 1; i < (buttons.size() - 1); ++i) {
				JButton b = buttons.get(i);
				int width = b.getPreferredSize().width;
				int scaledWidth = Math.round((width - overlapPixels) * widthRatio);
				b.setPreferredSize(new Dimension(scaledWidth + overlapPixels, buttonHeight));
				availableWidth -= scaledWidth;
			}

			buttons.get(buttons.size() - 1).setPreferredSize(new Dimension(availableWidth + overlapPixels, buttonHeight));
		}
	}

	/**
	 * Each button starts angleOffset + 1 pixels before the previous one ends and goes on the next
	 * higher layer, so it is painted over its neighbour's right edge. The pane's preferred width
	 * sums the full button widths, overlaps included.
	 */
	private void positionButtons(List<JButton> buttons, JLayeredPane buttonsPanel, int angleOffset) {
		// Remove any layout restrictions when positioning the buttons
		buttonsPanel.setLayout(null);

		int nextXPos = 0;
		int calcTotalWidth = 0;
		int layerIndex = 0;

		for (JButton button : buttons) {
			int buttonWidth = button.getPreferredSize().width;
			button.setBounds(nextXPos, 0, buttonWidth, buttonHeight);
			
			buttonsPanel.add(button, new Integer(layerIndex++));
			nextXPos += buttonWidth - angleOffset - 1;
			calcTotalWidth += buttonWidth;
		}

		buttonsPanel.setPreferredSize(new Dimension(calcTotalWidth, buttonHeight));
	}
}
