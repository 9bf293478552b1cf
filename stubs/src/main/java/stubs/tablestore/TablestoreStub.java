/*
 * Stand-in for the Alibaba Cloud Tablestore service, which can't be had on these machines. Not the real
 * service: a small in-memory server on 127.0.0.1 that speaks the SDK's own protocol (protobuf bodies
 * over HTTP POST /<Action>, rows in PlainBuffer, signed responses), built on the SDK's own protocol
 * classes, so that the starter's repositories and the real SDK run unchanged against it. It serves what
 * they call: tables, single-row and range reads and writes, BatchWriteRow, and the search index of the
 * time-series meta tables. The tables that other systems own, user_profile and kafka_extracted_log,
 * exist from its start.
 *
 * Settings (system properties): stub.port (8090), stub.access-key-id (stub-access-key-id),
 * stub.access-key-secret (stub-access-key-secret), stub.instance-name (recommend).
 */
package stubs.tablestore;

import com.alicloud.openservices.tablestore.core.auth.HmacSHA1Signature;
import com.alicloud.openservices.tablestore.core.protocol.OtsFilter;
import com.alicloud.openservices.tablestore.core.protocol.OtsInternalApi;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferBuilder;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferCell;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferCodedInputStream;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferCodedOutputStream;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferConversion;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferInputStream;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferOutputStream;
import com.alicloud.openservices.tablestore.core.protocol.PlainBufferRow;
import com.alicloud.openservices.tablestore.core.protocol.Search;
import com.alicloud.openservices.tablestore.core.protocol.SearchQueryParser;
import com.alicloud.openservices.tablestore.core.utils.DateUtil;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.PrimaryKey;
import com.alicloud.openservices.tablestore.model.PrimaryKeyColumn;
import com.alicloud.openservices.tablestore.model.Row;
import com.aliyun.ots.thirdparty.com.google.protobuf.ByteString;
import com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException;
import com.aliyun.ots.thirdparty.com.google.protobuf.Message;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class TablestoreStub {

    /** The most rows that one GetRange answer holds, as the service caps it. */
    private static final int MAX_RANGE_ROWS = 5000;

    /**
     * Every response reports one read and one write capacity unit, whatever the call read or
     * wrote; the service instead reports the units that the operation and the rows' sizes actually
     * consume.
     */
    private static final OtsInternalApi.ConsumedCapacity CONSUMED = OtsInternalApi.ConsumedCapacity.newBuilder()
            .setCapacityUnit(OtsInternalApi.CapacityUnit.newBuilder().setRead(1).setWrite(1)).build();

    private final String accessKeyId;
    private final String accessKeySecret;
    private final String instanceName;
    private final Map<String, StubTable> tables = new HashMap<>();
    private final HttpServer server;

    public TablestoreStub(int port, String accessKeyId, String accessKeySecret, String instanceName) throws IOException {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.instanceName = instanceName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        createTable("user_profile", "user_id");
        createTable("kafka_extracted_log", "user_id", "event_time", "tag");
    }

    public static void main(String[] args) throws Exception {
        TablestoreStub stub = new TablestoreStub(Integer.getInteger("stub.port", 8090),
                System.getProperty("stub.access-key-id", "stub-access-key-id"),
                System.getProperty("stub.access-key-secret", "stub-access-key-secret"),
                System.getProperty("stub.instance-name", "recommend"));
        stub.start();
        System.out.println("Tablestore stub serving instance " + stub.instanceName + " on http://127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void createTable(String name, String... integerKeys) {
        OtsInternalApi.TableMeta.Builder meta = OtsInternalApi.TableMeta.newBuilder().setTableName(name);
        for (String key : integerKeys) {
            meta.addPrimaryKey(OtsInternalApi.PrimaryKeySchema.newBuilder().setName(key)
                    .setType(OtsInternalApi.PrimaryKeyType.INTEGER));
        }
        tables.put(name, new StubTable(meta.build(),
                OtsInternalApi.TableOptions.newBuilder().setTimeToLive(-1).setMaxVersions(1).build()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] out;
        try {
            checkSignature(exchange.getRequestHeaders(), action);
            synchronized (this) {
                out = dispatch(action, body).toByteArray();
            }
        } catch (StubError e) {
            status = e.status;
            out = error(e.code, e.getMessage());
        } catch (IOException | IllegalArgumentException e) {
            status = 400;
            out = error("OTSParameterInvalid", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = error("OTSInternalServerError", e.toString());
        }
        reply(exchange, action, status, out);
    }

    private Message dispatch(String action, byte[] body) throws IOException {
        switch (action) {
            case "CreateTable": {
                OtsInternalApi.CreateTableRequest request = OtsInternalApi.CreateTableRequest.parseFrom(body);
                String name = request.getTableMeta().getTableName();
                if (tables.containsKey(name)) {
                    throw new StubError(409, "OTSObjectAlreadyExist", "Requested table already exists.");
                }
                // The meta and options are stored as sent, without the service's checks on them,
                // such as its limit of one to four primary key columns.
                tables.put(name, new StubTable(request.getTableMeta(), request.getTableOptions()));
                return OtsInternalApi.CreateTableResponse.getDefaultInstance();
            }
            case "DescribeTable": {
                StubTable table = table(OtsInternalApi.DescribeTableRequest.parseFrom(body).getTableName());
                // Reserved throughput is always reported as zero read, zero write and a last
                // increase time of zero, not the throughput the table was created with, as the
                // service would report.
                return OtsInternalApi.DescribeTableResponse.newBuilder().setTableMeta(table.meta)
                        .setTableOptions(table.options)
                        .setReservedThroughputDetails(OtsInternalApi.ReservedThroughputDetails.newBuilder()
                                .setCapacityUnit(OtsInternalApi.CapacityUnit.newBuilder().setRead(0).setWrite(0))
                                .setLastIncreaseTime(0))
                        .build();
            }
            case "PutRow": {
                OtsInternalApi.PutRowRequest request = OtsInternalApi.PutRowRequest.parseFrom(body);
                table(request.getTableName()).write(OtsInternalApi.OperationType.PUT, row(request.getRow()));
                return OtsInternalApi.PutRowResponse.newBuilder().setConsumed(CONSUMED).build();
            }
            case "UpdateRow": {
                OtsInternalApi.UpdateRowRequest request = OtsInternalApi.UpdateRowRequest.parseFrom(body);
                table(request.getTableName()).write(OtsInternalApi.OperationType.UPDATE, row(request.getRowChange()));
                return OtsInternalApi.UpdateRowResponse.newBuilder().setConsumed(CONSUMED).build();
            }
            case "DeleteRow": {
                OtsInternalApi.DeleteRowRequest request = OtsInternalApi.DeleteRowRequest.parseFrom(body);
                table(request.getTableName()).write(OtsInternalApi.OperationType.DELETE, row(request.getPrimaryKey()));
                return OtsInternalApi.DeleteRowResponse.newBuilder().setConsumed(CONSUMED).build();
            }
            case "BatchWriteRow":
                return batchWriteRow(OtsInternalApi.BatchWriteRowRequest.parseFrom(body));
            case "GetRow": {
                OtsInternalApi.GetRowRequest request = OtsInternalApi.GetRowRequest.parseFrom(body);
                Row row = table(request.getTableName()).get(primaryKey(request.getPrimaryKey()),
                        columns(request.getColumnsToGetList()), request.hasFilter() ? filter(request.getFilter()) : null);
                return OtsInternalApi.GetRowResponse.newBuilder().setConsumed(CONSUMED)
                        .setRow(row == null ? ByteString.EMPTY : encode(Collections.singletonList(row))).build();
            }
            case "GetRange":
                return getRange(OtsInternalApi.GetRangeRequest.parseFrom(body));
            case "CreateSearchIndex": {
                Search.CreateSearchIndexRequest request = Search.CreateSearchIndexRequest.parseFrom(body);
                StubTable table = table(request.getTableName());
                if (table.indexes.containsKey(request.getIndexName())) {
                    throw new StubError(409, "OTSObjectAlreadyExist", "Requested index already exists.");
                }
                table.indexes.put(request.getIndexName(), request.getSchema());
                return Search.CreateSearchIndexResponse.getDefaultInstance();
            }
            case "ListSearchIndex": {
                String tableName = Search.ListSearchIndexRequest.parseFrom(body).getTableName();
                Search.ListSearchIndexResponse.Builder response = Search.ListSearchIndexResponse.newBuilder();
                for (String index : table(tableName).indexes.keySet()) {
                    response.addIndices(Search.IndexInfo.newBuilder().setTableName(tableName).setIndexName(index));
                }
                return response.build();
            }
            case "Search":
                return search(Search.SearchRequest.parseFrom(body));
            // Actions the service offers but this switch lacks, such as ListTable, DeleteTable,
            // UpdateTable and BatchGetRow, end here as a 400 error instead of being served.
            default:
                throw new StubError(400, "OTSUnsupportOperation", "Unsupported operation: " + action);
        }
    }

    /**
     * No cap on the number of rows in one batch is enforced here, while the service rejects a
     * BatchWriteRow of more than 200 rows.
     */
    private Message batchWriteRow(OtsInternalApi.BatchWriteRowRequest request) throws IOException {
        OtsInternalApi.BatchWriteRowResponse.Builder response = OtsInternalApi.BatchWriteRowResponse.newBuilder();
        for (OtsInternalApi.TableInBatchWriteRowRequest tableRequest : request.getTablesList()) {
            StubTable table = table(tableRequest.getTableName());
            OtsInternalApi.TableInBatchWriteRowResponse.Builder tableResponse =
                    OtsInternalApi.TableInBatchWriteRowResponse.newBuilder().setTableName(tableRequest.getTableName());
            for (OtsInternalApi.RowInBatchWriteRowRequest rowRequest : tableRequest.getRowsList()) {
                OtsInternalApi.RowInBatchWriteRowResponse.Builder rowResponse =
                        OtsInternalApi.RowInBatchWriteRowResponse.newBuilder().setIsOk(true).setConsumed(CONSUMED);
                try {
                    table.write(rowRequest.getType(), row(rowRequest.getRowChange()));
                } catch (StubError e) {
                    rowResponse.setIsOk(false).clearConsumed()
                            .setError(OtsInternalApi.Error.newBuilder().setCode(e.code).setMessage(e.getMessage()));
                }
                tableResponse.addRows(rowResponse);
            }
            response.addTables(tableResponse);
        }
        return response.build();
    }

    private Message getRange(OtsInternalApi.GetRangeRequest request) throws IOException {
        // Only the row count caps a page here; the service also ends a page once its data reaches
        // 4 MB, returning the next start key early.
        int limit = request.hasLimit() ? Math.min(request.getLimit(), MAX_RANGE_ROWS) : MAX_RANGE_ROWS;
        List<Row> rows = new ArrayList<>();
        PrimaryKey next = table(request.getTableName()).range(primaryKey(request.getInclusiveStartPrimaryKey()),
                primaryKey(request.getExclusiveEndPrimaryKey()),
                request.getDirection() == OtsInternalApi.Direction.BACKWARD, limit,
                columns(request.getColumnsToGetList()), request.hasFilter() ? filter(request.getFilter()) : null, rows);
        OtsInternalApi.GetRangeResponse.Builder response =
                OtsInternalApi.GetRangeResponse.newBuilder().setConsumed(CONSUMED).setRows(encode(rows));
        if (next != null) {
            response.setNextStartPrimaryKey(ByteString.copyFrom(PlainBufferBuilder.buildPrimaryKeyWithHeader(next)));
        }
        return response.build();
    }

    private Message search(Search.SearchRequest request) throws IOException {
        StubTable table = table(request.getTableName());
        Search.IndexSchema schema = table.indexes.get(request.getIndexName());
        if (schema == null) {
            throw new StubError(404, "OTSObjectNotExist", "Requested index does not exist.");
        }
        Search.SearchQuery query = Search.SearchQuery.parseFrom(request.getSearchQuery());
        Search.ColumnsToGet columnsToGet = request.getColumnsToGet();
        Collection<String> columns = columnsToGet.getReturnType() == Search.ColumnReturnType.RETURN_SPECIFIED
                ? columnsToGet.getColumnNamesList()
                : columnsToGet.getReturnType() == Search.ColumnReturnType.RETURN_NONE ? Collections.<String>emptyList() : null;
        List<Row> hits = table.search(SearchQueryParser.toQuery(query.getQuery().toByteArray()), schema, columns);
        // The next token names the offset that the next page starts at.
        int offset = query.hasToken() ? Integer.parseInt(query.getToken().toStringUtf8()) : query.getOffset();
        int end = Math.min(hits.size(), offset + (query.hasLimit() ? query.getLimit() : 10));
        Search.SearchResponse.Builder response = Search.SearchResponse.newBuilder()
                .setTotalHits(hits.size()).setIsAllSucceeded(true);
        for (int i = offset; i < end; i++) {
            response.addRows(encode(Collections.singletonList(hits.get(i))));
        }
        if (end < hits.size()) {
            response.setNextToken(ByteString.copyFromUtf8(String.valueOf(end)));
        }
        return response.build();
    }

    private StubTable table(String name) {
        StubTable table = tables.get(name);
        if (table == null) {
            throw new StubError(404, "OTSObjectNotExist", "Requested table does not exist.");
        }
        return table;
    }

    private static PlainBufferRow row(ByteString bytes) throws IOException {
        List<PlainBufferRow> rows = new PlainBufferCodedInputStream(
                new PlainBufferInputStream(bytes.asReadOnlyByteBuffer())).readRowsWithHeader();
        if (rows.size() != 1) {
            throw invalid("Expect one row, got " + rows.size() + ".");
        }
        return rows.get(0);
    }

    private static PrimaryKey primaryKey(ByteString bytes) throws IOException {
        return PlainBufferConversion.toPrimaryKey(row(bytes).getPrimaryKey());
    }

    private static Collection<String> columns(List<String> columnsToGet) {
        return columnsToGet.isEmpty() ? null : columnsToGet;
    }

    private static OtsFilter.Filter filter(ByteString bytes) throws InvalidProtocolBufferException {
        return OtsFilter.Filter.parseFrom(bytes);
    }

    /** Rows as PlainBuffer: one header, then each row with its primary key and columns. */
    private static ByteString encode(List<Row> rows) throws IOException {
        if (rows.isEmpty()) {
            return ByteString.EMPTY;
        }
        List<PlainBufferRow> plainRows = new ArrayList<>();
        int size = PlainBufferOutputStream.LITTLE_ENDIAN_32_SIZE;
        for (Row row : rows) {
            List<PlainBufferCell> pk = new ArrayList<>();
            List<PlainBufferCell> cells = new ArrayList<>();
            for (PrimaryKeyColumn column : row.getPrimaryKey().getPrimaryKeyColumns()) {
                pk.add(PlainBufferConversion.toPlainBufferCell(column));
            }
            for (Column column : row.getColumns()) {
                cells.add(PlainBufferConversion.toPlainBufferCell(column, false, false, false, (byte) 0));
            }
            PlainBufferRow plainRow = new PlainBufferRow(pk, cells, false);
            size += PlainBufferBuilder.computePlainBufferRow(plainRow);
            plainRows.add(plainRow);
        }
        PlainBufferOutputStream output = new PlainBufferOutputStream(size);
        PlainBufferCodedOutputStream coded = new PlainBufferCodedOutputStream(output);
        coded.writeHeader();
        for (PlainBufferRow plainRow : plainRows) {
            coded.writeRow(plainRow);
        }
        return ByteString.copyFrom(output.getBuffer());
    }

    /** The request must carry this stub's access key id and instance, signed with its secret. */
    private void checkSignature(Headers headers, String action) {
        TreeMap<String, String> otsHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            String name = header.getKey().toLowerCase();
            if (name.startsWith("x-ots-") && !name.equals("x-ots-signature")) {
                otsHeaders.put(name, header.getValue().get(0).trim());
            }
        }
        StringBuilder toSign = new StringBuilder("/").append(action).append("\nPOST\n\n");
        for (Map.Entry<String, String> header : otsHeaders.entrySet()) {
            toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        // Only the key id, the instance and the signature are checked; unlike the service, the
        // x-ots-date header is never compared with the clock, so a request carrying any date
        // passes.
        if (!accessKeyId.equals(otsHeaders.get("x-ots-accesskeyid"))
                || !instanceName.equals(otsHeaders.get("x-ots-instancename"))
                || !sign(toSign.toString()).equals(headers.getFirst("x-ots-signature"))) {
            throw new StubError(403, "OTSAuthFailed", "Signature mismatch, or unknown access key id or instance.");
        }
    }

    /** Sends the body with the headers that the SDK checks, signed as the service signs them. */
    private void reply(HttpExchange exchange, String action, int status, byte[] body) throws IOException {
        TreeMap<String, String> otsHeaders = new TreeMap<>();
        otsHeaders.put("x-ots-contentmd5", Base64.getEncoder().encodeToString(md5(body)));
        otsHeaders.put("x-ots-contenttype", "protocol buffer");
        otsHeaders.put("x-ots-date", DateUtil.getCurrentIso8601Date());
        otsHeaders.put("x-ots-requestid", UUID.randomUUID().toString());
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> header : otsHeaders.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        toSign.append('/').append(action);
        exchange.getResponseHeaders().set("authorization", "OTS " + accessKeyId + ":" + sign(toSign.toString()));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(String text) {
        HmacSHA1Signature signer = new HmacSHA1Signature(accessKeySecret.getBytes(StandardCharsets.UTF_8));
        signer.updateUTF8String(text);
        return signer.computeSignature();
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] error(String code, String message) {
        return OtsInternalApi.Error.newBuilder().setCode(code).setMessage(message).build().toByteArray();
    }

    static StubError invalid(String message) {
        return new StubError(400, "OTSParameterInvalid", message);
    }

    /** An error answer: the HTTP status and the service's error code. */
    static class StubError extends RuntimeException {
        final int status;
        final String code;

        StubError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
