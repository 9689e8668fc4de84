/*
 * Bucket in the panel schedule report that keeps a compare tree and a tag, which serves as both
 * its name and its label when elevations are drawn. The tag defaults to "Panel " plus the UID, is
 * read from and written to XML along with the base fields, and is paired with the bucket's
 * original entity when that entity is ElevationPaintable.
 */
package net.lanmerex.icelib.report.panelschedule;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.Pair;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

@SuppressWarnings("serial")
public class PanelScheduleNode extends ReportNode{
	private String tag;
	
	public PanelScheduleNode() {
		super();
	}

	public PanelScheduleNode(ReportNode parent, Reportable prototypeExample,CompareNode compareTree) {
		super(parent, prototypeExample);
		this.setCompareTree(compareTree);
		// E.g. a node with UID 3 gets the tag and name "Panel 3".
		tag = "Panel " + getUID();
		this.setName(tag);
	}
	
	@Override
	public void setFieldInfoFromXML(Node node) {
		super.setFieldInfoFromXML(node);
		// A missing tag element yields an empty string, replacing the constructor's default.
		tag = XmlFileUtilities.getStringValueFromXML("tag", node, "");
	}
	
	@Override
	protected void writeXMLFields(XMLWriter xmlWriter) throws IOException
	{
		super.writeXMLFields(xmlWriter);
		xmlWriter.writeTextElement("tag", tag);
	}

	public String getTag() {
		return tag;
	}

	@SuppressWarnings("unchecked")
	public void collectElevationPaintables(Collection<Pair<String,ElevationPaintable>> elevationItems) {
		EntityObject item = this.getOriginalBucketEntity();
		if(item instanceof ElevationPaintable){		
			elevationItems.add(new Pair(this.getTag(), (ElevationPaintable)item));
		}
	}
}
