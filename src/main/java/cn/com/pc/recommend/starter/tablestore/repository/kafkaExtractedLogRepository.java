/*
 * Reads one user's action log rows from the wide table kafka_extracted_log, newest first, within a
 * time window. The table's primary key runs user_id, event_time, tag. Each row's columns are
 * copied into a UserActionLogPojo, with defaults for any column that is missing. When isLimit is
 * 1, a single request capped at 200 rows is made. Otherwise every page is fetched until the
 * service reports no next start key. The fields hold fixed names and settings, and the mapper is
 * the only shared helper.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.parent.common.util.DateUtils;
import cn.com.pc.recommend.starter.tablestore.pojo.UserActionLogPojo;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.Direction;
import com.alicloud.openservices.tablestore.model.GetRangeRequest;
import com.alicloud.openservices.tablestore.model.GetRangeResponse;
import com.alicloud.openservices.tablestore.model.PrimaryKey;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.RangeRowQueryCriteria;
import com.alicloud.openservices.tablestore.model.Row;
import com.alicloud.openservices.tablestore.model.filter.SingleColumnValueFilter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * kafka_extracted_log
 */
@Repository
public class kafkaExtractedLogRepository {

    private static final Logger log = LoggerFactory.getLogger(kafkaExtractedLogRepository.class);

    /**
     * Spring bean qualified "pc-dmp-b". It is used here only through its synchronous view.
     */
    @Qualifier("pc-dmp-b")
    @Autowired
    private AsyncClient asyncClient;

    /**
     * Used only to parse the other_properties JSON column into UserActionLogPojo.OtherProperties.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    private int LIMITCOUNTS = 200;

    /**
     * kafkaLog表
     */
    private String TABLE_NAME = "kafka_extracted_log";

    /**
     * user_id字段
     */
    private String USER_ID = "user_id";

    /**
     * event_time字段
     */
    private String EVENTTIME = "event_time";

    /**
     * tag字段
     */
    private String TAG = "tag";

    /**
     * 索引表名称
     */
    private String INDEXNAME = "kafka_log_index";

    private Long RangeCounts = 0L;

    /**
     * tag默认值为0
     */
    private Long TagCounts = 0L;



