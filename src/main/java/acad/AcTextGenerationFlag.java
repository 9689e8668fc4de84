/*
 * Text generation bit flags; OR-ing both gives 6, backward and upside down.
 */
package acad;

public interface AcTextGenerationFlag
{
  // Textgenerationflag constants.
  int acTextFlagBackward = 2;
  int acTextFlagUpsideDown = 4;
}
