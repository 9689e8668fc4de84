/*
 * Abstract base for one filter control: it holds a filter definition, draws the shared border and
 * size, then lets subclasses build their widgets and hook their events. Subclasses report a user
 * change through fireFilterChanged, which reaches the single registered listener. The owning panel
 * reads the current choice through getFilterCriteria and restores a choice through
 * setSelectedValues.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.filters;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class IceLibraryEditorFilterPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private IceLibraryEditorFilter filterDefinition;

	private UserActionListener filterChangedListener;

	/**
	 * Runs initComponents and initHandlers from inside this constructor, before any subclass field
	 * initializers or constructor body run, so those hooks may rely only on getFilter() and not on
	 * their own fields.
	 */
	public IceLibraryEditorFilterPanel(final IceLibraryEditorFilter filter) {
		this.filterDefinition = filter;
		this.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(200, 200, 200)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		this.setMinimumSize(new Dimension(250, 50));
		this.setPreferredSize(new Dimension(250, 50));
		this.setOpaque(false);

		initComponents();
		initHandlers();
	}

	protected abstract void initComponents();

	protected abstract void initHandlers();
	
	/**
	 * Keeps one listener only; a later call replaces the earlier one, and passing null stops
	 * notifications.
	 */
	public void setFilterChangedHandler(final UserActionListener filterChangedListener) {
		this.filterChangedListener = filterChangedListener;
	}
	
	/**
	 * Does nothing while no listener is set, so changes made before a handler is attached are
	 * silent.
	 */
	protected void fireFilterChanged() {
		if(this.filterChangedListener != null) {
			this.filterChangedListener.actionPerformed();
		}
	}
	
	protected IceLibraryEditorFilter getFilter() {
		return this.filterDefinition;
	}
	
	public abstract IceLibraryEditorFilterCriteria getFilterCriteria();
	
	public abstract void setSelectedValues(List<String> filterValues);
	
}
