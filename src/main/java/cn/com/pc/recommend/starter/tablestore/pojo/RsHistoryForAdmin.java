/*
 * Admin view of one recommendation record, holding the tracking id, site, millisecond timestamp
 * and Time text, plus a profile view and recommended entries.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class RsHistoryForAdmin {
	   //算法跟踪id
	private String trackId;
	private String site;
	 //算法跟踪id的时间戳
	private  long currentTimeMillis;	
	private String Time;
	//用户画像数据
	private UserProfileForAdmin userProfile;
	private List<Recommend> recommendList;
	
	/**
	 * Unlike HistoryRecordPojo.Recommend, score is a nullable Double here and algorithm starts at
	 * 1.
	 */
	@Data
    public static class Recommend{
       private String contentId;

       private Double score;

       private int recallId;
       //算法id
       private int algorithm=1;
    }

}
