/*
 * Prompts the user for a solution's MAS reference number and stores it only when a non-blank value
 * is entered.
 */
package net.dalmedex.industry.walls.utilities;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Utilities related to pricing info
 */
public class PricingUtilities {

    /**
     * Set up a referencePrice MAS Number!
     */
    public static boolean setupMASReferenceNumber(Solution currentSolution) {
        String masReference = currentSolution.getMASReferenceNumber();
        // The dialog is prefilled with the current number, or left empty when none is set; a null
        // result returns false and leaves the solution unchanged.
        String newMASNumber = IceOptionPane.showInputDialog(IceApp.getAMainWindow(), "Enter MAS Reference Number: ", masReference == null ? "" : masReference);
        if (newMASNumber == null) {
            return false;
        } else {
            // Whitespace-only input is rejected with a message, but accepted input is stored
            // untrimmed, so " A1 " keeps its spaces.
            if (newMASNumber.trim().length() == 0) {
                IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), "Invalid MAS reference. Exiting command");
                return false;
            }
        }
        currentSolution.setMASReferenceNumber(newMASNumber);
        return true;
    }
}
