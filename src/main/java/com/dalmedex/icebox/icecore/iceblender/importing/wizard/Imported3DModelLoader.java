/*
 * Defines a runnable loader for the import wizard pages. init receives the page's heading label,
 * button panel and progress bar, and the loader reports whether it can be cancelled and handles
 * the cancel.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import javax.swing.JLabel;
import javax.swing.JPanel;

public interface Imported3DModelLoader extends Runnable
{
	public void init(JLabel headingLabel, JPanel buttonPanel, ImportModelProgressBar impProgressBar);
	public boolean canCancel();
	public void cancel();
}
