/*
 * Builds rows of views inside an Android TableLayout from an array of ItemRow cells, asking a
 * ViewProvider to create each view. Callers chain the setters or configure, then call build, which
 * clears the table, applies shrink and stretch, creates enough TableRows for the cells and fills
 * them. In CELL mode each row holds up to the column count of cell views; in ROW mode each cell
 * becomes one whole row. The created view is stored back on its cell under the key view, and
 * iteration walks the cells as they were given to setCells.
 */
package core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.loader.AppConfig;
import app.loader.AppException;
import core.ui.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table grid engine
 */
public class TableGrid implements Iterable<ItemRow>
{

    /**
     * Available modes to create
     */
    public enum LayoutMode
    {
        /**
         * Each cell gets its own view, placed left to right with columns views per row.
         */
        CELL,
        /**
         * Each cell gets a whole TableRow; build forces the column count to one.
         */
        ROW
    }

    /**
     * The array passed to setCells; cellList is a list of the same elements taken at that moment
     * and used for iteration.
     */
    private ItemRow[] cells;
    private ArrayList<ItemRow> cellList;
    /**
     * Layout ids cycled over the cells in CELL mode; this stays null until setCellLayouts or
     * configure in CELL mode runs, and fillCells reads its length.
     */
    private int[] cellLayouts;
    private int columns;
    private LayoutMode mode;
    /**
     * Layout ids cycled over the rows; the constructor sets an empty array, which means plain
     * TableRows.
     */
    private int[] rowLayouts;

    private LayoutInflater inflater;

    private ViewProvider listener;

    private TableLayout table;

    /**
     * The rows made by the last buildRows, one per computed row.
     */
    private TableRow[] rows;

    /**
     * Only a true flag is applied to the table; false leaves the table's existing setting as it
     * is.
     */
    private boolean shrinkAll;

    private boolean stretchAll;

    /**
     * Create new TableGrid with default configurations<br>
     * mode = Cell
     * shrinkAll = true
     * stretchAll = true
     * columns = 3
     * @param tableId Table id for table where create views
     */
    public TableGrid(final int tableId)
    {
        // AppConfig.context must be a core.ui Activity, because it is cast to look up the table by
        // id.
        this((TableLayout) ((Activity) AppConfig.context).findViewById(tableId));
    }

    private void setRows(final TableRow[] rows)
    {
        this.rows = rows;
    }

    private void setTable(final TableLayout table)
    {
        this.table = table;
    }

    private void clearTable()
    {
        this.getTable().removeAllViews();
    }

    private ArrayList<ItemRow> getCellList()
    {
        return cellList;
    }

    private int[] getCellLayouts()
    {
        return cellLayouts;
    }

    private LayoutInflater getInflater()
    {
        return this.inflater;
    }

    private int getColumns()
    {
        return this.columns;
    }

    /**
     * Rows needed to hold all cells, rounding up: 7 cells over 3 columns give div 2 and mod 1, so
     * 3 rows, while 6 cells give exactly 2.
     */
    private int computeRowCount()
    {
        final int length = this.getCells().length;
        if(length == 0)
        {
            return 0;
        }
        // Fewer cells than columns still need one row, for example 2 cells over 3 columns.
        if(length < this.getColumns())
        {
            return 1;
        }

        // A column count of zero with any cells makes this modulo throw ArithmeticException.
        final int mod = length % this.getColumns();
        // Both operands are ints, so div is already the truncated quotient; the mod test below
        // adds the partial last row.
        final int div = (int) Math.ceil(this.getCells().length / this.getColumns());
        return mod > 0 ? div + 1 : div;
    }

    private ViewProvider getListener()
    {
        return this.listener;
    }

    private LayoutMode getMode()
    {
        return this.mode;
    }

    private int[] getRowLayouts()
    {
        return this.rowLayouts;
    }

    private TableLayout getTable()
    {
        return this.table;
    }

    private void fillViews()
    {
        // The mode is either CELL or ROW, so at most one branch runs; a null mode fills nothing.
        if(this.getMode() == LayoutMode.CELL)
        {
            this.fillCells();
        }

        if(this.getMode() == LayoutMode.ROW)
        {
            this.fillRows();
        }
    }

