/*
 * Menu action that opens the quote for one manufacturer. It identifies the report by the hash code
 * of the manufacturer name, which is the same id that GenericQuoteFactory.getQuote(String)
 * derives.
 */
package net.lanmerex.icelib.report.generalquote.generic;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;

import org.apache.log4j.Logger;

public class GenericQuoteAction extends IceAction {
    private static Logger logger = Logger.getLogger(GenericQuoteAction.class);
    private String      manufacturer;
    private int         reportId;

    
    public GenericQuoteAction(String manufacturer) {
        super(manufacturer + " Quote", null);
        this.manufacturer = manufacturer;
        this.reportId = manufacturer.hashCode();
    }
    
    @Override
    public void actionPerformed(AppView appview) {
        logger.info("Executing action: " + getActionInfo());
                
        // With a main panel, the action first makes its own quote the current choice if it is not
        // already. It then switches the quote option and shows the quote with the panel's window
        // listener. Without a panel, it shows the quote alone.
        if (IceBoxApp.getMainPanel() != null) {            
            IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
            if (!getBoxText().equals(mainPanel.getCurrentQuote())) {
                //change quote option
                mainPanel.setCurrentQuote(getIceBoxMainPanelAction(mainPanel));
                logger.debug(getBoxText() + " set as default");
            }

            mainPanel.changeQuoteOption(getBoxText());
            GenericQuote.showQuote(appview.getSolution(), reportId, mainPanel.getQuoteWindowListener());

        } else {        
            GenericQuote.showQuote(appview.getSolution(), reportId);            
        }
    }
    
    @Override
    public boolean isVisible() {
        // Hidden unless the manufacturer is among the quoteable catalog codes, which are
        // recomputed on every call.
        return super.isVisible() && GenericQuoteFactory.isQuoteable(manufacturer);
    }
}
