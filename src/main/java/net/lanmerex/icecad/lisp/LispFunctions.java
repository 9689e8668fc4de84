/*
 * Keeps a list of LispFunction objects, one per macro name, and passes the two lifecycle calls on
 * to each of them. initLisp defines every registered command in a document, and beginLisp hands
 * each incoming lisp command string to every function, which acts only if its name matches.
 * Functions keep the order they were added in, so definitions are sent and matches are tested in
 * that order.
 */
package net.lanmerex.icecad.lisp;

import com.inzoom.comjni.ComJniException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jcw.AutoCAD.AcadDocument;

import net.lanmerex.icecad.cadtree.ICadDocumentListener;

public class LispFunctions 
{
	public static final String ICE_OPENICEBOX = "ICEOPENICEBOX";
	public static final String ICE_REPAINT = "ICEREPAINT";
	public static final String ICE_REMOVE = "ICEREMOVE";
	public static final String ICE_ILINE = "ICEILINE";
	public static final String ICE_ADV_PROPERTIES = "ICEAP";
	public static final String ICE_PROPERTIES = "ICEP";
	public static final String ICE_LIBRARY = "ICELIB";
	public static final String ICE_ELEVATION = "ICEELEV";
	public static final String ICE_DETAIL = "ICEDETAIL";
	public static final String ICE_MSGR  = "ICEMSGR";
	public static final String ICE_IMPORT = "ICEIN";
	public static final String ICE_RECONSTRUCT = "ICERECONSTRUCT";
	public static final String ICE_DEBUG = "ICEDEBUG";
	public static final String ICE_MATRIX_VIEW = "ICEMTRX";
	public static final String ICE_EXC = "ICEEXC";
	public static final String ICE_DIMS = "ICEDIMS";
	public static final String ICE_FSCHED = "ICEFSCHED";
	public static final String ICE_DSCHED = "ICEDSCHED";
	public static final String ICE_NEW = "ICENEW";
	public static final String ICE_EXPORT = "ICEEXPORT";
	public static final String ICE_IMPORT_STYLES = "ICEIMPORTSTYLES";
	public static final String ICE_INSTAWALL = "ICEINSTAWALL";
	public static final String ICE_INSTAADT = "ICEINSTAADT";
	public static final String ICE_INSTABLOCK = "ICEINSTABLOCK";
	public static final String ICE_CENTERWALL = "ICECENTERWALL";
	public static final String ICE_STAMP = "ICESTAMP";
	public static final String ICE_CIRCLE = "ICECIRCLE"; 
	public static final String ICE_ARC = "ICEARC";
	public static final String ICE_WARNING= "ICEWARNING";	
	public static final String ICE_ILINES_TO_FRONT = "ICETOFRONT";
	public static final String ICE_KEY_ALIKE = "ICEKEYALIKE";
	public static final String ICE_KEY_RANDOM = "ICEKEYRANDOM";
	
	/**
	 * Unlike the bare command names above, these four constants are complete defun expressions for
	 * commands that do nothing.
	 */
	public static final String ICE_STARTUP_LOAD_DWG = "(defun c:icestartupdwgload nil nil)";
	public static final String ICE_STARTUP_NO_LOAD = "(defun c:icestartupnodwgload nil nil)";
	public static final String ICE_REBUILD_MENUS = "(defun c:icerebuildmenus nil nil)";
	public static final String ICE_OPEN_CLEANUP_CONT = "(defun c:icestartupcont nil nil)";
	public static final String ICE_ADD_ASSEMBLY_ELEVATION = "ICEADDASSEMBLYELEVATION";
	public static final String ICE_ADD_ALL_ASSEMBLY_ELEVATION = "ICEADDALLASSEMBLYELEVATION";
	public static final String ICE_ADD_ISOMETRIC_ASSEMBLY_ELEVATION = "ICEADDISOASSEMBLYELEVATION";
	
	/**
	 * A Vector keeps the insertion order, and entries are unique by their exact, case-sensitive
	 * macro text.
	 */
	private Collection<LispFunction> lispFunctions = new Vector<LispFunction>();
	
	public void addLispFunction(LispFunction func) 
	{
		// A second function with the same macro is dropped without notice, so the first one
		// registered keeps handling that command; "ICEP" and "icep" count as different here,
		// although beginLisp matches both.
		if (!this.contains(func))
			lispFunctions.add(func);
	}
	
	public void initLisp(AcadDocument doc, ICadDocumentListener log) throws ComJniException 
	{
		// An exception from one function's initLisp ends the loop, so the functions after it are
		// left undefined.
		for (LispFunction func : lispFunctions)
		{
			func.initLisp(doc, log);
		}
	}
	
	public void beginLisp(String command) 
	{
		// Every function is asked, not just the first match, so registered functions whose macros
		// are equal ignoring case each run their action.
		for(LispFunction func : lispFunctions)
		{
			func.beginLisp(command);
		}
	}
	
	private boolean contains(LispFunction func) 
	{
		for (LispFunction lisp : this.lispFunctions)
		{
			if (lisp.getMacro().equals(func.getMacro()))
				return true;
		}
		return false;
	}

	public Iterator<LispFunction> iterator() {
		return lispFunctions.iterator();
	}

}
