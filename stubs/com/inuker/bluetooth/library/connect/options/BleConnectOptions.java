// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    /**
     * Public fields here; BluetoothKit keeps these private behind getters such as getConnectRetry,
     * so code reading the fields fits only this stub.
     */
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        connectRetry = builder.mConnectRetry;
        connectTimeout = builder.mConnectTimeout;
        serviceDiscoverRetry = builder.mServiceDiscoverRetry;
        serviceDiscoverTimeout = builder.mServiceDiscoverTimeout;
    }

    public static class Builder {
        private int mConnectRetry;
        private int mConnectTimeout = 30000;
        private int mServiceDiscoverRetry;
        private int mServiceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            mConnectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            mServiceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            mServiceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
