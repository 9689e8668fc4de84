/*
 * Writes the fabric cutting list as "|"-separated text. After the base header come the report's
 * CSV column names, then one row per bucket. getReportNodes collects buckets in breadth-first
 * order, leaving out the root. writeQuoteBuckets fills each row from the bucket's tag and total
 * quantity and from a compare tree of one of its entities.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportWriter;
import net.lanmerex.icelib.report.compare.CompareNode;

public class CuttingListFabricReportWriter extends ReportWriter
{

	public CuttingListFabricReportWriter(Report report, Solution solution)
	{
		super(report,solution);
	}
	
	public void writeReportHeader() throws IOException
	{
		super.writeReportHeader();
		Iterable<String> headers = report.getCSVReportHeaders();
		Iterator<String> itr = headers.iterator();
		while(itr.hasNext())
		{
			fWriter.write(itr.next());
			// Every field, the last included, is followed by "|", and each line ends with CRLF.
			fWriter.write("|");
		}
		fWriter.write("\r\n");
	}
	
	public void writeQuoteBuckets(Vector<ReportNode> nodes) throws IOException
	{
		Iterator itr = nodes.iterator();
		while(itr.hasNext())
		{
			ReportNode node = (ReportNode)itr.next();
			EntityObject nth = node.getAEntity();
			// Buckets whose entity is not a TypeableEntity, null included, produce no row.
			if(nth instanceof TypeableEntity)
			{
				
				// The compare tree is built with the report's reportable class and level getter.
				// The keys finish, width, height and name must each give a value, since toString
				// is called on it directly.
				CompareNode cn = nth.getCompareTree(CuttingListFabric.levelGetter.getReportableClass(), CuttingListFabric.levelGetter);
				
				TypeableEntity te = (TypeableEntity)nth;
				
				fWriter.write(((CuttingListFabricReportNode)node).getTag());
				fWriter.write("|");
				fWriter.write(node.getTotalBucketQuantity()+"");
				fWriter.write("|");
				
				fWriter.write((cn.getCompareValue("finish")).toString());
				fWriter.write("|");
				// The cut size cell is width, then height, for example "48 X 36".
				fWriter.write((cn.getCompareValue("width")).toString()+ " X " + (cn.getCompareValue("height")).toString());
				fWriter.write("|");
				fWriter.write((cn.getCompareValue("name")).toString());
				fWriter.write("|");
				
				fWriter.write("\r\n");
			}
		}
		
	}
	
	public Vector<ReportNode> getReportNodes()
	{
		Enumeration nodeEnum = report.getBreadthFirstEnumeration();
		Vector<ReportNode> nodes = new Vector<ReportNode>();
		while(nodeEnum.hasMoreElements())
		{
			
			ReportNode node = (ReportNode)nodeEnum.nextElement();
			// The root is itself a CuttingListFabricReportNode subclass, so it has to be excluded
			// by name.
			if(node instanceof CuttingListFabricReportNode && !(node instanceof CuttingListFabricReportRoot))
			{
				nodes.add(node);
			}
			
		}
		return nodes;
	}
}