    /**
     * Walks the rows and columns in order, giving cell indexes 0 to count-1 left to right and top
     * to bottom, and adds each view the provider returns to its row.
     */
    private void fillCells()
    {
        final int columns = this.getColumns();
        final int cellCount = this.getCount();
        final int layoutIdCount = this.getCellLayouts().length;

        final TableRow[] rows = this.getRows();

        // Both counters start at -1 and are bumped before use, so the first cell is index 0 and
        // uses layout 0.
        int index = -1;
        int indexLayout = -1;

        for(final TableRow row : rows)
        {
            for(int column = 0; column != columns; column++)
            {
                index++;
                indexLayout++;

                // Only the last row can be partial; break leaves the column loop, and any later
                // row would break at once too.
                if(index >= cellCount)
                {
                    break;
                }

                View view;

                // With no layout ids the provider receives a null view to work from.
                if(this.getCellLayouts().length <= 0)
                {
                    view = null;
                }
                else
                {
                    // Layout ids cycle: with ids A and B and five cells, the cells get A, B, A, B,
                    // A.
                    if(indexLayout >= layoutIdCount)
                    {
                        indexLayout = 0;
                    }

                    // An id of zero or less also gives the provider a null view instead of
                    // inflating one.
                    if(this.getCellLayouts()[indexLayout] > 0)
                    {
                        // Inflated without a parent; the row adopts it in addView below.
                        view = this.getInflater().inflate(this.getCellLayouts()[indexLayout], null);
                    }
                    else
                    {
                        view = null;
                    }

                }

                final ListItemContext ctx = new ListItemContext(this.getCells()[index], index, view, null, this.getInflater());

                final View v = this.getListener().createView(this, ctx);
                row.addView(v);

                // Records the returned view on the cell under the key view, so callers can reach
                // it after build.
                this.getCells()[index].setValue("view", v);

            }

        }

    }

    /**
     * Hands each prebuilt row to the provider as the item view and puts the view it returns into
     * the table instead.
     */
    private void fillRows()
    {
        // Drops the rows that buildRows just added, so only views returned by the provider end up
        // in the table.
        this.getTable().removeAllViews();

        final TableRow[] rows = this.getRows();

        int index = -1;

        for(final TableRow row : rows)
        {
            // With one column there is one row per cell, so the row index equals the cell index.
            index++;

            final ListItemContext ctx = new ListItemContext(this.getCells()[index], index, row, null, this.getInflater());

            // The provider must return a TableRow here, or the cast throws ClassCastException.
            final TableRow v = (TableRow) this.getListener().createView(this, ctx);

            this.getTable().addView(v);

            this.getCells()[index].setValue("view", v);
        }

    }

    private boolean isShrinkAll()
    {
        return this.shrinkAll;
    }

    private boolean isStretchAll()
    {
        return this.stretchAll;
    }

    /**
     * Creates computeRowCount rows, each from the next row layout id in turn or as a plain
     * TableRow, adds them to the table and keeps them for fillViews.
     */
    private void buildRows()
    {
        final int rowCount = this.computeRowCount();
        final int layoutIdCount = this.getRowLayouts().length;

        final TableRow[] rows = new TableRow[rowCount];

        int index = -1;

        for(int i = 0; i != rowCount; i++)
        {
            index++;

            // Wraps the index so the row layout ids repeat, the same way cell layouts do.
            if(index >= layoutIdCount)
            {
                index = 0;
            }

            // An empty id array, as the constructor sets, or an id of zero gives a plain TableRow.
            final boolean defaultRow = (layoutIdCount <= 0) || (this.getRowLayouts()[index] == 0);

            final TableRow row = defaultRow ? new TableRow(AppConfig.context) : (TableRow) this.getInflater().inflate(this.getRowLayouts()[index], null);
            rows[i] = row;

            this.getTable().addView(row);
        }

        this.setRows(rows);
    }

    private void applyColumnStretch()
    {
        // Clearing first makes a repeated build replace the old rows instead of appending to them.
        this.clearTable();

        if(this.isShrinkAll())
        {
            this.getTable().setShrinkAllColumns(true);
        }

        if(this.isStretchAll())
        {
            this.getTable().setStretchAllColumns(true);
        }

    }

    private void setCellList(final ArrayList<ItemRow> list)
    {
        this.cellList = list;
    }

    /**
     * Keeps the given array and also copies its elements into a new ArrayList, which iterator
     * uses.
     */
    private void storeCells(final ItemRow[] cells)
    {
        this.cells = cells;
        final ArrayList<ItemRow> list = new ArrayList<ItemRow>();

        for(final ItemRow itemRow : cells)
        {
            list.add(itemRow);
        }

        this.setCellList(list);
    }

