/*
 * Runs once the DialogBuilder's AlertDialog is on screen and points each button that has a stored
 * handler at a small listener that forwards clicks to that handler.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ShowListener implements DialogInterface.OnShowListener
{
    final DialogBuilder dialogBuilder;
    final AlertDialog dialog;

    ShowListener(final DialogBuilder dialogBuilder, final AlertDialog dialog)
    {
        this.dialogBuilder = dialogBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog)
    {
        // Buttons exist only after show, which is why this runs in onShow; buttons without a
        // handler keep their builder listeners.
        if(this.dialogBuilder.getPositiveHandler() != null)
        {
            final Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new PositiveClickListener(this));
        }

        if(this.dialogBuilder.getNegativeHandler() != null)
        {
            final Button button = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(new NegativeClickListener(this));
        }

        if(this.dialogBuilder.getNeutralHandler() != null)
        {
            final Button button = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            button.setOnClickListener(new NeutralClickListener(this));
        }
    }
}
