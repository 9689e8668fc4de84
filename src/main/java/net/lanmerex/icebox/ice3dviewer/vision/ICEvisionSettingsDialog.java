/*
 * Provides one modal dialog for the ICEvision server address, email and password, together with
 * the login attempt that uses them. The constructor fills host, email and password from stored
 * properties. When a property is missing it falls back to a server name requested from a node
 * service by HTTP POST, and to the application's configured email. loginOrShow tries to log in
 * with those values and shows the form only when the listener reports an error or an I/O
 * exception; the widgets are built the first time the dialog is shown. OK reads the fields back
 * and retries the login, and on done it saves the settings, hides the dialog and tells the user to
 * wait.
 */
package net.lanmerex.icebox.ice3dviewer.vision;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.ui.splash.SplashScreen;

import org.apache.log4j.Logger;

/**
 * Keeps the current credentials in instance fields shared by the constructor, both login listeners
 * and the form, while the last window position is kept in static fields.
 */
public class ICEvisionSettingsDialog extends IceDialog implements EventListener
{
    // ICEvision Login Settings
    private final static String                 TITLE_ICEVISION_LOGIN_SETTINGS = "ICEvision Login Settings";

    private final static String                 LABEL_PREFERENCES              = "Preferences";
    private final static String                 LABEL_ICEVISION_SERVER         = "ICEvision Server";
    private final static String                 LABEL_EMAIL                    = "Email";
    private final static String                 LABEL_PASSWORD                 = "Password";
    private final static String                 LABEL_REMEMBER                 = "Remember my password";

    private final static String                 INSTRUCTION_WAIT               = "Wait for ICEvision to finish loading then choose 'Capture' again";
    private final static String                 ERROR_PASSWORD                 = "Please enter your password";

    private final static String                 BUTTON_OK                      = "OK";
    private final static String                 BUTTON_CANCEL                  = "Cancel";

    private static final long                   serialVersionUID               = 1L;

    // locations of the ICEvision REST service
    private static final String                 DEFAULT_SERVER_RESOURCE_PATH   = "http://render-service.example/seam/resource/rest";
    /**
     * Also the fallback host that getPreferredServer returns when the node service cannot be
     * asked.
     */
    private static final String                 DEFAULT_SERVER_JNLP            = DEFAULT_SERVER_RESOURCE_PATH + "/jnlp";
    /**
     * Endpoint posted to with a product value; the first line of its reply is taken as the
     * preferred server.
     */
    private static final String                 DEFAULT_SERVER_NODE            = DEFAULT_SERVER_RESOURCE_PATH + "/node";

    // accept headers for requests to the server
    private static final String                 PROPERTY_ACCEPT_TEXT_PLAIN     = "text/plain";
    private static final String                 PROPERTY_ACCEPT_APPLICATION_JNLP = "application/x-java-jnlp-file";

    private final static Logger                 logger                         = Logger.getLogger(ICEvisionSettingsDialog.class);
    /**
     * Set by the constructor and overwritten by OK from the text fields; password stays null when
     * nothing is stored, which tryLogin treats as missing credentials.
     */
    private String host;
    private String email;
    private String password;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ICEvisionSettingsDialog      instance;
    /**
     * Stays false until initComponents finishes; setVisible checks it so the widgets are built
     * only once.
     */
    private boolean                             initialized;

    /**
     * True until initComponents places the dialog for the first time; after that the position
     * comes from lastLeft and lastTop.
     */
    private boolean    isFirstTime = true;
    /**
     * Written by exitForm each time the dialog closes, and read by initComponents when isFirstTime
     * is already false.
     */
    private static int lastLeft;
    private static int lastTop;
    private JButton    cancelButton;
    private JLabel     emailLabel;
    private JTextField emailTextField;
    private JButton    okButton;
    private JLabel     passwordLabel;
    private JPasswordField passwordTextField;
    private JLabel     prefsLabel;
    private JTextField serverTextField;
    private JLabel     serverLabel;
    private JLabel     rememberLabel;
    private JCheckBox  rememberCheckBox;

