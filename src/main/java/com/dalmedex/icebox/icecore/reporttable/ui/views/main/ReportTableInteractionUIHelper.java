/*
 * Builds Swing menu items and toolbar buttons for report-table interactions from a configuration
 * section, wires their click handling, and later enables or disables them for the current row
 * selection. Each component is tagged through client properties with its interaction id and, for
 * buttons, with a popup to show. Menus and buttons are first built disabled, then handlers are
 * attached in a second pass that reads those tags. Availability updates read the same tags, and
 * every action goes through the optional listener. The configuration must be set before any build
 * method runs, because the build methods dereference it.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionBaseConfig;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionGroupConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionsConfigurationSection;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionContext;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionParameterDefinition;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionParameterKind;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionSingleChoiceParameterDefinition;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableParameterizedInteraction;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.PerformInteractionListener;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.lanmerex.utilities.GuiUtilities;

public class ReportTableInteractionUIHelper {

	/**
	 * Client-property key holding the interaction id on a menu item or button; components without
	 * it are treated as having no interaction to check or perform.
	 */
	public static final String INTERACTION_ID_UI_PROPERTY_NAME = "Interaction Id";

	/**
	 * Client-property key under which a toolbar button stores the JPopupMenu it shows when
	 * pressed, for groups and single-parameter interactions.
	 */
	public static final String INTERACTION_SUB_MENU_UI_PROPERTY_NAME = "Interaction Sum Menu";

	/**
	 * Queried at event time, not build time, so each action sees the rows selected when it fires.
	 */
	private final Supplier<List<String>> selectedRowsIdProvider;

	/**
	 * May stay null; every perform path then does nothing.
	 */
	private PerformInteractionListener performInteractionListener;

	private ReportTableInteractionsConfigurationSection interactionsConfig;

	public ReportTableInteractionUIHelper(Supplier<List<String>> selectedRowsIdProvider) {
		this.selectedRowsIdProvider = selectedRowsIdProvider;
	}

	public void setPerformInteractionListener(final PerformInteractionListener performInteractionListener) {
		this.performInteractionListener = performInteractionListener;
	}

	/**
	 * Builds one menu entry, recursing through group configurations so nested groups become nested
	 * JMenus, and returns it disabled.
	 */
	private JMenuItem createInteractionMenuItem(final String interactionId,
			final Map<String, ReportTableInteraction> interactions, final ReportTableInteractionContext context) {

		final ReportTableInteractionBaseConfig interactionConfig = getInteractionsConfig()
				.getInteractionOrGroupConfigById(interactionId);
		JMenuItem menuItem = null;
		// A group becomes a submenu whose children are built recursively with the same
		// interactions map and context.
		if (interactionConfig instanceof ReportTableInteractionGroupConfiguration) {
			menuItem = new JMenu(interactionConfig.getDisplayName());

			final List<String> itemIds = ((ReportTableInteractionGroupConfiguration) interactionConfig).getItemIds();
			for (final String itemId : itemIds) {
				menuItem.add(createInteractionMenuItem(itemId, interactions, context));
			}
		} else {
			// An id missing from the map, or an interaction without parameters, falls through to a
			// plain JMenuItem below.
			final ReportTableInteraction interaction = interactions.get(interactionId);
			if (interaction instanceof ReportTableParameterizedInteraction) {

				final List<ReportTableInteractionParameterDefinition> parametersDefinitions = ((ReportTableParameterizedInteraction) interaction)
						.getParameterDefinitions(context);

				// Zero parameter definitions give a plain item; exactly one gives a value submenu;
				// more than one is rejected.
				if (parametersDefinitions.size() == 1) {
					final ReportTableInteractionParameterDefinition parametersDefinition = parametersDefinitions.get(0);
					// Only a single-choice String parameter can be shown as a list of choices, so
					// any other kind or type aborts the whole menu build.
					if (parametersDefinition.getParameterKind() != ReportTableInteractionParameterKind.SINGLE_CHOISE_SELECTION
							|| !parametersDefinition.getParameterType().equals(String.class)) {
						throw new IllegalStateException("Interactions with parameter kind other than "
								+ ReportTableInteractionParameterKind.SINGLE_CHOISE_SELECTION
								+ " or parameter type other than " + String.class + " are not supported.");
					}
					// The submenu starts empty and is filled each time it opens, so its choices
					// are read fresh from the definition rather than fixed at build time.
					menuItem = new JMenu(interactionConfig.getDisplayName());
					((JMenu) menuItem).getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
						@Override
						public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
							updateInteractionParametersMenu((JPopupMenu) event.getSource(), interactionId,
									(ReportTableInteractionSingleChoiceParameterDefinition) parametersDefinition);
						}

						@Override
						public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
						}

						@Override
						public void popupMenuCanceled(final PopupMenuEvent event) {
						}
					});
				} else if (parametersDefinitions.size() > 1) {
					// Thrown while building, so a single such interaction in the configuration
					// stops the menu from being built.
					throw new IllegalStateException("Interactions with more than one parameters are not supported");
				}
			}

			if (menuItem == null) {
				menuItem = new JMenuItem(interactionConfig.getDisplayName());
			}
		}

		// The id is attached to every entry, including groups, so the handler pass and the
		// availability pass can find it later.
		menuItem.putClientProperty(INTERACTION_ID_UI_PROPERTY_NAME, interactionId);
		if (interactionConfig.getEnabledIconPath() != null) {
			menuItem.setIcon(new ImageIcon(GuiUtilities.createImage(interactionConfig.getEnabledIconPath())));
			if (interactionConfig.getDisabledIconPath() != null) {
				menuItem.setDisabledIcon(new ImageIcon(GuiUtilities.createImage(interactionConfig.getDisabledIconPath())));
			}
		}

		// Entries start disabled until updateInteractionComponentsAvailability enables the ones
		// whose interaction is active.
		menuItem.setEnabled(false);
		return menuItem;
	}

	/**
	 * Rebuilds the choice list on every show, with one item per possible value: the map value is
	 * the label and the key is the parameter value.
	 */
	private void updateInteractionParametersMenu(final JPopupMenu parametersMenu, final String interactionId,
			final ReportTableInteractionSingleChoiceParameterDefinition parametersDefinition) {
		// Clearing first stops items from piling up across repeated openings.
		parametersMenu.removeAll();
		for (final Map.Entry<?, String> entry : parametersDefinition.getPossibleValues().entrySet()) {
			final JMenuItem menuItem = new JMenuItem(entry.getValue());
			final Map<String, Object> parametersMap = new HashMap<>();
			// For example, possible values {"A" -> "Alpha"} give an item labelled "Alpha" that
			// performs the interaction with parameters {name -> "A"}.
			parametersMap.put(parametersDefinition.getParameterName(), entry.getKey());
			menuItem.addActionListener(e -> {
				handlePerformInteraction(menuItem, interactionId, parametersMap);
			});
			parametersMenu.add(menuItem);
		}
	}

	/**
	 * Resolves the selected row ids at call time, then delegates to the overload below.
	 */
	public void handlePerformInteraction(final Object source, final String interactionId,
			final Map<String, Object> parameters) {
		final List<String> selectedRowIds = selectedRowsIdProvider.get();
		handlePerformInteraction(source, interactionId, selectedRowIds, parameters);
	}

	public void handlePerformInteraction(final Object source, final String interactionId,
			final List<String> selectedRowIds, final Map<String, Object> parameters) {

		// Without a listener the action is silently dropped.
		if (performInteractionListener != null) {
			performInteractionListener.perform(source, interactionId, selectedRowIds, parameters);
		}
	}

	/**
	 * Replaces the popup's contents with the configured menu interactions, then attaches click
	 * handlers in a separate pass.
	 */
	public void updateInteractionMenu(final JPopupMenu interactionMenu,
			final Map<String, ReportTableInteraction> interactions) {
		interactionMenu.removeAll();
		final List<String> menuInteractionIds = getInteractionsConfig().getMenuInteractionIds();
		if (menuInteractionIds != null && !menuInteractionIds.isEmpty()) {

			// One context object is shared by all entries built in this rebuild and is passed to
			// every getParameterDefinitions call.
			final ReportTableInteractionContext context = new ReportTableInteractionContext();

			for (final String interactionId : menuInteractionIds) {
				final JMenuItem menuItem = createInteractionMenuItem(interactionId, interactions, context);
				interactionMenu.add(menuItem);
			}
		}

		updateInteractionMenuHandlers(interactionMenu);
	}

	/**
	 * Walks the menu tree and gives each plain item that carries an interaction id a handler that
	 * performs it with an empty parameter map.
	 */
	private void updateInteractionMenuHandlers(final JPopupMenu menu) {
		for (final Component child : menu.getComponents()) {
			// JMenu extends JMenuItem, so it must be tested first; submenus are recursed into and
			// never get an action handler themselves.
			if (child instanceof JMenu) {
				updateInteractionMenuHandlers(((JMenu) child).getPopupMenu());
			} else if (child instanceof JMenuItem) {
				final JMenuItem menu2 = (JMenuItem) child;
				final String interactionId = (String) menu2.getClientProperty(INTERACTION_ID_UI_PROPERTY_NAME);
				// Items without an id, such as the per-value choices, already have their own
				// listeners and are skipped.
				if (interactionId != null) {
					menu2.addActionListener(e -> {
						handlePerformInteraction(menu2, interactionId, new HashMap<>());
					});
				}
			}
		}
	}

	public ReportTableInteractionsConfigurationSection getInteractionsConfig() {
		return interactionsConfig;
	}

	/**
	 * Builds one disabled button per configured toolbar interaction. An empty or null id list
	 * yields an empty list.
	 */
	public List<JButton> createInteractionButtons(final Map<String, ReportTableInteraction> interactions) {
		final List<JButton> interactionButtons = new ArrayList<>();
		final List<String> toolbarInteractionsIds = getInteractionsConfig().getToolBarInteractions();
		if (toolbarInteractionsIds != null && !toolbarInteractionsIds.isEmpty()) {

			final ReportTableInteractionContext context = new ReportTableInteractionContext();

			for (final String interactionId : toolbarInteractionsIds) {
				final ReportTableInteractionBaseConfig interactionConfig = getInteractionsConfig()
						.getInteractionOrGroupConfigById(interactionId);
				final JButton button = new JButton();
				// With an icon the display name becomes the tooltip; without one it becomes the
				// button text.
				if (interactionConfig.getEnabledIconPath() != null) {
					button.setIcon(new ImageIcon(GuiUtilities.createImage(interactionConfig.getEnabledIconPath())));
					if (interactionConfig.getDisabledIconPath() != null) {
						button.setDisabledIcon(
								new ImageIcon(GuiUtilities.createImage(interactionConfig.getDisabledIconPath())));
					}
					button.setToolTipText(interactionConfig.getDisplayName());
				} else {
					button.setText(interactionConfig.getDisplayName());
				}
				button.setEnabled(false);
				button.putClientProperty(INTERACTION_ID_UI_PROPERTY_NAME, interactionId);

				// A group is represented by a popup of built menu items rather than by nested
				// buttons.
				if (interactionConfig instanceof ReportTableInteractionGroupConfiguration) {
					final JPopupMenu interactionMenu = new JPopupMenu();
					final List<String> itemIds = ((ReportTableInteractionGroupConfiguration) interactionConfig)
							.getItemIds();
					for (final String itemId : itemIds) {
						interactionMenu.add(createInteractionMenuItem(itemId, interactions, context));
					}
					button.putClientProperty(INTERACTION_SUB_MENU_UI_PROPERTY_NAME, interactionMenu);
				} else {
					final ReportTableInteraction interaction = interactions.get(interactionId);
					if (interaction instanceof ReportTableParameterizedInteraction) {

						final List<ReportTableInteractionParameterDefinition> parametersDefinitions = ((ReportTableParameterizedInteraction) interaction)
								.getParameterDefinitions(context);

						if (parametersDefinitions.size() == 1) {
							final ReportTableInteractionParameterDefinition parametersDefinition = parametersDefinitions
									.get(0);
							if (parametersDefinition
									.getParameterKind() != ReportTableInteractionParameterKind.SINGLE_CHOISE_SELECTION
									|| !parametersDefinition.getParameterType().equals(String.class)) {
								throw new IllegalStateException("Interactions with parameter kind other than "
										+ ReportTableInteractionParameterKind.SINGLE_CHOISE_SELECTION
										+ " or parameter type other than " + String.class + " are not supported.");
							}
							// As with menus, the popup is empty until shown and is filled from the
							// parameter's possible values on each show.
							final JPopupMenu parametersMenu = new JPopupMenu();
							parametersMenu.addPopupMenuListener(new PopupMenuListener() {
								@Override
								public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
									updateInteractionParametersMenu((JPopupMenu) event.getSource(), interactionId,
											(ReportTableInteractionSingleChoiceParameterDefinition) parametersDefinition);
								}

								@Override
								public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
								}

								@Override
								public void popupMenuCanceled(final PopupMenuEvent event) {
								}
							});
							// Storing the popup here makes updateInteractionHandlers give this
							// button a show-popup listener instead of a perform action.
							button.putClientProperty(INTERACTION_SUB_MENU_UI_PROPERTY_NAME, parametersMenu);
						} else if (parametersDefinitions.size() > 1) {
							throw new IllegalStateException("Interactions with more than one parameters are not supported");
						}
					}
				}

				interactionButtons.add(button);
			}
		}

		// Handlers are attached only after all buttons exist, using the client properties set
		// above.
		updateInteractionHandlers(interactionButtons);

		return interactionButtons;
	}

	/**
	 * Buttons with a popup show it on mouse press; other buttons perform their interaction on
	 * action with an empty parameter map.
	 */
	private void updateInteractionHandlers(final List<JButton> interactionButtons) {
		for (final JButton interactionButton : interactionButtons) {
			final JPopupMenu interactionSubMenu = (JPopupMenu) interactionButton
					.getClientProperty(INTERACTION_SUB_MENU_UI_PROPERTY_NAME);
			if (interactionSubMenu != null) {
				interactionButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(final MouseEvent event) {
						// A disabled button ignores the press, since mouse listeners still fire on
						// disabled components.
						if (interactionButton.isEnabled()) {
							// The popup is placed in the parent's coordinates just under the
							// button: bounds (10, 5, 24, 24) show it at (10, 29).
							final Rectangle buttonBound = interactionButton.getBounds();
							interactionSubMenu.show(interactionButton.getParent(), buttonBound.x,
									(int) (buttonBound.y + buttonBound.getHeight()));
						}
					}
				});
				// The popup's own items get their perform handlers here, the same way as in the
				// context menu.
				updateInteractionMenuHandlers(interactionSubMenu);
			} else {
				final String interactionId = (String) interactionButton
						.getClientProperty(INTERACTION_ID_UI_PROPERTY_NAME);
				interactionButton.addActionListener(e -> {
					handlePerformInteraction(interactionButton, interactionId, Collections.emptyMap());
				});
			}
		}
	}

	public void setInteractionsConfig(final ReportTableInteractionsConfigurationSection interactionsConfig) {
		this.interactionsConfig = interactionsConfig;
	}

	/**
	 * Sets each component's enabled state from its interaction's isActive check against the given
	 * rows.
	 */
	public void updateInteractionComponentsAvailability(final List<JComponent> interactionComponents,
			final List<String> selectedRowIds, final Map<String, ReportTableInteraction> interactions) {
		for (final JComponent component : interactionComponents) {
			// Components with no id, or whose id is not in the map, default to enabled.
			boolean enabled = true;
			final String interactionId = (String) component.getClientProperty(INTERACTION_ID_UI_PROPERTY_NAME);
			if (interactionId != null) {
				final ReportTableInteraction interaction = interactions.get(interactionId);
				if (interaction != null) {
					enabled = interaction.isActive(selectedRowIds);
				}
			}
			component.setEnabled(enabled);
			// Only an enabled component's stored popup is refreshed; the children of a disabled
			// one keep their previous state.
			if (enabled) {
				final JPopupMenu subMenu = (JPopupMenu) component.getClientProperty(INTERACTION_SUB_MENU_UI_PROPERTY_NAME);
				if (subMenu != null) {
					// Only JComponent children are passed on, because the recursion reads client
					// properties.
					updateInteractionComponentsAvailability(Arrays.stream(subMenu.getComponents())
							.filter(c -> c instanceof JComponent).map(c -> (JComponent) c).collect(Collectors.toList()),
							selectedRowIds, interactions);
				}
			}

		}
	}

	/**
	 * Performs every configured selection-change interaction that is active for the current
	 * selection, in configuration order.
	 */
	public void performSelectionChangeInteractions(final Object source,
			final Map<String, ReportTableInteraction> interactions) {
		if (performInteractionListener != null) {
			final List<String> selectionChangeInteractionIds = interactionsConfig.getSelectionChangeInteractionIds();
			if (selectionChangeInteractionIds != null && !selectionChangeInteractionIds.isEmpty()) {
				// The selection is read once and the same list is passed to every interaction
				// performed in this call.
				final List<String> selectedRowIds = selectedRowsIdProvider.get();
				for (final String interactionId : selectionChangeInteractionIds) {
					final ReportTableInteraction interaction = interactions.get(interactionId);
					// Ids missing from the map or inactive for this selection are skipped without
					// error.
					if (interaction != null && interaction.isActive(selectedRowIds)) {
						performInteractionListener.perform(source, interactionId, selectedRowIds,
								Collections.emptyMap());
					}
				}
			}
		}
	}
}
