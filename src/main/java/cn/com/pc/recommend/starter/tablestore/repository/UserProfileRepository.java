/*
 * Reads and writes a user's interest-tag profile, stored as one row per user id in a single
 * Tablestore table. Every call turns the injected client into a blocking one. The three readers
 * fetch that row with only the newest version of each column, fill defaults for missing columns,
 * and parse twelve JSON tag-list columns with one shared Jackson mapper. getUserProfile and
 * getUserProfileForAdmin return a set holding at most one object and leave it empty on any parse
 * failure. searchByUserIdForAlgorithm returns a profile object and passes each list through
 * calculateTheWeightOfInterestTags to attach alpha and normalized weights. putUserPro writes the
 * same twelve columns back as raw strings, which the readers later parse.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.tablestore.common.CommonConstants;
import cn.com.pc.recommend.starter.tablestore.pojo.InterestScoreTag;
import cn.com.pc.recommend.starter.tablestore.pojo.UserPro;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfile;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfileForAdmin;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.GetRowRequest;
import com.alicloud.openservices.tablestore.model.GetRowResponse;
import com.alicloud.openservices.tablestore.model.PrimaryKey;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.Row;
import com.alicloud.openservices.tablestore.model.RowUpdateChange;
import com.alicloud.openservices.tablestore.model.SingleRowQueryCriteria;
import com.alicloud.openservices.tablestore.model.UpdateRowRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * 用户画像类
 *
 */
@Repository
public class UserProfileRepository {
    private static final Logger log = LoggerFactory.getLogger(UserProfileRepository.class);
    /**
     * The client bean named pc-dmp. Every method here calls asSyncClient() on it, so each read and
     * write blocks the calling thread until Tablestore answers. A request failure is never caught
     * in this class and reaches the caller as an exception.
     */
    @Qualifier("pc-dmp")
    @Autowired
    private AsyncClient asyncClient;

    /**
     * One mapper instance with default settings serves every parse in this class. No method
     * reconfigures it, so all readers parse the stored text under the same rules.
     */
    private ObjectMapper mapper=new ObjectMapper();
    /**
    * 添加ObjectMapper
    * jackson方式解析josn
    **/

    /**
    * @description 获取用户画像
    * @param [userId]
    * @return java.util.Set<UserProfile>
    *
    **/
    public Set<UserProfile> getUserProfile(Long userId){
        // Looks up the single row whose user id key equals userId. The Long argument is unboxed
        // into the long key value, so a null userId throws NullPointerException before any request
        // is sent.
        PrimaryKeyBuilder primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey(),PrimaryKeyValue.fromLong(userId));
        PrimaryKey primaryKey = primaryKeyBuilder.build();
        SingleRowQueryCriteria criteria = new SingleRowQueryCriteria(CommonConstants.UserProfile.TABLE_NAME.getKey(), primaryKey);
        // Only the newest version of each column is requested, so each getColumn(...) list read
        // below holds one element and get(0) picks that value. The contains checks guard against
        // absent columns, whose list would be empty.
        criteria.setMaxVersions(1);
        // Insertion-ordered set handed back to the caller. It stays empty when the row is missing,
        // and also when any one of the twelve JSON columns fails to parse.
        LinkedHashSet<UserProfile> userProfilesSet=new LinkedHashSet<>();

        GetRowRequest getRowRequest = new GetRowRequest(criteria);
        // Blocks until the row arrives. An error from getRow is thrown from here, outside the try
        // block below, so it is not turned into an empty set.
        GetRowResponse getRowResponse = asyncClient.asSyncClient().getRow(getRowRequest);
        Row row=getRowResponse.getRow();
        // getRow gives a null row when nothing is stored under this key. That case returns the
        // empty set rather than a profile filled with defaults.
        if(null==row){
            return userProfilesSet;
        }

