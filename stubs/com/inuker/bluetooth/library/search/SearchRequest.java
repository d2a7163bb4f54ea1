// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int mDuration;

    private SearchRequest(int duration) {
        mDuration = duration;
    }

    /** How long an LE scan runs, in milliseconds. */
    public int getDuration() {
        return mDuration;
    }

    public static class Builder {
        private int mDuration;

        public Builder searchBluetoothLeDevice(int duration) {
            mDuration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(mDuration);
        }
    }
}
