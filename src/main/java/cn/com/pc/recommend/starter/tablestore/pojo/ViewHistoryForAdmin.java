/*
 * Carries a site, a user id, a millisecond timestamp, a formatted time and a list of document ids,
 * with Lombok generating the accessors.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import java.util.List;

import lombok.Data;

@Data
public class ViewHistoryForAdmin {
        private String site;
        private Long currentTimeMillis;
        private String Time;
        private String userId;
        private List<String> doc_ids;
}
