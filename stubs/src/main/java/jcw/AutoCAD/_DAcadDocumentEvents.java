// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the document events a listener implements; the stand-in keeps its listeners and fires none.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

public interface _DAcadDocumentEvents
{
	int activate() throws ComJniException;

	int beginClose() throws ComJniException;

	int beginCommand(String command) throws ComJniException;

	int beginDocClose(boolean[] cancel) throws ComJniException;

	int beginDoubleClick(Variant point) throws ComJniException;

	int beginLisp(String lisp) throws ComJniException;

	int beginPlot(String drawingName) throws ComJniException;

	int beginRightClick(Variant point) throws ComJniException;

	int beginSave(String fileName) throws ComJniException;

	int beginShortcutMenuCommand(IAcadPopupMenu[] menu, String command) throws ComJniException;

	int beginShortcutMenuDefault(IAcadPopupMenu[] menu) throws ComJniException;

	int beginShortcutMenuEdit(IAcadPopupMenu[] menu, IAcadSelectionSet[] selection) throws ComJniException;

	int beginShortcutMenuGrip(IAcadPopupMenu[] menu) throws ComJniException;

	int beginShortcutMenuOsnap(IAcadPopupMenu[] menu) throws ComJniException;

	int deactivate() throws ComJniException;

	int endCommand(String command) throws ComJniException;

	int endLisp() throws ComJniException;

	int endPlot(String drawingName) throws ComJniException;

	int endSave(String fileName) throws ComJniException;

	int endShortcutMenu(IAcadPopupMenu[] menu) throws ComJniException;

	int layoutSwitched(String layoutName) throws ComJniException;

	int lispCancelled() throws ComJniException;

	int objectAdded(IDispatch object) throws ComJniException;

	int objectErased(int objectId) throws ComJniException;

	int objectModified(IDispatch object) throws ComJniException;

	int selectionChanged() throws ComJniException;

	int windowChanged(int windowState) throws ComJniException;

	int windowMovedOrResized(int windowHandle, boolean resized) throws ComJniException;
}
