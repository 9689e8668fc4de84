/*
 * Stores solution display and export options as bits in one BitSet, each read and written at a
 * fixed index. A setter goes through changeSetting, which writes the bit and notifies the
 * registered listeners with that index only when the value actually changes. reset restores the
 * default bits and then calls refresh, which tells every listener to re-read the whole object.
 * shutOffListeners stops both kinds of notification until turnOnListeners is called.
 */
package net.lanmerex.icelib.main;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.SolutionSettingsConstants;
import net.lanmerex.icelib.events.SolutionSettingsChangedListener;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;

public class SolutionSetting implements Cloneable, SolutionSettingsConstants {

	private BitSet settings;
	private Vector<SolutionSettingsChangedListener> solutionSettingsListeners = new Vector<SolutionSettingsChangedListener>();
	private boolean listenersOn = true;

	public SolutionSetting() {
		// Bits 0 to 26 are in use. Calling reset here also calls refresh, which reaches nobody
		// because no listener is registered yet.
		settings = new BitSet(27);
		reset();
	}

	/**
	 * Copies only the bits. The copy starts with no listeners and with notifications on.
	 */
	public Object clone() {
		SolutionSetting solutionsetting = new SolutionSetting();
		solutionsetting.settings = (BitSet) settings.clone();
		return solutionsetting;
	}

	/**
	 * A listener already in the list is not added again, so it is notified once per change.
	 */
	public void addListener(SolutionSettingsChangedListener ssci) {
		if (!solutionSettingsListeners.contains(ssci)) {
			solutionSettingsListeners.add(ssci);
		}
	}

	public void shutOffListeners() {
		listenersOn = false;
	}

	public void turnOnListeners() {
		listenersOn = true;
	}


	public boolean isShownElevationLabel() {
		return settings.get(0);
	}

	public void setShownElevationLabel(boolean flag) {
		changeSetting(0, flag);
	}

	public boolean isShownManufactureAssemblyIDTag() {
		return settings.get(3);
	}

	public void setShownManufactureAssemblyIDTag(boolean flag) {
		changeSetting(3, flag);
	}

	public boolean isShownManufactureAssemblyTypeTag() {
		return settings.get(4);
	}

	public void setShownManufactureAssemblyTypeTag(boolean flag) {
		changeSetting(4, flag);
	}

	public boolean isShownNewMSGRTag() {
		return settings.get(9);
	}

	public void setShownNewMSGRTag(boolean flag) {
		changeSetting(9, flag);
	}

	public boolean showDxfInCad() {
		return settings.get(18);
	}

	public void setShowDxfInCad(boolean flag) {
		changeSetting(18, flag);
	}

	public boolean exportImportedDxf() {
		return settings.get(20);
	}

	public void setExportImportedDXF(boolean flag) {
		changeSetting(20, flag);
	}

	public boolean isShowICDPreassembledTag() {
		return settings.get(16);
	}

	public void setShowICDPreassembledTag(boolean flag) {
		changeSetting(16, flag);
	}

	public boolean isShowICDFabricCutTag() {
		return settings.get(17);
	}

	public boolean isShowICDTileInstallationTag() {
		return settings.get(23);
	}

	public void setShowICDFabricCutTag(boolean flag) {
		changeSetting(17, flag);
	}

	public void setShowICDTileInstallationTag(boolean flag) {
		changeSetting(23, flag);
	}

	public boolean isShownUserTag() {
		return settings.get(2);
	}

	public void setShownUserTag(boolean flag) {
		changeSetting(2, flag);
	}

	public void setShownElevationMarker(boolean flag) {
		changeSetting(1, flag);
	}

	/**
	 * Returns the "Elevation_Markers_State" user configuration value instead of bit 1.
	 */
	public boolean isShownElevationMarker() {
		return UserConfigurationProperties.getInstance().getBooleanValue("Elevation_Markers_State");
	}

	public void setShownElevationDimensions(boolean flag) {
		changeSetting(10, flag);
	}

