/*
 * Settings for one source. radius may be null; among the defaults, only nearbychest sets one.
 */
package com.garrorix.source;

public record SourceConfig(String name, boolean enabled, int priority, Integer radius) {
}
