/*
 * The outcome of one take: ok with an amount, notHandled so the search tries the next source, or
 * fail with a reason that stops the search.
 */
package com.garrorix.source;

public record SourceResult(boolean success, String reason, int amountTaken) {

    public static SourceResult ok(int amount) {
        return new SourceResult(true, null, amount);
    }

    public static SourceResult notHandled() {
        return new SourceResult(false, null, 0);
    }

    public static SourceResult fail(String reason) {
        return new SourceResult(false, reason, 0);
    }

    /**
     * A fail built with a null reason counts as notHandled.
     */
    public boolean shouldContinue() {
        return !success && reason == null;
    }

}
