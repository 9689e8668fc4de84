/*
 * Listens to AutoCAD document events and times commands. beginCommand records a start time, and
 * endCommand records an end time and prints the elapsed milliseconds to standard output. Every
 * other handler ignores its arguments and returns 0. The two timestamps are the only state and are
 * shared by the begin and end handlers, so a timing is meaningful only when each command's begin
 * arrives before its end.
 */
package net.lanmerex.icecad.testCad;

import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

import jcw.AutoCAD.IAcadPopupMenu;
import jcw.AutoCAD.IAcadSelectionSet;
import jcw.AutoCAD._DAcadDocumentEvents;

public class CadDocListener implements _DAcadDocumentEvents {
	
	/**
	 * Wall-clock times in milliseconds from System.currentTimeMillis; objStart stays 0 until the
	 * first beginCommand.
	 */
	private long objStart;
	private long objEnd;
	
	@Override
	public int beginSave(String arg0) 
	{
		return 0;
	}

	@Override
	public int endSave(String arg0) 
	{
		return 0;
	}

	@Override
	public int beginCommand(String arg0) {
		// A command that begins while another is running overwrites this value, so the outer
		// command's duration is then measured from the inner start.
		objStart = System.currentTimeMillis();
		return 0;
	}

	@Override
	public int endCommand(String arg0) {
		objEnd = System.currentTimeMillis();
		
		// Example: a begin at 1000 and an end at 1250 print " Command took: 250"; an end with no
		// earlier begin prints the full time since the epoch.
		System.out.println(" Command took: " + (objEnd - objStart));
		
		return 0;
	}

	@Override
	public int beginLisp(String arg0) {
		return 0;
	}

	@Override
	public int endLisp() {
		return 0;
	}

	@Override
	public int lispCancelled() {
		return 0;
	}

	@Override
	public int selectionChanged() {
		return 0;
	}

	@Override
	public int activate() {
		return 0;
	}

	@Override
	public int deactivate() {
		return 0;
	}

	@Override
	public int beginRightClick(Variant arg0) {
		return 0;
	}

	@Override
	public int beginShortcutMenuDefault(IAcadPopupMenu[] arg0) {
		return 0;
	}

	@Override
	public int beginShortcutMenuEdit(IAcadPopupMenu[] arg0,
			IAcadSelectionSet[] arg1) {
		return 0;
	}

	@Override
	public int beginShortcutMenuCommand(IAcadPopupMenu[] arg0, String arg1) {
		return 0;
	}

	@Override
	public int beginShortcutMenuGrip(IAcadPopupMenu[] arg0) {
		return 0;
	}

	@Override
	public int beginShortcutMenuOsnap(IAcadPopupMenu[] arg0) {
		return 0;
	}

	@Override
	public int endShortcutMenu(IAcadPopupMenu[] arg0) {
		return 0;
	}

	@Override
	public int beginDoubleClick(Variant arg0) {
		return 0;
	}

	@Override
	public int objectAdded(IDispatch arg0) {
		return 0;
	}

	@Override
	public int objectErased(int arg0) {
		return 0;
	}

	@Override
	public int objectModified(IDispatch arg0) {
		return 0;
	}

	@Override
	public int beginPlot(String arg0) {
		return 0;
	}

	@Override
	public int endPlot(String arg0) {
		return 0;
	}

	@Override
	public int windowMovedOrResized(int arg0, boolean arg1) {
		return 0;
	}

	@Override
	public int layoutSwitched(String arg0) {
		return 0;
	}

	@Override
	public int windowChanged(int arg0) {
		return 0;
	}

	@Override
	public int beginClose() 
	{
		return 0;
	}

	@Override
	public int beginDocClose(boolean[] arg0) {
		return 0;
	}

}
