package acad;

/**
 * Codes 0 to 3 for the four dock sides, then 4 for a floating toolbar.
 */
public interface AcToolbarDockStatus
{
  // Docking status constants.
  int acToolbarDockTop = 0;
  int acToolbarDockBottom = 1;
  int acToolbarDockLeft = 2;
  int acToolbarDockRight = 3;
  int acToolbarFloating = 4;
}
