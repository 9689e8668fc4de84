/*
 * Image paths for notifier icons, each built on the shared 2D icon directory.
 */
package net.dalmedex.catalogs.notifiers;

import net.dalmedex.icebox.utilities.Path;

public interface NotifierIconPathConstants
{
   String SSI_GENERIC_IMAGE_ICON = Path.ICE_2D_ICONS+"generic.png";
   String SSI_GENERIC_PART_ICON = Path.ICE_2D_ICONS+"ssgenpart.png";
   String SSI_DISCONTINUED_PART_ICON = Path.ICE_2D_ICONS+"discpart.png";
}
