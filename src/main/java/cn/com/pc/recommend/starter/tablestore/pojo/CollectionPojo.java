/*
 * Holds one user's content ids on a site, with Lombok accessors, constructors and a builder; the
 * Set drops duplicate ids.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Set;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CollectionPojo {
	
	private String site;
	
	// 用户id
    private String userId;
    
    // 内容id集合
    private Set<String> contentIds;

}
