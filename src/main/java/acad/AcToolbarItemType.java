package acad;

/**
 * Values run 0 to 3 in declaration order, with no gaps.
 */
public interface AcToolbarItemType
{
  // Toolbar item type constants.
  int acToolbarButton = 0;
  int acToolbarSeparator = 1;
  int acToolbarControl = 2;
  int acToolbarFlyout = 3;
}
