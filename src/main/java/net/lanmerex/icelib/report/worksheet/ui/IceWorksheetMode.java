/*
 * Lists the worksheet modes, each of which shows its title text when converted to a string.
 */
package net.lanmerex.icelib.report.worksheet.ui;

public interface IceWorksheetMode
{
    public enum WS_MODES
    {

        ICE_SHEET("ICEsheet"), FREIGHT_COST("Freight Cost"), INSTALL_COST("Install Cost");

        private final String title;

        WS_MODES(String title){
            this.title = title;
        }

        public String getTitle(){
            return title;
        }

        @Override
        public String toString(){
            return getTitle();
        }
    }
}
