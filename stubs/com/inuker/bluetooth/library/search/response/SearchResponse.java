// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    /** The search ran for its whole duration. */
    void onSearchStopped();

    /** stopSearch ended the search early. */
    void onSearchCanceled();
}
