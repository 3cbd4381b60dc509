/*
 * Shows a two-button yes/no AlertDialog whose text and labels are gathered through chained setters
 * and whose button clicks go to optional ConfirmListener callbacks. The int overloads resolve text
 * through ErrorMessages.get and store the resulting string. Nothing is built until show, which
 * requires a message, makes a fresh AlertDialog.Builder on AppConfig.context each time, and wires
 * both buttons to read their listener only when clicked.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.errors.ErrorMessages;
import app.loader.AppConfig;
import app.loader.AppException;
import app.resources.strings.StringIds;

/**
 * Confirm dialog with default confirm labels.
 * @see NeutralDialog
 * @see DialogBuilder
 */
public class ConfirmDialog
{

    /**
     * Callback for responses
     */
    public interface ConfirmListener
    {

        /**
         * sender is the internal click listener object, not the ConfirmDialog; dialog and which
         * come straight from the AlertDialog click.
         */
        void onConfirm(Object sender, DialogInterface dialog, int which);
    }

    /**
     * Replaced on each show and used only inside it.
     */
    private AlertDialog.Builder builder;

    private String message;
    private String title;

    private ConfirmListener negativeListener;
    private String negativeLabel;

    private ConfirmListener positiveListener;
    private String positiveLabel;

    /**
     * Defaults to the yes and no labels, with no listeners, title or message. A message must be
     * set before show.
     */
    public ConfirmDialog()
    {
        this.setPositiveLabel(ErrorMessages.get(StringIds.coreDialogConfirmYes));
        this.setNegativeLabel(ErrorMessages.get(StringIds.coreDialogConfirmNo));
        this.assignPositiveListener(null);
        this.assignNegativeListener(null);
        this.setTitle(null);
        this.setMessage(null);
    }

    private AlertDialog.Builder getBuilder()
    {
        return this.builder;
    }

    private String getMessage()
    {
        return this.message;
    }

    private ConfirmListener getNegativeListener()
    {
        return this.negativeListener;
    }

    private String getNegativeLabel()
    {
        return this.negativeLabel;
    }

    private ConfirmListener getPositiveListener()
    {
        return this.positiveListener;
    }

    private String getPositiveLabel()
    {
        return this.positiveLabel;
    }

    private String getTitle()
    {
        return this.title;
    }

    private void setBuilder(final AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    private void assignNegativeListener(final ConfirmListener listener)
    {
        this.negativeListener = listener;
    }

    private void setNegativeLabel(final String label)
    {
        this.negativeLabel = label;
    }

    private void assignPositiveListener(final ConfirmListener listener)
    {
        this.positiveListener = listener;
    }

    private void setPositiveLabel(final String label)
    {
        this.positiveLabel = label;
    }

    public ConfirmDialog setMessage(final int messageId)
    {
        this.setMessage(ErrorMessages.get(messageId));
        return this;
    }

    public ConfirmDialog setMessage(final String message)
    {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeButton(final int labelId, final ConfirmListener listener)
    {
        this.setNegativeButton(ErrorMessages.get(labelId), listener);
        return this;
    }

    /**
     * Changes only the callback; the label stays as it was set.
     */
    public ConfirmDialog setNegativeListener(final ConfirmListener listener)
    {
        this.assignNegativeListener(listener);
        return this;
    }

    /**
     * Replaces both the label and the callback; a null listener leaves a button that only closes
     * the dialog.
     */
    public ConfirmDialog setNegativeButton(final String label, final ConfirmListener listener)
    {
        this.setNegativeLabel(label);
        this.assignNegativeListener(listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(final int labelId, final ConfirmListener listener)
    {
        this.setPositiveButton(ErrorMessages.get(labelId), listener);
        return this;
    }

    public ConfirmDialog setPositiveListener(final ConfirmListener listener)
    {
        this.assignPositiveListener(listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(final String label, final ConfirmListener listener)
    {
        this.setPositiveLabel(label);
        this.assignPositiveListener(listener);
        return this;
    }

    public ConfirmDialog setTitle(final int titleId)
    {
        this.setTitle(ErrorMessages.get(titleId));
        return this;
    }

    public ConfirmDialog setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    public ConfirmDialog show()
    {
        // A null message is refused with AppException before any dialog is built; the title is
        // optional and skipped when null.
        if(this.getMessage() == null)
        {
            throw new AppException();
        }

        // A new builder for each call means changes made between two show calls apply to the next
        // dialog.
        this.setBuilder(new AlertDialog.Builder(AppConfig.context));
        if(this.getTitle() != null)
        {
            this.getBuilder().setTitle(this.getTitle());
        }
        this.getBuilder().setMessage(this.getMessage()).setPositiveButton(this.getPositiveLabel(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface di, final int which)
            {
                // With no positive listener, the button only closes the dialog.
                if(ConfirmDialog.this.getPositiveListener() == null)
                {
                    return;
                }

                // The listener is read at click time, so one set after show still receives the
                // click.
                ConfirmDialog.this.getPositiveListener().onConfirm(this, di, which);
            }
        }).setNegativeButton(this.getNegativeLabel(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface di, final int which)
            {
                if(ConfirmDialog.this.getNegativeListener() == null)
                {
                    return;
                }

                // The sender passed here is this anonymous listener, as with the positive button.
                ConfirmDialog.this.getNegativeListener().onConfirm(this, di, which);
            }
        }).show();
        // Returns as soon as the dialog is shown; answers arrive later through the listeners.
        return this;
    }
}
