/*
 * Shows an AlertDialog listing text options, each tied to a View.OnClickListener and kept in
 * insertion order. show turns the pairs into the builder's item list and shows a newly created
 * dialog.
 */
package core.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import app.errors.ErrorMessages;
import app.loader.AppConfig;
import app.loader.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick dialog with option clicks
 */
public class ListDialog
{
    private AlertDialog.Builder builder;
    private List<Pair<String, View.OnClickListener>> items;

    public ListDialog()
    {
        this.setBuilder(new AlertDialog.Builder(AppConfig.context));
        this.setItems(new ArrayList<Pair<String, View.OnClickListener>>());
    }

    /**
     * Refuses an empty list with AppException; labels keep insertion order, so the clicked
     * position which indexes the matching pair.
     */
    private void buildItems()
    {
        if(this.getItems().size() == 0)
        {
            throw new AppException("Nenhum item definido");
        }

        final List<String> labels = new ArrayList<String>();
        for(final Pair<String, View.OnClickListener> item : this.getItems())
        {
            labels.add(item.first);
        }

        this.getBuilder().setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The listener gets a new View made on AppConfig.context, not the clicked row, and
                // must not be null.
                ListDialog.this.getItems().get(which).second.onClick(new View(AppConfig.context));
            }
        });
    }

    private List<Pair<String, View.OnClickListener>> getItems()
    {
        return this.items;
    }

    private void setBuilder(final AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    private void setItems(final List<Pair<String, View.OnClickListener>> items)
    {
        this.items = items;
    }

    /**
     * Add new option
     */
    public ListDialog addItem(final int labelId, final View.OnClickListener listener)
    {
        this.addItem(ErrorMessages.get(labelId), listener);
        return this;
    }

    /**
     * Add new option
     */
    public ListDialog addItem(final String label, final View.OnClickListener listener)
    {
        this.getItems().add(new Pair<String, View.OnClickListener>(label, listener));
        return this;
    }

    public AlertDialog.Builder getBuilder()
    {
        return this.builder;
    }

    public ListDialog setTitle(final int labelId)
    {
        this.getBuilder().setTitle(labelId);
        return this;
    }

    public ListDialog show()
    {
        // Items are set on the builder again on every show, so options added between calls appear
        // the next time.
        this.buildItems();
        this.getBuilder().create().show();
        return this;
    }
}
