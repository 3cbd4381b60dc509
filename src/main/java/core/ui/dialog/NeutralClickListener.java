/*
 * Forwards a click on the shown dialog's neutral button to the builder's neutral handler, with the
 * builder as sender and index 0.
 */
package core.ui.dialog;

import android.view.View;

class NeutralClickListener implements View.OnClickListener
{
    final ShowListener showListener;

    NeutralClickListener(final ShowListener showListener)
    {
        this.showListener = showListener;
    }

    @Override
    public void onClick(final View v)
    {
        this.showListener.dialogBuilder.getNeutralHandler().onClick(this.showListener.dialogBuilder, this.showListener.dialogBuilder.new DialogClick(this.showListener.dialog, 0));
    }
}
