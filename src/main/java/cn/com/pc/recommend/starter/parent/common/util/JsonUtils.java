/*
 * Wraps one shared Jackson ObjectMapper with default settings. Serializing reports a failure by
 * throwing, while parsing turns malformed or mismatched input into null.
 */
package cn.com.pc.recommend.starter.parent.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson 序列化工具类
 */
public class JsonUtils {

    /**
     * An ObjectMapper is thread-safe once configured, so every caller can share this instance.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转为 json 字符串
     */
    public static String obj2String(Object obj) throws JsonProcessingException {
        return MAPPER.writeValueAsString(obj);
    }

    /**
     * json 字符串转为对象，解析失败时返回 null
     */
    public static <T> T jsonToObj(String json, TypeReference<T> typeReference) {
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
