package com.garrorix.match;

/**
 * 匹配结果。
 */
public record MatchResult(
        String itemId,
        String displayName,
        float score,
        String method
) {}
