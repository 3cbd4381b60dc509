/*
 * Shows a one-button AlertDialog with a message, an optional title and a neutral button labelled
 * with the standard yes string, all built from fields set through chained setters. As in
 * ConfirmDialog, the int overloads resolve text through ErrorMessages.get, and show requires a
 * message and builds a fresh AlertDialog.Builder each time.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.errors.ErrorMessages;
import app.loader.AppConfig;
import app.loader.AppException;
import app.resources.strings.StringIds;

/**
 * Neutral dialog with only 1 button.
 * @see ConfirmDialog
 * @see DialogBuilder
 */
public class NeutralDialog
{

    private AlertDialog.Builder builder;
    private String neutralLabel;
    /**
     * Uses ConfirmDialog's callback type; null means the button only closes the dialog.
     */
    private ConfirmDialog.ConfirmListener neutralListener;
    private String message;
    private String title;

    public NeutralDialog()
    {
        this.setNeutralLabel(ErrorMessages.get(StringIds.coreDialogConfirmYes));
        this.setNeutralListener(null);
        this.setTitle(null);
        this.setMessage(null);
    }

    private AlertDialog.Builder getBuilder()
    {
        return this.builder;
    }

    private ConfirmDialog.ConfirmListener getNeutralListener()
    {
        return this.neutralListener;
    }

    private String getNeutralLabel()
    {
        return this.neutralLabel;
    }

    private String getMessage()
    {
        return this.message;
    }

    private String getTitle()
    {
        return this.title;
    }

    private void setBuilder(final AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    private void setNeutralListener(final ConfirmDialog.ConfirmListener listener)
    {
        this.neutralListener = listener;
    }

    private void setNeutralLabel(final String label)
    {
        this.neutralLabel = label;
    }

    public NeutralDialog setMessage(final int messageId)
    {
        this.setMessage(ErrorMessages.get(messageId));
        return this;
    }

    public NeutralDialog setMessage(final String message)
    {
        this.message = message;
        return this;
    }

    public NeutralDialog setTitle(final int titleId)
    {
        this.setTitle(ErrorMessages.get(titleId));
        return this;
    }

    public NeutralDialog setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    public NeutralDialog show()
    {
        // A missing message is refused with AppException before anything is built.
        if(this.getMessage() == null)
        {
            throw new AppException();
        }

        // A new builder for each show, so setter changes made between calls take effect the next
        // time.
        this.setBuilder(new AlertDialog.Builder(AppConfig.context));

        if(this.getTitle() != null)
        {
            this.getBuilder().setTitle(this.getTitle());
        }

        this.getBuilder().setMessage(this.getMessage()).setNeutralButton(this.getNeutralLabel(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                if(NeutralDialog.this.getNeutralListener() == null)
                {
                    return;
                }
                // sender is this anonymous listener, not the NeutralDialog; dialog and which come
                // from the AlertDialog.
                NeutralDialog.this.getNeutralListener().onConfirm(this, dialog, which);
            }
        }).show();
        return this;
    }
}
