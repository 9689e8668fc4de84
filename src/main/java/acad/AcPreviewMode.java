package acad;

/**
 * Only two values, 0 and 1; no other value is defined here.
 */
public interface AcPreviewMode
{
  // Preview mode constants.
  int acPartialPreview = 0;
  int acFullPreview = 1;
}
