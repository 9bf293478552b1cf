/*
 * Part of the stand-in for the Alibaba Cloud Tablestore service (see TablestoreStub): one table held in
 * memory, its rows ordered by primary key with one version of each column, and the search indexes
 * defined on it. Not the real service.
 */
package stubs.tablestore;

import com.alicloud.openservices.tablestore.core.protocol.OtsFilter;
import com.alicloud.openservices.tablestore.core.protocol.OtsInternalApi;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferCell;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferConsts;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferConversion;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferInputStream;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferRow;
import com.alicloud.openservices.tablestore.core.protocol.Search;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.PrimaryKey;
import com.alicloud.openservices.tablestore.model.PrimaryKeyColumn;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.Row;
import com.alicloud.openservices.tablestore.model.search.query.BoolQuery;
import com.alicloud.openservices.tablestore.model.search.query.MatchAllQuery;
import com.alicloud.openservices.tablestore.model.search.query.Query;
import com.alicloud.openservices.tablestore.model.search.query.TermQuery;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

class StubTable {

    final OtsInternalApi.TableMeta meta;
    final OtsInternalApi.TableOptions options;
    final Map<String, Search.IndexSchema> indexes = new LinkedHashMap<>();
    private final TreeMap<PrimaryKey, Map<String, Column>> rows = new TreeMap<>();

    StubTable(OtsInternalApi.TableMeta meta, OtsInternalApi.TableOptions options) {
        this.meta = meta;
        this.options = options;
    }

    /** Applies a put, update or delete row change as the SDK encodes it. */
    void write(OtsInternalApi.OperationType type, PlainBufferRow change) throws IOException {
        PrimaryKey pk = checkKey(PlainBufferConversion.toPrimaryKey(change.getPrimaryKey()), false);
        if (type == OtsInternalApi.OperationType.DELETE) {
            rows.remove(pk);
            return;
        }
        Map<String, Column> row = type == OtsInternalApi.OperationType.PUT || !rows.containsKey(pk)
                ? new TreeMap<>() : rows.get(pk);
        long now = System.currentTimeMillis();
        for (PlainBufferCell cell : change.getCells()) {
            String name = cell.getCellName();
            if (cell.hasCellType() && cell.getCellType() == PlainBufferConsts.INCREMENT) {
                // This stub rejects increment cells, while the Tablestore service applies them as
                // atomic additions to a long column.
                throw TablestoreStub.invalid("Increment is not supported: " + name);
            } else if (cell.hasCellType()) {
                row.remove(name);
            } else {
                // Only one version per column is kept here, so a new cell replaces the old one,
                // whereas the service keeps versions up to the table's max versions.
                row.put(name, new Column(name, cell.getCellValue(), cell.hasCellTimestamp() ? cell.getCellTimestamp() : now));
            }
        }
        rows.put(pk, row);
    }

    Row get(PrimaryKey pk, Collection<String> columns, OtsFilter.Filter filter) throws IOException {
        Map<String, Column> row = rows.get(checkKey(pk, false));
        return row == null || !passes(row, filter) ? null : toRow(pk, row, columns);
    }

    /**
     * Adds to out, in the scan's direction, at most limit rows from start (inclusive) to end (exclusive)
     * that pass the filter, and returns the key to go on from, or null when the range is done.
     */
    PrimaryKey range(PrimaryKey start, PrimaryKey end, boolean backward, int limit, Collection<String> columns,
                     OtsFilter.Filter filter, List<Row> out) throws IOException {
        checkKey(start, true);
        checkKey(end, true);
        NavigableMap<PrimaryKey, Map<String, Column>> scan = backward
                ? rows.subMap(end, false, start, true).descendingMap() : rows.subMap(start, true, end, false);
        for (Map.Entry<PrimaryKey, Map<String, Column>> entry : scan.entrySet()) {
            // The only cap here is limit, while the service also ends a reply at 5000 rows or 4 MB
            // and returns the next start key.
            if (out.size() == limit) {
                return entry.getKey();
            }
            if (passes(entry.getValue(), filter)) {
                out.add(toRow(entry.getKey(), entry.getValue(), columns));
            }
        }
        return null;
    }

    /** The rows that match the query, in primary key order. */
    List<Row> search(Query query, Search.IndexSchema schema, Collection<String> columns) throws IOException {
        List<Row> hits = new ArrayList<>();
        // Search reads the live rows at once, whereas the service's search index picks up writes
        // after a short sync delay.
        for (Map.Entry<PrimaryKey, Map<String, Column>> entry : rows.entrySet()) {
            if (matches(query, entry.getKey(), entry.getValue(), schema)) {
                hits.add(toRow(entry.getKey(), entry.getValue(), columns));
            }
        }
        return hits;
    }

