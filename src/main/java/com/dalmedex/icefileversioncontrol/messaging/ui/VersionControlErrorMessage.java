package com.dalmedex.icefileversioncontrol.messaging.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One message of the version control message viewer: a title, a sentence telling what happened,
 * and the names it concerns (catalogs, plugins, applications).
 */
public class VersionControlErrorMessage {
	private final String title;
	private final String description;
	private final List<String> items;

	public VersionControlErrorMessage(String title, String description, List<String> items) {
		this.title = title;
		this.description = description;
		this.items = (items == null) ? Collections.<String>emptyList() : new ArrayList<String>(items);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getItems() {
		return Collections.unmodifiableList(items);
	}

	@Override
	public String toString() {
		return title + ": " + description + (items.isEmpty() ? "" : " " + items);
	}
}
