/*
 * Places a fabric cut tag on a 2D elevation for a material entity on a tile. It finds the entity's
 * bucket in the solution's fabric cutting list report and uses that bucket's tag as the text. It
 * returns null without drawing when the solution setting for showing fabric cut tags is off.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import java.awt.Color;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;

public class FabricCutlistElevationTagPainter
{
	public static Ice2DTextNode drawElevetionTags(int side,Ice2DContainer container,boolean textOnBackPanel,SolutionSetting settings,BasicMaterialEntity ent)
	{
		if (!settings.isShowICDFabricCutTag()){return null;}
		
		// The entity's parent must be a BasicTile, or this cast throws ClassCastException.
		BasicTile panel = (BasicTile) ent.getParent();
		// The anchor sits at the horizontal midpoint of the entity, for example x 50 for a length
		// of 100.
		Point3f pt = new Point3f(ent.getLength()/2,0,0);
		if (pt != null) {
			String tagValue = "";
			
			Solution sol = ent.getSolution();
			if(sol != null) {
				Report fabricReport = sol.getReport(ReportType.StaticReport.CUTTING_LIST_FABRIC_REPORT.getId());
				if(fabricReport != null) {
					CuttingListFabricReportNode fabricNode = (CuttingListFabricReportNode) ent.getBucketInReport(fabricReport);
					// With no solution, report or bucket, tagValue stays the empty string and a
					// label is still drawn, with empty text.
					if(fabricNode != null) tagValue = fabricNode.getTag();
				}
			}
			if (tagValue != null)
			{
				// put text at correct location
				Point3f loc = new Point3f(pt.x, pt.y + panel.getHeight()/2, pt.z);				
				// A clone is used so the multiplications below leave the entity's own world matrix
				// unchanged.
				Matrix4f matrix = (Matrix4f) ent.getEntWorldSpaceMatrix().clone();
				if(container.getSide() == 1)
				{
					Matrix4f rotYMatrix = new Matrix4f();
					rotYMatrix.setIdentity();
					double rotAngleRad=Math.toRadians(180);
					float rotAngleRadFloat = (float)rotAngleRad;
					rotYMatrix.rotY(rotAngleRadFloat);
					
					Matrix4f translation = new Matrix4f();
					translation.setIdentity();
					Vector3f tran = new Vector3f(-30,0,0);
					translation.setTranslation(tran);
					// Both matrices are post-multiplied, so the -30 X shift is applied to points
					// before the 180-degree Y rotation and then the world transform.
					matrix.mul(rotYMatrix);
					matrix.mul(translation);
				}
				else{System.out.println("don't");}		
			
				Ice2DTextNode textMark = new Ice2DTextNode("Elevation Frameset", 
						(TransformableEntity) ent.getParent(), 
						matrix, 
						tagValue, Color.BLACK, 
						loc);
				
				// The node is added only if it is not already attached to a parent.
				if(textMark.getParent() == null)container.add(textMark);
				return textMark;
			}
		}
		
		return null;
	}

}
