/*
 * Helpers for merged ILines. handleILineMerge asks the command module to merge a new line with the
 * lines in its snap set. getPreviousEndPoint returns one end of a line, moved onto the line it is
 * merged to when both lines' paintables are ILineInterface.
 */
package net.lanmerex.icebox.canvas2d;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILinePartName;

public class ILineDrawUtility
{
   public static void handleILineMerge(ILine newILine, AppView values)
   {
      // Only lines whose paintable is an ILineInterface take part; anything else is ignored.
      if(newILine != null && newILine.getILinePaintable() instanceof ILineInterface)
      {
         ILineInterface newILinePaintable = (ILineInterface)newILine.getILinePaintable();

         //Check for snapping
         Solution newSolution = newILinePaintable.getSolution();
         // Merging happens only for the main solution and only when a snap set is present.
         if (newSolution != null && newSolution.isMainSolution())
         {
            GeneralSnapSet snappingSet = newILinePaintable.getGeneralSnapSet();
            if (snappingSet != null)
            {
              // The snap set's lines are copied into a new Vector, and the new paintable is passed
              // as the only selected item.
              Vector selectedGenSnappingILines = new Vector(snappingSet.getILines());
              Vector selectedILinePaintables = new Vector();
              selectedILinePaintables.add(newILinePaintable);
              CommandModule.getInstance(newSolution).executeMergeILineCommand(values, selectedILinePaintables, selectedGenSnappingILines);
            }
         }
      }
   }
   
   
   public static Point3f getPreviousEndPoint(ILine iLine, boolean isStartPoint){
	   	
	   ILine mergeTiLine = iLine.getMergedToILine();
	   // Without a merge target, or when either paintable is not an ILineInterface, this raw point
	   // is returned unchanged.
	   Point3f endPoint = isStartPoint ? iLine.getStartPoint() : iLine.getEndPoint();
	   	if(mergeTiLine != null){
		   	   ILinePaintable mergeTo = mergeTiLine.getILinePaintable(); 
			   ILinePaintable sourceIlp = iLine.getILinePaintable();
			   if( mergeTo instanceof ILineInterface &&  sourceIlp instanceof ILineInterface){
				   
				   ILinePartName partName = ((ILineInterface)sourceIlp).getMatchPart();			
				   // Rotations within a tolerance of 0.02 count as the same.
				   boolean isSameRotation = Rotation.isSameRotation(iLine.getRotation(), mergeTiLine.getRotation(), 0.02f);
				   if(!isSameRotation){
					   // A differing rotation makes the target match the counterpart part instead.
					   partName = partName.getCountPartName();
				   }
				   
				   // flag is flipped once for a differing rotation and once for the start point
				   boolean isEraseEnded = true;					   
				   if(!isSameRotation){
					   isEraseEnded = !isEraseEnded;
				   }
				   if(isStartPoint){
					   isEraseEnded = !isEraseEnded;
				   }
							   
				   endPoint = ((ILineInterface)mergeTo).getMergedSnapPoint(endPoint, partName, isEraseEnded);
			   }
		   } 
		return endPoint;
   }
}
