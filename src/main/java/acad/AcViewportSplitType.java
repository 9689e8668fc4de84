/*
 * Integer codes 0 to 8 for splitting a viewport into two, three or four parts.
 */
package acad;

public interface AcViewportSplitType
{
  // VpSplitType constants.
  int acViewport2Horizontal = 0;
  int acViewport2Vertical = 1;
  int acViewport3Left = 2;
  int acViewport3Right = 3;
  int acViewport3Horizontal = 4;
  int acViewport3Vertical = 5;
  int acViewport3Above = 6;
  int acViewport3Below = 7;
  int acViewport4 = 8;
}
