/*
 * Carries one scoring input for a category tag: the operation's score, its weight and alpha, with
 * Lombok accessors and a builder.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class InterestScoreTag implements Serializable {
	//操作的分数
	private int score;
    //类别标签id
	private int tagId;
	//当前操作影响的权重
	private double weight; 
	//当前操作影响的衰减因子
	private double alpha ; 

}
