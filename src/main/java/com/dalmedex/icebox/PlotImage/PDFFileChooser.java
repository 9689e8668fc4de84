/*
 * Save dialog for PDF output. Its filter lists directories and names ending in .pdf, and
 * approveSelection checks or adds the extension and asks before overwriting an existing file. A
 * rejected name, a No answer or a closed prompt returns without approving, so the dialog stays
 * open.
 */
package com.dalmedex.icebox.PlotImage;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.utilities.IceOptionPane;

/**
 * The File Chooser used to save PDF files
 * <p/>
 */
public class PDFFileChooser extends JFileChooser {

    public static final String PDF = "pdf";

    public PDFFileChooser() {

        FileFilter filter = new FileFilter() {
            public String getDescription() {
                return "PDF Files (*.pdf)";
            }

            public boolean accept(File file) {
                // The match is case-sensitive, so a file named report.PDF is hidden.
                return file.isDirectory() || file.getName().endsWith(".pdf");
            }
        };
        setFileFilter(filter);
    }

    public void approveSelection() {
        File selectedFile = getSelectedFile();
        String fileName = selectedFile.getName();
        // The extension is everything after the last dot, compared case-sensitively to pdf. A
        // name without a dot gets .pdf appended.
        int lastDotIndex = fileName.lastIndexOf('.');

        if (lastDotIndex != -1) {
            String extension = fileName.substring(lastDotIndex + 1);
            // A name such as report.txt or report.pdf.bak is rejected and the dialog stays open.
            if (!PDF.equals(extension)) {
                IceOptionPane.showMessageDialog(this,
                        "File must be of the extension ." + PDF,
                        "Invalid Filename",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            // A name without a dot, such as report, becomes report.pdf in the same directory.
            selectedFile = new File(selectedFile.getAbsolutePath() + "." + PDF);
        }
        // Stored back so that callers reading getSelectedFile get the name with the added
        // extension.
        setSelectedFile(selectedFile);

        // Only save dialogs ask before overwriting; an open dialog accepts an existing file
        // directly.
        if (selectedFile.exists() && (getDialogType() == SAVE_DIALOG)) {
            int answer = IceOptionPane.showConfirmDialog(this,
                    "File already exists, Are you sure you want to overwrite the file?",
                    "Overwrite Warning",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch (answer) {
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                case JOptionPane.NO_OPTION:
                    return;
                case JOptionPane.CLOSED_OPTION:
                    return;
                case JOptionPane.CANCEL_OPTION:
                    // Cancel closes the whole chooser as cancelled, not just the prompt.
                    cancelSelection();
                    return;
            }
        }
        super.approveSelection();
    }
}
