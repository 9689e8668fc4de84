/*
 * Pairs a column's layout with the getter that reads its values and the formatter that displays
 * them. Equality, hash code and text form depend only on the layout's id.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableColumnValueGetter;

import net.dalmedex.icebox.utilities.NullSafe;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A class that represents the configuration of a column within a report table based on author design and initial settings. 
 */
public class ReportTableColumnConfiguration {
	/**
	 * Must be non-null for equals and hashCode, which read its id without a null check.
	 */
	private ReportTableColumnLayout columnLayout;
	private ReportTableColumnValueGetter getter;
	private ReportTableValueFormatter formatter;
	
	public ReportTableColumnConfiguration(ReportTableColumnLayout columnLayout, ReportTableColumnValueGetter getter, ReportTableValueFormatter formatter){
		this.columnLayout = columnLayout;
		this.getter = getter;
		this.formatter = formatter;
	}
	
	public ReportTableColumnLayout getColumnLayout() {
		return columnLayout;
	}
	
	public ReportTableColumnValueGetter getValueGetter(){
		return getter;
	}

	public ReportTableValueFormatter getValueFormatter(){
		return formatter;
	}
	
	@Override
	public String toString() {
		if(columnLayout != null) {
			return columnLayout.getId();
		} else {
			return super.toString();
		}
	}

	/**
	 * Two configurations are equal when their layout ids match, even if their getters or
	 * formatters differ; anything that is not a ReportTableColumnConfiguration is never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof ReportTableColumnConfiguration) {
			final ReportTableColumnConfiguration compared = (ReportTableColumnConfiguration)obj;
			return columnLayout.getId().equals(compared.getColumnLayout().getId());
		} else {
			return false;
		}
	}

	/**
	 * Hashes only the layout id, with HashCodeBuilder seeded by 11 and 167, so configurations that
	 * are equal by id get the same hash, as hash-based collections require.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder b = new HashCodeBuilder(11,167);
		b.append(NullSafe.hashCode(columnLayout.getId()));
		
		return b.toHashCode();
	}
}
