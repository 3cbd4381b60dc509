/*
 * Wraps an AlertDialog.Builder made at construction and lets callers chain a title, a custom
 * layout and positive or negative buttons whose clicks reach ClickHandler callbacks with a
 * DialogClick argument. show creates the AlertDialog, first gives an optional ShowHandler a
 * ViewFinder rooted at the inflated layout, then shows it. When listenerOnShow is true, a
 * ShowListener reattaches the stored handlers to the shown dialog's buttons; otherwise the
 * builder's own button listeners handle clicks. Button handlers are kept both on the builder and
 * in fields for that second path.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.errors.ErrorMessages;
import app.loader.AppConfig;
import app.resources.strings.StringIds;
import core.ui.Activity;
import core.ui.ViewFinder;
import core.ui.adapter.ItemRow;

/**
 * Dialog builder and show with user interface.
 * @see ConfirmDialog
 * @see NeutralDialog
 */
public class DialogBuilder
{

    /**
     * Arguments for button clicks
     */
    public class DialogClick
    {

        public DialogClick(final DialogInterface di, final int which)
        {
            this.consumeDialog(di);
            this.consumeIndex(which);

            final ViewFinder f = new ViewFinder();
            f.setKeepRoot(true);
            f.withRoot(DialogBuilder.this.getCustomView());
        }

        private void consumeDialog(final DialogInterface di)
        {

        }

        private void consumeIndex(final int which)
        {

        }
    }

    /**
     * Create for manipulation
     */
    public class ShowArgs
    {
        /**
         * ViewFinder over the layout given to setView. The root is null when no layout was set.
         */
        public ViewFinder state;

        /**
         * Built inside show before the dialog appears, so the handler can fill the layout's views
         * before they are displayed.
         */
        public ShowArgs()
        {
            final ViewFinder f = new ViewFinder();
            f.setKeepRoot(true);
            f.withRoot(DialogBuilder.this.getCustomView());
            this.state = f;
        }
    }

    /**
     * Receives button clicks; sender is the inner click listener on the builder path, or the
     * DialogBuilder when listenerOnShow is true.
     */
    public interface ClickHandler
    {

        void onClick(Object sender, DialogClick args);
    }

    /**
     * Show handler
     */
    public interface ShowHandler
    {
        /**
         * Show handler
         */
        void onShow(Object sender, ShowArgs args);
    }

    /**
     * Made once, so every show call creates its dialog from the same accumulated settings.
     */
    private AlertDialog.Builder builder;
    /**
     * The dialog from the latest show call.
     */
    private AlertDialog dialog;
    final ClickHandler getNegativeHandler()
    {
        return this.negativeHandler;
    }

    final ClickHandler getNeutralHandler()
    {
        return this.neutralHandler;
    }

    private ClickHandler negativeHandler;

    private View customView;

    private ClickHandler neutralHandler;

    private ShowHandler showHandler;

    private ClickHandler positiveHandler;

    /**
     * False by default; when true, show installs a ShowListener over the buttons.
     */
    private boolean listenerOnShow;

    public DialogBuilder()
    {
        this.setBuilder(new AlertDialog.Builder(AppConfig.context));
        this.setGridSpec(new ItemRow());
        this.setListenerOnShow(false);
    }

    private ShowHandler getShowHandler()
    {
        return this.showHandler;
    }

    public View getCustomView()
    {
        return this.customView;
    }

    final ClickHandler getPositiveHandler()
    {
        return this.positiveHandler;
    }

    private boolean isListenerOnShow()
    {
        return this.listenerOnShow;
    }

    public DialogBuilder setListenerOnShow(final boolean value)
    {
        this.listenerOnShow = value;
        return this;
    }

