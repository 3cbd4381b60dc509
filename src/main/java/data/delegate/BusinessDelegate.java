/*
 * Gives callers a record-centred facade over a data-access object. The constructor trims the given
 * record, loads a DAO class chosen by naming convention and binds the record to it. Queries,
 * loads, counts and updates all go through getDao, which rebinds the same record each time, so the
 * DAO's primary-key values follow the record's current fields. Key-based load and update first run
 * FieldValidator. It checks each primary-key field against range or length rules taken from a
 * FieldSpec and from the column type in the database schema. The nested FieldType and FieldSpec
 * describe those rules.
 */
package data.delegate;

import app.loader.AppException;
import db.Column;
import db.OrderBy;
import db.QueryBuilder;

import java.util.Locale;

public abstract class BusinessDelegate {
    private BaseDao dao;
    private FieldValidator validator;
    /**
     * Optional record that resolveCriteria returns in place of the bound record. update and
     * updateWhere reset it to null.
     */
    private Record criteria;
    private Record record;

    /**
     * Orders by every primary-key column, ascending and in key order, then runs the unpaged query.
     */
    public QueryResult findAll(QueryBuilder query) {
        OrderBy orderBy = new OrderBy();
        for (Column column : getDao().getPrimaryKey()) {
            orderBy.orderBy(column.getName(), OrderBy.Direction.ASC);
        }
        return findOrdered(query, orderBy);
    }

    public QueryResult findPage(QueryBuilder query, int pageSize, int pageNumber) {
        return query(query, null, pageSize, pageNumber);
    }

    public QueryResult findOrdered(QueryBuilder query, OrderBy orderBy) {
        // Page size 0 and page number 1 are the values that every unpaged variant here passes.
        return query(query, orderBy, 0, 1);
    }

    public QueryResult query(QueryBuilder query, OrderBy orderBy, int pageSize, int pageNumber) {
        return getDao().select(query, orderBy, pageSize, pageNumber);
    }

    public QueryResult findAllOrdered(OrderBy orderBy) {
        return findAllOrderedPage(orderBy, 0, 1);
    }

    public QueryResult findAllOrderedPage(OrderBy orderBy, int pageSize, int pageNumber) {
        // An empty QueryBuilder adds no conditions to the select.
        return query(new QueryBuilder(), orderBy, pageSize, pageNumber);
    }

    public Record[] loadAll() {
        // Clears whatever resolveCriteria returns. With no criteria set, that is the delegate's
        // own record, so the fetch that follows has no field conditions and the record is left
        // empty.
        resolveCriteria().clear();
        return getRecords();
    }

    public Record[] getRecords() {
        return getDao().fetchRecords();
    }

    public int count() {
        return getDao().count();
    }

    protected Record getRecord() {
        return record;
    }

    /**
     * Every access rebinds the record, so changes made to it since the last call reach the DAO's
     * key values. Each access also reloads the key columns from the schema.
     */
    protected BaseDao getDao() {
        dao.bindRecord(record);
        return dao;
    }

    public Record resolveCriteria() {
        // Falls back to the DAO's bound record, which is this delegate's record once getDao has
        // rebound it.
        return getCriteria() != null ? getCriteria() : getDao().getRecord();
    }

    public String getEntityName() {
        String qualifiedName = getClass().getName();
        int lastDot = qualifiedName.lastIndexOf(".");
        if (lastDot == -1)
            throw new AppException();
        String tail = qualifiedName.substring(lastDot+1);

        // Example: for a delegate class named ClientXY, dropping the last two characters and
        // lowercasing with the default locale gives client.
        tail = tail.substring(0, tail.length() - 2); // remove the two-character class suffix
        return tail.toLowerCase(Locale.getDefault());
    }

    protected FieldValidator getValidator() {
        return validator;
    }

    private Record getCriteria() {
        return criteria;
    }

    private void setDao(BaseDao dao) {
        this.dao = dao;
    }

    private void setCriteria(Record criteria) {
        this.criteria = criteria;
    }

    protected BusinessDelegate withCriteria(Record criteria) {
        setCriteria(criteria);
        return this;
    }

    private void setValidator(FieldValidator validator) {
        this.validator = validator;
    }

    /**
     * Builds the DAO class name from the same package plus the class name minus its last two
     * characters plus DAO. For example, data.delegate.ClientXY loads data.delegate.ClientDAO,
     * whose BaseDao constructor then derives the table name client.
     */
    private void initDao() {
        String qualifiedName = getClass().getName();
        int lastDot = qualifiedName.lastIndexOf(".");
        if (lastDot == -1)
            throw new AppException();
        lastDot += 1;
        String pack = qualifiedName.substring(0, lastDot);
        String tail = qualifiedName.substring(lastDot);

        tail = tail.substring(0, tail.length() - 2); // remove the two-character class suffix
        tail += "DAO";

        try {
            // Class.forName with newInstance needs an accessible no-argument constructor. Any
            // failure, including a missing class or a failed cast, is rethrown as AppException
            // carrying only the message.
            setDao((BaseDao) Class.forName(pack + tail).newInstance());
            // The record must already be assigned. The constructor ensures this by setting it
            // before calling initDao.
            getDao().bindRecord(record);
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }

    }