    /**
     * 返回用户行为日志
     * @param userId
     * @param site
     * @param startTimestamp
     * @param endTimestamp
     * @param isLimit
     * @return
     */
    public Set<UserActionLogPojo> getUserActionLog(Long userId, String site, Long startTimestamp, Long endTimestamp, Integer isLimit){
        //当时间范围为空时,默认查询最近30天的范围
        if (startTimestamp == null || endTimestamp == null){
            // With no window given, the end is now and the start comes from DateUtils' 30-day
            // helper. Both are converted by DateUtils and not by timeStampToLong.
            Date date = new Date();
            endTimestamp = DateUtils.getDateToLong(date);
            startTimestamp = DateUtils.getDateBefore30(date);
        } else {
            // 转换传入的时间戳
            startTimestamp = DateUtils.timeStampToLong(startTimestamp);
            endTimestamp = DateUtils.timeStampToLong(endTimestamp);
        }
        RangeRowQueryCriteria rangeRowQueryCriteria = new RangeRowQueryCriteria(TABLE_NAME);
        // The scan runs backward, so the inclusive start key must be the larger one, built from
        // the end time. The exclusive end key is built from the start time.
        rangeRowQueryCriteria.setDirection(Direction.BACKWARD);
        //起始主键
        PrimaryKeyBuilder primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(USER_ID,PrimaryKeyValue.fromLong(userId));
        primaryKeyBuilder.addPrimaryKeyColumn(EVENTTIME,PrimaryKeyValue.fromLong(endTimestamp));
        primaryKeyBuilder.addPrimaryKeyColumn(TAG,PrimaryKeyValue.INF_MAX);
        // Both bounds take tag INF_MAX, so every tag is treated alike: rows at event_time == end
        // are returned and rows at event_time == start are not. Example: (u, end, 3) and (u, end,
        // 0) are included, while (u, start, 3) and (u, start, 0) are not.
        rangeRowQueryCriteria.setInclusiveStartPrimaryKey(primaryKeyBuilder.build());
        //结束主键
        primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(USER_ID,PrimaryKeyValue.fromLong(userId));
        primaryKeyBuilder.addPrimaryKeyColumn(EVENTTIME,PrimaryKeyValue.fromLong(startTimestamp));
        primaryKeyBuilder.addPrimaryKeyColumn(TAG,PrimaryKeyValue.INF_MAX);
        rangeRowQueryCriteria.setExclusiveEndPrimaryKey(primaryKeyBuilder.build());

        // Only the newest version of each column is returned, so get(0) below reads that value.
        rangeRowQueryCriteria.setMaxVersions(1);
        // filter
        SingleColumnValueFilter singleColumnValueFilter = new SingleColumnValueFilter(USER_ID,
                                                                 SingleColumnValueFilter.CompareOperator.EQUAL, ColumnValue.fromLong(userId));
        rangeRowQueryCriteria.setFilter(singleColumnValueFilter);

        // 是否只返回200条数据
        if(isLimit == 1){
            // With this limit only one getRange request is made, and no next start key is followed.
            rangeRowQueryCriteria.setLimit(LIMITCOUNTS);
        }
        //结果集
        LinkedHashSet<UserActionLogPojo> userActionLogSet = new LinkedHashSet<>();

        //返回查询结果
        GetRangeResponse getRangeResponse = asyncClient.asSyncClient().getRange(new GetRangeRequest(rangeRowQueryCriteria));
        // The first page is copied into a mutable list so that later pages can be appended to it.
        List<Row> rows = new ArrayList<>(getRangeResponse.getRows());
        // Without the limit, the next pages are read from each next start key until none is left.
        while (isLimit != 1 && getRangeResponse.getNextStartPrimaryKey() != null) {
            // The scan resumes from the next start key the service returned. The exclusive end key
            // and the filter stay the same.
            rangeRowQueryCriteria.setInclusiveStartPrimaryKey(getRangeResponse.getNextStartPrimaryKey());
            getRangeResponse = asyncClient.asSyncClient().getRange(new GetRangeRequest(rangeRowQueryCriteria));
            rows.addAll(getRangeResponse.getRows());
        }

        //遍历查询结果，提取行为日志数据
        for (Row row : rows) {
            // A null row ends processing and returns only the rows mapped before it.
            if(row == null){
                return userActionLogSet;
            }
            //获取各个列的数据，存入到结果对象中
            PrimaryKey primaryKey = row.getPrimaryKey();
            Long userid = null;
            // Each column is read only when present. The defaults are "[]" for content_id, "" for
            // event_id and title, and null for everything else.
            if(primaryKey.contains(USER_ID)){
                userid = row.getPrimaryKey().getPrimaryKeyColumn(USER_ID).getValue().asLong();
            }
            Long timeStamp = null;
            if(row.contains("timestamp")){
                timeStamp = row.getColumn("timestamp").get(0).getValue().asLong();
            }
            String contentId = "[]";
            if(row.contains("content_id")){
                contentId = row.getColumn("content_id").get(0).getValue().asString();
            }
            String contentTime = null;
            if(row.contains("content_time")){
                String content_time = row.getColumn("content_time").get(0).getValue().asString();
                // The literal text "null" in content_time is treated the same as a missing column.
                if(!"null".equals(content_time)){
                    contentTime = content_time;
                }
            }
            Long contentType = null;
            if(row.contains("content_type")){
                contentType = row.getColumn("content_type").get(0).getValue().asLong();
            }
            String eventId= "";
            if(row.contains("event_id")){
                eventId = row.getColumn("event_id").get(0).getValue().asString();
            }
            Long eventTime = null;
            if(primaryKey.contains(EVENTTIME)){
                eventTime = row.getPrimaryKey().getPrimaryKeyColumn(EVENTTIME).getValue().asLong();
            }
            UserActionLogPojo.OtherProperties properties = null;
            if(row.contains("other_properties")){
                String other_properties = row.getColumn("other_properties").get(0).getValue().asString();
                try {
                    // A parse failure is logged, properties stays null, and the row is still
                    // added.
                    properties = objectMapper.readValue(other_properties,
                            objectMapper.getTypeFactory().constructType(UserActionLogPojo.OtherProperties.class));
                } catch (JsonProcessingException e) {
                    log.error(e.toString());
                    e.printStackTrace();
                }
            }
            Long tag = null;
            if(primaryKey.contains(TAG)){
                tag = row.getPrimaryKey().getPrimaryKeyColumn(TAG).getValue().asLong();
            }
            Long tagGroup =null;
            if(row.contains("tag_group")){
                tagGroup = row.getColumn("tag_group").get(0).getValue().asLong();
            }
            Long tagLevel = null;
            if(row.contains("tag_level")){
                tagLevel = row.getColumn("tag_level").get(0).getValue().asLong();
            }
            String title = "";
            if(row.contains("title")){
                title = row.getColumn("title").get(0).getValue().asString();
            }
            UserActionLogPojo userActionLogPojo = new UserActionLogPojo();
            userActionLogPojo.setUserId(userid);
            userActionLogPojo.setTimeStamp(timeStamp);
            userActionLogPojo.setContentType(contentType);
            userActionLogPojo.setContentId(contentId);
            userActionLogPojo.setContentTime(contentTime);
            userActionLogPojo.setEventId(eventId);
            userActionLogPojo.setEventTime(eventTime);
            userActionLogPojo.setOtherProperties(properties);
            userActionLogPojo.setTag(tag);
            userActionLogPojo.setTagGroup(tagGroup);
            userActionLogPojo.setTagLevel(tagLevel);
            userActionLogPojo.setTitle(title);
            // The linked set keeps the scan's newest-first order.
            userActionLogSet.add(userActionLogPojo);
        }

        return userActionLogSet;
    }
}
