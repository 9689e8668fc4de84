/*
 * Names the two data source kinds, each with a lowercase text name used for lookup.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.Objects;

public enum ReportTableDataSourceType {
	REPORT("report"), BUCKET("bucket");

	private final String name;

	ReportTableDataSourceType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Matching is exact and case-sensitive: "bucket" gives BUCKET, while "Bucket", null or any
	 * unknown name throws IllegalArgumentException.
	 */
	public static ReportTableDataSourceType findByName(String name) {
		ReportTableDataSourceType[] types = values();

		for(ReportTableDataSourceType value : types) {
			if (Objects.equals(name, value.getName())) {
				return value;
			}
		}

		throw new IllegalArgumentException(name + " is not valid data source name");
	}
}
