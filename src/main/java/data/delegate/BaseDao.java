/*
 * Maps one database table to a bound Record and runs selects, counts and key-based loads and
 * updates against it through DatabaseHelper. The table name is derived from the concrete class's
 * name when the object is constructed. Each call to bindRecord rebuilds the primary-key columns
 * from the table schema and copies in whatever key values the bound record holds. Queries are
 * built by turning record fields or key columns into conditions joined by AND. bindRecord must run
 * before any method that reads the record or the primary key, because both start out null.
 */
package data.delegate;

import app.loader.AppConfig;
import app.loader.AppException;
import db.Column;
import db.Columns;
import db.DatabaseConfig;
import db.DatabaseHelper;
import db.OrderBy;
import db.Page;
import db.QueryBuilder;
import db.Table;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseDao {
    private DatabaseConfig database;
    private Table table;
    /**
     * Copies of the table's primary-key columns that carry the bound record's values where they
     * are set. loadPrimaryKey rebuilds this array.
     */
    private Column[] primaryKey;
    private Record record;

    /**
     * Walks the array until indexing past its end throws, so conditions must not be null. Each
     * column after the first is preceded by AND. An empty array yields zero conditions and is
     * rejected, which is why callers check for fields before calling this.
     */
    private QueryBuilder buildWhere(Column[] conditions) {
        QueryBuilder query = new QueryBuilder();
        for (int i = 0; true; i++) {

            Column condition = null;
            try {
                condition = conditions[i];
            } catch (ArrayIndexOutOfBoundsException ignored) {
                break;
            }

            if (i != 0)
                query.addConjunction(QueryBuilder.Conjunction.AND);
            query.addCondition(condition);
        }

        if (query.count() == 0)
            throw new AppException("Não foi gerada uma condição válida");
        return query;
    }

    /**
     * Fails with a key-specific message when no key columns exist, before buildWhere could reject
     * the empty array.
     */
    private QueryBuilder buildPrimaryKeyWhere() {
        if (getPrimaryKey().length == 0)
            throw new AppException("Não há nenhuma chave-primária definida");

        return buildWhere(getPrimaryKey());
    }

    /**
     * Uses the shared configuration from AppConfig. setDatabase must come before initTableName,
     * because the table is looked up in that database.
     */
    protected BaseDao() {
        DatabaseConfig databaseConfig = AppConfig.cacheStore;
        if (databaseConfig == null)
            throw new AppException("StaticStorage.mainDatabaseConfig é nulo");
        setDatabase(databaseConfig);
        initTableName();
    }

    protected BaseDao(DatabaseConfig databaseConfig) {
        setDatabase(databaseConfig);
        initTableName();
    }

    private void setPrimaryKey(Column[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    private void setTable(Table table) {
        this.table = table;
    }

    /**
     * Copies every schema column, so writing key values never changes the Table's own Column
     * objects. Only the key columns are kept.
     */
    private void loadPrimaryKey() {
        List<Column> columns = new ArrayList<>();
        for (Column column : getTable().getColumns()) {
            Column copy = new Column(column.getName(), column.getValue(), column.getType());
            if (column.isPrimaryKey())
                columns.add(copy);

            if (column.isAutoIncrement())
                recordAutoIncrement(copy);
        }

        if (columns.size() == 0)
            throw new AppException("Não foi definida nenhuma chave-primária");

        // A key value is taken from the bound record only when it is non-null there. Otherwise the
        // copy keeps the value it had in the schema column.
        for(int i = 0; i != columns.size(); i++) {
            String name = columns.get(i).getName();
            if (record.hasValues(name)) {
                columns.get(i).setValue(
                        record.getField(name).getValue());
            }
        }

        setPrimaryKey(columns.toArray(new Column[0]));
    }

    private void initTableName() {
        // Example: for data.delegate.ClientDAO the tail is ClientDAO, and dropping its last three
        // characters and lowercasing gives the table name client. A tail shorter than three
        // characters makes substring throw.
        String qualifiedName = getClass().getName();
        int lastDot = qualifiedName.lastIndexOf(".");
        if (lastDot == -1)
            throw new AppException();
        String tail = qualifiedName.substring(lastDot+1);

        tail = tail.substring(0, tail.length() - 3); // remove a referencia ao DAO
        setTableName(tail.toLowerCase(Locale.ROOT));
    }

    /**
     * Requires a non-null value in the bound record for every key column. It runs before key-based
     * load and update, so their WHERE clause is built only from values the record actually set.
     */
    private void checkPrimaryKeyDefined() {
        for (Column column : getPrimaryKey()) {
            if (!record.hasValues(column.getName()))
                throw new AppException("A chave primária \""+column.getName()+"\" não foi definida");
        }
    }

    /**
     * Wraps the engine's page in a QueryResult and passes this DAO, so the result rows are created
     * as instances of the bound record's class.
     */
    protected QueryResult select(QueryBuilder query, OrderBy orderBy, int pageSize, int pageNumber) {
        Page page = getEngine().selectPage(getTable(), query, orderBy, pageSize, pageNumber);
        return new QueryResult(
                page.getPageSize(),
                page.getPageNumber(),
                page.getTotalCount(),
                page.getItems(), this
        );
    }

    protected Record[] fetchRecords() {
        QueryBuilder builder;
        // Each field of the bound record becomes an AND-joined condition. A record with no fields
        // gets an empty builder instead, because buildWhere throws on zero conditions.
        if (getRecord().getFields().length > 0) {
            builder = buildWhere(getRecord().getFields());
        } else {
            builder = new QueryBuilder();
        }

        Columns[] fetched = getEngine().selectAll(getTable(), builder, null);
        // Array.newInstance uses the record's runtime class, so the final cast returns an array of
        // that subclass. Each element is a fresh instance made through its public no-argument
        // constructor and filled with one fetched row's columns.
        Object rows = Array.newInstance(getRecord().getClass(), fetched.length);
        for (int i = 0; i != fetched.length; i++) {
            try {
                Record value = (Record) Class.forName(getRecord().getClass().getName()).newInstance();
                value.setFields(fetched[i].getColumns());
                Array.set(rows, i, value);
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e.getStackTrace());
            }
        }

        return (Record[]) rows;
    }

    protected int count() {
        QueryBuilder builder;
        // Builds the same conditions as fetchRecords, including the empty builder for a record
        // with no fields.
        if (getRecord().getFields().length > 0) {
            builder = buildWhere(getRecord().getFields());
        } else {
            builder = new QueryBuilder();
        }
        return getEngine().count(getTable(), builder);
    }

    protected DatabaseHelper getEngine() {
        return DatabaseHelper.instanceFor(getDatabase());
    }

    protected DatabaseConfig getDatabase() {
        return database;
    }

    protected Record getRecord() {
        return record;
    }

    protected Column[] getPrimaryKey() {
        return primaryKey;
    }

    protected Table getTable() {
        return table;
    }

    private void recordAutoIncrement(Column column) {
    }

    /**
     * Carrega uma entidade pela chave primária
     * @return true se uma linha foi encontrada
     */
    protected boolean loadOne() {
        // Example: two matching rows throw, zero rows return false and leave the record unchanged,
        // and one row replaces the record's fields with that row's columns.
        checkPrimaryKeyDefined();
        Columns[] select = getEngine().selectAll(getTable(), buildPrimaryKeyWhere(), null);
        if (select.length > 1)
            throw new AppException(
                    "Retornou mais de 1 linha. Verifique a estrutura da tabela " +
                            getTable().getName() + " no banco " + getDatabase().getName());
        if (select.length == 0) {
            return false;
        }
        getRecord().setFields(select[0].getColumns());
        return true;
    }

    protected void setDatabase(DatabaseConfig database) {
        // Rejects null, so later getTable and getEngine calls always have a database.
        if (database == null)
            throw new AppException("Parâmetro é nulo");

        this.database = database;
    }

    /**
     * Rebinding also rebuilds the primary key from the new record's values. It returns this for
     * chaining.
     */
    protected BaseDao bindRecord(Record record) {
        this.record = record;
        loadPrimaryKey();
        return this;
    }

    protected BaseDao setTableName(String name) {
        setTable(getDatabase().getTable(name));
        return this;
    }

    protected boolean update() {
        // Key values must be set. The WHERE clause comes from the key copies that bindRecord
        // loaded.
        checkPrimaryKeyDefined();
        return getEngine().update(getRecord(), buildPrimaryKeyWhere());
    }

    protected boolean updateWhere(Record criteria) {
        QueryBuilder query;
        // Filters by the given criteria record rather than by the key. An empty criteria record
        // produces a builder with no conditions.
        if (criteria.getFields().length > 0) {
            query = buildWhere(criteria.getFields());
        } else {
            query = new QueryBuilder();
        }
        return getEngine().update(getRecord(), query);
    }
}