    public static ICEvisionSettingsDialog getInstance()
    {
        // The constructor needs ControlView3D's parent frame, so the first call must come after
        // that frame exists.
        if(instance == null)
        {
            instance = new ICEvisionSettingsDialog();
        }

        return instance;
    }

    @Override
    public void setVisible(boolean b)
    {
        // Building happens only on the first show, so the fields display host, email and password
        // as they are at that moment; hiding never rebuilds.
        if(b && !initialized)
        {
            initComponents();
        }

        super.setVisible(b);
    }

    /**
     * Each constant carries the message returned by getMessage and is passed to a listener's
     * handleError; tryLogin itself raises only ERROR_CREDENTIALS.
     */
    public enum errors
    {
        ERROR_UNEXPECTED( "The ICEvision server encountered an unexpected error." ),
        ERROR_CREDENTIALS( "Email/password was empty." ),
        ERROR_FAILED_AUTH( "Authorization failed, please check your email/password" ),
        ERROR_ACCOUNT_INVALID( "This account does not have sufficient priviledge to capture in ICEvision." ),
        ERROR_ACCOUNT_EXPIRED( "The account has expired." ),
        ERROR_UNKNOWN("Unkown error");

        private String message;
        private errors( String message )
        {
            this.message = message;
        }

        public String getMessage()
        {
            return message;
        }
    }

    /**
     * Attempts a login with the stored values without showing the form, and done does nothing on
     * success. With no stored password, tryLogin calls handleError(ERROR_CREDENTIALS) directly, so
     * the dialog opens at once.
     */
    public void loginOrShow()
    {
        ICEvisionHTTPStatusListener listener = new ICEvisionHTTPStatusListener()
        {
            @Override
            public void done()
            {
            }

            @Override
            public void handleError(errors error)
            {
                // The base listener handles the problem first, and then the form opens so the user
                // can correct the values.
                super.handleError(error);
                setVisible(true);
            }

            @Override
            public void handleException(IOException exception, String context)
            {
                super.handleException(exception, context);
                setVisible(true);
            }
        };

        // Uses the fields as loaded or last entered, not the text fields.
        tryLogin(host, email, password, listener);
    }

    private ICEvisionSettingsDialog()
    {
        // The parent frame becomes the owner, and initComponents later centres the dialog on it
        // through getParent.
        super(ControlView3D.getControlView3D().getParentFrame());

        initialized = false;

        // A stored host wins; otherwise getPreferredServer makes an HTTP request while the dialog
        // is being constructed.
        if (IceBoxProperties.checkValueNotNull("ICEvisionHost"))
            host = IceBoxProperties.getPropertyValue("ICEvisionHost");
        else
            host = getPreferredServer();

        if (IceBoxProperties.checkValueNotNull("ICEvisionUsername"))
        {
            email = IceBoxProperties.getPropertyValue("ICEvisionUsername");
        }
        else
        {
            // The configured email is used only when it is non-blank after trimming; otherwise
            // email stays null.
            final String icebox = IceBoxConfiguration.getEmail();
            if (icebox != null && icebox.trim().length() > 0)
                email = icebox;
        }

        // The value saved by OK's listener is the CipherUtil.encode output, and it is read back
        // here with CipherUtil.decode.
        if (IceBoxProperties.checkValueNotNull("ICEvisionPassword"))
            password = CipherUtil.decode(IceBoxProperties.getPropertyValue("ICEvisionPassword"));
    }

    /**
     * Called by Cancel, by window closing and after a successful OK; it records the position
     * before hiding.
     */
    private void exitForm()
    {
        Rectangle bounds = this.getBounds();
        lastLeft = bounds.x;
        lastTop = bounds.y;
        this.setVisible(false);
    }

