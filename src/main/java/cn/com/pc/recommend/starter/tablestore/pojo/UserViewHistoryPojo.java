/*
 * Carries one user's viewed content ids on a site, grouped into sets by content type; Lombok
 * generates accessors, equality, constructors and a builder.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import cn.com.pc.recommend.starter.parent.common.ContentType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;
import java.util.Set;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class UserViewHistoryPojo {
    private String site;
    private String userId;
    private Map<ContentType, Set<String>> contentIdMap;
}
