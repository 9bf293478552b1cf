/*
 * Records one recommendation pass for a user on a site: its tracking id, access time, a profile
 * snapshot and the recommended entries. Jackson writes updateTime as text with milliseconds in
 * GMT+8.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class HistoryRecordPojo {
	
	// 算法跟踪id
    private String trackId;
    
    // 访问时间
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss SSS",
            timezone = "GMT+8")
    public Date updateTime;
	
	// 用户id
    private String userId;
    
    private String site;
    
    // 用户画像
    private UserProfile userProfile;
    
    // 推荐数据
    private List<Recommend> recommendList;
    
    
    /**
     * Each entry pairs a content id with its score and its recall and algorithm ids, and defaults
     * to zero for any unset number.
     */
    @Data  
    public static class Recommend {  
        private String contentId;
        private double score;
        private int recallId;
        private int algorithm;
    }  

}