        PrimaryKey rowPrimaryKey= row.getPrimaryKey();
        // Missing numeric columns fall back to 0 in this method, so a caller cannot tell an absent
        // timestamp from a stored 0. getUserProfileForAdmin keeps null for the same case.
        long userid =0L;
        if(rowPrimaryKey.contains(CommonConstants.UserProfile.USER_ID.getKey())){
            // The id is read back from the returned row's key. It stays 0 only if that key lacks
            // the user id column.
            userid= row.getPrimaryKey().getPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey()).getValue().asLong();
        }
        long lastaccess =0L;
        if(row.contains(CommonConstants.UserProfile.LAST_ACCESS.getKey())){
            lastaccess= row.getColumn(CommonConstants.UserProfile.LAST_ACCESS.getKey()).get(0).getValue().asLong();
        }
        long realtimelastcompute =0L;
        if(row.contains(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey())){
            realtimelastcompute= row.getColumn(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }
        // Each missing list column defaults to the text [], which Jackson parses into an empty
        // list rather than failing. For example, a user with only a long-term category column gets
        // eleven empty lists and one filled list.
        String realtimeCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey())){
             realtimeCategory1= row.getColumn(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey())){
             realtimeProduce1= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey())){
             realtimeProduce2= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey())){
             realtimeProduce3= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_1.getKey())){
             realtimeTheme1= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_1.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_2.getKey())){
             realtimeTheme2= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_2.getKey()).get(0).getValue().asString();
        }

        long longtermlastcompute =0L;
        if(row.contains(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey())){
           longtermlastcompute= row.getColumn(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }

        String longtermCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey())){
             longtermCategory1= row.getColumn(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey())){
             longtermTheme1= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey())){
             longtermTheme2= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey())){
             longtermProduce1= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String longtermProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey())){
             longtermProduce2= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey())){
             longtermProduce3= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey()).get(0).getValue().asString();
        }


        // The id and timestamps are set before the try block. The object only enters the result
        // set at the end of that block, so these values are lost whenever a later parse fails.
        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(userid);
        userProfile.setLastAccessTime(lastaccess);               //上次访问
        userProfile.setRealtimeLastCompute(realtimelastcompute);  //短期画像
        userProfile.setLongtermLastCompute(longtermlastcompute);//最近计算

        // The twelve lists are parsed one after another into List<InterestScoreTag>. The first
        // JsonProcessingException skips every remaining parse and the add below. One bad column,
        // such as a JSON object stored where an array is expected, therefore empties the whole
        // result.
        try {
            List<InterestScoreTag> realtimeCat1 = mapper.readValue(realtimeCategory1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeCategory1(realtimeCat1);//短期分类
            List<InterestScoreTag>  realtimeThe1 = mapper.readValue(realtimeTheme1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeTheme1(realtimeThe1);//短期题材
            List<InterestScoreTag>  realtimeThe2 = mapper.readValue(realtimeTheme2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeTheme2(realtimeThe2);
            List<InterestScoreTag>  realtimePro1 = mapper.readValue(realtimeProduce1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce1(realtimePro1);//短期人物1
            List<InterestScoreTag>  realtimePro2 = mapper.readValue(realtimeProduce2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce2(realtimePro2);
            List<InterestScoreTag>  realtimePro3 = mapper.readValue(realtimeProduce3,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce3(realtimePro3);

            // Long-term lists are parsed after all six real-time lists, so a malformed real-time
            // column keeps even valid long-term columns from being read. Unlike
            // searchByUserIdForAlgorithm, no weight or alpha is attached here; tags carry only
            // what the JSON holds.
            List<InterestScoreTag>  longtermCat1 = mapper.readValue(longtermCategory1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermCategory1(longtermCat1);//长期分类
            List<InterestScoreTag>  longtermThe1 = mapper.readValue(longtermTheme1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermTheme1(longtermThe1);
            List<InterestScoreTag>  longtermThe2 = mapper.readValue(longtermTheme2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermTheme2(longtermThe2);
            List<InterestScoreTag>  longtermPro1 = mapper.readValue(longtermProduce1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce1(longtermPro1);
            List<InterestScoreTag>  longtermPro2 = mapper.readValue(longtermProduce2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce2(longtermPro2);
            List<InterestScoreTag>  longtermPro3 = mapper.readValue(longtermProduce3,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce3(longtermPro3);

            // Reached only when all twelve parses succeed, so the returned set always has size 0
            // or 1.
            userProfilesSet.add(userProfile);
        } catch (JsonProcessingException e) {
            // The error is logged and swallowed. The caller sees only an empty set, the same
            // result as a missing row, and cannot learn the cause from the return value.
            log.error(e.toString());
            e.printStackTrace();
        }
        return userProfilesSet;
    }

    /**
    * @description 取用户画像 -> 实时推荐算法方式返回
    * @param long [userId] 用户ID
    * @return UserProfile # 对应画像
    *
    **/
    public UserProfile searchByUserIdForAlgorithm(long userId){
        // A user id of 0 counts as no user: a freshly constructed UserProfile comes back without
        // any table request. Because the parameter is a primitive long, null cannot reach this
        // method.
        if(userId==0){
            return new UserProfile();
        }
        PrimaryKeyBuilder primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey(),PrimaryKeyValue.fromLong(userId));
        PrimaryKey primaryKey = primaryKeyBuilder.build();
        SingleRowQueryCriteria criteria = new SingleRowQueryCriteria(CommonConstants.UserProfile.TABLE_NAME.getKey(), primaryKey);
        criteria.setMaxVersions(1);
        GetRowRequest getRowRequest = new GetRowRequest(criteria);
        GetRowResponse getRowResponse = asyncClient.asSyncClient().getRow(getRowRequest);
        Row row=getRowResponse.getRow();

        // A missing row also yields a freshly constructed UserProfile. The caller always gets a
        // non-null object when the request itself succeeds, and cannot detect an unknown user by
        // an empty collection as with getUserProfile.
        if(null == row){
            return new UserProfile();
        }

        // The key column is read without the contains check used in the other readers. The row was
        // fetched by exactly this key column, so its key carries it.
        long userid= row.getPrimaryKey().getPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey()).getValue().asLong();
        long lastaccess =0L;
        if(row.contains(CommonConstants.UserProfile.LAST_ACCESS.getKey())){
            lastaccess= row.getColumn(CommonConstants.UserProfile.LAST_ACCESS.getKey()).get(0).getValue().asLong();
        }
        long realtimelastcompute =0L;
        if(row.contains(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey())){
            realtimelastcompute= row.getColumn(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }
        String realtimeCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey())){
             realtimeCategory1= row.getColumn(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey())){
             realtimeProduce1= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey())){
             realtimeProduce2= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey())){
             realtimeProduce3= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_1.getKey())){
             realtimeTheme1= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_1.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_2.getKey())){
             realtimeTheme2= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_2.getKey()).get(0).getValue().asString();
        }

        long longtermlastcompute =0L;
        if(row.contains(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey())){
           longtermlastcompute= row.getColumn(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }
        String longtermCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey())){
             longtermCategory1= row.getColumn(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey())){
             longtermTheme1= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey())){
             longtermTheme2= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey())){
             longtermProduce1= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String longtermProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey())){
             longtermProduce2= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey())){
             longtermProduce3= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey()).get(0).getValue().asString();
        }

        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(userid);
        userProfile.setLastAccessTime(lastaccess);               //上次访问
        userProfile.setRealtimeLastCompute(realtimelastcompute); //短期画像最近计算

        // Each list goes through calculateTheWeightOfInterestTags with the index that selects its
        // alpha. The numbers 0 to 11 passed here must stay in step with the switch there; a
        // mismatched index would apply another column's alpha without any error. A list that fails
        // to parse becomes an empty list on its own, so unlike getUserProfile the other eleven
        // fields are still filled.
        userProfile.setRealTimeCategory1(calculateTheWeightOfInterestTags(realtimeCategory1,0));     //短期分类
        userProfile.setRealTimeTheme1(calculateTheWeightOfInterestTags(realtimeTheme1,1));           //短期题材
        userProfile.setRealTimeTheme2(calculateTheWeightOfInterestTags(realtimeTheme2,2));           //短期题材
        userProfile.setRealTimeProduce1(calculateTheWeightOfInterestTags(realtimeProduce1,3));       //短期人物
        userProfile.setRealTimeProduce2(calculateTheWeightOfInterestTags(realtimeProduce2,4));       //短期人物
        userProfile.setRealTimeProduce3(calculateTheWeightOfInterestTags(realtimeProduce3,5));       //短期人物

        userProfile.setLongtermLastCompute(longtermlastcompute);                            //长期画像最近计算
        userProfile.setLongTermCategory1(calculateTheWeightOfInterestTags(longtermCategory1,6));     //长期分类
        userProfile.setLongTermTheme1(calculateTheWeightOfInterestTags(longtermTheme1,7));           //长期题材
        userProfile.setLongTermTheme2(calculateTheWeightOfInterestTags(longtermTheme2,8));           //长期题材
        userProfile.setLongTermProduce1(calculateTheWeightOfInterestTags(longtermProduce1,9));       //长期人物
        userProfile.setLongTermProduce2(calculateTheWeightOfInterestTags(longtermProduce2,10));       //长期人物
        userProfile.setLongTermProduce3(calculateTheWeightOfInterestTags(longtermProduce3,11));       //长期人物
        return userProfile;
    }

    /**
     * 根据时间衰减参数在json字符串中加入时间衰减权重、参数
     * @param jsonStr json字符串
     * @param type 0~realtimeCategory1 1~realtimeTheme1 2~realtimeTheme2 3~realtimeProduce1
     *             4~realtimeProduce2 5~realtimeProduce3 6~longtermCategory1 7~longtermTheme1
     *             8~longtermTheme2  9~longtermProduce1 10~longtermProduce2 11~longtermProduce3
     * @return 带权重和衰减参数的标签列表，解析失败时为空列表
     */
    private List<InterestScoreTag> calculateTheWeightOfInterestTags(String jsonStr,int type){
        // Each tag's weight is score * alpha / (sum of all scores in the same list), so the
        // weights of one list add up to alpha. For example, scores 3 and 1 with alpha 0.5 give a
        // total of 4 and weights 0.375 and 0.125. A list whose scores add up to 0 gets weight 0.
        // An empty list skips the loop and is returned as it is.
        List<InterestScoreTag> newProfiles = new ArrayList<>();
        // Parsing and weighting share one try block. A failure anywhere, whether in readValue or
        // while reading scores, discards the partly weighted list and yields a new empty list
        // instead.
        try {
            newProfiles = mapper.readValue(jsonStr,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, InterestScoreTag.class));
            // Alpha starts at 0 and keeps that value for any type outside 0 to 11, because the
            // switch has no default branch. Every tag in such a list then gets weight 0 and alpha
            // 0 while keeping its parsed score.
            double alpha = 0;
            switch (type){
                case 0:
                    alpha = CommonConstants.UserProfile.REALTIME_CATEGORY_1.getAlpha();
                    break;
                case 1:
                    alpha = CommonConstants.UserProfile.REALTIME_THEME_1.getAlpha();
                    break;
                case 2:
                    alpha = CommonConstants.UserProfile.REALTIME_THEME_2.getAlpha();
                    break;
                case 3:
                    alpha = CommonConstants.UserProfile.REALTIME_PRODUCE_1.getAlpha();
                    break;
                case 4:
                    alpha = CommonConstants.UserProfile.REALTIME_PRODUCE_2.getAlpha();
                    break;
                case 5:
                    alpha = CommonConstants.UserProfile.REALTIME_PRODUCE_3.getAlpha();
                    break;
                case 6:
                    alpha = CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getAlpha();
                    break;
                case 7:
                    alpha = CommonConstants.UserProfile.LONGTERM_THEME_1.getAlpha();
                    break;
                case 8:
                    alpha = CommonConstants.UserProfile.LONGTERM_THEME_2.getAlpha();
                    break;
                case 9:
                    alpha = CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getAlpha();
                    break;
                case 10:
                    alpha = CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getAlpha();
                    break;
                case 11:
                    alpha = CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getAlpha();
                    break;
            }
            // Scores are summed as long values and the total is then widened to double, so the
            // division below is floating point. A one-tag list with a non-zero score always ends
            // with weight equal to alpha; for example, score 7 with alpha 0.3 gives 7*0.3/7, about
            // 0.3.
            double scoreTotal = newProfiles.stream().mapToLong(InterestScoreTag::getScore).sum();
            for(InterestScoreTag newProfile: newProfiles){
                // Weight and alpha are written onto the tag objects Jackson just built, and that
                // same list is returned. No copy is made, so the returned tags are these mutated
                // instances.
                double score = newProfile.getScore()*alpha;
                newProfile.setWeight(scoreTotal == 0 ? 0 : score/scoreTotal);
                newProfile.setAlpha(alpha);
            }
            return newProfiles;
        } catch (Exception e) {
            // Only the exception text is logged, without a stack trace. The new empty list makes a
            // malformed column look the same to the caller as an absent one, whose [] default also
            // parses to an empty list.
            log.error(e.toString());
            return Lists.newArrayList();
        }
    }


    /**
     * @description 取用户画像 -> 后台使用
     * @param [userId] ,
     * @return java.util.Set<UserProfileForAdmin>
     *
     **/
    public Set<UserProfileForAdmin> getUserProfileForAdmin(Long userId){
        // Reads the same row as getUserProfile and also parses the long-term all-tag column. The
        // set again holds at most one object, and a null userId fails on unboxing before the
        // request is sent.
        PrimaryKeyBuilder primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey(),PrimaryKeyValue.fromLong(userId));
        PrimaryKey primaryKey = primaryKeyBuilder.build();
        SingleRowQueryCriteria criteria = new SingleRowQueryCriteria(CommonConstants.UserProfile.TABLE_NAME.getKey(), primaryKey);
        criteria.setMaxVersions(1);
        // Stays empty for a missing row and for any failed parse, including a failure of the
        // all-tag column alone.
        LinkedHashSet<UserProfileForAdmin> userProfilesSet=new LinkedHashSet<>();

        GetRowRequest getRowRequest = new GetRowRequest(criteria);
        GetRowResponse getRowResponse = asyncClient.asSyncClient().getRow(getRowRequest);
        Row row=getRowResponse.getRow();
        if(null==row){
            return userProfilesSet;
        }

        PrimaryKey rowPrimaryKey= row.getPrimaryKey();
        // Here absent numbers stay null rather than 0. A caller can therefore tell a column that
        // was never written from one that holds 0.
        Long userid =null;
        if(rowPrimaryKey.contains(CommonConstants.UserProfile.USER_ID.getKey())){
            userid= row.getPrimaryKey().getPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey()).getValue().asLong();
        }
        Long lastaccess =null;
        if(row.contains(CommonConstants.UserProfile.LAST_ACCESS.getKey())){
            lastaccess= row.getColumn(CommonConstants.UserProfile.LAST_ACCESS.getKey()).get(0).getValue().asLong();
        }
        Long realtimelastcompute =null;
        if(row.contains(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey())){
            realtimelastcompute= row.getColumn(CommonConstants.UserProfile.REALTIME_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }
        String realtimeCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey())){
             realtimeCategory1= row.getColumn(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey())){
             realtimeProduce1= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey())){
             realtimeProduce2= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String realtimeProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey())){
             realtimeProduce3= row.getColumn(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_1.getKey())){
             realtimeTheme1= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_1.getKey()).get(0).getValue().asString();
        }
        String realtimeTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.REALTIME_THEME_2.getKey())){
             realtimeTheme2= row.getColumn(CommonConstants.UserProfile.REALTIME_THEME_2.getKey()).get(0).getValue().asString();
        }

        Long longtermlastcompute =null;
        if(row.contains(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey())){
           longtermlastcompute= row.getColumn(CommonConstants.UserProfile.LONGTERM_LAST_COMPUTE.getKey()).get(0).getValue().asLong();
        }
        String longtermCategory1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey())){
             longtermCategory1= row.getColumn(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey())){
             longtermTheme1= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey()).get(0).getValue().asString();
        }
        String longtermTheme2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey())){
             longtermTheme2= row.getColumn(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce1="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey())){
             longtermProduce1= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey()).get(0).getValue().asString();
        }
        String longtermProduce2="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey())){
             longtermProduce2= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey()).get(0).getValue().asString();
        }
        String longtermProduce3="[]";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey())){
             longtermProduce3= row.getColumn(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey()).get(0).getValue().asString();
        }
        // The all-tag column holds a JSON object, not a list. Its default is the text {}, and it
        // is parsed into a single AllTagDTO further down.
        String longtermalltag="{}";
        if(row.contains(CommonConstants.UserProfile.LONGTERM_ALL_TAG.getKey())){
             longtermalltag= row.getColumn(CommonConstants.UserProfile.LONGTERM_ALL_TAG.getKey()).get(0).getValue().asString();
        }

        // As in getUserProfile, everything set here is discarded if any parse in the try block
        // fails.
        UserProfileForAdmin userProfile = new UserProfileForAdmin();
        userProfile.setUserId(userid);
        userProfile.setLastAccessTime(lastaccess);               //上次访问
        userProfile.setRealtimeLastCompute(realtimelastcompute);  //短期画像
        userProfile.setLongtermLastCompute(longtermlastcompute);//最近计算

        try {
            List<InterestScoreTag> realtimeCat1 = mapper.readValue(realtimeCategory1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeCategory1(realtimeCat1);//短期分类
            List<InterestScoreTag>  realtimeThe1 = mapper.readValue(realtimeTheme1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeTheme1(realtimeThe1);//短期题材
            List<InterestScoreTag>  realtimeThe2 = mapper.readValue(realtimeTheme2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeTheme2(realtimeThe2);
            List<InterestScoreTag>  realtimePro1 = mapper.readValue(realtimeProduce1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce1(realtimePro1);//短期人物1
            List<InterestScoreTag>  realtimePro2 = mapper.readValue(realtimeProduce2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce2(realtimePro2);
            List<InterestScoreTag>  realtimePro3 = mapper.readValue(realtimeProduce3,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setRealTimeProduce3(realtimePro3);

            // The same order rule holds here: any bad real-time column stops the long-term lists
            // and the all-tag column from being parsed.
            List<InterestScoreTag>  longtermCat1 = mapper.readValue(longtermCategory1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermCategory1(longtermCat1);//长期分类
            List<InterestScoreTag>  longtermThe1 = mapper.readValue(longtermTheme1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermTheme1(longtermThe1);
            List<InterestScoreTag>  longtermThe2 = mapper.readValue(longtermTheme2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermTheme2(longtermThe2);
            List<InterestScoreTag>  longtermPro1 = mapper.readValue(longtermProduce1,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce1(longtermPro1);
            List<InterestScoreTag>  longtermPro2 = mapper.readValue(longtermProduce2,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce2(longtermPro2);
            List<InterestScoreTag>  longtermPro3 = mapper.readValue(longtermProduce3,
                    TypeFactory.defaultInstance().constructCollectionType(List.class , InterestScoreTag.class));
            userProfile.setLongTermProduce3(longtermPro3);
            // Parsed last, so a malformed all-tag value still empties the whole result even when
            // all twelve lists were valid. The {} default gives an AllTagDTO on which Jackson sets
            // no properties.
            UserProfileForAdmin.AllTagDTO longtermall = mapper.readValue(longtermalltag,
                    TypeFactory.defaultInstance().constructType(UserProfileForAdmin.AllTagDTO.class));
            userProfile.setLongTermAllTag(longtermall);
            // Reached only after all thirteen parses succeed.
            userProfilesSet.add(userProfile);
        } catch (JsonProcessingException e) {
            // Logged and swallowed like the other reader. The caller receives the empty set.
            log.error(e.toString());
            e.printStackTrace();
        }
        return userProfilesSet;
    }

    /**
     * Overwrites the twelve tag-list columns of the row keyed by the profile's uid with the
     * strings it carries, stored as given. They must be JSON arrays that map to InterestScoreTag.
     * Otherwise later reads through getUserProfile and getUserProfileForAdmin return an empty set,
     * and searchByUserIdForAlgorithm returns an empty list for each bad column.
     */
    public void putUserPro(UserPro userProfile) {
        PrimaryKeyBuilder primaryKeyBuilder = PrimaryKeyBuilder.createPrimaryKeyBuilder();
        primaryKeyBuilder.addPrimaryKeyColumn(CommonConstants.UserProfile.USER_ID.getKey(),PrimaryKeyValue.fromLong(userProfile.getUid()));
        PrimaryKey primaryKey = primaryKeyBuilder.build();
        // An update change alters only the columns put on it. The last-access, last-compute and
        // all-tag columns of an existing row therefore keep their values after this write.
        RowUpdateChange rowChange = new RowUpdateChange(CommonConstants.UserProfile.TABLE_NAME.getKey(), primaryKey);
        // The real-time columns are written first, in the same order the readers read them. The
        // order within one change does not affect the stored result.
        rowChange.put(CommonConstants.UserProfile.REALTIME_CATEGORY_1.getKey(), ColumnValue.fromString(userProfile.getRealTime_category_1()));
        rowChange.put(CommonConstants.UserProfile.REALTIME_THEME_1.getKey(), ColumnValue.fromString(userProfile.getRealTime_theme_1()));
        rowChange.put(CommonConstants.UserProfile.REALTIME_THEME_2.getKey(), ColumnValue.fromString(userProfile.getRealTime_theme_2()));
        rowChange.put(CommonConstants.UserProfile.REALTIME_PRODUCE_1.getKey(), ColumnValue.fromString(userProfile.getRealTime_produce_1()));
        rowChange.put(CommonConstants.UserProfile.REALTIME_PRODUCE_2.getKey(), ColumnValue.fromString(userProfile.getRealTime_produce_2()));
        rowChange.put(CommonConstants.UserProfile.REALTIME_PRODUCE_3.getKey(), ColumnValue.fromString(userProfile.getRealTime_produce_3()));

        // The long-term columns join the same change as the real-time ones, so a single UpdateRow
        // request carries all twelve columns together.
        rowChange.put(CommonConstants.UserProfile.LONGTERM_CATEGORY_1.getKey(), ColumnValue.fromString(userProfile.getLongTerm_category_1()));
        rowChange.put(CommonConstants.UserProfile.LONGTERM_THEME_1.getKey(), ColumnValue.fromString(userProfile.getLongTerm_theme_1()));
        rowChange.put(CommonConstants.UserProfile.LONGTERM_THEME_2.getKey(), ColumnValue.fromString(userProfile.getLongTerm_theme_2()));
        rowChange.put(CommonConstants.UserProfile.LONGTERM_PRODUCE_1.getKey(), ColumnValue.fromString(userProfile.getLongTerm_produce_1()));
        rowChange.put(CommonConstants.UserProfile.LONGTERM_PRODUCE_2.getKey(), ColumnValue.fromString(userProfile.getLongTerm_produce_2()));
        rowChange.put(CommonConstants.UserProfile.LONGTERM_PRODUCE_3.getKey(), ColumnValue.fromString(userProfile.getLongTerm_produce_3()));

        // Blocks until Tablestore answers. The response is discarded, and a failure is thrown to
        // the caller without logging.
        asyncClient.asSyncClient().updateRow(new UpdateRowRequest(rowChange));
    }
}
