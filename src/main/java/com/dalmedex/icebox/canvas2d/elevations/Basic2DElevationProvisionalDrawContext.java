package com.dalmedex.icebox.canvas2d.elevations;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * All values are fixed at construction and are only read afterwards.
 */
public class Basic2DElevationProvisionalDrawContext implements
		Ice2DElevationProvisionalDrawContext {

	/**
	 * ID of the listener to whom this context is associated.
	 */
	private int listenerID;

	/**
	 * Container being drawn for this provisional draw.
	 */
	private Ice2DContainer container;

	/**
	 * This flag indicates if the caller is attempting to draw tiles.
	 */
	private boolean isDrawTile;

	/**
	 * SolutionSetting for which the elevation's being drawn for.
	 */
	private SolutionSetting settings;

	/**
	 * This flag indicates if this provisional draw is meant to be temporary.
	 */
	private boolean isTemporary = true;

	public Basic2DElevationProvisionalDrawContext(int listenerID,
			Ice2DContainer container, SolutionSetting settings) {
		this.listenerID = listenerID;
		this.container = container;
		this.settings = settings;
		// The three-argument form always requests tiles.
		isDrawTile = true;

		Ice2DRootNode rootNode = container.getRootNode();
		// A container with no root node counts as temporary.
		isTemporary = rootNode == null ? true : rootNode.isTemporary();
	}

	public Basic2DElevationProvisionalDrawContext(int listenerID,
			Ice2DContainer container, boolean isDrawTile,
			SolutionSetting settings) {
		// Chains first so the root-node lookup still runs. isDrawTile is then overwritten.
		this(listenerID, container, settings);
		this.isDrawTile = isDrawTile;
	}

	@Override
	public int getListenerID() {
		return listenerID;
	}

	@Override
	public Ice2DContainer getContainer() {
		return container;
	}

	@Override
	public boolean isDrawTile() {
		return isDrawTile;
	}

	@Override
	public SolutionSetting getSettings() {
		return settings;
	}

	@Override
	public boolean isTemporary() {
		return isTemporary;
	}
}
