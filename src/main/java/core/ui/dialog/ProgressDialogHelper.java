package core.ui.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.loader.AppConfig;
import app.loader.AsyncLoader;
import app.resources.strings.StringIds;
import app.errors.ErrorMessages;

/**
 * Progress dialog helper
 */
public class ProgressDialogHelper
{
    /**
     * Holds at most one shown ProgressDialog, which dismiss releases.
     */
    private ProgressDialog dialog;

    private AsyncLoader cancelLoader;
    private String message;
    private String title;

    public ProgressDialogHelper()
    {
        this.reset();
    }

    private AsyncLoader getCancelLoader()
    {
        return this.cancelLoader;
    }

    private String getMessage()
    {
        return this.message;
    }

    private String getTitle()
    {
        return this.title;
    }

    /**
     * Defaults are an empty title, the standard progress message and no loader to cancel.
     */
    private void reset()
    {
        this.setTitle("");
        this.setMessage(StringIds.coreDialogProgressMessage);
        this.setCancelLoader(null);
    }

    private void setDialog(final ProgressDialog value)
    {
        this.dialog = value;
    }

    /**
     * Fechar dialog
     */
    public void dismiss()
    {
        // Does nothing when no dialog is held. Exceptions from dismiss are ignored, and the
        // reference is cleared after every attempt.
        final ProgressDialog dlg = this.getDialog();
        if(dlg == null)
        {
            return;
        }
        try
        {
            dlg.dismiss();
        }
        catch(final java.lang.Exception ignored)
        {
        }
        this.setDialog(null);
    }

    protected ProgressDialog getDialog()
    {
        return this.dialog;
    }

    /**
     * Configura o loader a cancelar
     */
    public ProgressDialogHelper setCancelLoader(final AsyncLoader loader)
    {
        this.cancelLoader = loader;
        return this;
    }

    /**
     * Configura mensagem
     */
    public ProgressDialogHelper setMessage(final int resId)
    {
        this.setMessage(ErrorMessages.get(resId));
        return this;
    }

    /**
     * Configura mensagem
     */
    public ProgressDialogHelper setMessage(final String message)
    {
        this.message = message;
        return this;
    }

    /**
     * Configura título
     */
    public ProgressDialogHelper setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    /**
     * Exibir dialog
     */
    public void show()
    {
        final String title = this.getTitle();
        final String message = this.getMessage();
        final AsyncLoader loader = this.getCancelLoader();
        // The settings are captured and then reset, so each show uses only what was set since the
        // previous show.
        this.reset();

        try
        {
            // Indeterminate. This four-argument show makes the dialog non-cancelable until changed
            // below.
            final ProgressDialog dlg = android.app.ProgressDialog.show(AppConfig.context, title, message, true);

            // Back cancels only when a loader is set, and touching outside never cancels.
            // Cancelling calls cancel.
            if(loader != null)
            {
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(false);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        loader.cancel();
                    }
                });
            }

            // Overwrites any earlier reference, so call dismiss before showing another dialog.
            this.setDialog(dlg);
        }
        catch(final Exception e)
        {
            // When show fails, nothing is stored and dismiss does nothing.
            e.printStackTrace();
        }
    }
}
