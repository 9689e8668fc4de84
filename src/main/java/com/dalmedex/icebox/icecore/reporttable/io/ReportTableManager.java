package com.dalmedex.icebox.icecore.reporttable.io;

import com.dalmedex.icebox.icecore.io.resourceWriters.BaseInternalIceFileResource;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds layouts by id and stores each one as its own zip entry under the reportTableLayouts
 * prefix.
 */
public class ReportTableManager extends BaseInternalIceFileResource {

	public static final String REPORT_TABLE_LAYOUT_ENTRY_NAME = "reportTableLayouts";		//$NON-NLS$

	private Map<String, ReportTableLayout> loadedLayouts;
	
	/**
	 * Created on the first registration, so null means no view has been registered yet.
	 */
	private Map<String, ReportTableView> activeReportTableViews;
	
	public ReportTableManager() {
		loadedLayouts = new HashMap<>();
	}
	
	/**
	 * Stops tracking the ReportTableView registered under the given id
	 * 
	 * @param id
	 */
	public void unregisterReportTableView(String id) {
		if (activeReportTableViews != null) {
			activeReportTableViews.remove(id);
		}
	}
	
	/**
	 * Keeps track of ReportTableViews that are opened
	 * 
	 * @param id
	 * @param view
	 */
	public void registerReportTableView(String id, ReportTableView view) {
		if (activeReportTableViews == null) {
			activeReportTableViews = new HashMap<>();
		}
		activeReportTableViews.put(id, view);
	}
	
	/**
	 * Returns the opened ReportTableView registered under the given id, or null
	 * 
	 * @param id
	 */
	public ReportTableView getRegisteredReportTableView(String id) {
		if (activeReportTableViews != null) {
			return activeReportTableViews.get(id);
		}
		return null;
	}
	
	/**
	 * Adds the given layout into the internal map, replacing any existing entry for the id.
	 * 
	 * @param id The layout ID.
	 * @param layout The layout.
	 */
	public void updateLayout(String id, ReportTableLayout layout) {
		loadedLayouts.put(id, layout);
	}
	
	/**
	 * With no saved layout, the template object itself is changed: it keeps only visible columns
	 * and loses its filter and sorter. The result is stored either way, so later calls for the
	 * same id take the merge path.
	 */
	public ReportTableLayout getLayout(String id, ReportTableLayout template) {
		ReportTableLayout savedLayout = loadedLayouts.get(id);
		ReportTableLayout result;
		if (savedLayout == null) {
			result = template;
			List<ReportTableColumnLayout> visibleColumnLayouts = result.getColumnLayouts().stream()
				.filter(colLayout -> colLayout.isVisible())
				.collect(Collectors.toList());
			result.setColumnLayouts(visibleColumnLayouts);
			result.setFilter(null);
			result.setSorter(null);
		} else {
			result = mergeLayouts(savedLayout, template);
		}
		updateLayout(id, result);
		return result;
	}
	
	/**
	 * Removes the layout for the given id.
	 * 
	 * @param id The layout ID.
	 */
	public void removeLayout(String id) {
		loadedLayouts.remove(id);
	}
	
	/**
	 * Constructs a file path from given ID.
	 * 
	 * @param id ID to use to generate file path.
	 *            
	 * @return the generated file path.
	 */
	private String createFilePathFromID(String id) {
		StringBuilder builder = new StringBuilder();
		builder.append(REPORT_TABLE_LAYOUT_ENTRY_NAME);
		// The backslash separator must match the pattern in generateIDFromFilePath. For example,
		// id "parts" becomes entry "reportTableLayouts\parts".
		builder.append("\\"); //$NON-NLS-1$
		builder.append(id);
		return builder.toString();
	}