    /**
     * Copies the fields into the instance values before the login attempt, so even a failed
     * attempt keeps the typed values for the next loginOrShow. Properties are written only when
     * done runs.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        host = serverTextField.getText();
        email = emailTextField.getText();
        // getPassword returns a char array, which is turned into a String so it can be passed on
        // and encoded.
        password = new String( passwordTextField.getPassword() );

        // Only done is overridden here, so errors and exceptions go to the base listener's
        // handling and the dialog stays open.
        ICEvisionHTTPStatusListener listener = new ICEvisionHTTPStatusListener()
        {
            @Override
            public void done()
            {
                IceBoxProperties.setProperty("ICEvisionHost", host);
                IceBoxProperties.setProperty("ICEvisionUsername", email);
                // When the box is unchecked the stored password is replaced with an empty string,
                // which drops any password remembered before.
                if (rememberCheckBox.isSelected())
                {
                    IceBoxProperties.setProperty("ICEvisionPassword", CipherUtil.encode(password));
                }
                else
                {
                    IceBoxProperties.setProperty("ICEvisionPassword", "");
                }

                // Persists the three properties set above before the dialog is hidden.
                IceBoxProperties.saveStates();

                exitForm();
                // The user is told to wait and then run Capture again.
                GuiUtilities.showInfoMsg(ControlView3D.getControlView3D().get3dComponent(), INSTRUCTION_WAIT);
            }
        };

        tryLogin(host, email, password, listener);
    }

    /**
     * Get the preferred server based on the installed splash screen product.
     *
     * @return the server named by the node service, or the default one if it can't be asked
     */
    private static String getPreferredServer()
    {
        // Sent as the single form value product.
        final String manufacturers = SplashScreen.getSplashManufacturersString();

        Map<String, String> data = new HashMap<String, String>();
        data.put("product", manufacturers);

        try
        {
            final URL url = new URL(DEFAULT_SERVER_NODE);
            // The reply's first line is returned, and readLine gives null for an empty body, so
            // this method can return null.
            final InputStream is = postToUrl( url, data, PROPERTY_ACCEPT_TEXT_PLAIN );
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            return reader.readLine();
        }
        catch (ConnectException e)
        {
            // This is ok - we will fallback to the default.
            logger.debug("could not connect to " + DEFAULT_SERVER_NODE);
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException and ProtocolException are IOException subclasses, as is
            // ConnectException, so these clauses must come before the IOException catch; each of
            // them falls through to the default.
            logger.debug("ICEvision login settings: ", e);
        }
        catch (ProtocolException e)
        {
            logger.debug("ICEvision login settings: ", e);
        }
        catch (IOException e)
        {
            // Any other I/O failure, including an error HTTP status raised by getInputStream, is
            // logged at debug level and falls back to the default.
            logger.debug("ICEvision login settings: ", e);
        }

        // default
        return DEFAULT_SERVER_JNLP;
    }

    /**
     * Only the password is checked: a null or blank password sends ERROR_CREDENTIALS to the
     * listener synchronously and makes no request. Email is not checked here. Otherwise host,
     * email, password and 20000 go to the handler.
     */
    private static void tryLogin(String host, String email, String password, ICEvisionHTTPStatusListener listener)
    {
        if (password == null || password.trim().length() == 0)
        {
            listener.handleError(errors.ERROR_CREDENTIALS);
            return;
        }

        ICEvisionHTTPHandler httpP = new ICEvisionHTTPHandler(host, email, password, 20000);

        // The listener has to be set before execute so that the handler's results reach it.
        httpP.setListener(listener);
        httpP.execute();
    }

    /**
     * Writes a form-encoded POST body and closes it before getInputStream, which sends the request
     * and waits for the reply; the caller receives the response stream.
     */
    private static InputStream postToUrl(URL url, Map<String, String> data, String accept)
            throws ProtocolException, IOException
    {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("accept", accept);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        PrintStream ps = new PrintStream(conn.getOutputStream());
        ps.print(convertPostMap(data));
        ps.flush();
        ps.close();

        return conn.getInputStream();
    }