    protected BusinessDelegate setPageSize(int pageSize) {
        return this;
    }

    public boolean load() {
        // Validation runs before the lookup, so an unset key fails before any query runs.
        getValidator().validateAll();
        return getDao().loadOne();
    }

    public boolean update() {
        getValidator().validateAll();
        // Dropping the criteria makes later resolveCriteria calls fall back to the bound record.
        withCriteria(null);
        return getDao().update();
    }

    public boolean updateWhere(Record criteria) {
        // Requires at least one field in the bound record. Unlike update, no FieldValidator check
        // runs here.
        if (getRecord().getFields().length == 0)
            throw new AppException("Nenhum campo definido");

        withCriteria(null);
        return getDao().updateWhere(criteria);
    }

    /**
     * Codes 1 to 6 match the Column.ColumnType codes that toFieldType maps from.
     */
    public enum FieldType {
        NULL(1),
        INTEGER(2),
        REAL(3),
        TEXT(4),
        BLOB(5),
        NUMERIC(6);

        private int code;

        FieldType(int code) {
            setCode(code);
        }

        private void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Describes one field's validation rules. A min or max of 0 means that bound is not checked,
     * and the flags choose how a missing value is handled. As an inner class, it needs an
     * enclosing BusinessDelegate instance.
     */
    public class FieldSpec {
        private String name;
        private FieldType type;
        private int min;
        private int max;
        private boolean optional;
        private boolean lenient;
        private boolean timestamp;
        private boolean url;

        public FieldSpec(String name) {
            this(name, null);
        }

