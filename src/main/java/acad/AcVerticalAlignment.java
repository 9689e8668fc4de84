/*
 * Vertical text alignment codes 0 to 3: baseline first, then bottom, middle and top.
 */
package acad;

public interface AcVerticalAlignment
{
  // VerticalAlignment constants.
  int acVerticalAlignmentBaseline = 0;
  int acVerticalAlignmentBottom = 1;
  int acVerticalAlignmentMiddle = 2;
  int acVerticalAlignmentTop = 3;
}