	@Override
	public void write(ZipOutputStream zos) throws IOException {
		ReportTableConfigurationWriter writer = new ReportTableConfigurationWriter();
		for(String id : loadedLayouts.keySet()) {
			zos.putNextEntry(new ZipEntry(createFilePathFromID(id)));
			// Properties.store flushes the writer, and the writer is left open because closing it
			// would close the zip stream needed for later entries.
			writer.serializeTableLayout(id, loadedLayouts.get(id)).store(new OutputStreamWriter(zos), "Layout file for " + id + " persisted by ICE");
			zos.closeEntry();			
		}

	}

	@Override
	public boolean wantsToLoad(final ZipEntry zipEntry) {
		
		if( !(zipEntry.isDirectory()) ) {
			//only accept file entries in a appropriate zip folder
			String name = zipEntry.getName(); 

			// Only the prefix is compared, with no separator. Names shorter than the prefix are
			// rejected first so the substring stays in range.
			if(name.length() >= REPORT_TABLE_LAYOUT_ENTRY_NAME.length()){  //protect against exceptions.
				name = name.substring(0, ReportTableManager.REPORT_TABLE_LAYOUT_ENTRY_NAME.length());  //get out the part of interest
				return ReportTableManager.REPORT_TABLE_LAYOUT_ENTRY_NAME.equals(name);
			}
		}
		
		return false;

	}	

	@Override
	public void load(ZipEntry zipEntry, InputStream inputStream)
			throws IOException {
		String id = generateIDFromFilePath(zipEntry.getName());
		Properties props = new Properties();
		props.load(inputStream);
		if(props != null && id != null) {
			ReportTableConfigurationLoader loader = new ReportTableConfigurationLoader();
			ReportTableLayout layout = loader.loadLayout(id, props);
			loadedLayouts.put(id, layout);
		}
	}
	
	private String generateIDFromFilePath(String name) {
		// replaceFirst takes a regex, and the Java literal "\\\\" is the regex for one backslash.
		// For example, "reportTableLayouts\parts" gives "parts", while a name without that
		// backslash form is returned whole.
		return name.replaceFirst("reportTableLayouts\\\\", "");
	}

	
	/**
	 * Row height comes from the template, and window size, sorter and filter come from the saved
	 * layout. Saved columns still in the template keep their saved order, visibility and width on
	 * a copy of the template column. Template columns missing from the saved layout follow in
	 * template order, so template {a,b,c} and saved {c,a} give c,a,b.
	 */
	private ReportTableLayout mergeLayouts(ReportTableLayout savedLayout, ReportTableLayout template) {
		ReportTableLayout merge = new ReportTableLayout(savedLayout.getID());
		merge.setRowHeight(template.getRowHeight());
		merge.setWindowHeight(savedLayout.getWindowHeight());
		merge.setWindowWidth(savedLayout.getWindowWidth());
		merge.setSorter(savedLayout.getSorter());
		merge.setFilter(savedLayout.getFilter());
		// Collectors.toMap throws IllegalStateException if template column ids repeat.
		Map<String, ReportTableColumnLayout> colMap = template.getColumnLayouts().stream().collect(
			Collectors.toMap(m -> m.getId(), m -> m)
		);
		List<ReportTableColumnLayout> newColLayouts = new ArrayList<>();
		for(ReportTableColumnLayout savedColLayout : savedLayout.getColumnLayouts()) {
			// Removing each match leaves colMap holding only template columns the saved layout
			// lacks.
			ReportTableColumnLayout template1 = colMap.remove(savedColLayout.getId());
			if(template1 != null) {
				ReportTableColumnLayout newCol = new ReportTableColumnLayout(template1);
				newCol.setVisible(savedColLayout.isVisible());
				newCol.setWidth(savedColLayout.getWidth());
				newColLayouts.add(newCol);
			}
		}
		//add remaining template columns
		for(ReportTableColumnLayout templateColLayout : template.getColumnLayouts()) {
			if(colMap.keySet().contains(templateColLayout.getId())) {
				// These are the template's own column objects, not copies.
				newColLayouts.add(templateColLayout);
			}
		}

		merge.setColumnLayouts(newColLayouts);

		return merge;
	}
	
}
