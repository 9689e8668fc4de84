/*
 * Static helper that lets the user pick an Instawall style or typical from the product palette and
 * returns the chosen stamp's loaded Solution. A tree filter keeps only stamps whose Instawall mode
 * permits it. The stamp chooser runs over the palette tree's root with that filter, and the chosen
 * stamp's solution is then loaded. The result is null when nothing is chosen or loading fails.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;

import javax.swing.JFrame;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.stampChooser.PaletteStampChooser;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

/**
 * All the methods dealing with Instawall interaction.<br/>
 * <br/>
 * The utility is private so no one instantiates it but all the methods are available statically.
 */
public class InstaWallUtility {

  private static Logger logger = Logger.getLogger(InstaWallUtility.class);

  private InstaWallUtility() {
    // private
  }

  public static net.lanmerex.icelib.main.Solution showILineToolPalette(JFrame parent) {
    return showILineToolPalette(parent, "Instawall: Choose a Style or Typical");
  }

  public static net.lanmerex.icelib.main.Solution showILineToolPalette(JFrame parent, String title) {
    net.lanmerex.icelib.main.Solution solution = null;

    // filter by stamps that have the right instawall mode;
    // broken typicals are hidden
    PaletteTreeFilter filter = new PaletteTreeFilter() {
      @Override
      protected boolean showPaletteNode(PaletteNode node) {
        if (node.isStamp()) {
          InstawallMode mode = InstawallMode.UNKNOWN;
          try {
            // The stamp's own mode picks the case, and UNKNOWN, LOAD_AND_CHECK and the default
            // case then consult the node's mode, passing that mode as the argument. For example, a
            // stamp reporting LOAD_AND_CHECK is shown when the node reports YES, LOAD_AND_CHECK or
            // ALWAYS. A mode not listed is shown only when the node reports YES.
            switch (mode = ((Stamp) node).getInstawallMode(mode)) {
              case UNKNOWN:
                InstawallMode instawallMode = node.getInstawallMode(mode);
                return instawallMode.equals(InstawallMode.YES) || instawallMode.equals(InstawallMode.ALWAYS);
              case YES:
                return true;
              case ALWAYS:
                return true;
              case LOAD_AND_CHECK:
                return node.getInstawallMode(mode).equals(InstawallMode.YES)
                    || node.getInstawallMode(mode).equals(InstawallMode.LOAD_AND_CHECK)
                    || node.getInstawallMode(mode).equals(InstawallMode.ALWAYS);
              default:
                return node.getInstawallMode(mode).equals(InstawallMode.YES);
            }
          }
          catch (IllegalStateException e) {
            // A stamp that throws here goes to the broken-typical handler and is then hidden by
            // the return false below, as non-stamp nodes are.
            ProductPaletteUtilities.handleBrokenTypical((Stamp) node, false, e);
          }
        }
        return false;
      }
    };

    PaletteNode stamp = PaletteStampChooser.selectStamp(title,
        ProductPaletteUtilities.getPaletteTree().getRootNode(), filter);

    if (stamp != null) {
      try {
        // load the solution of the chosen stamp
        solution = ((Stamp) stamp).getSolution();
      }
      catch (IOException e) {
        // The failure is both logged and sent to the crash handler, and solution stays null.
        String msg = "Unable to load instawall solution: " + stamp;
        logger.error(msg, e);
        IceExceptionHandler.handleCrash(msg, e);
      }
    }
    return solution;
  }

}
