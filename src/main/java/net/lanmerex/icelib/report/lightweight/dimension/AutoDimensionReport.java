/*
 * Rebuilds the dimension tree on each compile: gathers dimensions from the solution into a map,
 * then feeds each IceDimension to a new root node, which files it by entity class and then by
 * size.
 */
package net.lanmerex.icelib.report.lightweight.dimension;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.lightweight.LightweightReport;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;

public class AutoDimensionReport extends LightweightReport
{
	/**
	 * Created once in the constructor and never cleared here, so the same map is handed to the
	 * updater on every compile.
	 */
	private Map<Object, IceDimensionInterface> dimensions;

	public AutoDimensionReport(Solution solution)
	{
		super(solution);

		dimensions = new HashMap<>();
	}

	@Override
	public LightweightReportNode compileRoot()
	{
		AutoDimensionRootBucketNode<IceDimension> report = new AutoDimensionRootBucketNode<>(getName());

		// Get dimensions
		Collection<IceDimensionInterface> dims = getDimensions();

		// Report dimensions
		for(IceDimensionInterface dim : dims)
		{
			// Values that implement IceDimensionInterface without being IceDimension are skipped,
			// as the node tree takes only IceDimension.
			if(dim instanceof IceDimension)
				report.addToReport((IceDimension)dim);
		}

		return report;
	}

	private Collection<IceDimensionInterface> getDimensions()
	{
		BitSet typesToCheck = new BitSet(2);
		// Only bit 0 is set; both calls share this set and the updater and differ only in the
		// third argument, 0 then 1.
		typesToCheck.set(0, true);
		IceDimensionUpdater updater = new IceDimensionUpdater(dimensions);
		getSolution().populateDimensionForElevation(null, updater, 0, typesToCheck, 0.0F, 0.0F);
		getSolution().populateDimensionForElevation(null, updater, 1, typesToCheck, 0.0F, 0.0F);

		return dimensions.values();
	}
}
