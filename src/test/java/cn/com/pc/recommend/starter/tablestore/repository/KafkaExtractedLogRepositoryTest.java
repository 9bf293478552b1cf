/*
 * Checks kafkaExtractedLogRepository.getUserActionLog. Rows are written straight into
 * kafka_extracted_log through the pc-dmp-b client, keyed by user_id, event_time and tag. They are
 * then read back by user over a millisecond range that is compared with GMT+8 event_time numbers.
 * The first test covers range bounds, newest-first order, and how absent or malformed columns map
 * to defaults or null. The second test shows that null bounds mean the last 30 days.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.tablestore.StubServerContext;
import cn.com.pc.recommend.starter.tablestore.pojo.UserActionLogPojo;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.PutRowRequest;
import com.alicloud.openservices.tablestore.model.RowPutChange;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class KafkaExtractedLogRepositoryTest extends StubServerContext {

    private static final ZoneId GMT8 = ZoneId.of("GMT+8");

    @Autowired
    private kafkaExtractedLogRepository repository;

    /**
     * Picks the pc-dmp-b bean. Without the qualifier, two AsyncClient beans would match and
     * injection would fail.
     */
    @Qualifier("pc-dmp-b")
    @Autowired
    private AsyncClient client;

    /** Writes a row into kafka_extracted_log as the log extractor does. */
    private void putLog(long userId, long eventTime, long tag, Column... columns) {
        // Key columns go in the table's primary key order, all as long values; everything else is
        // added as plain columns.
        RowPutChange change = new RowPutChange("kafka_extracted_log", PrimaryKeyBuilder.createPrimaryKeyBuilder()
                .addPrimaryKeyColumn("user_id", PrimaryKeyValue.fromLong(userId))
                .addPrimaryKeyColumn("event_time", PrimaryKeyValue.fromLong(eventTime))
                .addPrimaryKeyColumn("tag", PrimaryKeyValue.fromLong(tag)).build());
        for (Column column : columns) {
            change.addColumn(column);
        }
        // asSyncClient gives a blocking view of the client, so the row is written before the test
        // goes on.
        client.asSyncClient().putRow(new PutRowRequest(change));
    }

    /**
     * Epoch milliseconds of an hour on a December 2026 day in GMT+8; for example, ms(9, 0) is
     * 2026-12-09 00:00 +08:00.
     */
    private static long ms(int day, int hour) {
        return ZonedDateTime.of(2026, 12, day, hour, 0, 0, 0, GMT8).toInstant().toEpochMilli();
    }

    /**
     * Same shape as DateUtils.timeStampToLong: the instant rendered in GMT+8 as yyyyMMddHHmmss
     * digits, whatever zone time carries.
     */
    private static long eventTime(ZonedDateTime time) {
        return Long.parseLong(time.withZoneSameInstant(GMT8).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    @Test
    void getUserActionLogReadsTheRangeNewestFirstWithTheColumnDefaults() {
        // The oldest row inside the range, with every column filled.
        putLog(4001, 20261210080000L, 1,
                new Column("timestamp", ColumnValue.fromLong(1765324800000L)),
                new Column("content_id", ColumnValue.fromString("[\"c1\"]")),
                new Column("content_time", ColumnValue.fromString("2026-12-01")),
                new Column("content_type", ColumnValue.fromLong(1)),
                new Column("event_id", ColumnValue.fromString("click")),
                new Column("other_properties", ColumnValue.fromString(
                        "{\"pconline_content_type\":\"article\",\"content_id\":55,\"pconline_channel_id\":9}")),
                new Column("tag_group", ColumnValue.fromLong(2)),
                new Column("tag_level", ColumnValue.fromLong(3)),
                new Column("title", ColumnValue.fromString("title")));
        // content_time holds the text null and other_properties is not JSON; the assertions below
        // show both come back as null instead of failing the read.
        putLog(4001, 20261217200000L, 2,
                new Column("content_time", ColumnValue.fromString("null")),
                new Column("other_properties", ColumnValue.fromString("not json")));
        // 18 December 03:00 lies after the end bound 20261218000000, so this row is left out.
        putLog(4001, 20261218030000L, 1);
        // Another user's row inside the range, which must not appear.
        putLog(4002, 20261212080000L, 1);

        // 2026-12-09 00:00 to 2026-12-18 00:00 in GMT+8 are event times 20261209000000 to 20261218000000
        List<UserActionLogPojo> logs = new ArrayList<>(repository.getUserActionLog(4001L, "pconline", ms(9, 0), ms(18, 0), 0));
        // Only the two rows of user 4001 inside the bounds come back, with 17 December first.
        assertEquals(Arrays.asList(20261217200000L, 20261210080000L),
                Arrays.asList(logs.get(0).getEventTime(), logs.get(1).getEventTime()));

        UserActionLogPojo newest = logs.get(0);
        // userId and tag come from the key. The missing content_id reads as the text [], and
        // event_id and title read as empty strings.
        assertEquals(Arrays.asList(4001L, 2L, "[]", "", ""),
                Arrays.asList(newest.getUserId(), newest.getTag(), newest.getContentId(), newest.getEventId(), newest.getTitle()));
        assertNull(newest.getContentTime());
        assertNull(newest.getOtherProperties());
        // Numeric columns that were never written stay null rather than 0.
        assertNull(newest.getTimeStamp());
        assertNull(newest.getTagGroup());

        UserActionLogPojo oldest = logs.get(1);
        assertEquals(Arrays.asList(1765324800000L, "[\"c1\"]", "2026-12-01", 1L, "click", 2L, 3L, "title"),
                Arrays.asList(oldest.getTimeStamp(), oldest.getContentId(), oldest.getContentTime(), oldest.getContentType(),
                        oldest.getEventId(), oldest.getTagGroup(), oldest.getTagLevel(), oldest.getTitle()));
        // other_properties is parsed from JSON into an object, with its numbers read as Long.
        assertEquals("article", oldest.getOtherProperties().getPconline_content_type());
        assertEquals(55L, oldest.getOtherProperties().getContent_id());
        assertEquals(9L, oldest.getOtherProperties().getPconline_channel_id());
    }

    @Test
    void getUserActionLogWithoutBoundsReadsTheLastThirtyDays() {
        // Uses the real clock because null bounds are measured from now. Rows an hour and 31 days
        // back fall on either side of the 30-day limit.
        ZonedDateTime now = ZonedDateTime.now();
        putLog(4003, eventTime(now.minusHours(1)), 1, new Column("title", ColumnValue.fromString("recent")));
        putLog(4003, eventTime(now.minusDays(31)), 1, new Column("title", ColumnValue.fromString("old")));

        List<UserActionLogPojo> logs = new ArrayList<>(repository.getUserActionLog(4003L, "pconline", null, null, 1));
        assertEquals(1, logs.size());
        assertEquals("recent", logs.get(0).getTitle());
    }
}
