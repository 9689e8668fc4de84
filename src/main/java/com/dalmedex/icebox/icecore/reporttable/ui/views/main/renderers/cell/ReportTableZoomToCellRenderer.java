package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableZoomToValue;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ZoomToActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;

import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;

/**
 * Renderer for a cell that issues a zoom to when clicked.
 * 
 *
 */
public class ReportTableZoomToCellRenderer extends ReportTableButtonCellRenderer {

	private static final long serialVersionUID = -7701959942925494255L;

	private static final ImageIcon zoomToIcon = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "zoom-in-icon.png"));

	private final ZoomToActionListener zoomToListener;

	/**
	 * Creates a new instance of ReportTableZoomToCellRenderer.
	 * 
	 * @param zoomToListener
	 *            listens for zoom to actions issued by the button in the cell.
	 */
	public ReportTableZoomToCellRenderer(final ZoomToActionListener zoomToListener) {

		this.zoomToListener = zoomToListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableButtonCellRenderer
	 * #createButton(javax.swing.JTable, java.lang.Object, int)
	 */
	@Override
	protected JButton createButton(final JTable table, final Object value, final int row) {

		JButton button = new JButton(zoomToIcon);
		button.addActionListener(event -> {

			handleZoomTo(value);
		});
		return button;
	}

	private void handleZoomTo(final Object value) {

		if (value instanceof ReportTableZoomToValue) {
			zoomToListener.zoomTo(((ReportTableZoomToValue) value).getLocationData(), IceViews.ICE_VIEW.ICE_2D_VIEW);
		}
	}

}
