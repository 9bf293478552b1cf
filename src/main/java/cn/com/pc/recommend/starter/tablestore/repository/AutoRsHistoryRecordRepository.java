/*
 * Stores and reads per-user recommendation history in Tablestore Timestream tables. The meta table
 * holds one row per site name plus user_id tag, and the data table holds points with trackId, JSON
 * userProfile and JSON recommendList fields at a millisecond timestamp. init runs after injection
 * and creates the shared dbClient that insert, delete and select depend on. insert registers the
 * meta row on first use and then writes a point. select and getRecommendRecord read points in a
 * time range and rebuild objects from the JSON fields. delete removes the data rows one by one and
 * then the meta row.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.parent.common.util.DateUtils;
import cn.com.pc.recommend.starter.tablestore.pojo.HistoryRecordPojo;
import cn.com.pc.recommend.starter.tablestore.pojo.RsHistoryForAdmin;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfile;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfileForAdmin;

import com.alibaba.fastjson.JSON;
import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.DeleteRowRequest;
import com.alicloud.openservices.tablestore.model.DeleteRowResponse;
import com.alicloud.openservices.tablestore.model.DescribeTableRequest;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.RowDeleteChange;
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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * 个性化推荐历史记录持久化和查询操作实现类
 *
 */

@Repository
public class AutoRsHistoryRecordRepository {
	private static final Logger log = LoggerFactory.getLogger(AutoRsHistoryRecordRepository.class);
	@Qualifier("pc-dmp-b")
	@Autowired
	private AsyncClient asyncClient;
	private ObjectMapper objectMapper = new ObjectMapper();
	private TimestreamDBConfiguration dbConfiguration;
	/**
	 * Stays null until init has run, so insert, delete and select must not be called earlier.
	 */
	private TimestreamDBClient dbClient;
	/**
	 * The number of points read per identifier in getRecommendRecord when isLimit is 1; it is
	 * applied both as the query limit and as a loop guard.
	 */
	private int LIMITCOUNTS=200;

	private String META_TABLE_NAME;
	private String DATA_TABLE_NAME;
	/**
	 * The tag key that, together with the site as the identifier name, separates one user's
	 * history from another's.
	 */
	private String USER_ID;

	public AutoRsHistoryRecordRepository(){
		META_TABLE_NAME="auto_rs_history_meta";
		DATA_TABLE_NAME="auto_rs_history_data";
		USER_ID = "user_id";
	}

