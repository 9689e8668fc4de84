/*
 * Counts warning, error and info messages and links each message kind to its count. It also builds
 * a button listener that shows the kind's text buffer in a log window.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.lanmerex.icebox.LogConsole;

public class InstaUtilities {
	
	public static class InstaCounters {
		
		private int warningCount = 0;
		private int errorCount = 0;
		private int infoCount = 0;
		
		public int getWarningCount() {
			return this.warningCount;
		}
		
		public int getErrorCount() {
			return this.errorCount;
		}
		
		public int getInfoCount() {
			return this.infoCount;
		}
		
		public void increaseWarningCount() {
			this.warningCount += 1;
		}
		
		public void increaseErrorCount() {
			this.errorCount += 1;
		}
		
		public void increaseInfoCount() {
			this.infoCount += 1;
		}
		
		/**
		 * Counts start at zero and change only through these methods. An amount may be any int, so
		 * a negative one lowers the count and a sum past Integer.MAX_VALUE wraps around.
		 */
		public void increaseWarningCount(int amount) {
			this.warningCount += amount;
		}
		
		public void increaseErrorCount(int amount) {
			this.errorCount += amount;
		}
		
		public void increaseInfoCount(int amount) {
			this.infoCount += amount;
		}
	}
	
	/**
	 * Returns the counter matching the kind. A null kind returns 0 without touching counterClass,
	 * while a non-null kind with a null counterClass throws NullPointerException.
	 */
	public static int getMessageCount(InstaMessageType messageType, InstaCounters counterClass) {
		
		if( messageType == InstaMessageType.ERROR) {
			return counterClass.getErrorCount();
		} else if ( messageType == InstaMessageType.WARNING) {
			return counterClass.getWarningCount();
		} else if ( messageType == InstaMessageType.INFO) {
			return counterClass.getInfoCount();
		}
		
		return 0;
	}
	
	public static ActionListener getViewActionListener(final InstaMessageType messageType, 
			final String messagePrefix, final StringBuffer warningBuffer, 
			final StringBuffer errorBuffer, final StringBuffer infoBuffer) {

		// Each buffer is read with toString when the button is clicked, not when the listener is
		// made, so text appended later still shows. Only the buffer matching the kind is read, so
		// the other two may be null.
		ActionListener listener = new ActionListener() {
    		
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if ( messageType == InstaMessageType.ERROR ) {
	
					LogConsole.showTextLog(messagePrefix + messageType.getMessageSuffix(), errorBuffer.toString());
					
				} else if ( messageType == InstaMessageType.WARNING ) {
				
					LogConsole.showTextLog(messagePrefix + messageType.getMessageSuffix(), warningBuffer.toString());
				
				} else if ( messageType == InstaMessageType.INFO ) {
	
					LogConsole.showTextLog(messagePrefix + messageType.getMessageSuffix(), infoBuffer.toString());
				}
			}
			
		};
		
		return listener;
		
	}
	
}
