/*
 * Carries out the ice palette operations. Session solution bookkeeping is passed to
 * ProductPaletteUtilities, a cancel clears and redraws the palette image panel, and a
 * slash-separated stamp path is resolved to that stamp's Solution. The adapter holds no state, and
 * getInstance returns a new object each time.
 */
package net.dalmedex.icebox.palette.wrappers.ice;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

public class IcePaletteAdapter extends IcePaletteWrapper {
	private IcePaletteAdapter() {
	}
	
	public static IcePaletteAdapter getInstance() {
		return new IcePaletteAdapter();
	}

	@Override
	public void refreshSessionSolutions(boolean b) {
		ProductPaletteUtilities.removeSessionStamps();
	}

	@Override
	public Collection<Solution> getSessionITEs() {
		return ProductPaletteUtilities.getSessionITEs();
	}

	@Override
	public void populateSessionITEs(Collection<Solution> solutions) {
		ProductPaletteUtilities.populateSessionITEs(solutions);
	}

	@Override
	public void handleCancel(Render2D render2d) {
		Ice2dProductPalette ice2dProductPalette = render2d.getIce2dPanel().getIce2dProductPalette();
		// The 2D panel may have no product palette, and then a cancel has nothing to reset.
		if (ice2dProductPalette != null) {
			// The selection is cleared before the redraw, so the panel is redrawn for the tree
			// node that is still selected but with no image highlighted.
			ice2dProductPalette.getProductPaletteImagePanel().clearSelection();
			ice2dProductPalette.getProductPaletteImagePanel().refreshImagePanel(
					ice2dProductPalette.getSelectedNode());
		}
	}

	@Override
	public Solution getStampableSolution(String stampable) {
		// For example, "Doors/Oak" becomes ["Doors", "Oak"], which convertPath turns into a path
		// in the palette tree.
		String[] product = stampable.split("/");
		// The node at that path must hold a Stamp, or the cast throws a ClassCastException.
		Stamp stamp = (Stamp) ProductPaletteUtilities.getPaletteTree().getNode(ProductPaletteUtilities.convertPath(product))
				.getUserObject();
		Solution solution = null;
		try {
			solution = stamp.getSolution();
		}
		catch ( IOException exc) {
			// Wraps the checked IOException in an unchecked exception so the method's signature
			// stays free of checked exceptions.
			throw new IllegalStateException("Could not load solution from product palette stamp", exc);
		}
		return solution;
	}
}
