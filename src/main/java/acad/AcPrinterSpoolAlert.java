/*
 * Integer codes 0 to 3 for how often printer spooling alerts appear.
 */
package acad;

public interface AcPrinterSpoolAlert
{
  // Printer alert constants.
  int acPrinterAlwaysAlert = 0;
  int acPrinterAlertOnce = 1;
  int acPrinterNeverAlertLogOnce = 2;
  int acPrinterNeverAlert = 3;
}
