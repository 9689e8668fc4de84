/*
 * Clones the first customizable catalog item found in a palette solution and opens that clone in
 * the catalog item info dialog. Before the dialog opens, the clone is marked modified and solved.
 * The dialog is hosted on the 2D panel's main panel when one exists, and otherwise on the CAD
 * application's view.
 */
package com.dalmedex.icebox.icecore.nonvisibles.palette;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemInfoDialog;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class CustomCatalogItemInserter extends Inserter {

	public CustomCatalogItemInserter( DrawMode[] acceptableDrawModes )
	{
		super( acceptableDrawModes );
	}

	@Override
	public void insert( Solution solution, Render2D render2D )
	{
		// Only the first match is used, and any further catalog items in the solution are ignored.
		CustomizableCatalogItem catalogItemToAdd = getCatalogItemToAdd( solution );

		// Cloning goes through EntityObject, so an item that is not one is skipped without any
		// message.
		if ( catalogItemToAdd!= null && catalogItemToAdd instanceof EntityObject )
		{
			insertCatalogItem( (CustomizableCatalogItem) ((EntityObject) catalogItemToAdd).clone() );
		}
	}

	public void insertCatalogItem( CustomizableCatalogItem catalogItem )
	{
		// Marking the item modified and solving it both happen before the dialog opens, so the
		// dialog receives an item that is already solved.
		catalogItem.getAspect( IceModificationProvisoryAspect.class ).setModified( true );
		catalogItem.getAspect( IceSolveProvisoryAspect.class ).solve();

		AppView mainPanel = null;
		Ice2dPanel ice2dPanel = getIce2dPanel();
		if( ice2dPanel != null ) {
			mainPanel = ice2dPanel.getMainPanel();
		}
		else {
			IceCadIceApp iceApp = IceCadIceApp.getInstance();
			if( iceApp != null ) {
				mainPanel = iceApp.getIceCadAppView();
			}
		}

		// When neither view is found, no dialog is shown and the method returns after the solve.
		if( mainPanel != null ) {
			LaunchCatalogItemInfoDialog catalogItemInfoDialog = new LaunchCatalogItemInfoDialog( catalogItem );
			catalogItemInfoDialog.actionPerformed( mainPanel );
		}
	}

	private CustomizableCatalogItem getCatalogItemToAdd( Solution solution )
	{
		return solution.getFirstChildByClass( CustomizableCatalogItem.class, true );
	}

	private Ice2dPanel getIce2dPanel()
	{
		Ice2dPanel ice2dPanel = null;
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if( mainPanel != null ) {
			ice2dPanel = mainPanel.getPanel2D();
		}
		return ice2dPanel;
	}

	@Override
	public DrawMode getSelectedDrawMode()
	{
		// Returns the non-visible mode whatever modes were passed to the constructor.
		return DrawMode.NON_VISIBLE;
	}
}
