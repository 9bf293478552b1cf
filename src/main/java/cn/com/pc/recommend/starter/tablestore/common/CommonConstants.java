/*
 * Lists the columns of a user-profile table and its index as enum constants. Each constant pairs a
 * stored key with a Chinese description and an alpha coefficient, and callers read these through
 * the three getters.
 */
package cn.com.pc.recommend.starter.tablestore.common;

public class CommonConstants {
	public  enum UserProfile{
		/**
		 * For TABLE_NAME and TABLE_INDEX, key holds the table name and the index name, not a
		 * column name.
		 */
		TABLE_NAME("user_profile","table_name",0.0),
		TABLE_INDEX("user_profile_index","table_index",0.0),
		USER_ID("user_id","用户id",0.0),
		LAST_ACCESS("last_access","最近访问时间",0.0),
		REALTIME_LAST_COMPUTE("realTime_last_compute","短期画像最近计算时间",0.0),
		REALTIME_CATEGORY_1("realTime_category_1","短期画像的类别一级标签",0.0),
		REALTIME_THEME_1("realTime_theme_1","短期画像的主题一级标签",0.0),
		REALTIME_THEME_2("realTime_theme_2","短期画像的主题二级标签",0.0),
		/**
		 * Product tags take an alpha of 0.25 at level one and 0.5 at the brand and model levels.
		 * Ids, timestamps, the full-tag column and the short-term category and theme tags stay at
		 * 0.0.
		 */
		REALTIME_PRODUCE_1("realTime_produce_1","短期画像的产品一级标签（品类）",0.25),
		REALTIME_PRODUCE_2("realTime_produce_2","短期画像的产品二级标签（品牌）",0.5),
		REALTIME_PRODUCE_3("realTime_produce_3","短期画像的产品三级标签（型号）",0.5),
		LONGTERM_LAST_COMPUTE("longTerm_last_compute","长期画像的最近计算时间",0.0),
		/**
		 * The long-term category and theme tags get 0.25, while their short-term counterparts have
		 * 0.0.
		 */
		LONGTERM_CATEGORY_1("longTerm_category_1","长期画像的类别一级标签",0.25),
		LONGTERM_THEME_1("longTerm_theme_1","长期画像的主题一级标签",0.25),
		LONGTERM_THEME_2("longTerm_theme_2","长期画像的主题二级标签",0.25),
		LONGTERM_PRODUCE_1("longTerm_produce_1","长期画像的产品一级标签（品类）",0.25),
		LONGTERM_PRODUCE_2("longTerm_produce_2","长期画像的产品二级标签（品牌）",0.5),
		LONGTERM_PRODUCE_3("longTerm_produce_3","长期画像的产品三级标签（型号）",0.5),
		LONGTERM_ALL_TAG("longTerm_all_tag","长期画像的全量标签数据",0.0);
		
		private String key;
		private String value;
		private double alpha;
		
		UserProfile(String key,String value,double alpha){
			this.key=key;
			this.value=value;
			this.alpha=alpha;
		}
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
		public double getAlpha() {
			return alpha;
		}
		
	}

}
