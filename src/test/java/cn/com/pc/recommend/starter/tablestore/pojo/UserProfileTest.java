/*
 * Checks how UserProfile merges its interest lists. getAllInterestScoreTags keeps one copy of
 * equal tags, with long-term lists ahead of real-time ones. getAllInterestScoreTagMap keeps one
 * tag per tagId, and a long-term tag wins over a real-time one.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class UserProfileTest {

    private static InterestScoreTag tag(int tagId, int score) {
        return InterestScoreTag.builder().tagId(tagId).score(score).build();
    }

    @Test
    void longTermTagsComeFirstInTheSetAndWinInTheMap() {
        InterestScoreTag realTime7 = tag(7, 1);
        InterestScoreTag realTime8 = tag(8, 2);
        InterestScoreTag realTime9 = tag(9, 4);
        // Same tagId as realTime7 but a different score, so the two are unequal and both stay in
        // the set.
        InterestScoreTag longTerm7 = tag(7, 9);
        InterestScoreTag longTerm9 = tag(9, 4);
        UserProfile profile = new UserProfile();
        profile.setRealTimeTheme1(Arrays.asList(realTime7, realTime8));
        profile.setRealTimeCategory1(Collections.singletonList(realTime9));
        profile.setLongTermProduce2(Collections.singletonList(longTerm7));
        profile.setLongTermCategory1(Collections.singletonList(longTerm9));

        // realTime9 equals longTerm9, so the set keeps the long-term copy in its long-term place
        assertEquals(Arrays.asList(longTerm9, longTerm7, realTime7, realTime8), new ArrayList<>(profile.getAllInterestScoreTags()));
        assertSame(longTerm9, new ArrayList<>(profile.getAllInterestScoreTags()).get(0));

        Map<Integer, InterestScoreTag> byTagId = profile.getAllInterestScoreTagMap();
        // Tags 7, 8 and 9 give three keys. For 7 and 9 the long-term tag replaces the real-time
        // one, while 8 exists only in real time.
        assertEquals(3, byTagId.size());
        assertSame(longTerm7, byTagId.get(7));
        assertSame(realTime8, byTagId.get(8));
        assertSame(longTerm9, byTagId.get(9));
    }
}
