/*
 * Checks AutoRsHistoryRecordRepository inside the shared Spring context and its Tablestore server.
 * Records are written with insert, read back by site and user over a millisecond range with select
 * or getRecommendRecord, and removed with delete. All tests share one server and its data, so each
 * test writes under its own user id (2001, 2002, 2003). record() attaches a nested profile and
 * recommend list so the tests can check that nested objects survive the round trip.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.tablestore.StubServerContext;
import cn.com.pc.recommend.starter.tablestore.pojo.HistoryRecordPojo;
import cn.com.pc.recommend.starter.tablestore.pojo.InterestScoreTag;
import cn.com.pc.recommend.starter.tablestore.pojo.RsHistoryForAdmin;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoRsHistoryRecordRepositoryTest extends StubServerContext {

    @Autowired
    private AutoRsHistoryRecordRepository repository;

    /**
     * Only site and userId are set; select and delete are given this to name the user to act on.
     */
    private static HistoryRecordPojo query(String userId) {
        return HistoryRecordPojo.builder().site("pconline").userId(userId).build();
    }

    /** A record of one recommendation, content "c-trackId", for a profile with long-term tag 101. */
    private static HistoryRecordPojo record(String userId, String trackId) throws InterruptedException {
        Thread.sleep(5); // points of one user in the same millisecond share a key
        HistoryRecordPojo.Recommend recommend = new HistoryRecordPojo.Recommend();
        recommend.setContentId("c-" + trackId);
        recommend.setScore(0.5);
        recommend.setRecallId(2);
        UserProfile profile = new UserProfile();
        profile.setUserId(Long.parseLong(userId));
        profile.setLongTermCategory1(Collections.singletonList(InterestScoreTag.builder().tagId(101).score(3).build()));
        HistoryRecordPojo record = query(userId);
        record.setTrackId(trackId);
        record.setUserProfile(profile);
        record.setRecommendList(Collections.singletonList(recommend));
        return record;
    }

    private static List<String> trackIds(Collection<HistoryRecordPojo> records) {
        List<String> trackIds = new ArrayList<>();
        records.forEach(record -> trackIds.add(record.getTrackId()));
        return trackIds;
    }

    @Test
    void insertThenSelectReturnsTheRecordsInsideTheTimeRange() throws Exception {
        // Both write modes are exercised. t2 is read back right after its asynchronous insert, so
        // the test fails if that write has not landed by then.
        repository.insert(record("2001", "t1"), false);
        Thread.sleep(5);
        // Taken after t1's insert and a 5 ms sleep, so a range starting here holds t2 only.
        long between = System.currentTimeMillis();
        repository.insert(record("2001", "t2"), true);
        // The extra millisecond keeps a point written in this very millisecond inside the range,
        // even if the end bound is exclusive.
        long end = System.currentTimeMillis() + 1;

        // A range from 0 holds both records, oldest first.
        assertEquals(Arrays.asList("t1", "t2"), trackIds(repository.select(query("2001"), 0, end)));
        HistoryRecordPojo second = repository.select(query("2001"), between, end).iterator().next();
        assertEquals("t2", second.getTrackId());
        assertEquals("c-t2", second.getRecommendList().get(0).getContentId());
        assertEquals(2, second.getRecommendList().get(0).getRecallId());
        assertEquals(101, second.getUserProfile().getLongTermCategory1().get(0).getTagId());
        assertEquals("pconline", second.getSite());
        assertEquals("2001", second.getUserId());
        // A user with no points gives an empty collection, not null.
        assertTrue(repository.select(query("2999"), 0, end).isEmpty());
    }

    @Test
    void deleteRemovesThePointsAndTheMeta() throws Exception {
        repository.insert(record("2002", "t1"), false);
        repository.delete(query("2002"));
        assertTrue(repository.select(query("2002"), 0, System.currentTimeMillis() + 1).isEmpty());

        // Writing again after delete checks that the user's series can be rebuilt from nothing.
        // Only t2 comes back, so t1 did not survive.
        repository.insert(record("2002", "t2"), false);
        assertEquals(Collections.singletonList("t2"),
                trackIds(repository.select(query("2002"), 0, System.currentTimeMillis() + 1)));
    }

    @Test
    void getRecommendRecordListsTheLastMonthNewestFirst() throws Exception {
        repository.insert(record("2003", "t1"), false);
        repository.insert(record("2003", "t2"), false);

        // With null start and end, the records of the last month come back newest first, so t2
        // precedes t1.
        List<RsHistoryForAdmin> records = new ArrayList<>(repository.getRecommendRecord("pconline", "2003", null, null, 1));
        assertEquals(Arrays.asList("t2", "t1"), Arrays.asList(records.get(0).getTrackId(), records.get(1).getTrackId()));
        RsHistoryForAdmin newest = records.get(0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // time must be currentTimeMillis formatted as yyyy-MM-dd HH:mm:ss in GMT+8, the same form
        // DateUtils.timeStampToDate produces.
        assertEquals(format.format(new Date(newest.getCurrentTimeMillis())), newest.getTime());
        // The query carries the user id as a String, but the stored profile keeps its own numeric
        // id.
        assertEquals(2003L, newest.getUserProfile().getUserId());
        assertEquals(101, newest.getUserProfile().getLongTermCategory1().get(0).getTagId());
        assertEquals(0.5, newest.getRecommendList().get(0).getScore());
        assertTrue(repository.getRecommendRecord("pconline", "2999", null, null, 0).isEmpty());
    }
}
