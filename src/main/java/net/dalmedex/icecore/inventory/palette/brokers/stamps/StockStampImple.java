package net.dalmedex.icecore.inventory.palette.brokers.stamps;

import java.io.File;
import java.util.Queue;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.brokers.stamps.ITEStampImple;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;

/**
 * A palette stamp for a typical of the existing inventory (stock). Stock stamps are always
 * placed as stamps and are never user typicals.
 */
public class StockStampImple extends ITEStampImple
{
	public StockStampImple(Solution solution, String stampName, String description, double sortVal, Queue<String> paletteTreePath,
			File iconPath, File xmlPath, InstawallMode instawallMode)
	{
		super(solution, stampName, description, sortVal, paletteTreePath, iconPath, xmlPath, false, instawallMode);
	}
}
