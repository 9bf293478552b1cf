/*
 * Holds one user action record as a mutable bean. Lombok's @Data generates accessors, equals,
 * hashCode and toString for the twelve outer fields. The nested OtherProperties type writes the
 * same methods out by hand. Outer equality and hashing reach into the nested object through its
 * equals and hashCode, so two records match only when their OtherProperties also match field by
 * field. No field is checked or given a default, so every field stays null until a setter fills
 * it.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.Data;

@Data
public class UserActionLogPojo {
    /**
     * All numeric fields use boxed Long, so an absent value stays null rather than becoming 0, and
     * the generated equals treats two nulls as equal.
     */
    private Long userId;
    private Long timeStamp;
    /**
     * contentTime is a String while timeStamp and eventTime are Long, so comparing a content time
     * with an event time needs a conversion on one side first.
     */
    private String contentId;
    private String contentTime;
    private Long contentType;
    private String eventId;
    private Long eventTime;
    /**
     * When this is null, the generated equals matches it only against another null, and the
     * generated hashCode adds a fixed constant instead of calling the nested hashCode.
     */
    private OtherProperties otherProperties;
    private Long tag;
    private Long tagGroup;
    private Long tagLevel;
    private String title;

    /**
     * Static nested type, so it can be built without an outer instance. Its accessors keep the
     * underscored field names exactly (getContent_id and so on), and that is the property spelling
     * any bean mapping will see.
     */
    public static class OtherProperties {
        private String pconline_content_type;
        private Long content_id;
        private String pconline_product_name;
        private Long pconline_channel_id;
        private Long pconline_position_number;
        private String pconline_belong_module;
        private String pconline_belong_page;

        public String getPconline_content_type() {
            return pconline_content_type;
        }

        public Long getContent_id() {
            return content_id;
        }

        public String getPconline_product_name() {
            return pconline_product_name;
        }

        public Long getPconline_channel_id() {
            return pconline_channel_id;
        }

        public Long getPconline_position_number() {
            return pconline_position_number;
        }

        public String getPconline_belong_module() {
            return pconline_belong_module;
        }

        public String getPconline_belong_page() {
            return pconline_belong_page;
        }

        public void setPconline_content_type(String pconline_content_type) {
            this.pconline_content_type = pconline_content_type;
        }

        public void setContent_id(Long content_id) {
            this.content_id = content_id;
        }

        public void setPconline_product_name(String pconline_product_name) {
            this.pconline_product_name = pconline_product_name;
        }

        public void setPconline_channel_id(Long pconline_channel_id) {
            this.pconline_channel_id = pconline_channel_id;
        }

        public void setPconline_position_number(Long pconline_position_number) {
            this.pconline_position_number = pconline_position_number;
        }

        public void setPconline_belong_module(String pconline_belong_module) {
            this.pconline_belong_module = pconline_belong_module;
        }

        public void setPconline_belong_page(String pconline_belong_page) {
            this.pconline_belong_page = pconline_belong_page;
        }

        /**
         * Compares the fields one by one with null-safe checks and returns false at the first
         * mismatch. The three Long fields are checked before the four String fields, which changes
         * only which check fails first, not the result.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof UserActionLogPojo.OtherProperties)) return false;
            final UserActionLogPojo.OtherProperties other = (UserActionLogPojo.OtherProperties) o;
            // Asking the other object's canEqual keeps equality symmetric: if a subclass overrides
            // canEqual to reject this type, it is rejected from this side too.
            if (!other.canEqual(this)) return false;
            final Object this$content_id = this.getContent_id();
            final Object other$content_id = other.getContent_id();
            // A pair counts as equal when both values are null or when equals holds; a null on
            // only one side is a mismatch.
            if (this$content_id == null ? other$content_id != null : !this$content_id.equals(other$content_id))
                return false;
            final Object this$pconline_channel_id = this.getPconline_channel_id();
            final Object other$pconline_channel_id = other.getPconline_channel_id();
            if (this$pconline_channel_id == null ? other$pconline_channel_id != null : !this$pconline_channel_id.equals(other$pconline_channel_id))
                return false;
            final Object this$pconline_position_number = this.getPconline_position_number();
            final Object other$pconline_position_number = other.getPconline_position_number();
            if (this$pconline_position_number == null ? other$pconline_position_number != null : !this$pconline_position_number.equals(other$pconline_position_number))
                return false;
            final Object this$pconline_content_type = this.getPconline_content_type();
            final Object other$pconline_content_type = other.getPconline_content_type();
            if (this$pconline_content_type == null ? other$pconline_content_type != null : !this$pconline_content_type.equals(other$pconline_content_type))
                return false;
            final Object this$pconline_product_name = this.getPconline_product_name();
            final Object other$pconline_product_name = other.getPconline_product_name();
            if (this$pconline_product_name == null ? other$pconline_product_name != null : !this$pconline_product_name.equals(other$pconline_product_name))
                return false;
            final Object this$pconline_belong_module = this.getPconline_belong_module();
            final Object other$pconline_belong_module = other.getPconline_belong_module();
            if (this$pconline_belong_module == null ? other$pconline_belong_module != null : !this$pconline_belong_module.equals(other$pconline_belong_module))
                return false;
            final Object this$pconline_belong_page = this.getPconline_belong_page();
            final Object other$pconline_belong_page = other.getPconline_belong_page();
            if (this$pconline_belong_page == null ? other$pconline_belong_page != null : !this$pconline_belong_page.equals(other$pconline_belong_page))
                return false;
            return true;
        }

        /**
         * Works with equals above. A subclass that adds fields must override this together with
         * equals and hashCode, or equality stops being symmetric.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof UserActionLogPojo.OtherProperties;
        }

        /**
         * Folds the fields in the same order that equals checks them, so equal objects always get
         * equal hashes. With every field null: 1*59+43 = 102, then 102*59+43 = 6061, and so on
         * through all seven fields, with int overflow wrapping silently.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $content_id = this.getContent_id();
            result = result * PRIME + ($content_id == null ? 43 : $content_id.hashCode());
            final Object $pconline_channel_id = this.getPconline_channel_id();
            result = result * PRIME + ($pconline_channel_id == null ? 43 : $pconline_channel_id.hashCode());
            final Object $pconline_position_number = this.getPconline_position_number();
            result = result * PRIME + ($pconline_position_number == null ? 43 : $pconline_position_number.hashCode());
            final Object $pconline_content_type = this.getPconline_content_type();
            result = result * PRIME + ($pconline_content_type == null ? 43 : $pconline_content_type.hashCode());
            final Object $pconline_product_name = this.getPconline_product_name();
            result = result * PRIME + ($pconline_product_name == null ? 43 : $pconline_product_name.hashCode());
            final Object $pconline_belong_module = this.getPconline_belong_module();
            result = result * PRIME + ($pconline_belong_module == null ? 43 : $pconline_belong_module.hashCode());
            final Object $pconline_belong_page = this.getPconline_belong_page();
            result = result * PRIME + ($pconline_belong_page == null ? 43 : $pconline_belong_page.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Null fields print as the text null and String values are not quoted, so a field
            // holding null cannot be told apart from one holding that text.
            return "UserActionLogPojo.OtherProperties(pconline_content_type=" + this.getPconline_content_type() + ", content_id=" + this.getContent_id() + ", pconline_product_name=" + this.getPconline_product_name() + ", pconline_channel_id=" + this.getPconline_channel_id() + ", pconline_position_number=" + this.getPconline_position_number() + ", pconline_belong_module=" + this.getPconline_belong_module() + ", pconline_belong_page=" + this.getPconline_belong_page() + ")";
        }
    }
}
