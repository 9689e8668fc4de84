/*
 * Viewport scale codes: 0 fit, 1 custom, 2 to 17 plain ratios, 18 to 33 inch-per-foot scales.
 */
package acad;

public interface AcViewportScale
{
  //!< Standard scaling ratios
  int acVpScaleToFit = 0;
  int acVpCustomScale= 1;
  /**
   * Numbering differs from AcPlotScale, where 1:1 is 16 rather than 2, so codes must be mapped by
   * name, not copied between the two sets.
   */
  int acVp1_1 = 2;
  int acVp1_2 = 3;
  int acVp1_4 = 4;
  int acVp1_8 = 5;
  int acVp1_10= 6;
  int acVp1_16= 7;
  int acVp1_20= 8;
  int acVp1_30= 9;
  int acVp1_40= 10;
  int acVp1_50= 11;
  int acVp1_100=12;
  int acVp2_1 = 13;
  int acVp4_1 = 14;
  int acVp8_1 = 15;
  int acVp10_1 =16;
  int acVp100_1 =17;

  //!< Imperial (inch per foot) scales
  int acVp1_128in_1ft =18;
  int acVp1_64in_1ft =19;
  int acVp1_32in_1ft =20;
  int acVp1_16in_1ft =21;
  int acVp3_32in_1ft =22;
  int acVp1_8in_1ft =23;
  int acVp3_16in_1ft =24;
  int acVp1_4in_1ft =25;
  int acVp3_8in_1ft =26;
  int acVp1_2in_1ft =27;
  int acVp3_4in_1ft =28;
  int acVp1in_1ft =29;
  int acVp1and1_2in_1ft =30;
  int acVp3in_1ft =31;
  int acVp6in_1ft =32;
  int acVp1ft_1ft =33;
}