	public boolean isShownElevationDimensions() {
		return settings.get(10);
	}

	/**
	 * No named setter exists for bit 13 here, so it changes only through changeSetting(13, ...) or
	 * reset.
	 */
	public boolean isCablesShownInElevation() {
		return settings.get(13);
	}

	public void setUseV2ElectricalCableSolver(boolean flag) {
		changeSetting(14, flag);
	}

	public boolean useV2ElectricalCableSolver() {
		return settings.get(14);
	}

	public void setUseV3ElectricalCableSolver(boolean flag) {
		changeSetting(21, flag);
	}

	public boolean useV3ElectricalCableSolver() {
		return settings.get(21);
	}

	public void setShownHiddenExtrusion(boolean flag) {
		changeSetting(6, flag);
	}

	public boolean isShownHiddenExtrusion() {
		return settings.get(6);
	}

	public void setCADMetric(boolean flag) {
		changeSetting(7, flag);
	}

	public boolean isCADMetric() {
		return settings.get(7);
	}

	public void setDrawCADElevAngus(boolean flag) {
		changeSetting(8, flag);
	}

	public boolean drawCADElevAngus() {
		return settings.get(8);
	}

	/**
	 * Writing a value equal to the current bit does nothing and fires no event. For example,
	 * setting bit 10 to true right after reset leaves listeners silent.
	 */
	public void changeSetting(int i, boolean flag) {
		if (settings.get(i) != flag) {
			settings.set(i, flag);
			fireSettingsChangedEvents(i);
		}
	}

	public boolean getSettingValue(int i) {
		return settings.get(i);
	}

	private void fireSettingsChangedEvents(int i) {
		if (listenersOn) {
			SolutionSettingsChangedListener ssci;
			// Each listener is called in the loop's update clause, right after it is taken from
			// the iterator.
			for (Iterator iterator = solutionSettingsListeners.iterator(); iterator.hasNext(); ssci.solutionSettingChanged(this, i)) {
				ssci = (SolutionSettingsChangedListener) iterator.next();
			}

		}
	}

	public void refresh() {
		if (listenersOn) {
			SolutionSettingsChangedListener ssci;
			for (Iterator iterator = solutionSettingsListeners.iterator(); iterator.hasNext(); ssci.refreshSettings(this)) {
				ssci = (SolutionSettingsChangedListener) iterator.next();
			}

		}
	}


	/**
	 * Clears every bit first, so any index not set below defaults to false. Bits 1 and 14 take
	 * their defaults from IceBoxApp constants.
	 */
	public void reset() {
		settings.clear();
		settings.set(1, IceBoxApp.SHOW_ELEVATION_MARKERS);
		settings.set(10, true);
		settings.set(8, true);
		settings.set(12, true);
		settings.set(15, true);
		settings.set(14, IceBoxApp.USE_ELECTRICAL_SOLVER_V2);
		settings.set(19, true);
		settings.set(22, true);
		settings.set(24, true);
		settings.set(26, false);
		refresh();
	}

	public boolean isShowDimensionText() {
		return settings.get(12);
	}

	public void setShownDimensionText(boolean flag) {
		changeSetting(12, flag);
	}

	public boolean isShowSKUText() {
		return settings.get(15);
	}

	public void setShownSKUText(boolean flag) {
		changeSetting(15, flag);
	}

	public boolean showVertexCountWarning() {
		return settings.get(19);
	}

	public void setShowVertexCountWarning(boolean flag) {
		changeSetting(19, flag);
	}

	public boolean isShowStockTags() {
		return settings.get(24);
	}

	public void setShowStockTags(boolean flag) {
		changeSetting(24, flag);
	}

	public boolean isHaveIceAssignStock() {
		return settings.get(25);
	}

	public void setHaveIceAssignStock(boolean flag) {
		changeSetting(25, flag);
	}

	public boolean isShowSelectionAreas() {
		return getSettingValue(26);
	}

	public void setShowSelectionAreas(boolean flag) {
		changeSetting(26, flag);

	}

}
