/*
 * Integer codes for plot scale choices, with 0 for acScaleToFit and 1 to 15 for the inch-per-foot
 * scales.
 */
package acad;

public interface AcPlotScale
{
  // Plot scale constants.
  int acScaleToFit = 0;
  int ac1_128in_1ft = 1;
  int ac1_64in_1ft = 2;
  int ac1_32in_1ft = 3;
  int ac1_16in_1ft = 4;
  int ac3_32in_1ft = 5;
  int ac1_8in_1ft = 6;
  int ac3_16in_1ft = 7;
  int ac1_4in_1ft = 8;
  int ac3_8in_1ft = 9;
  int ac1_2in_1ft = 10;
  int ac3_4in_1ft = 11;
  int ac1in_1ft = 12;
  int ac3in_1ft = 13;
  int ac6in_1ft = 14;
  int ac1ft_1ft = 15;
  /**
   * From 16 to 31 the codes name plain ratios, 1_1 through 1_100 and then 2_1 through 100_1.
   */
  int ac1_1 = 16;
  int ac1_2 = 17;
  int ac1_4 = 18;
  int ac1_8 = 19;
  int ac1_10 = 20;
  int ac1_16 = 21;
  int ac1_20 = 22;
  int ac1_30 = 23;
  int ac1_40 = 24;
  int ac1_50 = 25;
  int ac1_100 = 26;
  int ac2_1 = 27;
  int ac4_1 = 28;
  int ac8_1 = 29;
  int ac10_1 = 30;
  int ac100_1 = 31;
}
