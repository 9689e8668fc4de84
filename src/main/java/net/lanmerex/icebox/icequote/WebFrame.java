/*
 * Standalone Swing window that hosts an ActiveX WebBrowser control and lets the user type an
 * address and navigate to it. main calls showBrowser, which builds the layout and creates the
 * browser. It then loads a fixed home page and shows the frame. The Navigate button calls
 * onButtonClick, which passes the field's text to the browser.
 */
package net.lanmerex.icebox.icequote;

import ezjcom.JComActiveXContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.iecom.WebBrowser;

public class WebFrame extends JFrame {
  WebBrowser browser;
  JButton button = new JButton();
  JLabel label = new JLabel("URL: ");
  JTextField url = new JTextField(12);
  JPanel buttonPanel = new JPanel();
  /**
   * Fixed Windows local file path that is loaded when the window first opens.
   */
  String home = "file://C:\\Temp\\Expanded_Quote\\quote_expanded.xml";

  void onButtonClick() {
    try {
      // The typed text is passed as is, without validation; a failed navigation is only printed.
      browser.getIWebBrowser2().Navigate(url.getText());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void showBrowser() {
    try {
      // Closing this window exits the whole JVM.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      getContentPane().setLayout(new BorderLayout());
      JComActiveXContainer activeXContainer = new JComActiveXContainer();
      getContentPane().add(activeXContainer, BorderLayout.CENTER);
      button.setText("Navigate");
      buttonPanel.add(label);
      buttonPanel.add(url);
      buttonPanel.add(button);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onButtonClick();
        }
      });

      // The browser is created only after the button listener is attached, and only then navigates
      // to the home page.
      browser = new WebBrowser();
      activeXContainer.setActiveX(browser);
      browser.getIWebBrowser2().Navigate(home);
      setSize(600, 400);
      setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

	public static void main(String[] args) {
		new WebFrame().showBrowser();
	}
	
}
