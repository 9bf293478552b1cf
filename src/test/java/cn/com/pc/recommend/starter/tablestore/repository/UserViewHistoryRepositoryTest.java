/*
 * Checks UserViewHistoryRepository. insert stores one point per call, holding a map from
 * ContentType to content ids. select merges the ids of a user's points within a time range,
 * logicallyDeletion and delete act on the user's series, and getRecommendViewLog lists the points
 * unmerged. metaUpdateTime reads the user's meta row in user_view_history_meta directly, using the
 * timestream library's key layout, so a test can see a change that select does not show.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.parent.common.ContentType;
import cn.com.pc.recommend.starter.tablestore.StubServerContext;
import cn.com.pc.recommend.starter.tablestore.pojo.UserViewHistoryPojo;
import cn.com.pc.recommend.starter.tablestore.pojo.ViewHistoryForAdmin;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.GetRowRequest;
import com.alicloud.openservices.tablestore.model.SingleRowQueryCriteria;
import com.alicloud.openservices.tablestore.timestream.internal.Utils;
import com.alicloud.openservices.tablestore.timestream.model.TimestreamIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserViewHistoryRepositoryTest extends StubServerContext {

    @Autowired
    private UserViewHistoryRepository repository;

    @Qualifier("pc-dmp")
    @Autowired
    private AsyncClient client;

    private static UserViewHistoryPojo query(String userId) {
        return UserViewHistoryPojo.builder().site("pconline").userId(userId).build();
    }

    private static Set<String> ids(String... ids) {
        return new LinkedHashSet<>(Arrays.asList(ids));
    }

    private void insert(String userId, Set<String> articles, Set<String> videos, boolean async) throws Exception {
        Thread.sleep(5); // points of one user in the same millisecond share a key
        // EnumMap iterates Article before Video, the key order the JSON from getRecommendViewLog
        // shows.
        Map<ContentType, Set<String>> contentIds = new EnumMap<>(ContentType.class);
        contentIds.put(ContentType.Article, articles);
        contentIds.put(ContentType.Video, videos);
        UserViewHistoryPojo view = query(userId);
        view.setContentIdMap(contentIds);
        repository.insert(view, async);
    }

    /** The update time of the user's meta row, in microseconds. */
    private long metaUpdateTime(String userId) {
        // The identifier must match the one the repository writes: measurement pconline with tag
        // user_id. convertIdentifierToPK turns it into the meta table's primary key.
        TimestreamIdentifier identifier = new TimestreamIdentifier.Builder("pconline").addTag("user_id", userId).build();
        SingleRowQueryCriteria criteria = new SingleRowQueryCriteria("user_view_history_meta",
                Utils.convertIdentifierToPK(identifier).build());
        // Only the newest version of the s column is needed.
        criteria.setMaxVersions(1);
        return client.asSyncClient().getRow(new GetRowRequest(criteria)).getRow().getLatestColumn("s").getValue().asLong();
    }

    @Test
    void insertThenSelectMergesTheIdsOfThePointsInTheRange() throws Exception {
        // begin is taken before the first insert and end before the third, so a9 and v9 fall
        // outside the range.
        long begin = System.currentTimeMillis();
        insert("3001", ids("a1", "a2"), ids("v1"), false);
        // An empty video set and a repeated a2; the merged sets hold each id once.
        insert("3001", ids("a2", "a3"), ids(), true);
        long end = System.currentTimeMillis() + 1;
        insert("3001", ids("a9"), ids("v9"), false);

        Map<ContentType, Set<String>> contentIds = repository.select(query("3001"), begin, end).getContentIdMap();
        assertEquals(ids("a1", "a2", "a3"), contentIds.get(ContentType.Article));
        assertEquals(ids("v1"), contentIds.get(ContentType.Video));
        // A user with no points yields a pojo whose map is null, not empty.
        assertNull(repository.select(query("3999"), begin, end).getContentIdMap());
    }

    @Test
    void logicalDeletionOnlyMovesTheMetaUpdateTimeAndDeleteRemovesTheHistory() throws Exception {
        insert("3002", ids("a1"), ids(), false);
        long before = metaUpdateTime("3002");
        // The sleep makes the next update time strictly larger even at millisecond resolution.
        Thread.sleep(5);

        // Logical deletion only moves the meta update time; the points stay readable through
        // select.
        repository.logicallyDeletion(query("3002"));
        assertTrue(metaUpdateTime("3002") > before);
        long end = System.currentTimeMillis() + 1;
        assertEquals(ids("a1"), repository.select(query("3002"), 0, end).getContentIdMap().get(ContentType.Article));

        repository.delete(query("3002"));
        // After delete, select behaves as for a user never written: the map is null.
        assertNull(repository.select(query("3002"), 0, end).getContentIdMap());
    }

    @Test
    void getRecommendViewLogListsTheRawIdsNewestFirst() throws Exception {
        insert("3003", ids("a1"), ids(), false);
        insert("3003", ids("a2"), ids("v2"), false);

        List<ViewHistoryForAdmin> logs = new ArrayList<>(repository.getRecommendViewLog("pconline", "3003", null, null, 0));
        assertEquals(2, logs.size());
        // Each log keeps one point's ids as JSON text, unmerged; the empty Video set shows as [].
        assertEquals(Arrays.asList("{\"Article\":[\"a2\"],\"Video\":[\"v2\"]}"), logs.get(0).getDoc_ids());
        assertEquals(Arrays.asList("{\"Article\":[\"a1\"],\"Video\":[]}"), logs.get(1).getDoc_ids());
        assertEquals("3003", logs.get(0).getUserId());
        // Newest first: the later insert has the larger currentTimeMillis.
        assertTrue(logs.get(0).getCurrentTimeMillis() > logs.get(1).getCurrentTimeMillis());
    }
}
