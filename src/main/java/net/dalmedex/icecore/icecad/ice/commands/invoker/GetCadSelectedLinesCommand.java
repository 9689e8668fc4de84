/*
 * Asks the CAD side for the current selection and turns the reply into plan lines.
 * getSelectedLines sends a request with no payload and reads two colon-separated strings from the
 * reply. Entries under ILINES are ids matched against the line-paintable children of the given
 * Solution. Entries under CADLINES are parsed into IceCadLine objects that carry a handle and two
 * points. Deleting an IceCadLine goes back through the shared command container to
 * DeleteByHandlesCommand.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetCadSelectedLinesCommand extends AbstractIceCadCommandInvoker {
	
	GetCadSelectedLinesCommand() {}

	@Override
	public String getType() {
		return TYPE;
	}
	
	private static final String TYPE = "GET_SEL_LINES";
	
	/**
	 * Separates one line entry from the next, in both the ILINES and the CADLINES string.
	 */
	public static final String LINE_SEPERATOR = ":";
	
	/**
	 * Separates the three parts of one CADLINES entry: the handle first, then the start and end
	 * point texts.
	 */
	private static final String POINT_SEPERATOR = ";";
	
	public static final String ILINES = "ILINES";
	
	public static final String CADLINES = "CADLINES";
	
	/**
	 * Sends a null payload and returns the raw reply, whose ILINES and CADLINES strings
	 * getSelectedLines parses; an invoke failure propagates to the caller.
	 */
	public MessageData getSelectedLinesData() throws CommandInvokeException {
		return getProxy().invoke(null);
	}
	
	/**
	 * A selected line that exists only on the CAD side, identified by its CAD handle rather than
	 * by an Ice object.
	 */
	class IceCadLine implements SimplePlanLine {
		public long handle = 0;
		private Point3f startPoint = null;
		private Point3f endPoint = null;
		
		public IceCadLine(long handle, Point3f startPoint, Point3f endPoint) {
			this.handle = handle;
			this.startPoint = startPoint;
			this.endPoint = endPoint;
		}
		
		public Point3f getStartPoint3f() {
			return startPoint;
		}
		public Point3f getEndPoint3f() {
			return endPoint;
		}
		/**
		 * Wraps the single handle in a list because the delete command takes a collection; an
		 * invoke failure is printed and swallowed, so the caller cannot tell whether the delete
		 * happened.
		 */
		public void destroy() {
			try {
				List<Long> lhandle = new ArrayList<Long>();
				lhandle.add(handle);
				IceCadIceApp.getInstance().getCommandContainer().getCommand(DeleteByHandlesCommand.class).delete(lhandle);
			} catch (CommandInvokeException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Ice lines come first in the result, followed by CAD lines. If the request fails, the trace
	 * is printed and an empty vector is returned.
	 */
	public Vector<SimplePlanLine> getSelectedLines(Solution solution) {
		Vector<SimplePlanLine> lines = new Vector<SimplePlanLine>();
		try {
			MessageData selectedLinesData = getSelectedLinesData();
			String iLinesData = selectedLinesData.getString(ILINES);
			String cadLinesData = selectedLinesData.getString(CADLINES);
			
			Vector<SimplePlanLine> iLinesVector = getILines(iLinesData,solution);
			Vector<SimplePlanLine> cadLinesVector = getCadLines(cadLinesData);
			
			lines.addAll(iLinesVector);
			lines.addAll(cadLinesVector);
			
		} catch (CommandInvokeException e) {
			e.printStackTrace();
		}
		return lines;
	}
	
	private Vector<SimplePlanLine> getILines(String iLinesData, Solution solution) {
		
		Vector<SimplePlanLine> lines = new Vector<SimplePlanLine>();
		
		// A null or empty string yields an empty vector without walking the Solution.
		if(iLinesData != null && iLinesData.length() > 0) {
			String[] linesDataArray = iLinesData.split(LINE_SEPERATOR);

			if(linesDataArray.length > 0) { 
				// The children are fetched once, outside the id loop. Each id is compared against
				// every child, so an id that matches several children adds each of them, and an id
				// that matches none adds nothing. A non-numeric entry makes Long.parseLong throw
				// NumberFormatException, which getSelectedLines does not catch.
				List<ILinePaintable> filtered = solution.getChildrenByInterface(new ArrayList<ILinePaintable>(), ILinePaintable.class, true);
				
				for(int i=0;i<linesDataArray.length;i++) {
					long linId = Long.parseLong(linesDataArray[i]);
										
					for(ILinePaintable line : filtered) {
						if(line.getUniqueId() == linId) {
							lines.add(line);
						}
					}
				}
							
			}
		}
		return lines;
	}
	
	private Vector<SimplePlanLine> getCadLines(String cadLinesData) {
		
		Vector<SimplePlanLine> cadLines = new Vector<SimplePlanLine>();
		
		if(cadLinesData != null && cadLinesData .length() > 0) {
			String[] cadLinesDataArray = cadLinesData.split(LINE_SEPERATOR);
			for(int i=0;i<cadLinesDataArray.length;i++) {
				String[] profileData = cadLinesDataArray[i].split(POINT_SEPERATOR);
				// An entry without exactly three parts, such as a handle with only one point, is
				// dropped silently. A non-numeric handle still throws NumberFormatException.
				if(profileData.length == 3) {
					long handle = Long.parseLong(profileData[0]);
					Point3f startPoint = ConversionUtilities.getIcePoint(profileData[1]);
					Point3f endPoint = ConversionUtilities.getIcePoint(profileData[2]);
					IceCadLine line = new IceCadLine(handle, startPoint, endPoint);
					cadLines.add(line);
				}
			}
		}
		return cadLines;
	}


}