    private void setBuilder(final AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    private void setCustomView(final View customView)
    {
        this.customView = customView;
    }

    private void setDialog(final AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    private void setNegativeHandler(final ClickHandler value)
    {
        this.negativeHandler = value;
    }

    private void setShowHandler(final ShowHandler showHandler)
    {
        this.showHandler = showHandler;
    }

    private void setPositiveHandler(final ClickHandler value)
    {
        this.positiveHandler = value;
    }

    /**
     * Create and show the dialog
     */
    public void show()
    {
        // Each call builds a new AlertDialog from the shared builder and remembers it.
        final AlertDialog dialog = this.getBuilder().create();
        this.setDialog(dialog);

        if(this.getShowHandler() != null)
        {
            // The handler runs before the dialog appears, with a ViewFinder over customView, which
            // is null if setView was never called.
            this.getShowHandler().onShow(this, new ShowArgs());
        }

        if(!this.isListenerOnShow())
        {
            dialog.show();
            return;
        }

        // Set before show so it fires once the buttons exist; it replaces their click handling
        // with the stored handlers, so such clicks no longer dismiss the dialog by themselves.
        dialog.setOnShowListener(new ShowListener(this, dialog));
        dialog.show();
    }

    public AlertDialog.Builder getBuilder()
    {
        return this.builder;
    }

    /**
     * Specify view layout
     * @param layoutId Layout id to get
     * @param handler Handler called before the dialog is shown
     */
    public DialogBuilder setView(final int layoutId, final ShowHandler handler)
    {
        // AppConfig.context must be a core.ui Activity; the layout is inflated without a parent.
        final View view = (((Activity) AppConfig.context).getLayoutInflater()).inflate(layoutId, null);
        this.getBuilder().setView(view);
        this.setCustomView(view);
        // Overwrites any earlier show handler, with null when called through setView(layoutId).
        this.setShowHandler(handler);
        return this;
    }

    /**
     * Specify view layout
     * @param layoutId Layout id to get
     */
    public DialogBuilder setView(final int layoutId)
    {
        this.setView(layoutId, null);
        return this;
    }

    /**
     * Uses the standard no label with no handler, so the button just closes the dialog and
     * ShowListener leaves it alone.
     */
    public DialogBuilder setNegativeButtonDefault()
    {
        final Activity activity = (Activity) AppConfig.context;
        this.setNegativeButton(ErrorMessages.get(StringIds.coreDialogConfirmNo), null);
        return this;
    }

    /**
     * Configuration negative button
     * @param labelId Message id to get
     * @param listener Listener for callback
     */
    public DialogBuilder setNegativeButton(final int labelId, final ClickHandler listener)
    {
        this.setNegativeButton(ErrorMessages.get(labelId), listener);
        return this;
    }

    /**
     * Configuration negative button
     * @param label Value for text in button
     * @param listener Listener for callback
     */
    public DialogBuilder setNegativeButton(final String label, final ClickHandler listener)
    {
        this.getBuilder().setNegativeButton(label, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // A null listener still leaves a button that closes the dialog, just without a
                // callback.
                if(listener == null)
                {
                    return;
                }
                listener.onClick(this, new DialogClick(dialog, which));
            }
        });

        // Kept for ShowListener, which rewires the button only when this is not null.
        this.setNegativeHandler(listener);
        return this;
    }

    /**
     * Configuration positive button
     * @param labelId Message id to get
     * @param handler Listener for callback
     */
    public DialogBuilder setPositiveButton(final int labelId, final ClickHandler handler)
    {
        this.setPositiveButton(ErrorMessages.get(labelId), handler);
        return this;
    }

    public DialogBuilder setPositiveButtonDefault(final ClickHandler handler)
    {
        final Activity activity = (Activity) AppConfig.context;
        this.setPositiveButton(ErrorMessages.get(StringIds.coreDialogConfirmYes), handler);
        return this;
    }

    /**
     * Configuration positive button
     * @param label Value text for button
     * @param listener Listener for callback
     */
    public DialogBuilder setPositiveButton(final String label, final ClickHandler listener)
    {
        // Unlike the negative button there is no null check, so listener must not be null or the
        // click throws NullPointerException.
        this.getBuilder().setPositiveButton(label, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                listener.onClick(this, new DialogClick(dialog, which));
            }
        });

        this.setPositiveHandler(listener);
        return this;
    }

    /**
     * Configuration title
     * @param labelId String id to find resource
     */
    public DialogBuilder setTitle(final int labelId)
    {
        // The id goes straight to the builder as a string resource, not through ErrorMessages.
        this.getBuilder().setTitle(labelId);
        return this;
    }

    public DialogBuilder setGridSpec(final ItemRow row)
    {

        return this;
    }
}
