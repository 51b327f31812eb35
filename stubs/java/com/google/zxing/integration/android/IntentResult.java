// Stand-in for zxing-android-embedded: the outcome of a scan (the scanned text, or null when cancelled).
package com.google.zxing.integration.android;

public final class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
