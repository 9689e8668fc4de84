/*
 * Binds one AutoLISP command name to a Java action. initLisp defines a command c:<macro> in the
 * drawing that only prints its own name. beginLisp runs actionPerformed when the incoming lisp
 * command names that macro, between the CAD refresh start and stop calls.
 */
package net.lanmerex.icecad.lisp;

import com.inzoom.comjni.ComJniException;

import jcw.AutoCAD.AcadDocument;

import net.lanmerex.icecad.cadtree.ICadDocumentListener;
import net.lanmerex.icecad.cadtree.ICadHub;

public abstract class LispFunction 
{
	private String macro;
	
	public LispFunction(String macro)
	{
		this.macro = macro;
	}
	
	public abstract void actionPerformed();
	
	public void initLisp(AcadDocument doc, ICadDocumentListener log) throws ComJniException 
	{
		log.getCommandThread().sendCommand("(defun c:"+ macro + " nil (princ \"" + macro +  "\") (princ)) ");
	}
	
	public void beginLisp(String command) 
	{
		// The match ignores case, so "(c:icerepaint)" also fires for macro ICEREPAINT.
		if (command.equalsIgnoreCase("(C:" + macro + ")"))
		{
			ICadHub.startRefreshingCAD();
			this.actionPerformed();
			ICadHub.stopRefreshingCAD();
		}
	}
	
	public String toString()
	{
		return macro;
	}

	public String getMacro() {
		return macro;
	}
}