	/**
	 * dbClient is assigned before table creation so that it is still set when creation throws. Any
	 * exception here is logged and startup continues: at info level when the tables already exist,
	 * as an error otherwise.
	 */
	@PostConstruct
	void init() {
		try {

			dbConfiguration = new TimestreamDBConfiguration(META_TABLE_NAME);
			dbClient = new TimestreamDBClient(asyncClient, dbConfiguration);
			createMetaTable();
		}
		catch (Exception ex){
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
		dbClient.createMetaTable(Collections.emptyList());
		dbClient.createDataTable(DATA_TABLE_NAME);
	}

	/**
	 * Builds the identifier from the site and the user_id tag, then writes one point stamped with
	 * the current time. Serialization and write errors are logged and not rethrown. Errors from
	 * the meta lookup or meta put sit outside the try and so still propagate.
	 */
	public void insert(HistoryRecordPojo historyRecordPojo,boolean async) {

		TimestreamDataTable dataWriter = dbClient.dataTable(DATA_TABLE_NAME);
		TimestreamMetaTable metaWriter = dbClient.metaTable();
		TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(historyRecordPojo.getSite())
				.addTag(USER_ID, historyRecordPojo.getUserId()).build();
		// A null result means this site and user have no meta row yet.
		TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
		if (fetch == null) {
			TimestreamMeta meta = new TimestreamMeta(identifier);
			// The meta row is put before the point is written, so the filter query in
			// getRecommendRecord can find this series.
			metaWriter.put(meta);


			try {
				// The point time comes from the clock at write time, not from the record.
				// userProfile and recommendList are stored as Jackson JSON strings, which the read
				// methods parse back.
				Point.Builder builder = new Point.Builder(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
								.addField("trackId", historyRecordPojo.getTrackId())
								.addField("userProfile", objectMapper.writeValueAsString(historyRecordPojo.getUserProfile()))
								.addField("recommendList", objectMapper.writeValueAsString(historyRecordPojo.getRecommendList()));
							if(async){
								dataWriter.asyncWrite(meta.getIdentifier(), builder.build());
							}
							else {
								dataWriter.write(meta.getIdentifier(), builder.build());
							}
								// flush is called after both the async and the sync write.
								dataWriter.flush();

			} catch (Exception ex) {
				log.error(ex.toString());
			}
		} else {
			try {
					// The same point layout as the first branch, written under the freshly built
					// identifier because the meta row already exists.
					Point.Builder builder = new Point.Builder(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
							.addField("trackId", historyRecordPojo.getTrackId())
							.addField("userProfile", objectMapper.writeValueAsString(historyRecordPojo.getUserProfile()))
							.addField("recommendList", objectMapper.writeValueAsString(historyRecordPojo.getRecommendList()));
					if(async){
							dataWriter.asyncWrite(identifier, builder.build());
					}
					else {
							dataWriter.write(identifier, builder.build());
					}
				dataWriter.flush();
			} catch (Exception ex) {

			log.error(ex.toString());
			}
		}
	}

	/**
	 * Deletes each data row for the identifier and waits for every delete to finish before
	 * starting the next. The meta row is deleted afterwards even when the lookup found nothing.
	 */
	public void delete(HistoryRecordPojo historyRecordPojo) {

		TimestreamMetaTable metaWriter = dbClient.metaTable();
		TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(historyRecordPojo.getSite())
				.addTag(USER_ID, historyRecordPojo.getUserId()).build();
		TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
		if (fetch != null) {


			final PointIterator iterator = dbClient.dataTable(DATA_TABLE_NAME)
					.get(identifier)
					.fetchAll();
			while (iterator.hasNext()) {
				final Point point = iterator.next();
				// The row key is rebuilt from the identifier, with the point's timestamp added as
				// primary key column "s", so that the raw delete targets exactly this point's row.
				PrimaryKeyBuilder pkBuilder = Utils.convertIdentifierToPK(identifier);
				pkBuilder.addPrimaryKeyColumn("s", PrimaryKeyValue.fromLong(point.getTimestamp()));
				RowDeleteChange rowChange = new RowDeleteChange(DATA_TABLE_NAME, pkBuilder.build());
				DeleteRowRequest request = new DeleteRowRequest();
				request.setRowChange(rowChange);
				Future<DeleteRowResponse> future = asyncClient.deleteRow(request,null);
				// Blocking here keeps the deletes sequential and makes sure they finish before the
				// meta row is removed.
				Utils.waitForFuture(future);
			}
		}
		metaWriter.delete(identifier);
	}

	/**
	 * Returns an empty set when no meta row exists. Otherwise the set holds points between begin
	 * and end in milliseconds, in iteration order. A point whose JSON fails to parse is logged and
	 * skipped.
	 */
	public Set<HistoryRecordPojo> select(HistoryRecordPojo historyRecordPojo,long begin,long end) {
			TimestreamIdentifier identifier = new TimestreamIdentifier.Builder(historyRecordPojo.getSite())
				.addTag(USER_ID, historyRecordPojo.getUserId()).build();
			TimestreamMeta fetch = dbClient.metaTable().get(identifier).returnAll().fetch();
			Set<HistoryRecordPojo> historyRecordPojos= Sets.newLinkedHashSet();

			if (fetch != null) {
				final PointIterator iterator = dbClient.dataTable(DATA_TABLE_NAME)
						.get(identifier)
						.timeRange(TimeRange.range(begin, end, TimeUnit.MILLISECONDS))
						.fetchAll();
				while (iterator.hasNext()) {
					final Point point = iterator.next();
					final String recommendList = point.getField("recommendList").asString();
					final String userProfile = point.getField("userProfile").asString();
					final String trackId = point.getField("trackId").asString();
					// The point's millisecond timestamp becomes the record's updateTime.
					final Date date = new Date(point.getTimestamp(TimeUnit.MILLISECONDS));
					try {
						HistoryRecordPojo record = new HistoryRecordPojo();
						List<HistoryRecordPojo.Recommend> recommends= objectMapper.readValue(recommendList ,objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, HistoryRecordPojo.Recommend.class));
						record.setRecommendList(recommends);
						UserProfile profile = objectMapper.readValue(userProfile, UserProfile.class);
						record.setUserProfile(profile);
						record.setTrackId(trackId);
						record.setUpdateTime(date);
						// userId and site are copied from the query object, because the point
						// fields do not carry them.
						record.setUserId(historyRecordPojo.getUserId());
						record.setSite(historyRecordPojo.getSite());
						historyRecordPojos.add(record);
					} catch (JsonProcessingException e) {

						log.error(e.toString());
					}
				}
			}
			return historyRecordPojos;
	}




	/**
	 * Reads admin views of one user's history on a site, newest first within each matching series.
	 * isLimit must be 0 (no cap) or 1 (cap at LIMITCOUNTS). Any other value leaves pointIterator
	 * null, and a null isLimit fails on unboxing.
	 */
	public Set<RsHistoryForAdmin> getRecommendRecord( String site, String userId, Long startTimeStamp, Long endTimeStamp,Integer isLimit) {

		Set<RsHistoryForAdmin> rsLogDTOSet = new LinkedHashSet<>();
		// 若没有传递指定时间参数则默认为当前时间往前一个月
		if (startTimeStamp == null || endTimeStamp == null) {
			endTimeStamp = DateUtils.getCurrentTimestamp();
			startTimeStamp = DateUtils.getCurrentTimeBefore30(endTimeStamp);
		}

		// A fresh client is built for each call over the same meta table, instead of the shared
		// dbClient field.
		TimestreamDBConfiguration dbConfiguration = new TimestreamDBConfiguration(META_TABLE_NAME);
		TimestreamDBClient dbClient = new TimestreamDBClient(asyncClient, dbConfiguration);

		// The filter matches on name and tag; String.valueOf turns a null userId into the text
		// "null".
		Filter filter = FilterFactory.and(Name.equal(site),Tag.equal(USER_ID, String.valueOf(userId)));
		// More than one meta row may match, and the points of each are appended to the same set in
		// turn.
		TimestreamMetaIterator iterator = dbClient.metaTable().filter(filter).returnAll().fetchAll();
		while (iterator.hasNext()) {
			TimestreamMeta meta = iterator.next();
			TimestreamIdentifier identifier = meta.getIdentifier();
			PointIterator pointIterator =null;
			if(isLimit==0) {
				 pointIterator = dbClient.dataTable(DATA_TABLE_NAME)
						.get(identifier)
						.timeRange(TimeRange.range(startTimeStamp, endTimeStamp, TimeUnit.MILLISECONDS)).descTimestamp()
						.fetchAll();
			}
			else if(isLimit==1){
				 pointIterator = dbClient.dataTable(DATA_TABLE_NAME)
						.get(identifier)
						.timeRange(TimeRange.range(startTimeStamp, endTimeStamp, TimeUnit.MILLISECONDS)).descTimestamp()
						.limit(LIMITCOUNTS)
						.fetchAll();
			}

			// Counts the points read for the current series only, because it is reset for each
			// meta row.
			int i = 0;
			while (pointIterator.hasNext()) {
				Point point = pointIterator.next();
				i++;
				RsHistoryForAdmin rsHistoryForAdmin = new RsHistoryForAdmin();
				String recommendList =  point.getField("recommendList").asString();
				String trackId = point.getField("trackId").asString();
				String userProfile  = point.getField("userProfile").asString();
				long timestamp = point.getTimestamp(TimeUnit.MILLISECONDS);
				// The raw millisecond value is kept in currentTimeMillis, and this formatted
				// string goes into time.
				String  date = DateUtils.timeStampToDate(timestamp);
				try {
					List<RsHistoryForAdmin.Recommend> recommends= objectMapper.readValue(recommendList,objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, RsHistoryForAdmin.Recommend.class));
					rsHistoryForAdmin.setRecommendList(recommends);
					// The profile is parsed with fastjson, while the recommend list above uses
					// Jackson.
					UserProfileForAdmin profile = JSON.parseObject(userProfile, UserProfileForAdmin.class);
					rsHistoryForAdmin.setUserProfile(profile);
					rsHistoryForAdmin.setTrackId(trackId);
					rsHistoryForAdmin.setSite(site);
					rsHistoryForAdmin.setCurrentTimeMillis(timestamp);
					rsHistoryForAdmin.setTime(date);
					rsLogDTOSet.add(rsHistoryForAdmin);

					//限制条数只取前面前面
					if (isLimit == 1 && i > LIMITCOUNTS - 1) {
						break;
					}

				} catch (JsonProcessingException e) {
					log.error(e.toString());
					e.fillInStackTrace();
				}

			}



		}
		// The result is empty when no meta row matches or no point falls in the range.
		return rsLogDTOSet;
	}


	}
