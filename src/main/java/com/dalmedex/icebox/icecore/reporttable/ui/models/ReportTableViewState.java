/*
 * Immutable snapshot of what one table view allows: its description, whether details exist,
 * whether users may sort or show and hide columns, whether the main menu shows, and which
 * interactions section applies. Every field is set once in the constructor.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.models;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionsConfigurationSection;

import java.util.UUID;

public class ReportTableViewState {
	private final String id;
	private final String description;
	private final boolean hasDetails;
	private final boolean userSortingAllowed;
	private final boolean userShowHideColumnsAllowed;
	private final boolean showMainMenu;
	private final ReportTableInteractionsConfigurationSection interactionConfigsSection;

	public ReportTableViewState(String description, boolean hasDetails, boolean userSortingAllowed,
			boolean userShowHideColumnsAllowed, boolean showMainMenu,
			ReportTableInteractionsConfigurationSection interactionConfigsSection) {
		this.userSortingAllowed = userSortingAllowed;
		this.userShowHideColumnsAllowed = userShowHideColumnsAllowed;
		this.showMainMenu = showMainMenu;
		this.interactionConfigsSection = interactionConfigsSection;
		// A new random UUID for each instance, so two states built from identical arguments still
		// carry different ids.
		this.id = UUID.randomUUID().toString();
		this.description = description;
		this.hasDetails = hasDetails;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasDetails() {
		return hasDetails;
	}

	public boolean isUserSortingAllowed() {
		return userSortingAllowed;
	}

	public boolean isUserShowHideColumnsAllowed() {
		return userShowHideColumnsAllowed;
	}

	public boolean isShowMainMenu() {
		return showMainMenu;
	}

	public ReportTableInteractionsConfigurationSection getInteractionConfigsSection() {
		return interactionConfigsSection;
	}
}
