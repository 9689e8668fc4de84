/*
 * Builds session stamps that hold a solution in memory rather than a file on disk. The file
 * overload converts the root and location into a tree path and delegates to the path overload.
 */
package net.dalmedex.icebox.palette.brokers;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.util.Queue;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.SessionStampImple;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class SessionStampBroker {
	private static final Logger logger = Logger.getLogger(SessionStampBroker.class);

	public Stamp createStamp(Solution solution, Image image, File rootDirectory, File location) {
		Queue<String> path = ProductPaletteUtilities.getPath(rootDirectory, location);
		return createStamp(solution, image, path);
	}
	
	public Stamp createStamp(Solution solution, Image image,  Queue<String> path) {
		// Under a headless environment no ImageIcon is built and the icon is null; size is always
		// 0.
		return new SessionStampImple(solution, solution.getId(), solution.getDescription(), 0,   path, GraphicsEnvironment.isHeadless()?null:new ImageIcon(image));
	}
}
