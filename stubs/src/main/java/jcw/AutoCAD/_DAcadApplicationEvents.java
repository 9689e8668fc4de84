// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the application events a listener implements; the stand-in keeps its listeners and fires none.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface _DAcadApplicationEvents
{
	int aRXLoaded(String appName) throws ComJniException;

	int aRXUnloaded(String appName) throws ComJniException;

	int appActivate() throws ComJniException;

	int appDeactivate() throws ComJniException;

	int beginCommand(String command) throws ComJniException;

	int beginFileDrop(String files, boolean[] cancel) throws ComJniException;

	int beginLisp(String lisp) throws ComJniException;

	int beginModal() throws ComJniException;

	int beginOpen(String[] fileName) throws ComJniException;

	int beginPlot(String drawingName) throws ComJniException;

	int beginQuit(boolean[] cancel) throws ComJniException;

	int beginSave(String fileName) throws ComJniException;

	int endCommand(String command) throws ComJniException;

	int endLisp() throws ComJniException;

	int endModal() throws ComJniException;

	int endOpen(String fileName) throws ComJniException;

	int endPlot(String drawingName) throws ComJniException;

	int endSave(String fileName) throws ComJniException;

	int lispCancelled() throws ComJniException;

	int newDrawing() throws ComJniException;

	int sysVarChanged(String sysVarName, Variant newValue) throws ComJniException;

	int windowChanged(int windowState) throws ComJniException;

	int windowMovedOrResized(int windowHandle, boolean resized) throws ComJniException;
}
