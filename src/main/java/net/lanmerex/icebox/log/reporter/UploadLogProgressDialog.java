/*
 * Shows a progress dialog while error reports or log files are sent on a background thread, and
 * closes it once the sender reports 100 percent. There are two ways to start a send. startUpload
 * runs this dialog's own run(), which hands the report settings to
 * GuiUtilities.handleErrorReportSend. uploadFiles and uploadDelayedCrashReport run an inner
 * UploadFilesTask instead, which calls LogReporter.sendFilesToServer and deletes the files once
 * they are sent. Both senders get a listener whose "progress" events move the bar. The setters
 * must be called before starting, because the worker thread reads those fields when it runs.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;

public final class UploadLogProgressDialog extends IceDialog implements PropertyChangeListener, Runnable
{

   private static final String CANCEL = "Cancel";

   private static final String TITLE_TEXT = "Sending Error Reports";
   private static final String THANK_YOU_TEXT = "Please accept our sincere thanks for helping us make a better product.";

   /**
    * Creates new form UploadLogProgressDialog
    */
   public UploadLogProgressDialog(final boolean _modal, final String _reportTitle, final boolean _anonymous)
   {
      // The parent is the application frame from IceBoxApp. The components are built here, before
      // the report fields are set.
      super(IceBoxApp.getAAppFrame(), _modal);
      initComponents();

      this.reportTitle = _reportTitle;
      anonymous = _anonymous;
   }

   public Throwable getThrowable()
   {
      return throwable;
   }

   public void setThrowable(final Throwable _throwable)
   {
      throwable = _throwable;
   }

   public void setSolution(final Solution _solution)
   {
      solution = _solution;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(final String _message)
   {
      message = _message;
   }

   public void startUpload()
   {
      // The worker starts before setVisible(true) because, on a modal dialog, that call blocks the
      // caller until the dialog is hidden.
      final Thread _t = new Thread(this);
      _t.start();
      this.setLocationRelativeTo(null);
      this.setVisible(true);
   }

   private void cancelButtonActionPerformed(final java.awt.event.ActionEvent evt)
   {
      // Cancel does not just stop the upload: it shuts the application down through LogReporter
      // and ends the JVM with status 1.
      LogReporter.iceBoxShutdown(false);
      System.exit(1);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   // <editor-fold defaultstate="collapsed"
   // desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      jPanel1 = new javax.swing.JPanel();
      cancelButton = new javax.swing.JButton(CANCEL);
      uploadLogProgressBar = new javax.swing.JProgressBar();
      progressLabel = new javax.swing.JLabel(THANK_YOU_TEXT);

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle(TITLE_TEXT);

      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         @Override
         public void actionPerformed(final java.awt.event.ActionEvent evt)
         {
            cancelButtonActionPerformed(evt);
         }
      });

      final javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      // The bar and the Cancel button are aligned to the right edge. The bar prefers a width of
      // 538 and may grow without limit, so it decides the dialog's width.
      jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).
              addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                      .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                              .addComponent(uploadLogProgressBar,
                                                  javax.swing.GroupLayout.Alignment.TRAILING,
                                                  javax.swing.GroupLayout.DEFAULT_SIZE, 538,
                                                  Short.MAX_VALUE)
                              .addComponent(cancelButton, javax.swing.GroupLayout.Alignment.TRAILING)
                              .addComponent(progressLabel))
                      .addContainerGap()));
      // The top gap is at least 20 and may grow, so extra height goes above the label, bar and
      // button, which stack in that order.
      jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                      jPanel1Layout.createSequentialGroup().addContainerGap(20, Short.MAX_VALUE)
                      .addComponent(progressLabel)
                      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                      .addComponent(uploadLogProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE,
                                               javax.swing.GroupLayout.DEFAULT_SIZE,
                                               javax.swing.GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                      .addComponent(cancelButton)
                      .addContainerGap()));

      final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // The inner panel fills the content pane both across and down, so resizing the dialog
      // resizes the panel.
      layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
              jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
                      javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
      layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
              jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
                      javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

      // pack sizes the dialog to the preferred layout worked out above.
      pack();
   }// </editor-fold>//GEN-END:initComponents

   /**
    * @param args
    *           the command line arguments
    */
   public static void main(final String args[])
   {
      // Standalone preview: it opens a modal dialog without starting any upload, and closing the
      // window exits with status 0.
      java.awt.EventQueue.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            final UploadLogProgressDialog dialog = new UploadLogProgressDialog(true, "Critical Error Report", false);
            dialog.addWindowListener(new java.awt.event.WindowAdapter()
            {
               @Override
               public void windowClosing(final java.awt.event.WindowEvent e)
               {
                  System.exit(0);
               }
            });
            dialog.setVisible(true);
         }
      });
   }

   @Override
   public void propertyChange(final PropertyChangeEvent _evt)
   {
      // Only "progress" events move the bar. Other properties fired by the sender are ignored.
      if (_evt.getPropertyName().equals("progress"))
      {
         updateProgress(_evt);
      }
   }

   private void updateProgress(final PropertyChangeEvent _evt)
   {
      final Object _newValue = _evt.getNewValue();
      // A value that is not a Number is ignored. Any Number is cut to an int, so 42.7 becomes 42.
      if (_newValue instanceof Number)
      {
         final int _progressVal = ((Number) _newValue).intValue();
         uploadLogProgressBar.setValue(_progressVal);
         // upload finished
         if (_progressVal == 100)
         {
            // Only an exact 100 closes the dialog. For example, 99 updates the bar and keeps it
            // open, while 100 hides and disposes it.
            setVisible(false);
            dispose();
         }
      }
   }

   @Override
   public void run()
   {
      try
      {
         // Passes this dialog to the sender along with the message, the throwable text and every
         // report flag. The dialog is also the progress listener here.
         GuiUtilities.handleErrorReportSend(true, reportTitle, getFullMessage(message, throwable), uploadFile,
                 uploadLog, this, solution, logFiles, crash, logType, terminate, anonymous, requiresSupport);
      }
      finally
      {
         // Runs whether the send finishes or throws, so a caller blocked in a modal
         // setVisible(true) gets control back.
         setVisible(false);
      }
   }

   public static String getFullMessage(final String _message, final Throwable _throwable)
   {
      // Joins the message and the full error text with a blank line (two CRLF pairs). For example,
      // "Crash" gives "Crash\r\n\r\n" followed by the error text. A null message shows up as the
      // text "null".
      return _message + "\r\n" + "\r\n" + CriticalErrorDialog.getErrorFullMessage(_throwable);
   }

   public boolean isUploadFile()
   {
      return uploadFile;
   }

   public void setUploadFile(final boolean _uploadFile)
   {
      uploadFile = _uploadFile;
   }

   public boolean isUploadLog()
   {
      return uploadLog;
   }

   public void setUploadLog(final boolean _uploadLog)
   {
      uploadLog = _uploadLog;
   }

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton cancelButton;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JProgressBar uploadLogProgressBar;
   private javax.swing.JLabel progressLabel;

   // End of variables declaration//GEN-END:variables

   private final String reportTitle;
   private final boolean anonymous;

   /**
    * These fields are set by the setters below and read only by run() on the worker thread. They
    * are unset, meaning false or null, if the caller skips their setters.
    */
   private List<File> logFiles;
   private boolean crash;
   private String logType;
   private boolean terminate;
   private String requiresSupport;
   private Throwable throwable;
   private Solution solution;
   private String message;
   private boolean uploadFile;
   private boolean uploadLog;

   public void uploadDelayedCrashReport()
   {
      // Copies the unsent crash reports into a list, then sends them with the fixed title and body
      // "Delayed Crash Report". The dialog's requiresSupport value is passed on as the upload
      // token.
      final File[] _unsentCrashLogReport = LogReporter.getUnsentCrashLogReport();
      final List<File> _fileListToUplaod = new Vector<File>();
      for (final File element : _unsentCrashLogReport)
      {
         _fileListToUplaod.add(element);
      }
      uploadFiles("Delayed Crash Report", "Delayed Crash Report", getRequiresSupport(), _fileListToUplaod);
   }

   public void uploadFiles(final String _title, final String _messageBody, final String _uploadToken,
           final List<File> _fileListToUpload)
   {
      // The task's log type is always "IceSupport" on this path, replacing its default
      // "AfterCrash".
      final UploadFilesTask _uploadFileTask = new UploadFilesTask();
      _uploadFileTask.setFileListToUpload(_fileListToUpload);
      _uploadFileTask.setTitle(_title);
      _uploadFileTask.setMessageBody(_messageBody);
      _uploadFileTask.setUploadToken(_uploadToken);
      _uploadFileTask.setLogType("IceSupport");

      final Thread _t = new Thread(_uploadFileTask);
      _t.start();
      this.setLocationRelativeTo(null);
      this.setVisible(true);
   }

   public List<File> getLogFiles()
   {
      // Returns a copy, so the caller can change the result without changing the dialog's list.
      return new ArrayList<File>(logFiles);
   }

   public void setLogFiles(final List<File> _logFiles)
   {
      // Stores the caller's list itself, so later changes the caller makes to it are seen by the
      // dialog.
      this.logFiles = _logFiles;
   }

   public boolean isCrash()
   {
      return crash;
   }

   public void setCrash(final boolean _crash)
   {
      this.crash = _crash;
   }

   public String getLogType()
   {
      return logType;
   }

   public void setLogType(final String _logType)
   {
      this.logType = _logType;
   }

   public boolean isTerminate()
   {
      return terminate;
   }

   public void setTerminate(final boolean _terminate)
   {
      this.terminate = _terminate;
   }

   public String getRequiresSupport()
   {
      return requiresSupport;
   }

   public void setRequiresSupport(final String _requiresSupport)
   {
      this.requiresSupport = _requiresSupport;
   }

   /**
    * This is an inner class because it uses the dialog's anonymous flag, updateProgress and
    * dispose.
    */
   public class UploadFilesTask implements Runnable, PropertyChangeListener
   {
      /**
       * These defaults apply only when a setter is not called. uploadFiles sets all four.
       */
      private String title = "Delayed Crash Report";
      private String messageBody = "Delayed Crash Report";
      private String uploadToken = "Y";
      private String logType = "AfterCrash";

      public String getUploadToken()
      {
         return uploadToken;
      }

      public void setUploadToken(final String _uploadToken)
      {
         this.uploadToken = _uploadToken;
      }

      public String getTitle()
      {
         return title;
      }

      public void setTitle(final String _title)
      {
         this.title = _title;
      }

      public String getMessageBody()
      {
         return messageBody;
      }

      public void setMessageBody(final String _messageBody)
      {
         this.messageBody = _messageBody;
      }

      public String getLogType()
      {
         return logType;
      }

      public void setLogType(final String _logType)
      {
         this.logType = _logType;
      }

      public List<File> getFileListToUpload()
      {
         return fileListToUpload;
      }

      public void setFileListToUpload(final List<File> _fileListToUpload)
      {
         this.fileListToUpload = _fileListToUpload;
      }

      private List<File> fileListToUpload;

      private List<File> getUnsentCrashLogReportVector()
      {
         // Copies fileListToUpload into a new Vector, so the send and the delete loop work on the
         // same snapshot.
         final List<File> _vVectorUnsentCrashLogReport = new Vector<File>();
         for (final File element : fileListToUpload)
         {
            _vVectorUnsentCrashLogReport.add(element);
         }
         return _vVectorUnsentCrashLogReport;
      }

      @Override
      public void run()
      {
         final List<File> _vUnsentCrashReportFiles = getUnsentCrashLogReportVector();

         // The task passes itself as the progress listener. A true result means the upload
         // succeeded.
         if (LogReporter.sendFilesToServer(logType, _vUnsentCrashReportFiles, title, messageBody, uploadToken, this,
                 anonymous))
         {

            // Each sent file is deleted so it is not sent again. An exception on one file is
            // printed and the loop goes on to the next file.
            for (final File element : _vUnsentCrashReportFiles)
            {
               try
               {
                  element.delete();
               }
               catch (final Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
         else
         { // Error
            // On failure, an error dialog is created and this progress dialog is disposed at once.
            // On success it closes only when progress reaches 100.
            new UploadLogErrorDialog();
            UploadLogProgressDialog.this.dispose();
         }
      }

      @Override
      public void propertyChange(final PropertyChangeEvent _evt)
      {
         // Every event is forwarded, whatever its property name. Only Number values reach the bar
         // in updateProgress.
         updateProgress(_evt);
      }
   }
}
