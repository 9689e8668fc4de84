package net.lanmerex.icebox.iceoutput.core.newplot;

import java.awt.Container;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * All printer selection and page dialogs go through the one PrinterJob created with this instance,
 * so a selection carries over between calls.
 */
public class IcePrintService
{
    private static Logger logger = Logger.getLogger(IcePrintService.class);
    public static final String NO_PRINTER = "No Printer Found";
    private PrintRequestAttributeSet praSet;
    private PrintService[] services;
    private String[] printNameList;
    private PrintService currentPrinter;
    private PrinterJob printerJob = PrinterJob.getPrinterJob();
    private PageFormat currentPageFormat;

    /**
     * Looks up the available printers and creates printNameList from the PrintService[]
     */
    public void setupPrinters()
    {
        // The lookup must run first, since getPrinterNameList builds names from services.
        getAllPrinters();
        printNameList = null;
        printNameList = getPrinterNameList();
    }

    /**
     * Set the printer service
     * 
     * @param printService
     */
    public void setPrinterService(PrintService printService)
    {
        // This can throw an exception
        try
        {
            printerJob.setPrintService(printService);
        }
        catch (PrinterException e)
        {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Failed to select printer", "Printer Error",
                JOptionPane.ERROR_MESSAGE);
            logger.error("Failed to select printer", e);
        }
    }

    /**
     * retrieves current printerPageFormat if there is one
     */
    public PageFormat getPageFormat()
    {
        // The fallback is built on each call and is not stored in currentPageFormat.
        return currentPageFormat == null ? getDefaultPageFormat() : currentPageFormat;
    }

    /**
     * records the page format to use
     */
    public void setPageFormat(PageFormat pf)
    {
        currentPageFormat = pf;
    }

    private PageFormat getDefaultPageFormat()
    {
        // A shared Render2D.pageFormat, when set, takes priority and is returned as the same
        // object, so changing the result changes it.
        if(Render2D.pageFormat == null)
        {

            PageFormat defaultPageFormat = printerJob.defaultPage();
            defaultPageFormat.setOrientation(PageFormat.LANDSCAPE);
            return defaultPageFormat;

        }
        else
        {
            return Render2D.pageFormat;
        }
    }

    /**
     * Retrieves the list of available printers and records the printer job's current printer.
     */
    private void getAllPrinters()
    {
        // Request print service attributes
        praSet = RequestPrintAttributes();
        // Search for and return compatible print services
        services = PrintServiceLookup.lookupPrintServices(null, praSet);

        currentPrinter = printerJob.getPrintService();

    }

    /**
     * Returns an empty attribute set used to look up printers. Ability to add more attributes to
     * the attributeSet.
     */
    private PrintRequestAttributeSet RequestPrintAttributes()
    {
        PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
        return attributeSet;
    }

    /**
     * 
     * @return printNameList
     */
    public String[] getPrinterNameList()
    {
        if(printNameList != null)
        {
            return printNameList;
        }
        // NO_PRINTER stands in the list before any lookup and after an empty one.
        if(services == null || services.length == 0)
        {
            return new String[] { NO_PRINTER };
        }
        String[] tempArray = new String[services.length];
        for(int i = 0; i < services.length; i++)
        {
            tempArray[i] = services[i].getName();
        }
        return tempArray;
    }

    /**
     * 
     * @return current printer
     */
    public PrintService getCurrentPrinter()
    {
        return currentPrinter;
    }

    /**
     * Select a printer from the global list using the index selected in the combo box
     */
    public void performPrinterSelection(JComboBox printerOptions)
    {
        int printerIndex = printerOptions.getSelectedIndex();
        // Combo indices must match the order of services, as produced by getPrinterNameList, and
        // the combo must have a selection.
        currentPrinter = services[printerIndex];

        // This can throw an exception
        try
        {
            printerJob.setPrintService(currentPrinter);
        }
        catch (PrinterException e)
        {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Failed to select printer", "Printer Error",
                JOptionPane.ERROR_MESSAGE);
            logger.error("Failed to select printer", e);

        }

    }

    /**
     * Alter properties of a printer by calling a pagedialog, then select the printer using the global list and an index of the chosen printer based on
     * the initial index of the printer in printer list. Returns new printer index.
     */
    public int performPropertiesChange(Container parent, JComboBox printerOptions)
    {
        // Uses the same index rule as performPrinterSelection, so a selection must exist here too.
        final int initialPrinterIndex = printerOptions.getSelectedIndex();
        final String initialName = services[initialPrinterIndex].getName();
        PageFormat updatedPageFormat = printerJob.pageDialog(getPageFormat());
        if(updatedPageFormat != null)
        {
            currentPageFormat = updatedPageFormat;
        }

        currentPrinter = printerJob.getPrintService();

        // if they canceled out of properties then a new one wasn't
        // selected and the printer service would be null
        if(currentPrinter == null)
        {
            currentPrinter = services[initialPrinterIndex];
        }
        final String currentName = currentPrinter.getName();
        // if new printer was chosen, update printer id
        // so the new name will appear in the combo
        if(!initialName.equals(currentName))
        {
            // Returns the position of the newly chosen printer in printNameList; if its name is
            // not listed, the initial index is kept.
            for(int i = 0; i < printNameList.length; i++)
            {
                if(printNameList[i].equals(currentName))
                {
                    return i;
                }
            }
        }
        else
        {
            return initialPrinterIndex;
        }

        // just in case...
        return initialPrinterIndex;
    }

}
