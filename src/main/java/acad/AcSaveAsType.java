/*
 * Save format codes with aliases: acNative, ac2004_dwg and acR18_dwg all equal 24, and each acR15
 * name equals its ac2000 twin, so one switch cannot label both.
 */
package acad;

public interface AcSaveAsType
{
  // Saveas format constants.
  int acUnknown = -1;
  int acR12_dxf = 1;
  int acR13_dwg = 4;
  int acR13_dxf = 5;
  int acR14_dwg = 8;
  int acR14_dxf = 9;
  int ac2000_dwg = 12;
  int ac2000_dxf = 13;
  int ac2000_Template = 14;
  int ac2004_dwg = 24;
  int ac2004_dxf = 25;
  int ac2004_Template = 26;
  int acNative = 24;
  int acR15_dwg = 12;
  int acR15_dxf = 13;
  int acR15_Template = 14;
  int acR18_dwg = 24;
  int acR18_dxf = 25;
  int acR18_Template = 26;
}
