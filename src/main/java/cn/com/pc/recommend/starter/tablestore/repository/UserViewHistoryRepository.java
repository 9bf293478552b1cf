/*
 * Stores each user's view history in a Tablestore timestream, with one meta row per identifier
 * (site name plus a user_id tag) and time-stamped data points that hold a JSON map of content ids
 * by content type. init() has to run first, because it builds the shared dbClient that insert,
 * delete, logicallyDeletion and select rely on. A write creates the meta row on the first insert
 * for a user. The read and delete paths look up the meta row before they touch any points. select
 * merges the points in a time window into ordered article and video id sets. getRecommendViewLog
 * lists the raw points newest first for an admin view, optionally capped at 200 per meta row.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.parent.common.ContentType;
import cn.com.pc.recommend.starter.parent.common.util.DateUtils;
import cn.com.pc.recommend.starter.parent.common.util.JsonUtils;
import cn.com.pc.recommend.starter.tablestore.pojo.UserViewHistoryPojo;
import cn.com.pc.recommend.starter.tablestore.pojo.ViewHistoryForAdmin;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.DeleteRowRequest;
import com.alicloud.openservices.tablestore.model.DescribeTableRequest;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.RowDeleteChange;
import com.alicloud.openservices.tablestore.model.filter.SingleColumnValueFilter;
import com.alicloud.openservices.tablestore.timestream.TimestreamDBClient;
import com.alicloud.openservices.tablestore.timestream.TimestreamDBConfiguration;
import com.alicloud.openservices.tablestore.timestream.TimestreamDataTable;
import com.alicloud.openservices.tablestore.timestream.TimestreamMetaTable;
import com.alicloud.openservices.tablestore.timestream.internal.Utils;
import com.alicloud.openservices.tablestore.timestream.model.Point;
import com.alicloud.openservices.tablestore.timestream.model.PointIterator;
import com.alicloud.openservices.tablestore.timestream.model.TimeRange;
import com.alicloud.openservices.tablestore.timestream.model.TimestreamIdentifier;
import com.alicloud.openservices.tablestore.timestream.model.TimestreamMeta;
import com.alicloud.openservices.tablestore.timestream.model.TimestreamMetaIterator;
import com.alicloud.openservices.tablestore.timestream.model.filter.Filter;
import com.alicloud.openservices.tablestore.timestream.model.filter.FilterFactory;
import com.alicloud.openservices.tablestore.timestream.model.filter.Name;
import com.alicloud.openservices.tablestore.timestream.model.filter.Tag;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * 用户浏览历史
 */
@Repository
public class UserViewHistoryRepository {
    private static final Logger log = LoggerFactory.getLogger(UserViewHistoryRepository.class);

    /**
     * 元数据表
     */
    private String META_TABLE_NAME = "user_view_history_meta";
    /**
     * 数据表
     */
    private String DATA_TABLE_NAME = "user_view_history_data";

    /**
     * user_id字段
     */
    private String USER_ID = "user_id";

    /**
     * 每次最多近取200条数据
     */
    private int LIMITCOUNTS = 200;

    /**
     * 只匹配version为1.0.0的数据
     */
    SingleColumnValueFilter singleColumnValueFilter = new SingleColumnValueFilter("version",
            SingleColumnValueFilter.CompareOperator.EQUAL, ColumnValue.fromString("1.0.0"))
            .setPassIfMissing(false);



    /**
     * Spring bean qualified "pc-dmp". It backs dbClient, the raw deleteRow calls in delete() and
     * the describeTable check in init().
     */
    @Qualifier("pc-dmp")
    @Autowired
    private AsyncClient asyncClient;

    /**
     * Set only in init(); the meta table name is its only setting, while the data table is named
     * on each dataTable call.
     */
    private TimestreamDBConfiguration dbConfiguration;

    /**
     * Null until init() succeeds. If setup throws before the assignment, any later call here fails
     * on this field.
     */
    private TimestreamDBClient dbClient;

