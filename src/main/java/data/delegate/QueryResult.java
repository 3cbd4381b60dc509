/*
 * Extends a database Page by converting its rows to Record objects of the same class as the DAO's
 * bound record. Callers get typed rows alongside the page size, page number and total count.
 */
package data.delegate;

import app.loader.AppException;
import db.Columns;
import db.Page;

import java.lang.reflect.Array;

public class QueryResult extends Page {
    private Record[] rows;
    private BaseDao dao;

    protected QueryResult(int pageSize, int pageNumber, int totalCount, Columns[] items, BaseDao dao) {
        super(pageSize, pageNumber, totalCount, items);
        setDao(dao);
        buildRows();
    }

    /**
     * Runs from the constructor after super and setDao have stored the items and the DAO. Each row
     * is a fresh instance built through the record class's public no-argument constructor.
     */
    private void buildRows() {
        Columns[] items = getItems();
        int count = items.length;
        Class<?> type = getDao().getRecord().getClass();
        Object array = Array.newInstance(type, count);
        for (int i = 0; i != count; i++) {
            try {
                Record instance = (Record) Class.forName(getDao().getRecord().getClass().getName()).newInstance();
                instance.setFields(getItems()[i].getColumns());
                Array.set(array, i, instance);
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e.getStackTrace());
            }
        }

        setRows((Record[]) array);
    }

    private BaseDao getDao() {
        return dao;
    }

    private void setDao(BaseDao dao) {
        this.dao = dao;
    }

    private void setRows(Record[] rows) {
        this.rows = rows;
    }

    public Record[] getRows() {
        return rows;
    }
}
