/*
 * Holds one user's interest profile: a user id, three timestamps and twelve lists of scored tags,
 * six real-time and six long-term, which Jackson fills while skipping any JSON property with no
 * matching field. The flattening methods merge those lists into an ordered set (real-time only,
 * long-term only, or both) or into a map keyed by tag id. They skip lists that are null and
 * rebuild their result from the current fields on every call, so they always reflect whatever
 * lists the setters last stored. When the same tag occurs in both groups, the set and the map each
 * end up with the long-term instance. equals, hashCode and toString cover all sixteen fields.
 */
package cn.com.pc.recommend.starter.tablestore.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unknown properties in the incoming JSON are ignored instead of failing deserialization, so extra
 * columns or fields in stored data do not break reading a profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    private long userId;
    /**
     * Boxed, unlike the other three scalars, so a missing access time stays null rather than
     * becoming 0; equals and hashCode treat null as a distinct value.
     */
    private Long lastAccessTime;
    /**
     * Primitive, so an absent value reads as 0 and cannot be told apart from an explicit 0.
     */
    private long realtimeLastCompute;
    private long longtermLastCompute;
    /**
     * Any of the twelve lists may be null, and every merging method below checks each one before
     * reading it.
     */
    private List<InterestScoreTag> realTimeCategory1;
    private List<InterestScoreTag> realTimeProduce1;
    private List<InterestScoreTag> realTimeProduce2;
    private List<InterestScoreTag> realTimeProduce3;
    private List<InterestScoreTag> realTimeTheme1;
    private List<InterestScoreTag> realTimeTheme2;
    private List<InterestScoreTag> longTermCategory1;
    private List<InterestScoreTag> longTermTheme1;
    private List<InterestScoreTag> longTermTheme2;
    private List<InterestScoreTag> longTermProduce1;
    private List<InterestScoreTag> longTermProduce2;
    private List<InterestScoreTag> longTermProduce3;

    /**
     * Long-term tags go in first and real-time tags after. LinkedHashSet.addAll never replaces an
     * element already present, so for a tag equal in both groups the long-term instance is kept,
     * and the iteration order starts with all long-term tags.
     */
    public Set<InterestScoreTag> getAllInterestScoreTags() {
        // Equality here follows InterestScoreTag's own equals and hashCode, so two tags count as
        // duplicates only by that definition, not by tag id alone.
        LinkedHashSet<InterestScoreTag> linkedHashSet = new LinkedHashSet<>();
        linkedHashSet.addAll(getlongTermInterestScoreTagSet());
        linkedHashSet.addAll(getRealTimeInterestScoreTagSet());
        return linkedHashSet;
    }

    /**
     * Merges the six real-time lists in the order category, produce 1 to 3, then theme 1 and 2. A
     * tag seen in an earlier list keeps its first position, and a later duplicate is dropped. If
     * every list is null, the result is an empty set, not null.
     */
    public Set<InterestScoreTag> getRealTimeInterestScoreTagSet() {
        LinkedHashSet<InterestScoreTag> interestScoreTagSet = new LinkedHashSet<>();
        // Each null check lets a partially filled profile, for example one where only some
        // real-time lists were stored, still produce a set without a NullPointerException.
        if (null != realTimeCategory1) {
            interestScoreTagSet.addAll(realTimeCategory1);
        }
        if (null != realTimeProduce1) {
            interestScoreTagSet.addAll(realTimeProduce1);
        }
        if (null != realTimeProduce2) {
            interestScoreTagSet.addAll(realTimeProduce2);
        }
        if (null != realTimeProduce3) {
            interestScoreTagSet.addAll(realTimeProduce3);
        }
        if (null != realTimeTheme1) {
            interestScoreTagSet.addAll(realTimeTheme1);
        }
        if (null != realTimeTheme2) {
            interestScoreTagSet.addAll(realTimeTheme2);
        }
        return interestScoreTagSet;
    }

    /**
     * Same merge for the long-term lists, but in a different order: category, theme 1 and 2, then
     * produce 1 to 3. The position of a tag in the result therefore depends on which group it came
     * from.
     */
    public Set<InterestScoreTag> getlongTermInterestScoreTagSet() {
        LinkedHashSet<InterestScoreTag> interestScoreTagSet = new LinkedHashSet<>();
        if (null != longTermCategory1) {
            interestScoreTagSet.addAll(longTermCategory1);
        }
        if (null != longTermTheme1) {
            interestScoreTagSet.addAll(longTermTheme1);
        }
        if (null != longTermTheme2) {
            interestScoreTagSet.addAll(longTermTheme2);
        }
        if (null != longTermProduce1) {
            interestScoreTagSet.addAll(longTermProduce1);
        }
        if (null != longTermProduce2) {
            interestScoreTagSet.addAll(longTermProduce2);
        }
        if (null != longTermProduce3) {
            interestScoreTagSet.addAll(longTermProduce3);
        }
        return interestScoreTagSet;
    }

    /**
     * Indexes every tag from all twelve lists by getTagId. HashMap.put overwrites, so the last
     * list visited wins for a repeated id. Real-time lists are visited first and long-term lists
     * last. For example, id 7 in realTimeProduce1 and longTermTheme1 maps to the longTermTheme1
     * tag, and id 7 in longTermTheme1 and longTermProduce3 maps to the longTermProduce3 tag.
     */
    public Map<Integer, InterestScoreTag> getAllInterestScoreTagMap() {
        // Unlike the set methods, this map keeps no insertion order, and duplicates collapse by
        // tag id rather than by tag equality.
        Map<Integer, InterestScoreTag> integerInterestScoreTagMap = new HashMap<>();
        if (null != realTimeCategory1) {
            realTimeCategory1.forEach(interestScoreTag -> {
                // A null element inside a list would throw a NullPointerException here on
                // getTagId, whereas the set methods would simply store it.
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != realTimeProduce1) {
            realTimeProduce1.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != realTimeProduce2) {
            realTimeProduce2.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != realTimeProduce3) {
            realTimeProduce3.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != realTimeTheme1) {
            realTimeTheme1.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != realTimeTheme2) {
            realTimeTheme2.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        // From here on the long-term lists overwrite any real-time entry with the same tag id,
        // matching the preference for long-term tags in getAllInterestScoreTags.
        if (null != longTermCategory1) {
            longTermCategory1.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != longTermTheme1) {
            longTermTheme1.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != longTermTheme2) {
            longTermTheme2.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != longTermProduce1) {
            longTermProduce1.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != longTermProduce2) {
            longTermProduce2.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        if (null != longTermProduce3) {
            longTermProduce3.forEach(interestScoreTag -> {
                integerInterestScoreTagMap.put(interestScoreTag.getTagId(), interestScoreTag);
            });
        }
        return integerInterestScoreTagMap;
    }

    public long getUserId() {
        return this.userId;
    }

    public Long getLastAccessTime() {
        return this.lastAccessTime;
    }

    public long getRealtimeLastCompute() {
        return this.realtimeLastCompute;
    }

    public long getLongtermLastCompute() {
        return this.longtermLastCompute;
    }

    /**
     * The list getters return the stored list itself, so changes a caller makes to it also change
     * the merged views, equals and hashCode of this profile.
     */
    public List<InterestScoreTag> getRealTimeCategory1() {
        return this.realTimeCategory1;
    }

    public List<InterestScoreTag> getRealTimeProduce1() {
        return this.realTimeProduce1;
    }

    public List<InterestScoreTag> getRealTimeProduce2() {
        return this.realTimeProduce2;
    }

    public List<InterestScoreTag> getRealTimeProduce3() {
        return this.realTimeProduce3;
    }

    public List<InterestScoreTag> getRealTimeTheme1() {
        return this.realTimeTheme1;
    }

    public List<InterestScoreTag> getRealTimeTheme2() {
        return this.realTimeTheme2;
    }

    public List<InterestScoreTag> getLongTermCategory1() {
        return this.longTermCategory1;
    }

    public List<InterestScoreTag> getLongTermTheme1() {
        return this.longTermTheme1;
    }

    public List<InterestScoreTag> getLongTermTheme2() {
        return this.longTermTheme2;
    }

    public List<InterestScoreTag> getLongTermProduce1() {
        return this.longTermProduce1;
    }

    public List<InterestScoreTag> getLongTermProduce2() {
        return this.longTermProduce2;
    }

    public List<InterestScoreTag> getLongTermProduce3() {
        return this.longTermProduce3;
    }

    public void setUserId(final long userId) {
        this.userId = userId;
    }

    public void setLastAccessTime(final Long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setRealtimeLastCompute(final long realtimeLastCompute) {
        this.realtimeLastCompute = realtimeLastCompute;
    }

    public void setLongtermLastCompute(final long longtermLastCompute) {
        this.longtermLastCompute = longtermLastCompute;
    }

    /**
     * The list setters store the given reference without copying it, so the caller and this
     * profile share the same list afterwards.
     */
    public void setRealTimeCategory1(final List<InterestScoreTag> realTimeCategory1) {
        this.realTimeCategory1 = realTimeCategory1;
    }

    public void setRealTimeProduce1(final List<InterestScoreTag> realTimeProduce1) {
        this.realTimeProduce1 = realTimeProduce1;
    }

    public void setRealTimeProduce2(final List<InterestScoreTag> realTimeProduce2) {
        this.realTimeProduce2 = realTimeProduce2;
    }

    public void setRealTimeProduce3(final List<InterestScoreTag> realTimeProduce3) {
        this.realTimeProduce3 = realTimeProduce3;
    }

    public void setRealTimeTheme1(final List<InterestScoreTag> realTimeTheme1) {
        this.realTimeTheme1 = realTimeTheme1;
    }

    public void setRealTimeTheme2(final List<InterestScoreTag> realTimeTheme2) {
        this.realTimeTheme2 = realTimeTheme2;
    }

    public void setLongTermCategory1(final List<InterestScoreTag> longTermCategory1) {
        this.longTermCategory1 = longTermCategory1;
    }

    public void setLongTermTheme1(final List<InterestScoreTag> longTermTheme1) {
        this.longTermTheme1 = longTermTheme1;
    }

    public void setLongTermTheme2(final List<InterestScoreTag> longTermTheme2) {
        this.longTermTheme2 = longTermTheme2;
    }

    public void setLongTermProduce1(final List<InterestScoreTag> longTermProduce1) {
        this.longTermProduce1 = longTermProduce1;
    }

    public void setLongTermProduce2(final List<InterestScoreTag> longTermProduce2) {
        this.longTermProduce2 = longTermProduce2;
    }

    public void setLongTermProduce3(final List<InterestScoreTag> longTermProduce3) {
        this.longTermProduce3 = longTermProduce3;
    }

    /**
     * Compares the three primitive fields first, then the boxed time and all twelve lists, and
     * returns false at the first difference.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UserProfile)) return false;
        final UserProfile other = (UserProfile) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to refuse plain UserProfile instances.
        if (!other.canEqual(this)) return false;
        if (this.getUserId() != other.getUserId()) return false;
        if (this.getRealtimeLastCompute() != other.getRealtimeLastCompute()) return false;
        if (this.getLongtermLastCompute() != other.getLongtermLastCompute()) return false;
        final Object this$lastAccessTime = this.getLastAccessTime();
        final Object other$lastAccessTime = other.getLastAccessTime();
        // Two nulls count as equal, and null never equals a value. The same pattern applies to
        // every list below.
        if (this$lastAccessTime == null ? other$lastAccessTime != null : !this$lastAccessTime.equals(other$lastAccessTime))
            return false;
        // List.equals compares element by element in order, so two profiles holding the same tags
        // in a different order within a list are not equal.
        final Object this$realTimeCategory1 = this.getRealTimeCategory1();
        final Object other$realTimeCategory1 = other.getRealTimeCategory1();
        if (this$realTimeCategory1 == null ? other$realTimeCategory1 != null : !this$realTimeCategory1.equals(other$realTimeCategory1))
            return false;
        final Object this$realTimeProduce1 = this.getRealTimeProduce1();
        final Object other$realTimeProduce1 = other.getRealTimeProduce1();
        if (this$realTimeProduce1 == null ? other$realTimeProduce1 != null : !this$realTimeProduce1.equals(other$realTimeProduce1))
            return false;
        final Object this$realTimeProduce2 = this.getRealTimeProduce2();
        final Object other$realTimeProduce2 = other.getRealTimeProduce2();
        if (this$realTimeProduce2 == null ? other$realTimeProduce2 != null : !this$realTimeProduce2.equals(other$realTimeProduce2))
            return false;
        final Object this$realTimeProduce3 = this.getRealTimeProduce3();
        final Object other$realTimeProduce3 = other.getRealTimeProduce3();
        if (this$realTimeProduce3 == null ? other$realTimeProduce3 != null : !this$realTimeProduce3.equals(other$realTimeProduce3))
            return false;
        final Object this$realTimeTheme1 = this.getRealTimeTheme1();
        final Object other$realTimeTheme1 = other.getRealTimeTheme1();
        if (this$realTimeTheme1 == null ? other$realTimeTheme1 != null : !this$realTimeTheme1.equals(other$realTimeTheme1))
            return false;
        final Object this$realTimeTheme2 = this.getRealTimeTheme2();
        final Object other$realTimeTheme2 = other.getRealTimeTheme2();
        if (this$realTimeTheme2 == null ? other$realTimeTheme2 != null : !this$realTimeTheme2.equals(other$realTimeTheme2))
            return false;
        final Object this$longTermCategory1 = this.getLongTermCategory1();
        final Object other$longTermCategory1 = other.getLongTermCategory1();
        if (this$longTermCategory1 == null ? other$longTermCategory1 != null : !this$longTermCategory1.equals(other$longTermCategory1))
            return false;
        final Object this$longTermTheme1 = this.getLongTermTheme1();
        final Object other$longTermTheme1 = other.getLongTermTheme1();
        if (this$longTermTheme1 == null ? other$longTermTheme1 != null : !this$longTermTheme1.equals(other$longTermTheme1))
            return false;
        final Object this$longTermTheme2 = this.getLongTermTheme2();
        final Object other$longTermTheme2 = other.getLongTermTheme2();
        if (this$longTermTheme2 == null ? other$longTermTheme2 != null : !this$longTermTheme2.equals(other$longTermTheme2))
            return false;
        final Object this$longTermProduce1 = this.getLongTermProduce1();
        final Object other$longTermProduce1 = other.getLongTermProduce1();
        if (this$longTermProduce1 == null ? other$longTermProduce1 != null : !this$longTermProduce1.equals(other$longTermProduce1))
            return false;
        final Object this$longTermProduce2 = this.getLongTermProduce2();
        final Object other$longTermProduce2 = other.getLongTermProduce2();
        if (this$longTermProduce2 == null ? other$longTermProduce2 != null : !this$longTermProduce2.equals(other$longTermProduce2))
            return false;
        final Object this$longTermProduce3 = this.getLongTermProduce3();
        final Object other$longTermProduce3 = other.getLongTermProduce3();
        if (this$longTermProduce3 == null ? other$longTermProduce3 != null : !this$longTermProduce3.equals(other$longTermProduce3))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for base instances, which stops
     * equals from matching across the two types.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof UserProfile;
    }

    /**
     * Folds the same sixteen fields that equals compares, so equal profiles always produce equal
     * hashes. Because the lists are hashed by their contents, the value changes whenever a held
     * list changes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $userId = this.getUserId();
        // A long is reduced to an int by XOR-ing its high and low halves. For userId 1: (1 >>> 32)
        // ^ 1 = 1, so result becomes 1 * 59 + 1 = 60.
        result = result * PRIME + (int) ($userId >>> 32 ^ $userId);
        final long $realtimeLastCompute = this.getRealtimeLastCompute();
        result = result * PRIME + (int) ($realtimeLastCompute >>> 32 ^ $realtimeLastCompute);
        final long $longtermLastCompute = this.getLongtermLastCompute();
        result = result * PRIME + (int) ($longtermLastCompute >>> 32 ^ $longtermLastCompute);
        final Object $lastAccessTime = this.getLastAccessTime();
        // A null field contributes the fixed 43 instead of calling hashCode, which keeps the hash
        // defined for empty profiles.
        result = result * PRIME + ($lastAccessTime == null ? 43 : $lastAccessTime.hashCode());
        final Object $realTimeCategory1 = this.getRealTimeCategory1();
        result = result * PRIME + ($realTimeCategory1 == null ? 43 : $realTimeCategory1.hashCode());
        final Object $realTimeProduce1 = this.getRealTimeProduce1();
        result = result * PRIME + ($realTimeProduce1 == null ? 43 : $realTimeProduce1.hashCode());
        final Object $realTimeProduce2 = this.getRealTimeProduce2();
        result = result * PRIME + ($realTimeProduce2 == null ? 43 : $realTimeProduce2.hashCode());
        final Object $realTimeProduce3 = this.getRealTimeProduce3();
        result = result * PRIME + ($realTimeProduce3 == null ? 43 : $realTimeProduce3.hashCode());
        final Object $realTimeTheme1 = this.getRealTimeTheme1();
        result = result * PRIME + ($realTimeTheme1 == null ? 43 : $realTimeTheme1.hashCode());
        final Object $realTimeTheme2 = this.getRealTimeTheme2();
        result = result * PRIME + ($realTimeTheme2 == null ? 43 : $realTimeTheme2.hashCode());
        final Object $longTermCategory1 = this.getLongTermCategory1();
        result = result * PRIME + ($longTermCategory1 == null ? 43 : $longTermCategory1.hashCode());
        final Object $longTermTheme1 = this.getLongTermTheme1();
        result = result * PRIME + ($longTermTheme1 == null ? 43 : $longTermTheme1.hashCode());
        final Object $longTermTheme2 = this.getLongTermTheme2();
        result = result * PRIME + ($longTermTheme2 == null ? 43 : $longTermTheme2.hashCode());
        final Object $longTermProduce1 = this.getLongTermProduce1();
        result = result * PRIME + ($longTermProduce1 == null ? 43 : $longTermProduce1.hashCode());
        final Object $longTermProduce2 = this.getLongTermProduce2();
        result = result * PRIME + ($longTermProduce2 == null ? 43 : $longTermProduce2.hashCode());
        final Object $longTermProduce3 = this.getLongTermProduce3();
        result = result * PRIME + ($longTermProduce3 == null ? 43 : $longTermProduce3.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order, with each list rendered by its own toString. The
     * merged sets and map are not included.
     */
    public String toString() {
        return "UserProfile(userId=" + this.getUserId() + ", lastAccessTime=" + this.getLastAccessTime() + ", realtimeLastCompute=" + this.getRealtimeLastCompute() + ", longtermLastCompute=" + this.getLongtermLastCompute() + ", realTimeCategory1=" + this.getRealTimeCategory1() + ", realTimeProduce1=" + this.getRealTimeProduce1() + ", realTimeProduce2=" + this.getRealTimeProduce2() + ", realTimeProduce3=" + this.getRealTimeProduce3() + ", realTimeTheme1=" + this.getRealTimeTheme1() + ", realTimeTheme2=" + this.getRealTimeTheme2() + ", longTermCategory1=" + this.getLongTermCategory1() + ", longTermTheme1=" + this.getLongTermTheme1() + ", longTermTheme2=" + this.getLongTermTheme2() + ", longTermProduce1=" + this.getLongTermProduce1() + ", longTermProduce2=" + this.getLongTermProduce2() + ", longTermProduce3=" + this.getLongTermProduce3() + ")";
    }
}