        /**
         * Defaults are no bounds, required, not lenient and not a timestamp, and url stays false.
         */
        public FieldSpec(String name, FieldType type) {
            setName(name);
            setType(type);
            setMin(0);
            setMax(0);
            setOptional(false);
            setLenient(false);
            setTimestamp(false);
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setType(FieldType type) {
            this.type = type;
        }
        
        public String getName() {
            return name;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        protected FieldType getType() {
            return type;
        }

        public boolean isOptional() {
            return optional;
        }

        public boolean isLenient() {
            return lenient;
        }

        public boolean isTimestamp() {
            return timestamp;
        }

        public boolean isUrl() {
            return url;
        }

        public FieldSpec setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public FieldSpec setMax(int max) {
            this.max = max;
            return this;
        }

        public FieldSpec setMin(int min) {
            this.min = min;
            return this;
        }

        public FieldSpec setLenient(boolean lenient) {
            this.lenient = lenient;
            return this;
        }

        public FieldSpec setTimestamp(boolean timestamp) {
            this.timestamp = timestamp;
            return this;
        }

    }

    /**
     * Validates fields of the enclosing delegate's record one FieldSpec at a time. The current
     * spec is held in a field, so validate must set it before any check method runs.
     */
    public class FieldValidator {
        private BusinessDelegate delegate;
        private FieldSpec spec;

        public FieldValidator(BusinessDelegate delegate) {
            setDelegate(delegate);
        }

        private void setDelegate(BusinessDelegate delegate) {
            this.delegate = delegate;
        }

        private void setSpec(FieldSpec spec) {
            this.spec = spec;
        }

        private BusinessDelegate getDelegate() {
            return delegate;
        }

        private FieldSpec getSpec() {
            return spec;
        }

        /**
         * Writes the current Unix time in seconds, cast to int, into the field.
         */
        private void stampNow() {
            getDelegate().getRecord()
                    .putValue(getSpec().getName(), (int) (System.currentTimeMillis() / 1000));
        }

        private void clampToMin() {
            getDelegate().getRecord().putValue(getSpec().getName(), getSpec().getMin());
        }

        /**
         * Parses the value's string form as an int, so a non-numeric value throws
         * NumberFormatException. Each bound applies only when it is positive. Example: with min 1
         * and value "0" this throws, unless the spec is lenient, in which case the field is
         * overwritten with 1.
         */
        private void checkRange() {
            Column field = getDelegate().getRecord().getField(getSpec().getName());
            Object value = field.getValue();
            if (getSpec().getMin() > 0 && Integer.parseInt(value.toString()) < getSpec().getMin()) {
                if (!getSpec().isLenient())
                    throw new AppException(
                            "Valor do campo " + getSpec().getName() + " deve ser de pelo menos " + getSpec().getMin());
                clampToMin();
            }

            if (getSpec().getMax() > 0 && Integer.parseInt(value.toString()) > getSpec().getMax()) {
                if (!getSpec().isLenient())
                    throw new AppException(
                            "Valor do campo " + getSpec().getName() + " deve ser menor que " + getSpec().getMax());
                clampToMin();
            }
        }

        /**
         * Bounds are inclusive character counts. With min 3 and max 10, "ab" and an 11-character
         * string throw, while "abc" passes.
         */
        private void checkLength() {
            Column field = getDelegate().getRecord().getField(getSpec().getName());
            String value = field.getValue().toString();
            if (getSpec().getMin() > 0 && value.length() < getSpec().getMin())
                throw new AppException("Comprimento do campo " + getSpec().getName() + " deve ser de pelo menos "
                        + getSpec().getMin() + " caracteres");
            if (getSpec().getMax() > 0 && value.length() > getSpec().getMax())
                throw new AppException("Comprimento do campo " + getSpec().getName() + " deve ser de no máximo "
                        + getSpec().getMax() + " caracteres");
        }

        private FieldType toFieldType(Column.ColumnType columnType) {
            FieldType result;
            // Maps by numeric code rather than by enum constant, and any code outside 1 to 6
            // throws.
            switch (columnType.getCode()) {
                case 1:
                    result = FieldType.NULL;
                    break;
                case 3:
                    result = FieldType.REAL;
                    break;
                case 2:
                    result = FieldType.INTEGER;
                    break;
                case 4:
                    result = FieldType.TEXT;
                    break;
                case 5:
                    result = FieldType.BLOB;
                    break;
                case 6:
                    result = FieldType.NUMERIC;
                    break;
                default:
                    throw new AppException("Type em BusinessDelegate não mapeado");
            }
            return result;
        }

        /**
         * An absent field and a null value both count as missing, but an empty string does not.
         */
        private boolean isMissing() {
            Column field = getDelegate().getRecord().getField(getSpec().getName());
            if (field == null)
                return true;
            return field.getValue() == null;
        }

        private FieldValidator checkUrl() {
            Column field = getDelegate().getRecord().getField(getSpec().getName());
            String value = field.getValue().toString();
            if (value.length() < 5 || !value.contains("://"))
                throw new AppException(String.format("Campo %s não representa uma url válida", getSpec().getName()));
            return this;
        }

        /**
         * Missing values are resolved in a fixed order. An optional field skips all checks, a
         * lenient one gets min written, a timestamp one gets the current time, and anything else
         * throws. Present values get the URL check first, then a type check.
         */
        private FieldValidator validate(FieldSpec fieldSpec) {
            setSpec(fieldSpec);
            if (isMissing()) {
                if (fieldSpec.isOptional())
                    return this;

                if (fieldSpec.isLenient()) {
                    clampToMin();
                    return this;
                }

                if (fieldSpec.isTimestamp()) {
                    stampNow();
                    return this;
                }

                throw new AppException("Campo \"" + fieldSpec.getName() + "\" não foi definido");
            }

            if (fieldSpec.isUrl())
                checkUrl();

            FieldType type;
            if (fieldSpec.getType() != null)
                type = fieldSpec.getType();
            else {
                // Without an explicit type, the column type is read from the database schema for
                // this table and field.
                type = toFieldType(getDelegate().getDao().getDatabase().getColumnTypeByNames(
                        getDelegate().getDao().getTable().getName(), fieldSpec.getName()));
            }

            // Only INTEGER and TEXT have checks. A REAL, BLOB, NUMERIC or NULL field throws here.
            switch (type.getCode()) {
                case 2:
                    checkRange();
                    break;
                case 4:
                    checkLength();
                    break;
                default:
                    throw new AppException("Método para analisar " + type + " ainda não foi implementado");
            }

            return this;
        }

        public FieldValidator validateAll() {
            // Only primary-key fields are checked, each as required with min 1 and with its type
            // read from the schema. So an integer key must be at least 1, and a text key at least
            // one character long.
            for (Column column : getDelegate().getDao().getPrimaryKey()) {
                FieldSpec fieldSpec = new FieldSpec(column.getName());
                fieldSpec.setMin(1);
                validate(fieldSpec);
            }
            return this;
        }
    }

    /**
     * The record is trimmed and stored before initDao, because initDao binds it to the new DAO.
     * The validator is created last, since its checks go through getDao.
     */
    public BusinessDelegate(Record record) {
        record.trimAll();
        this.record = record;
        initDao();
        setValidator(new FieldValidator(this));
        setPageSize(0);
   }
}
