/*
 * Declares what a report table view must offer. Callers use one set of methods to push in the
 * summary layout, data, column layouts, row height, size, filter settings, sort state and view
 * states, and to control visibility, focus, position and disposal. A second set registers
 * listeners, through which user actions come back: closing, resetting, zooming, showing details,
 * exporting, sorting, showing or hiding columns, editing filters, performing interactions, moving
 * or resizing columns, and changes of size or view state.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.EditFilterListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.PerformInteractionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ReportTableViewStateChangeListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ShowDetailsActionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.SizeChangeListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnMovedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnResizedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableExportListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ZoomToActionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableViewState;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;

import java.util.List;

/**
 * Interface for the Report Table view
 */
public interface ReportTableView {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * value.
     */
    int DEFAULT_WINDOW_HEIGHT = 500;

    String getId();

    void setVisible(boolean visible);

    void setFocus();

    void setSummaryLayout(String summaryTitle, ReportTableSummaryConfiguration summaryConfig);

    void setData(ReportTableData data);

    void setColumnLayouts(List<ReportTableColumnLayout> columnLayouts);

    /**
     * The height is in pixels, per the parameter name.
     */
    void setRowHeight(int sizeInPixels);

    void setSize(int width, int height);

    void setFilterSettings(List<ReportTableFilterSetting> filterSettings);

    void setSortEnabled(boolean sortEnabled);

    void setViewStates(List<ReportTableViewState> viewStates);

    void dispose();

    /**
     * Each listener setter takes a single callback; the interface does not say whether a later
     * call replaces an earlier one or what a null argument means.
     */
    void setCloseListener(UserActionListener listener);

    void setResetListener(UserActionListener listener);

    void setZoomToListener(ZoomToActionListener listener);

    void setShowDetailsListener(ShowDetailsActionListener listener);

    void setExportListener(TableExportListener listener);

    void setSortListener(UserActionListener listener);

    void setShowHideColumnsListener(UserActionListener listener);

    void setFilterEditListener(EditFilterListener listener);

    void setPerformInteractionListener(PerformInteractionListener listener);

    void setTableColumnMovedListener(TableColumnMovedListener listener);

    void setTableColumnResizedListener(TableColumnResizedListener listener);

    void setSizeChangeListener(SizeChangeListener listener);

    void setViewStateChangeListener(ReportTableViewStateChangeListener listener);

    void resetPosition();
}