    @PostConstruct
    void init() {
        // Any exception during setup is logged and startup continues: at info level when the
        // tables already exist, as an error otherwise.
        try {
            dbConfiguration = new TimestreamDBConfiguration(META_TABLE_NAME);
            dbClient = new TimestreamDBClient(asyncClient, dbConfiguration);
            // Creates the meta table and then the data table.
            createMetaTable();
        } catch (Exception ex) {
            // The data table is created last, so its existence tells that the tables were made before.
            try {
                asyncClient.asSyncClient().describeTable(new DescribeTableRequest(DATA_TABLE_NAME));
                log.info("表结构已经存在，无需创建");
            } catch (Exception e) {
                log.error("表结构创建失败: {}", e.toString(), ex);
            }
        }
    }

    private void createMetaTable() {
        // The meta table is created before the data table, which is the order init()'s fallback
        // check relies on.
        dbClient.createMetaTable(Lists.newArrayList());
        dbClient.createDataTable(DATA_TABLE_NAME);
    }

    /**
     * 插入用户浏览历史
     *
     * @param userViewHistoryPojo
     * @param async
     * @throws JsonProcessingException
     */
    public void insert(UserViewHistoryPojo userViewHistoryPojo, boolean async) throws JsonProcessingException {
        // Both writers come from the shared dbClient. The identifier built next is the key for
        // both the meta row and the data points.
        TimestreamDataTable dataWriter = dbClient.dataTable(DATA_TABLE_NAME);
        TimestreamMetaTable metaWriter = dbClient.metaTable();
        TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(
                userViewHistoryPojo.getSite()).addTag(USER_ID, userViewHistoryPojo.getUserId()).build();
        // The existing meta row decides the branch. When none is found, the meta row is put first,
        // and then the same point is written under its identifier.
        TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
        if (null == fetch) {
            TimestreamMeta meta = new TimestreamMeta(identifier);
            metaWriter.put(meta);
            // Each call adds one point stamped with the current time in milliseconds. The point
            // stores the whole content-id map as JSON under "doc_ids". The version must stay
            // "1.0.0", or singleColumnValueFilter hides the point from select(), delete() and
            // getRecommendViewLog().
            Point.Builder builder = new Point.Builder(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    .addField("doc_ids", JsonUtils.obj2String(userViewHistoryPojo.getContentIdMap()))
                    .addField("version","1.0.0");
            if (async) {
                dataWriter.asyncWrite(meta.getIdentifier(), builder.build());
            } else {
                dataWriter.write(meta.getIdentifier(), builder.build());
            }
            dataWriter.flush();
        } else {
            // The meta row already exists, so only the point is written, under the identifier just
            // built. It matches the stored identifier because it comes from the same site and user
            // id.
            Point.Builder builder = new Point.Builder(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    .addField("doc_ids", JsonUtils.obj2String(userViewHistoryPojo.getContentIdMap()))
                    .addField("version","1.0.0");
            // asyncWrite and write take the same point; in both modes flush() is called right
            // after.
            if (async) {
                dataWriter.asyncWrite(identifier, builder.build());
            } else {
                dataWriter.write(identifier, builder.build());
            }
            dataWriter.flush();
        }
    }


    /**
     * 删除用户浏览历史
     *
     * @param userViewHistoryPojo
     */
    public void delete(UserViewHistoryPojo userViewHistoryPojo) {
        // Removes every version-1.0.0 point for the user row by row, and then removes the meta
        // row.
        TimestreamMetaTable metaWriter = dbClient.metaTable();
        TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(
                userViewHistoryPojo.getSite()).addTag(USER_ID, userViewHistoryPojo.getUserId()).build();
        // Data points are removed only when the meta row is found. The meta row is deleted in
        // every case, after the data rows.
        TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
        if (null != fetch) {
            PointIterator iterator = dbClient.dataTable(DATA_TABLE_NAME).get(identifier)
                    .filter(singleColumnValueFilter)
                    .fetchAll();
            while (iterator.hasNext()) {
                Point point = iterator.next();
                // A data row's primary key is rebuilt for each point from the identifier's key
                // columns plus column "s". The point's timestamp, read without a unit, fills "s".
                PrimaryKeyBuilder pkBuilder = Utils.convertIdentifierToPK(identifier);
                // Points whose version is not "1.0.0" never reach this loop, so their rows stay in
                // the data table after the meta row is gone.
                pkBuilder.addPrimaryKeyColumn("s", PrimaryKeyValue.fromLong(point.getTimestamp()));
                RowDeleteChange rowChange = new RowDeleteChange(DATA_TABLE_NAME, pkBuilder.build());
                DeleteRowRequest request = new DeleteRowRequest();
                request.setRowChange(rowChange);
                // Each delete is awaited, so a failed one throws before the meta row is removed below.
                Utils.waitForFuture(asyncClient.deleteRow(request, null));
            }
        }
        metaWriter.delete(identifier);
    }


    /**
     * 逻辑删除：只更新元数据的更新时间
     * @param userViewHistoryPojo
     */
    public void logicallyDeletion(UserViewHistoryPojo userViewHistoryPojo) {
        // Nothing is removed here; only the meta row's update time is set to now. When no meta row
        // exists, the call does nothing.
        TimestreamMetaTable metaWriter = dbClient.metaTable();
        TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(userViewHistoryPojo.getSite()).addTag(USER_ID, userViewHistoryPojo.getUserId()).build();
        TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
        if (null != fetch) {
            fetch.setUpdateTime(System.currentTimeMillis(),TimeUnit.MILLISECONDS);
            metaWriter.update(fetch);
        }
    }


    /**
     * 查找用户浏览历史
     *
     * @param userViewHistoryPojo
     * @param begin
     * @param end
     */
    public UserViewHistoryPojo select(UserViewHistoryPojo userViewHistoryPojo, long begin, long end) {
        // Without a meta row, the argument is returned untouched with whatever contentIdMap it
        // already had.
        TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(userViewHistoryPojo.getSite())
                .addTag(USER_ID, userViewHistoryPojo.getUserId()).build();
        TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
        if (null != fetch) {
            PointIterator iterator = dbClient.dataTable(DATA_TABLE_NAME).get(identifier)
                    .filter(singleColumnValueFilter)
                    .timeRange(TimeRange.range(begin, end, TimeUnit.MILLISECONDS))
                    .fetchAll();
            // Ids from all points in [begin, end] are merged. The linked sets keep the order in
            // which ids are first seen and drop repeats across points.
            Map<ContentType, Set<String>> contentIdMap = Maps.newHashMap();
            // 避免重复
            Set<String> articleSet = Sets.newLinkedHashSet();
            Set<String> videoSet = Sets.newLinkedHashSet();
            while (iterator.hasNext()) {
                Point point = iterator.next();
                ColumnValue column = point.getField("doc_ids");
                String json = column.asString();
                // Each point's doc_ids JSON is decoded back into the map that insert() serialised.
                // A missing key gives an empty set, and an explicit null value is skipped.
                Map<ContentType, Set<String>> map = JsonUtils.jsonToObj(json, new TypeReference<Map<ContentType, Set<String>>>() {
                });
                if (null != map) {
                    // Example: points {Article:[a,b]} and {Article:[b,c], Video:[v]} give Article
                    // [a,b,c] and Video [v].
                    Set<String> articles = map.getOrDefault(ContentType.Article, Sets.newLinkedHashSet());
                    if (null != articles) {
                        articleSet.addAll(articles);
                    }
                    Set<String> videos = map.getOrDefault(ContentType.Video, Sets.newLinkedHashSet());
                    if (null != videos) {
                        videoSet.addAll(videos);
                    }
                }
            }
            // Both keys are always put, even as empty sets, once a meta row was found.
            contentIdMap.put(ContentType.Article,articleSet);
            contentIdMap.put(ContentType.Video,videoSet);
            // The input object is changed in place and is also the return value.
            userViewHistoryPojo.setContentIdMap(contentIdMap);
        }
        return userViewHistoryPojo;
    }

    /**
     * 返回根据userId查询到的用户浏览历史
     * @param site
     * @param userId
     * @param startTimeStamp
     * @param endTimeStamp
     * @param isLimit :0：按时间范围查询，1:返回最近200条数据
     * @return
     */
    public Set<ViewHistoryForAdmin> getRecommendViewLog(String site, String userId, Long startTimeStamp, Long endTimeStamp, Integer isLimit){
        // The linked set keeps entries in the order the points are read: by meta row, then newest
        // first within each row.
        LinkedHashSet<ViewHistoryForAdmin> viewLogDTOSet = new LinkedHashSet<>();
        //当时间范围为空时,默认查询最近30天的范围
        if (startTimeStamp == null || endTimeStamp == null){
            // When either bound is missing, both are replaced, so a single given bound is ignored.
            endTimeStamp = DateUtils.getCurrentTimestamp();
            startTimeStamp = DateUtils.getCurrentTimeBefore30(endTimeStamp);
        }
        // A separate configuration and client are built on each call rather than reusing the
        // fields that init() set.
        TimestreamDBConfiguration dbConfiguration = new TimestreamDBConfiguration(META_TABLE_NAME);
        TimestreamDBClient dbClient = new TimestreamDBClient(asyncClient, dbConfiguration);
        // 筛选出满足条件的meta
        Filter filter = FilterFactory.and(
                Name.equal(site),
                Tag.equal(
                        USER_ID,
                        String.valueOf(userId)));
        // Meta rows are matched by a name filter and a tag filter, not by a direct key get. Each
        // match is then read on its own.
        TimestreamMetaIterator iterator = dbClient.metaTable().filter(filter).returnAll().fetchAll();
        while (iterator.hasNext()) {
            TimestreamMeta meta = iterator.next();
            TimestreamIdentifier identifier = meta.getIdentifier();
            PointIterator pointIterator = null;
            //按照时间范围选取
            if(isLimit == 0){
                // isLimit 0 reads every point in the window, newest first.
                pointIterator = dbClient.dataTable(DATA_TABLE_NAME).get(identifier)
                        .filter(singleColumnValueFilter)
                        .timeRange(TimeRange.range(startTimeStamp, endTimeStamp, TimeUnit.MILLISECONDS))
                        .descTimestamp()
                        .fetchAll();
                // 返回近200条数据
            }else if(isLimit == 1){
                // isLimit 1 adds a request limit of LIMITCOUNTS. The counter below also stops the
                // loop after that many points for this meta row.
                pointIterator = dbClient.dataTable(DATA_TABLE_NAME).get(identifier)
                        .filter(singleColumnValueFilter)
                        .timeRange(TimeRange.range(startTimeStamp, endTimeStamp, TimeUnit.MILLISECONDS))
                        .descTimestamp()
                        .limit(LIMITCOUNTS)
                        .fetchAll();
            }

            // The counter restarts for each meta row, so with isLimit 1 the cap of 200 applies per
            // identifier and not to the whole result.
            int i = 0;
            while (pointIterator.hasNext()){
                Point point = pointIterator.next();
                i++;
                ViewHistoryForAdmin viewHistoryForAdmin = new ViewHistoryForAdmin();

                String doc_ids = point.getField("doc_ids").asString();
                long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                String date = DateUtils.timeStampToDate(time);
                try {
                    // The stored JSON string is wrapped as a single list element and is not
                    // parsed. For example, {"Article":["a"]} becomes a one-item list holding that
                    // text.
                    List<String> docIds = Arrays.asList(doc_ids);
                    viewHistoryForAdmin.setDoc_ids(docIds);
                    viewHistoryForAdmin.setUserId(userId);
                    viewHistoryForAdmin.setSite(site);
                    viewHistoryForAdmin.setCurrentTimeMillis(time);
                    viewHistoryForAdmin.setTime(date);
                    viewLogDTOSet.add(viewHistoryForAdmin);

                    // 是否只返回200条数据
                    if(isLimit == 1 && i > LIMITCOUNTS - 1){
                        break;
                    }
                } catch (Exception e) {
                    log.error(e.toString());
                    e.fillInStackTrace();
                }

            }

        }
        return viewLogDTOSet;
    }
}
