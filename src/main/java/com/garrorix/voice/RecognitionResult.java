/*
 * Holds the alternative texts from one recognition pass, the first counting as primary.
 */
package com.garrorix.voice;

import java.util.List;

public record RecognitionResult(List<String> alternatives) {
    /**
     * Empty string when there are no alternatives.
     */
    public String primary() {
        return alternatives.isEmpty() ? "" : alternatives.get(0);
    }

    public static RecognitionResult empty() {
        return new RecognitionResult(List.of());
    }
}
