/*
 * Runs a model import in the background for the import wizard and decides whether the wizard may
 * close. init or setWorker must come before run, because run executes whatever worker is stored.
 * buildWorker creates an ImportedModelLoaderSwingWorker tied to the wizard model, the alert label,
 * the panel and the progress bar. cancel and canCancel both read the same worker field.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import com.dalmedex.icebox.icecore.iceblender.importing.loaders.ImportedModelLoaderSwingWorker;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.Imported3DModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class Generic3DModelLoader implements Imported3DModelLoader
{
    private ImportModelEntityWizardModel wizmodel;
    private static Logger                logger = Logger.getLogger(Generic3DModelLoader.class);
    /**
     * Stays null until init or setWorker is called. A SwingWorker executes only once, so each run
     * needs a new worker.
     */
    private SwingWorker<Object, Object>  worker = null;

    public Generic3DModelLoader(ImportModelEntityWizardModel wizmodel)
    {
        this.wizmodel = wizmodel;
    }

    @Override
    public void init(JLabel alert, JPanel panel, ImportModelProgressBar loadingProgress)
    {
        this.worker = buildWorker(alert, panel, loadingProgress);
    }

    /**
     * Protected so a subclass can supply a different worker; init stores whatever this returns.
     */
    protected ImportedModelLoaderSwingWorker buildWorker(JLabel alert, JPanel panel, ImportModelProgressBar loadingProgress)
    {
        return new ImportedModelLoaderSwingWorker(wizmodel, loadingProgress, alert, panel);
    }

    @Override
    public void run()
    {
        getWorker().execute();
    }

    @Override
    public void cancel()
    {
        if (this.worker != null)
        {
            // Passing true lets a running background thread be interrupted.
            this.worker.cancel(true);
        }
    }

    @Override
    public boolean canCancel()
    {
        // While the worker is still running, closing is allowed only if the wizard model reports
        // that the user asked to cancel. With no worker, or with a finished one, closing is always
        // allowed.
        if (this.worker != null && !this.worker.isDone())
        {
            if (getWizardModel().userWantsToCancel())
            {
                logger.info("User canceled import");
                return true;
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    public ImportModelEntityWizardModel getWizardModel()
    {
        return wizmodel;
    }

    public void setWorker(SwingWorker<Object, Object> worker)
    {
        this.worker = worker;
    }

    public SwingWorker<Object, Object> getWorker()
    {
        return worker;
    }

}
