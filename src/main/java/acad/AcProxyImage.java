package acad;

/**
 * Three values, 0 to 2, contiguous in declaration order.
 */
public interface AcProxyImage
{
  // Proxy image saving constants.
  int acProxyNotShow = 0;
  int acProxyShow = 1;
  int acProxyBoundingBox = 2;
}
