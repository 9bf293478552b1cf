/*
 * Holds one user's profile as a uid plus twelve String slots in two parallel groups, realTime and
 * longTerm. Each group has one category, two theme and three produce entries. Every String slot
 * starts as the two-character text [] instead of null, so a freshly built object can be read or
 * printed without null checks until a setter stores null. @Data is present, but getters, setters,
 * equals, hashCode and toString are all written out, so Lombok leaves those alone and adds only
 * the missing constructor.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import lombok.Data;

@Data
public class UserPro {
    /**
     * Fields have no access modifier, so other classes in this package can read and write them
     * directly and bypass the setters. uid is a primitive int: it defaults to 0, can never be
     * null, is compared with != in equals and is added directly in hashCode.
     */
    int uid;
    /**
     * The [] default applies only to objects built through the constructor. A mapper or caller
     * that passes null to a setter replaces it, and equals, hashCode and toString all handle that
     * null case.
     */
    String realTime_category_1 = "[]";
    String realTime_theme_1 = "[]";
    String realTime_theme_2 = "[]";
    String realTime_produce_1 = "[]";
    String realTime_produce_2 = "[]";
    String realTime_produce_3 = "[]";
    /**
     * The longTerm group mirrors the realTime group slot for slot, and every method below lists
     * both groups in this order. A new slot must be added to the getters, setters, equals,
     * hashCode and toString, because Lombok will not generate methods that already exist.
     */
    String longTerm_category_1 = "[]";
    String longTerm_theme_1 = "[]";
    String longTerm_theme_2 = "[]";
    String longTerm_produce_1 = "[]";
    String longTerm_produce_2 = "[]";
    String longTerm_produce_3 = "[]";

    /**
     * Getters return the stored reference unchanged. Since String is immutable, callers cannot
     * alter the profile through a returned value.
     */
    public int getUid() {
        return uid;
    }

    public String getRealTime_category_1() {
        return realTime_category_1;
    }

    public String getRealTime_theme_1() {
        return realTime_theme_1;
    }

    public String getRealTime_theme_2() {
        return realTime_theme_2;
    }

    public String getRealTime_produce_1() {
        return realTime_produce_1;
    }

    public String getRealTime_produce_2() {
        return realTime_produce_2;
    }

    public String getRealTime_produce_3() {
        return realTime_produce_3;
    }

    public String getLongTerm_category_1() {
        return longTerm_category_1;
    }

    public String getLongTerm_theme_1() {
        return longTerm_theme_1;
    }

    public String getLongTerm_theme_2() {
        return longTerm_theme_2;
    }

    public String getLongTerm_produce_1() {
        return longTerm_produce_1;
    }

    public String getLongTerm_produce_2() {
        return longTerm_produce_2;
    }

    public String getLongTerm_produce_3() {
        return longTerm_produce_3;
    }

    /**
     * Setters store their argument as given, including null. None of them restores the [] default,
     * and none checks the text's format.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRealTime_category_1(String realTime_category_1) {
        this.realTime_category_1 = realTime_category_1;
    }

    public void setRealTime_theme_1(String realTime_theme_1) {
        this.realTime_theme_1 = realTime_theme_1;
    }

    public void setRealTime_theme_2(String realTime_theme_2) {
        this.realTime_theme_2 = realTime_theme_2;
    }

    public void setRealTime_produce_1(String realTime_produce_1) {
        this.realTime_produce_1 = realTime_produce_1;
    }

    public void setRealTime_produce_2(String realTime_produce_2) {
        this.realTime_produce_2 = realTime_produce_2;
    }

    public void setRealTime_produce_3(String realTime_produce_3) {
        this.realTime_produce_3 = realTime_produce_3;
    }

    public void setLongTerm_category_1(String longTerm_category_1) {
        this.longTerm_category_1 = longTerm_category_1;
    }

    public void setLongTerm_theme_1(String longTerm_theme_1) {
        this.longTerm_theme_1 = longTerm_theme_1;
    }

    public void setLongTerm_theme_2(String longTerm_theme_2) {
        this.longTerm_theme_2 = longTerm_theme_2;
    }

    public void setLongTerm_produce_1(String longTerm_produce_1) {
        this.longTerm_produce_1 = longTerm_produce_1;
    }

    public void setLongTerm_produce_2(String longTerm_produce_2) {
        this.longTerm_produce_2 = longTerm_produce_2;
    }

    public void setLongTerm_produce_3(String longTerm_produce_3) {
        this.longTerm_produce_3 = longTerm_produce_3;
    }

    /**
     * Checks identity, then type, then canEqual, then uid, then each String in declaration order,
     * stopping at the first difference. Two freshly built objects with the same uid are equal
     * because all twelve defaults hold the same [] text.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserPro)) return false;
        final UserPro other = (UserPro) o;
        // Calling canEqual on the other object keeps equals symmetric when a subclass overrides
        // canEqual to reject this type.
        if (!other.canEqual(this)) return false;
        // uid is compared first because it is the cheapest check, and it rules out most unequal
        // profiles before any String comparison runs.
        if (this.getUid() != other.getUid()) return false;
        final Object this$realTime_category_1 = this.getRealTime_category_1();
        final Object other$realTime_category_1 = other.getRealTime_category_1();
        // Each String pair matches when both values are null or when String.equals holds; a null
        // on only one side returns false.
        if (this$realTime_category_1 == null ? other$realTime_category_1 != null : !this$realTime_category_1.equals(other$realTime_category_1))
            return false;
        final Object this$realTime_theme_1 = this.getRealTime_theme_1();
        final Object other$realTime_theme_1 = other.getRealTime_theme_1();
        if (this$realTime_theme_1 == null ? other$realTime_theme_1 != null : !this$realTime_theme_1.equals(other$realTime_theme_1))
            return false;
        final Object this$realTime_theme_2 = this.getRealTime_theme_2();
        final Object other$realTime_theme_2 = other.getRealTime_theme_2();
        if (this$realTime_theme_2 == null ? other$realTime_theme_2 != null : !this$realTime_theme_2.equals(other$realTime_theme_2))
            return false;
        final Object this$realTime_produce_1 = this.getRealTime_produce_1();
        final Object other$realTime_produce_1 = other.getRealTime_produce_1();
        if (this$realTime_produce_1 == null ? other$realTime_produce_1 != null : !this$realTime_produce_1.equals(other$realTime_produce_1))
            return false;
        final Object this$realTime_produce_2 = this.getRealTime_produce_2();
        final Object other$realTime_produce_2 = other.getRealTime_produce_2();
        if (this$realTime_produce_2 == null ? other$realTime_produce_2 != null : !this$realTime_produce_2.equals(other$realTime_produce_2))
            return false;
        final Object this$realTime_produce_3 = this.getRealTime_produce_3();
        final Object other$realTime_produce_3 = other.getRealTime_produce_3();
        if (this$realTime_produce_3 == null ? other$realTime_produce_3 != null : !this$realTime_produce_3.equals(other$realTime_produce_3))
            return false;
        final Object this$longTerm_category_1 = this.getLongTerm_category_1();
        final Object other$longTerm_category_1 = other.getLongTerm_category_1();
        if (this$longTerm_category_1 == null ? other$longTerm_category_1 != null : !this$longTerm_category_1.equals(other$longTerm_category_1))
            return false;
        final Object this$longTerm_theme_1 = this.getLongTerm_theme_1();
        final Object other$longTerm_theme_1 = other.getLongTerm_theme_1();
        if (this$longTerm_theme_1 == null ? other$longTerm_theme_1 != null : !this$longTerm_theme_1.equals(other$longTerm_theme_1))
            return false;
        final Object this$longTerm_theme_2 = this.getLongTerm_theme_2();
        final Object other$longTerm_theme_2 = other.getLongTerm_theme_2();
        if (this$longTerm_theme_2 == null ? other$longTerm_theme_2 != null : !this$longTerm_theme_2.equals(other$longTerm_theme_2))
            return false;
        final Object this$longTerm_produce_1 = this.getLongTerm_produce_1();
        final Object other$longTerm_produce_1 = other.getLongTerm_produce_1();
        if (this$longTerm_produce_1 == null ? other$longTerm_produce_1 != null : !this$longTerm_produce_1.equals(other$longTerm_produce_1))
            return false;
        final Object this$longTerm_produce_2 = this.getLongTerm_produce_2();
        final Object other$longTerm_produce_2 = other.getLongTerm_produce_2();
        if (this$longTerm_produce_2 == null ? other$longTerm_produce_2 != null : !this$longTerm_produce_2.equals(other$longTerm_produce_2))
            return false;
        final Object this$longTerm_produce_3 = this.getLongTerm_produce_3();
        final Object other$longTerm_produce_3 = other.getLongTerm_produce_3();
        if (this$longTerm_produce_3 == null ? other$longTerm_produce_3 != null : !this$longTerm_produce_3.equals(other$longTerm_produce_3))
            return false;
        return true;
    }

    /**
     * Works with equals above. A subclass that adds fields should override this along with equals
     * and hashCode so the relation stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof UserPro;
    }

    /**
     * Starts at 1 and, for each field in equals order, multiplies by 59 and adds that field's
     * hash, using 43 for a null String. For uid 7 the first step gives 1*59+7 = 66, and the next
     * multiplies 66 by 59 and adds the hash of realTime_category_1. Values overflow int and wrap
     * silently, but equal objects still get equal results because the same steps run on equal
     * inputs.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The int uid is added as is, so uid 0 adds nothing at this step. Negative uids are
        // allowed and simply lower the running total.
        result = result * PRIME + this.getUid();
        final Object $realTime_category_1 = this.getRealTime_category_1();
        // The 43 used for null differs from any default slot's hash only by chance. A null slot
        // and a [] slot therefore usually hash differently, consistent with equals treating them
        // as unequal.
        result = result * PRIME + ($realTime_category_1 == null ? 43 : $realTime_category_1.hashCode());
        final Object $realTime_theme_1 = this.getRealTime_theme_1();
        result = result * PRIME + ($realTime_theme_1 == null ? 43 : $realTime_theme_1.hashCode());
        final Object $realTime_theme_2 = this.getRealTime_theme_2();
        result = result * PRIME + ($realTime_theme_2 == null ? 43 : $realTime_theme_2.hashCode());
        final Object $realTime_produce_1 = this.getRealTime_produce_1();
        result = result * PRIME + ($realTime_produce_1 == null ? 43 : $realTime_produce_1.hashCode());
        final Object $realTime_produce_2 = this.getRealTime_produce_2();
        result = result * PRIME + ($realTime_produce_2 == null ? 43 : $realTime_produce_2.hashCode());
        final Object $realTime_produce_3 = this.getRealTime_produce_3();
        result = result * PRIME + ($realTime_produce_3 == null ? 43 : $realTime_produce_3.hashCode());
        final Object $longTerm_category_1 = this.getLongTerm_category_1();
        result = result * PRIME + ($longTerm_category_1 == null ? 43 : $longTerm_category_1.hashCode());
        final Object $longTerm_theme_1 = this.getLongTerm_theme_1();
        result = result * PRIME + ($longTerm_theme_1 == null ? 43 : $longTerm_theme_1.hashCode());
        final Object $longTerm_theme_2 = this.getLongTerm_theme_2();
        result = result * PRIME + ($longTerm_theme_2 == null ? 43 : $longTerm_theme_2.hashCode());
        final Object $longTerm_produce_1 = this.getLongTerm_produce_1();
        result = result * PRIME + ($longTerm_produce_1 == null ? 43 : $longTerm_produce_1.hashCode());
        final Object $longTerm_produce_2 = this.getLongTerm_produce_2();
        result = result * PRIME + ($longTerm_produce_2 == null ? 43 : $longTerm_produce_2.hashCode());
        final Object $longTerm_produce_3 = this.getLongTerm_produce_3();
        result = result * PRIME + ($longTerm_produce_3 == null ? 43 : $longTerm_produce_3.hashCode());
        return result;
    }

    /**
     * Lists uid and then every slot in declaration order without quoting. A null slot prints as
     * null, so it cannot be told apart from a slot holding that text, and a default slot prints as
     * [].
     */
    @Override
    public String toString() {
        return "UserPro(uid=" + this.getUid() + ", realTime_category_1=" + this.getRealTime_category_1() + ", realTime_theme_1=" + this.getRealTime_theme_1() + ", realTime_theme_2=" + this.getRealTime_theme_2() + ", realTime_produce_1=" + this.getRealTime_produce_1() + ", realTime_produce_2=" + this.getRealTime_produce_2() + ", realTime_produce_3=" + this.getRealTime_produce_3() + ", longTerm_category_1=" + this.getLongTerm_category_1() + ", longTerm_theme_1=" + this.getLongTerm_theme_1() + ", longTerm_theme_2=" + this.getLongTerm_theme_2() + ", longTerm_produce_1=" + this.getLongTerm_produce_1() + ", longTerm_produce_2=" + this.getLongTerm_produce_2() + ", longTerm_produce_3=" + this.getLongTerm_produce_3() + ")";
    }

}
