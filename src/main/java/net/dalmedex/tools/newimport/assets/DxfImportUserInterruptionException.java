/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package net.dalmedex.tools.newimport.assets;

public class DxfImportUserInterruptionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public DxfImportUserInterruptionException(String s) {
		super(s);
	}
}
