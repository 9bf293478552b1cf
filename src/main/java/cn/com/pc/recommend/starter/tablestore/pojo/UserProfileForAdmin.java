/*
 * Holds a user's profile as Lombok @Data beans: timing fields, real-time and long-term tag score
 * lists split by level, and a nested AllTagDTO with long-term tags grouped per list plus extra
 * fields. No class has logic; Lombok generates accessors, equals, hashCode and toString.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.Data;

import java.util.List;
import java.util.Set;

/**
 * User profile view for admin pages.
 */
@Data
public class UserProfileForAdmin {
    private Long userId;                      // 用户ID
    private Long lastAccessTime;              // 最后访问时间
    private Long realtimeLastCompute;         // 实时数据最后计算时间
    private Long longtermLastCompute;         // 长期数据最后计算时间
    private List<InterestScoreTag> realTimeCategory1;       // 实时数据-画像-品类标签(一级)
    /**
     * Same element type as the category and theme lists, numbered by level.
     */
    private List<InterestScoreTag> realTimeProduce1;
    private List<InterestScoreTag> realTimeProduce2;
    private List<InterestScoreTag> realTimeProduce3;
    private List<InterestScoreTag> realTimeTheme1;          // 实时数据-画像-主题标签(一级)
    private List<InterestScoreTag> realTimeTheme2;          // 实时数据-画像-主题标签(二级)
    private List<InterestScoreTag> longTermCategory1;       // 长期数据-画像-品类标签(一级)
    private List<InterestScoreTag> longTermTheme1;          // 长期数据-画像-主题标签(一级)
    private List<InterestScoreTag> longTermTheme2;          // 长期数据-画像-主题标签(二级)
    private List<InterestScoreTag> longTermProduce1;
    private List<InterestScoreTag> longTermProduce2;
    private List<InterestScoreTag> longTermProduce3;
    private AllTagDTO longTermAllTag;         // 长期数据中的全部标签

    @Data
    public static class AllTagDTO {
        /**
         * Lombok keeps the capitalised name, so the accessors are getOthers and setOthers.
         */
        OtherPro Others;
        AllTag allTag;

        @Data
        public static class OtherPro {
            Long joinData;
            /**
             * Raw Set, so its element type is not checked.
             */
            Set longTermMissComputeSet;
        }

        @Data
        public static class AllTag {
            /**
             * Lombok keeps underscores in accessor names, such as getLongterm_produce_1.
             */
            List<TagScoreDTO> longterm_produce_1;
            List<TagScoreDTO> longterm_category_1;
            List<TagScoreDTO> longterm_theme_1;
            List<TagScoreDTO> longterm_theme_2;
            List<TagScoreDTO> longterm_produce_3;
            List<TagScoreDTO> longterm_produce_2;

            @Data
            public static class TagScoreDTO {
                /**
                 * All fields are boxed, so any may be null when unset.
                 */
                Long tagId;  //标签id
                Double score; //分数
                Long lastAccessTime;
                Long accessCount;
            }
        }

    }
}
