/*
 * Kinds of content; their constant names appear as the JSON keys of stored view ids.
 */
package cn.com.pc.recommend.starter.parent.common;

/**
 * 内容类型：浏览历史按类型分组保存内容id
 */
public enum ContentType {
    Article,
    Video
}