    /**
     * Joins the entries as key=value& in keySet order and leaves a trailing ampersand; for
     * example, {product=X} gives "product=X&".
     */
    private static String convertPostMap(Map<String, String> data)
    {
        StringBuffer sb = new StringBuffer();

        Set<String> keys = data.keySet();
        for(String i: keys)
        {
            sb.append(i).append("=").append(data.get(i)).append("&");
        }

        return sb.toString();
    }

    /**
     * Builds a GridBag form: row 0 holds the heading, rows 1 to 3 hold label and field pairs for
     * server, email and password, row 4 holds the remember option, and row 5 holds the buttons.
     * The fields start from the current host, email and password values.
     */
    private void initComponents()
    {
        serverTextField = new JTextField();
        serverLabel = new JLabel();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        passwordLabel = new JLabel();
        passwordTextField = new JPasswordField();
        rememberLabel = new JLabel();
        rememberCheckBox = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();
        prefsLabel = new JLabel();

        Dimension textPreferredSize = new Dimension(250, 20);
        setTitle(TITLE_ICEVISION_LOGIN_SETTINGS);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        prefsLabel.setText(LABEL_PREFERENCES);
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        getContentPane().add(prefsLabel, gridBagConstraints);

        serverLabel.setText(LABEL_ICEVISION_SERVER);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(serverLabel, gridBagConstraints);

        serverTextField.setText(host);
        serverTextField.setPreferredSize(textPreferredSize);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(serverTextField, gridBagConstraints);

        emailLabel.setText(LABEL_EMAIL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(emailLabel, gridBagConstraints);

        emailTextField.setText(email);
        emailTextField.setPreferredSize(textPreferredSize);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(emailTextField, gridBagConstraints);


        passwordLabel.setText(LABEL_PASSWORD);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(passwordLabel, gridBagConstraints);

        passwordTextField.setText(password);
        passwordTextField.setPreferredSize(textPreferredSize);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(passwordTextField, gridBagConstraints);

        JPanel rememberPanel = new JPanel();
        rememberPanel.setPreferredSize(new Dimension(250, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(rememberPanel, gridBagConstraints);

        rememberLabel.setText(LABEL_REMEMBER);
        rememberPanel.add(rememberLabel);
        // Remember starts checked each time the form is built.
        rememberCheckBox.setSelected(true);
        rememberPanel.add(rememberCheckBox);

        JPanel buttonPanel = new JPanel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        getContentPane().add(buttonPanel, gridBagConstraints);

        cancelButton.setText(BUTTON_CANCEL);
        buttonPanel.add(cancelButton);
        okButton.setText(BUTTON_OK);
        buttonPanel.add(okButton);

        // Cancel only records the position and hides the dialog, so nothing typed is saved.
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                exitForm();
            }
        });

        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        setPreferredSize(new Dimension(400, 200));
        // Being modal, setVisible(true) blocks its caller until exitForm hides the dialog.
        setModal(true);
        // pack applies the 400x200 preferred size, so getWidth and getHeight below hold real
        // values for centring.
        pack();

        addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                exitForm();
            }
        });

        // Find a reasonable place to put it!
        int x;
        int y;
        // Centres the dialog on its parent. For example, with parent x=100, width=800 and a dialog
        // width of 400, x is 100+400-200=300; with parent y=50, height=600 and a dialog height of
        // 200, y is 50+300-100=250, kept between 0 and the screen height minus the dialog height.
        if (isFirstTime)
        {
            Dimension screenSize = getToolkit().getScreenSize();
            Rectangle parentBounds = getParent().getBounds();

            x = parentBounds.x + parentBounds.width / 2 - this.getWidth() / 2;
            y = Math.max( 0, Math.min( screenSize.height - this.getHeight(), parentBounds.y + parentBounds.height / 2 - this.getHeight() / 2 ) );
            isFirstTime = false;
            lastLeft = x;
            lastTop = y;
        }
        else
        {
            x = lastLeft;
            y = lastTop;
        }

        this.setLocation(x, y);
        // Set after layout and placement so that later setVisible(true) calls reuse these widgets.
        initialized = true;
    }
}
