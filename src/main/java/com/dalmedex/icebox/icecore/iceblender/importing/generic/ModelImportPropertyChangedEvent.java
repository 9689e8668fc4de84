package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import java.beans.PropertyChangeEvent;

/**
 * Progress of a model import, sent to a PropertyChangeListener: the text to show, the range and
 * current value of the progress bar, and whether the progress can be measured at all. The new
 * value of the "progress" property is the current value.
 */
public class ModelImportPropertyChangedEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;

	public static final String PROGRESS_PROPERTY = "progress";

	private final String progressText;
	private final boolean indeterminate;
	private final int min;
	private final int max;
	private final int value;

	private ModelImportPropertyChangedEvent(Object source, String progressText, boolean indeterminate, int min, int max, int value) {
		super(source, PROGRESS_PROPERTY, null, Integer.valueOf(value));
		this.progressText = progressText;
		this.indeterminate = indeterminate;
		this.min = min;
		this.max = max;
		this.value = value;
	}

	public static ModelImportPropertyChangedEvent createEvent(Object source, String progressText, boolean indeterminate, int min, int max, int value) {
		return new ModelImportPropertyChangedEvent(source, progressText, indeterminate, min, max, value);
	}

	public String getProgressText() {
		return progressText;
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getValue() {
		return value;
	}
}
