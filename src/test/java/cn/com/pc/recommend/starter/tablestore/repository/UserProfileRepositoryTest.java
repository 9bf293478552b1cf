/*
 * Checks UserProfileRepository against the user_profile table. putUserPro writes a UserPro whose
 * twelve interest columns hold JSON lists of tags, and the tests read it back through
 * getUserProfile, searchByUserIdForAlgorithm and getUserProfileForAdmin. Index i of SETTERS,
 * GETTERS and ALPHAS refers to the same interest column, so the three lists must stay in one
 * order. The tests pin how a weight follows from the column's alpha and the tag's share of the
 * column's total score, and how one malformed column affects each read.
 */
package cn.com.pc.recommend.starter.tablestore.repository;

import cn.com.pc.recommend.starter.tablestore.StubServerContext;
import cn.com.pc.recommend.starter.tablestore.pojo.InterestScoreTag;
import cn.com.pc.recommend.starter.tablestore.pojo.UserPro;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfile;
import cn.com.pc.recommend.starter.tablestore.pojo.UserProfileForAdmin;

import com.alicloud.openservices.tablestore.AsyncClient;
import com.alicloud.openservices.tablestore.model.Column;
import com.alicloud.openservices.tablestore.model.ColumnValue;
import com.alicloud.openservices.tablestore.model.PrimaryKeyBuilder;
import com.alicloud.openservices.tablestore.model.PrimaryKeyValue;
import com.alicloud.openservices.tablestore.model.RowUpdateChange;
import com.alicloud.openservices.tablestore.model.UpdateRowRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserProfileRepositoryTest extends StubServerContext {

    /** The twelve interest columns, in the order of the alpha numbering of calculateTheWeightOfInterestTags. */
    private static final List<BiConsumer<UserPro, String>> SETTERS = Arrays.asList(
            UserPro::setRealTime_category_1, UserPro::setRealTime_theme_1, UserPro::setRealTime_theme_2,
            UserPro::setRealTime_produce_1, UserPro::setRealTime_produce_2, UserPro::setRealTime_produce_3,
            UserPro::setLongTerm_category_1, UserPro::setLongTerm_theme_1, UserPro::setLongTerm_theme_2,
            UserPro::setLongTerm_produce_1, UserPro::setLongTerm_produce_2, UserPro::setLongTerm_produce_3);
    /**
     * Same order as SETTERS, so GETTERS.get(i) reads what SETTERS.get(i) wrote.
     */
    private static final List<Function<UserProfile, List<InterestScoreTag>>> GETTERS = Arrays.asList(
            UserProfile::getRealTimeCategory1, UserProfile::getRealTimeTheme1, UserProfile::getRealTimeTheme2,
            UserProfile::getRealTimeProduce1, UserProfile::getRealTimeProduce2, UserProfile::getRealTimeProduce3,
            UserProfile::getLongTermCategory1, UserProfile::getLongTermTheme1, UserProfile::getLongTermTheme2,
            UserProfile::getLongTermProduce1, UserProfile::getLongTermProduce2, UserProfile::getLongTermProduce3);
    /**
     * Expected alpha per column. The real-time category and theme columns get 0, so every weight
     * in them is 0.
     */
    private static final double[] ALPHAS = {0, 0, 0, 0.25, 0.5, 0.5, 0.25, 0.25, 0.25, 0.25, 0.5, 0.5};

    @Autowired
    private UserProfileRepository repository;

    @Qualifier("pc-dmp")
    @Autowired
    private AsyncClient client;

    /** Column i holds tags 100+i (score 3) and 200+i (score 1). */
    private UserPro userPro(int uid) {
        UserPro userPro = new UserPro();
        userPro.setUid(uid);
        for (int i = 0; i < SETTERS.size(); i++) {
            // Every column gets a total score of 4, so the expected weights are alpha × 3/4 and
            // alpha × 1/4; for example, column 4 (alpha 0.5) gives 0.375 and 0.125.
            SETTERS.get(i).accept(userPro,
                    "[{\"score\":3,\"tagId\":" + (100 + i) + "},{\"score\":1,\"tagId\":" + (200 + i) + "}]");
        }
        return userPro;
    }

    /**
     * Writes through updateRow, so the row's other columns, such as the interest columns, stay in
     * place.
     */
    private void putColumns(long userId, Column... columns) {
        RowUpdateChange change = new RowUpdateChange("user_profile", PrimaryKeyBuilder.createPrimaryKeyBuilder()
                .addPrimaryKeyColumn("user_id", PrimaryKeyValue.fromLong(userId)).build());
        for (Column column : columns) {
            change.put(column);
        }
        client.asSyncClient().updateRow(new UpdateRowRequest(change));
    }

    @Test
    void putUserProThenGetUserProfileReadsEachColumnBack() {
        repository.putUserPro(userPro(1001));

        // Returns a set: one row per user id gives one profile, and an unknown id gives an empty
        // set.
        Set<UserProfile> profiles = repository.getUserProfile(1001L);
        assertEquals(1, profiles.size());
        UserProfile profile = profiles.iterator().next();
        assertEquals(1001, profile.getUserId());
        for (int i = 0; i < GETTERS.size(); i++) {
            List<InterestScoreTag> tags = GETTERS.get(i).apply(profile);
            assertEquals(Arrays.asList(100 + i, 200 + i), Arrays.asList(tags.get(0).getTagId(), tags.get(1).getTagId()));
            // getUserProfile leaves weight at 0.0; in these tests only searchByUserIdForAlgorithm
            // fills it.
            assertEquals(0.0, tags.get(0).getWeight());
        }
        assertTrue(repository.getUserProfile(1999L).isEmpty());
    }

    @Test
    void searchByUserIdForAlgorithmWeighsEachTagByItsColumnsAlpha() {
        repository.putUserPro(userPro(1002));

        UserProfile profile = repository.searchByUserIdForAlgorithm(1002);
        assertEquals(1002, profile.getUserId());
        for (int i = 0; i < GETTERS.size(); i++) {
            List<InterestScoreTag> tags = GETTERS.get(i).apply(profile);
            // The 1e-9 tolerance absorbs floating-point rounding of the products.
            assertEquals(ALPHAS[i] * 3 / 4, tags.get(0).getWeight(), 1e-9, "column " + i);
            assertEquals(ALPHAS[i] / 4, tags.get(1).getWeight(), 1e-9, "column " + i);
            // Each tag also carries its column's alpha, exactly as listed in ALPHAS.
            assertEquals(ALPHAS[i], tags.get(1).getAlpha());
        }
        // Id 0 and an unknown id both give an empty UserProfile, not null.
        assertEquals(new UserProfile(), repository.searchByUserIdForAlgorithm(0));
        assertEquals(new UserProfile(), repository.searchByUserIdForAlgorithm(1999));
    }

    @Test
    void aMalformedColumnEmptiesGetUserProfileButOnlyItsOwnListForTheAlgorithm() {
        UserPro userPro = userPro(1003);
        // One unparsable column among eleven valid ones.
        userPro.setLongTerm_theme_1("not json");
        repository.putUserPro(userPro);

        // getUserProfile drops the whole profile on the parse error, giving an empty set.
        assertTrue(repository.getUserProfile(1003L).isEmpty());
        UserProfile profile = repository.searchByUserIdForAlgorithm(1003);
        assertTrue(profile.getLongTermTheme1().isEmpty());
        // The other columns still get their weights: longTerm_theme_2 has alpha 0.25, so tag 108
        // weighs 0.25 × 3/4 = 0.1875.
        assertEquals(0.25 * 3 / 4, profile.getLongTermTheme2().get(0).getWeight(), 1e-9);
    }

    @Test
    void getUserProfileForAdminKeepsAbsentTimesNullAndReadsTheAllTagColumn() {
        repository.putUserPro(userPro(1004));

        UserProfileForAdmin profile = repository.getUserProfileForAdmin(1004L).iterator().next();
        assertEquals(1004L, profile.getUserId());
        // Times that were never written stay null, not 0.
        assertNull(profile.getLastAccessTime());
        assertNull(profile.getRealtimeLastCompute());
        // With longTerm_all_tag absent, getLongTermAllTag is still not null; only its allTag is
        // null.
        assertNull(profile.getLongTermAllTag().getAllTag());
        // Column 5 is realTime_produce_3, so its first tag is 105.
        assertEquals(105, profile.getRealTimeProduce3().get(0).getTagId());

        // Adds two columns by update; the interest columns from putUserPro remain.
        putColumns(1004, new Column("last_access", ColumnValue.fromLong(1700000000000L)),
                new Column("longTerm_all_tag", ColumnValue.fromString("{\"others\":{\"joinData\":5},"
                        + "\"allTag\":{\"longterm_category_1\":[{\"tagId\":7,\"score\":1.5,\"accessCount\":2}]}}")));
        profile = repository.getUserProfileForAdmin(1004L).iterator().next();
        assertEquals(1700000000000L, profile.getLastAccessTime());
        // The long-term compute time was never written and stays null, while last_access now fills
        // getLastAccessTime.
        assertNull(profile.getLongtermLastCompute());
        assertEquals(5L, profile.getLongTermAllTag().getOthers().getJoinData());
        UserProfileForAdmin.AllTagDTO.AllTag.TagScoreDTO tag = profile.getLongTermAllTag().getAllTag().getLongterm_category_1().get(0);
        // tagId and accessCount are read as Long, and score as Double.
        assertEquals(Arrays.asList(7L, 1.5, 2L), Arrays.asList(tag.getTagId(), tag.getScore(), tag.getAccessCount()));
    }
}
