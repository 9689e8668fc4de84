/*
 * Listens to an AutoCAD document that is not linked to ICE. It keeps the macro of each given LISP
 * function but binds it to a new action, which either warns that another ICE document is active or
 * offers to link this one, and installs only that replacement set. Choosing Yes in the offer hands
 * this listener to the hub's swapToActiveDocument. activate and endLisp share one flag, so
 * whichever of them runs first sends the startup definition and the other then sends nothing.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;

import java.util.Iterator;

import javax.swing.JOptionPane;

import jcw.AutoCAD.AcadDocument;

import net.lanmerex.icecad.lisp.LispFunction;
import net.lanmerex.icecad.lisp.LispFunctions;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * The document listener for non-Ice dwg files
 */
public class ICadNonIceDocumentListener extends ICadDocumentListener
{
    private static Logger logger = Logger.getLogger(ICadNonIceDocumentListener.class);
    /**
     * Shared by activate and endLisp so that the startup command is sent at most once per
     * listener.
     */
    private boolean commandsIntiated = false;

    /**
     * @param cadHub
     * @param currentDocument
     * @param lispFunctions 
     */
    public ICadNonIceDocumentListener(ICadHub cadHub, AcadDocument currentDocument, LispFunctions lispFunctions)
    {
        super(cadHub, currentDocument);

        // The original functions are not installed; only their macros are reused, bound to the
        // linking prompt.
        LispFunctions nonIceLispFunctions = compileNonIceLispFunctions(lispFunctions);
        setLispFunctions(nonIceLispFunctions);
    }

    private LispFunctions compileNonIceLispFunctions(LispFunctions lispFunctions)
    {
        LispFunctions nonIceLispFunctions = new LispFunctions();

        for (Iterator iter = lispFunctions.iterator(); iter.hasNext();)
        {
            LispFunction function = (LispFunction) iter.next();
            nonIceLispFunctions.addLispFunction(new LispFunction(function.getMacro())
            {
                /*
                 * If another ICE document is active, asks the user to close it; otherwise offers to link this document.
                 * */

                @Override
                public void actionPerformed()
                {
                    // The warning takes priority whenever the hub reports an active ICE document,
                    // so this action never links a document while another one is active.
                    if (isActiveIceDocumentOpen())
                    {
                        String activeDocName = "";
                        try
                        {
                            // If reading the name fails, the warning still appears, with an empty
                            // document name.
                            activeDocName = getCadHub().getActiveIceDocument().getName();
                        } catch (ComJniException e)
                        {
                            e.printStackTrace();
                        }
                        IceOptionPane.showMessageDialog(ICadHub.getAAppFrame(), "This file is not the active ICE document.\n Please close " + activeDocName + ", then you can link to this document.", "Close the active ICE file -> " + activeDocName, JOptionPane.WARNING_MESSAGE);
                    } else
                    {
                        int answer = IceOptionPane.showConfirmDialog(ICadHub.getAAppFrame(),
                                                                     "This AutoCAD document must be linked with ICE.\n\nDuring linking the ICE entities in your document will be temporarily removed and regenerated.\nThis linking process may take several minutes and you will need to re-select your command.\n\nWould you like to link this document to ICE ?", "ICE Activation Dialog",
                                                                     JOptionPane.YES_NO_CANCEL_OPTION);
                        // Both No and Cancel leave the document unlinked.
                        if (answer == JOptionPane.YES_OPTION)
                        {
                            // getMe is needed because inside the anonymous class this refers to
                            // the LispFunction, not to the listener.
                            getCadHub().swapToActiveDocument(getMe());
                        }
                    }
                }

            });
        }

        return nonIceLispFunctions;
    }

    private boolean isActiveIceDocumentOpen()
    {
        ICadHub cadHub = getCadHub();
        // A missing hub counts as no active document, which sends the action to the link prompt.
        return (cadHub != null && cadHub.getActiveIceDocument() != null);
    }

    /**
     * Returns the name of this document listener
     *
     * @return
     */
    @Override
    public String getDocumentListenerName()
    {
        // The hash code tells listener instances apart in debug output.
        return "Non Ice DocListener: " + this.hashCode();
    }

    public ICadNonIceDocumentListener getMe()
    {
        return this;
    }

    /**
     * Sends the startup command once, the first time this listener is activated.
     */
    @Override
    public int activate()
    {
        if(!commandsIntiated)
        {
            // Defines a LISP command with no arguments and an empty body.
            iceCommandThread.sendCommand("(defun c:icestartupnodwgload nil nil) ");
            commandsIntiated = true;
        }
        return 0;
    }
    
    @Override
    public int endLisp() {
        ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END LISP ", logger);        
        if(!commandsIntiated)
        {
            iceCommandThread.sendCommand("(defun c:icestartupnodwgload nil nil) ");
            commandsIntiated = true;
        }
        return 0;
    }

  }
