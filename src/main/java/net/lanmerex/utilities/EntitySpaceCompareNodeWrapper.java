/*
 * Captures one transformable entity as a catalog id, a copy of its world-space matrix, a
 * collection of points and the ids of its nested finish options, so it can be saved to XML and
 * later compared with another capture. compare needs the same id, the same finish set and a
 * one-to-one pairing of points after both sides pass through their matrices. The no-argument
 * constructor followed by setFieldInfoFromXML rebuilds a capture from the text that
 * writeFieldToXML produces.
 */
package net.lanmerex.utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

public final class EntitySpaceCompareNodeWrapper {
	private String sku;
	private Matrix4f entWorldSpaceMatrix;
	private Collection<Point3f> points;
	private HashSet<String> finishes;

	/**
	 * Used before XML loading; the matrix stays null until setFieldInfoFromXML reads it.
	 */
	public EntitySpaceCompareNodeWrapper() {
		sku = "";
		finishes = new HashSet<String>();
		points = new ArrayList<Point3f>();
	}

	public EntitySpaceCompareNodeWrapper(TransformableEntity transEnt,
			Collection<Point3f> points) {
		// A non-empty SKU is used; a null or empty SKU falls back to the current option id.
		String tmpSku = transEnt.getSKU();
		if (tmpSku != null
				&& !"".equals(tmpSku)) {
			sku = transEnt.getSKU();
		} else {
			sku = transEnt.getCurrentOption().getId();
		}
		// Cloned so later moves of the entity do not change this capture.
		entWorldSpaceMatrix = (Matrix4f) transEnt.getEntWorldSpaceMatrix()
				.clone();
		this.points = points;

		// get finishes
		finishes = new HashSet<String>();
		gatherFinishes(finishes, transEnt);
	}

	/**
	 * Walks BasicCatalogOption children depth first, adding each one's current option id; repeated
	 * ids collapse in the set.
	 */
	private void gatherFinishes(HashSet<String> finishes, EntityObject entity) {
		Collection<BasicCatalogOption> finishEntities = entity.getChildrenByClass(BasicCatalogOption.class, false, true);
		for(BasicCatalogOption object : finishEntities)
		{
			finishes.add(object.getCurrentOption().getId());
			gatherFinishes(finishes, object);
		}
	}

	public boolean compare(EntitySpaceCompareNodeWrapper otherNodeWrapper,
			Matrix4f originalMatrix, Matrix4f otherWorldMatrix) {
		if (!sku.equals(otherNodeWrapper.sku))
			return false;
		// Set equality, so the order in which finishes were gathered does not matter.
		if (!finishes.equals(otherNodeWrapper.finishes))
			return false;
		if (!comparePoints(otherNodeWrapper.points, entWorldSpaceMatrix,
				otherNodeWrapper.entWorldSpaceMatrix, originalMatrix,
				otherWorldMatrix))
			return false;
		return true;
	}

	public void writeFieldToXML(XMLWriter writer) throws IOException {
		writer.writeElement("EntitySpaceCompareNodeWrapper");
		writer.writeTextElement("sku", sku);
		writer.writeTextElement("entWorldSpaceMatrix", entWorldSpaceMatrix
				.toString());
		writer.writeTextElement("points", writePoints());
		writer.writeTextElement("finishes", writeFinishes());
		writer.closeElement("EntitySpaceCompareNodeWrapper");
	}

	/**
	 * Each read passes the current value as the default; loadPoints and loadFinishes return that
	 * default when their element yields no text.
	 */
	public void setFieldInfoFromXML(Node node) {
		sku = XmlFileUtilities.getStringValueFromXML("sku", node, sku);
		entWorldSpaceMatrix = XmlFileUtilities.getMatrix4fValueFromXML(
				"entWorldSpaceMatrix", node, entWorldSpaceMatrix);
		points = loadPoints("points", node, points);
		finishes = loadFinishes("finishes", node, finishes);
	}

	/**
	 * One point per line as x,y,z, e.g. the point (1,2,3) is written as 1.0,2.0,3.0 followed by a
	 * newline.
	 */
	private String writePoints() {
		StringBuffer sb = new StringBuffer();
		if (points != null) {
			for (Point3f pt : points) {
				sb.append(pt.x + "," + pt.y + "," + pt.z + "\n");
			}
		}
		return sb.toString();
	}

	protected Collection<Point3f> loadPoints(String name, Node node,
			Collection<Point3f> defaultPt) {
		String tmpString = XmlFileUtilities.getStringValueFromXML(name, node,
				null);
		if (tmpString == null)
			return defaultPt;
		Collection<Point3f> pts = new ArrayList<Point3f>();
		String[] tmpPts = tmpString.split("\n");
		// Lines without exactly three comma-separated parts are skipped, so blank lines add no
		// point.
		for (String tmpPt : tmpPts) {
			String[] vals = tmpPt.split(",");
			if (vals.length == 3)
				pts.add(new Point3f(Float.parseFloat(vals[0]), Float
						.parseFloat(vals[1]), Float.parseFloat(vals[2])));
		}
		return pts;
	}

	private String writeFinishes() {
		StringBuffer sb = new StringBuffer();
		if (finishes != null) {
			for (String finish : finishes) {
				sb.append(finish + "\n");
			}
		}
		return sb.toString();
	}

	public HashSet<String> loadFinishes(String name, Node node,
			HashSet<String> defaultFinish) {
		String tmpString = XmlFileUtilities.getStringValueFromXML(name, node,
				null);
		if (tmpString == null)
			return defaultFinish;
		// Each line becomes one finish id, the reverse of writeFinishes.
		HashSet<String> finishes = new HashSet<String>();
		String[] tmpFinishes = tmpString.split("\n");
		for (String tmpFinish : tmpFinishes) {
			finishes.add(tmpFinish);
		}
		return finishes;
	}

	/**
	 * Points of this wrapper go through matrix1 and worldSpaceMatrix1, those of the other through
	 * matrix2 and worldSpaceMatrix2, and they must agree within .001.
	 */
	private boolean comparePoints(Collection<Point3f> points2,
			Matrix4f matrix1, Matrix4f matrix2, Matrix4f worldSpaceMatrix1,
			Matrix4f worldSpaceMatrix2) {
		if (points == null || points2 == null || points.size() != points2.size())
			return false;

		for (Point3f pt : points) {
			boolean ptMatched = false;
			// Same scheme as EntitySpaceCompareNode.doCompare: the other side's unmatched points
			// carry over as the next candidates, so each point pairs at most once.
			Collection<Point3f> unusedPts = new ArrayList<Point3f>();
			Point3f ptToCompare = MathUtilities.convertSpaces(pt, matrix1, worldSpaceMatrix1);
			for (Point3f comp : points2) {
				if (!ptMatched
						&& MathUtilities
								.isSamePoint(
										ptToCompare,
										MathUtilities.convertSpaces(comp,
												matrix2, worldSpaceMatrix2),
										.001f))
					ptMatched = true;
				else
					unusedPts.add(comp);
			}
			if (!ptMatched)
				return false;
			points2 = unusedPts;
		}
		return true;
	}

}