    private void setInflater(final LayoutInflater inflater)
    {
        this.inflater = inflater;
    }

    /**
     * Sets the mode first because setMode resets columns to 1, so the given column count is
     * applied last; the single layout id goes to cell layouts in CELL mode and to row layouts
     * otherwise.
     */
    public TableGrid configure(final LayoutMode mode, final int layoutId, final int columnCount, final ViewProvider listener)
    {
        this.setMode(mode);
        if(mode == LayoutMode.CELL)
        {
            this.setCellLayouts(layoutId);
        }
        else
        {
            this.setRowLayouts(layoutId);
        }

        this.setListener(listener);
        this.setColumns(columnCount);
        return this;
    }

    /**
     * Configure layout and mode
     * @param mode The mode used
     * @param layoutId Layout resource id
     * @param listener Listener callback, where create view for layout
     */
    public TableGrid configure(final LayoutMode mode, final int layoutId, final ViewProvider listener)
    {
        // Columns are left at 0 here; CELL mode needs a positive count set afterwards, while build
        // forces ROW mode to 1.
        this.configure(mode, layoutId, 0, listener);
        return this;
    }

    /**
     * QTDE de colunas
     * */
    public TableGrid setColumns(final int columnCount)
    {
        this.columns = columnCount;
        return this;
    }

    public TableGrid setListener(final ViewProvider listener)
    {
        this.listener = listener;
        return this;
    }

    public TableGrid setMode(final LayoutMode mode)
    {
        this.mode = mode;
        // Every mode change resets columns to 1, so setColumns must come after setMode.
        this.setColumns(1);
        return this;
    }

    public TableGrid setRowLayouts(final int... rowLayouts)
    {
        this.rowLayouts = rowLayouts;
        return this;
    }

    public TableGrid setShrinkAll(final boolean value)
    {
        this.shrinkAll = value;
        return this;
    }

    public TableGrid setStretchAll(final boolean value)
    {
        this.stretchAll = value;
        return this;
    }

    /**
     * Copies the iterable into an array in one pass, then stores it through setCells.
     */
    public TableGrid setCellsFromIterable(final Iterable<ItemRow> cells)
    {

        final List<ItemRow> list = new ArrayList<ItemRow>();
        for(final ItemRow itemRow : cells)
        {
            list.add(itemRow);
        }

        this.setCells(list.toArray(new ItemRow[list.size()]));
        return this;
    }

    public TableGrid setCells(final ItemRow... cells)
    {
        this.storeCells(cells);
        return this;
    }

    /**
     * Requires cells and a listener, else it throws AppException; then it clears, sizes, builds
     * and fills the table in that order, because fillViews reads the rows that buildRows makes.
     */
    public TableGrid build()
    {

        if(this.getCells() == null)
        {
            throw new AppException("Datamodels not setted");
        }

        if(this.getListener() == null)
        {
            throw new AppException("setOnViewListener não definido");
        }

        if(this.getMode() == LayoutMode.ROW)
        {
            // ROW mode always uses one column, whatever count was set before.
            this.setColumns(1);
        }

        this.applyColumnStretch();
        this.buildRows();
        this.fillViews();

        return this;
    }

    public ItemRow[] getCells()
    {
        return this.cells;
    }

    /**
     * Throws NullPointerException until cells are set.
     */
    public int getCount()
    {
        return this.getCells().length;
    }

    @Override
    public Iterator<ItemRow> iterator()
    {
        // Iterates the list copy made in setCells, so setCells must be called first.
        return this.getCellList().iterator();
    }

    public TableRow[] getRows()
    {
        return this.rows;
    }

    public TableGrid setCellLayouts(final int... cellLayouts)
    {
        this.cellLayouts = cellLayouts;
        return this;
    }

    /**
     * Create new TableGrid with default configurations<br>
     * mode = Cell
     * shrinkAll = true
     * stretchAll = true
     * columns = 3
     * @param table Table where create views
     */
    public TableGrid(final TableLayout table)
    {
        // Order matters: setMode resets columns to 1, so setColumns(3) must follow it; row layouts
        // start empty, which gives plain rows, and cell layouts stay null until configured.
        this.setTable(table);
        this.setInflater(((Activity) AppConfig.context).getLayoutInflater());
        this.setRowLayouts();
        this.setMode(LayoutMode.CELL);
        this.setColumns(3);
        this.setShrinkAll(true);
        this.setStretchAll(true);
    }
}