    private boolean matches(Query query, PrimaryKey pk, Map<String, Column> row, Search.IndexSchema schema)
            throws IOException {
        if (query instanceof MatchAllQuery) {
            return true;
        }
        if (query instanceof BoolQuery) {
            // Only must clauses are checked here; should, must-not and filter clauses are ignored,
            // while the service applies them.
            List<Query> must = ((BoolQuery) query).getMustQueries();
            for (Query q : must == null ? Collections.<Query>emptyList() : must) {
                if (!matches(q, pk, row, schema)) {
                    return false;
                }
            }
            return true;
        }
        if (query instanceof TermQuery) {
            TermQuery term = (TermQuery) query;
            return fieldValues(term.getFieldName(), pk, row, schema).contains(term.getTerm());
        }
        throw TablestoreStub.invalid("Query type is not supported: " + query.getQueryType());
    }

    /** A field's indexed values: the elements of the JSON array it holds when its schema says is_array. */
    private static List<ColumnValue> fieldValues(String field, PrimaryKey pk, Map<String, Column> row,
                                                 Search.IndexSchema schema) throws IOException {
        ColumnValue value = pk.contains(field) ? pk.getPrimaryKeyColumn(field).getValue().toColumnValue()
                : row.containsKey(field) ? row.get(field).getValue() : null;
        if (value == null) {
            return Collections.emptyList();
        }
        for (Search.FieldSchema fieldSchema : schema.getFieldSchemasList()) {
            if (fieldSchema.getFieldName().equals(field) && fieldSchema.getIsArray()) {
                List<ColumnValue> values = new ArrayList<>();
                for (String element : new Gson().fromJson(value.asString(), String[].class)) {
                    values.add(ColumnValue.fromString(element));
                }
                return values;
            }
        }
        return Collections.singletonList(value);
    }

    private static boolean passes(Map<String, Column> row, OtsFilter.Filter filter) throws IOException {
        if (filter == null) {
            return true;
        }
        // The service also accepts composite and column pagination filters, which this stub
        // rejects.
        if (filter.getType() != OtsFilter.FilterType.FT_SINGLE_COLUMN_VALUE) {
            throw TablestoreStub.invalid("Filter type is not supported: " + filter.getType());
        }
        OtsFilter.SingleColumnValueFilter single = OtsFilter.SingleColumnValueFilter.parseFrom(filter.getFilter());
        Column column = row.get(single.getColumnName());
        if (column == null) {
            return !single.getFilterIfMissing();
        }
        int c = column.getValue().compareTo(decodeValue(single.getColumnValue().toByteArray()));
        switch (single.getComparator()) {
            case CT_EQUAL:
                return c == 0;
            case CT_NOT_EQUAL:
                return c != 0;
            case CT_GREATER_THAN:
                return c > 0;
            case CT_GREATER_EQUAL:
                return c >= 0;
            case CT_LESS_THAN:
                return c < 0;
            case CT_LESS_EQUAL:
                return c <= 0;
            default:
                throw TablestoreStub.invalid("Comparator is not supported: " + single.getComparator());
        }
    }

    /** A filter's value: the type byte, then the value, with no length in front. */
    private static ColumnValue decodeValue(byte[] bytes) throws IOException {
        PlainBufferInputStream in = new PlainBufferInputStream(bytes);
        byte type = in.readRawByte();
        if (type == PlainBufferConsts.VT_INTEGER) {
            return ColumnValue.fromLong(in.readInt64());
        }
        if (type == PlainBufferConsts.VT_STRING) {
            return ColumnValue.fromString(in.readUTFString(in.readUInt32()));
        }
        // Only integer and string values are decoded here, while the service also compares double,
        // boolean and binary values.
        throw TablestoreStub.invalid("Filter value type is not supported: " + type);
    }

    /** Checks a key against the table's primary key schema; a range's bounds may be INF_MIN or INF_MAX. */
    private PrimaryKey checkKey(PrimaryKey pk, boolean bound) {
        List<OtsInternalApi.PrimaryKeySchema> schema = meta.getPrimaryKeyList();
        boolean ok = pk.size() == schema.size();
        for (int i = 0; ok && i < schema.size(); i++) {
            PrimaryKeyColumn column = pk.getPrimaryKeyColumn(i);
            PrimaryKeyValue value = column.getValue();
            ok = column.getName().equals(schema.get(i).getName()) && (value.isInfMin() || value.isInfMax()
                    ? bound : value.getType().name().equals(schema.get(i).getType().name()));
        }
        if (!ok) {
            throw TablestoreStub.invalid("Validate PK fail. Input: " + pk + ", table: " + meta.getTableName() + ".");
        }
        return pk;
    }

    /** The row with the named columns only, or all of them when columns is null. */
    private static Row toRow(PrimaryKey pk, Map<String, Column> row, Collection<String> columns) {
        List<Column> selected = new ArrayList<>();
        for (Column column : row.values()) {
            if (columns == null || columns.contains(column.getName())) {
                selected.add(column);
            }
        }
        return new Row(pk, selected);
    }
}
