/*
 * Exposes the inherited Bleota operations through public open methods ending in ByJs, each passing
 * its arguments through unchanged and returning the inherited result. Only the two long-running
 * operations differ. They adapt the inherited lambda, which takes code, message and status, into a
 * UTSCallback invocation with the same three values in the same order.
 */
package uts.sdk.modules.utsBleota

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

open class BleotaByJs : Bleota() {
	public open fun getNameByJs(str: String): String {
		return this.getName(str)
	}
	public open fun startConnectByJs(address: String, callback: UTSCallback) {
		// Each report from startConnect goes straight to callback with its values in the order
		// received, and nothing is buffered or transformed here.
		this.startConnect(address) {code, message, status -> 
			callback.invoke(code, message, status)
		}
	}
	public open fun startOtaByJs(firmwarePath: String, callback: UTSCallback) {
		this.startOta(firmwarePath) {code, message, status ->
			callback.invoke(code, message, status)
		}
	}
	public open fun stopOtaByJs(disconnect: Boolean) {
		this.stopOta(disconnect)
	}
	public open fun getBleDeviceByJs(address: String): BluetoothDevice {
		return this.getBleDevice(address)
	}
	public open fun connectByJs(address: String) {
		this.connect(address)
	}
	public open fun isConnectStateByJs(address: String): Boolean {
		return this.isConnectState(address)
	}
	public open fun closeByJs() {
		this.close()
	}
	public open fun disconnectByJs() {
		this.disconnect()
	}
	public open fun disableByJs() {
		this.disable()
	}
	public open fun enableByJs() {
		this.enable()
	}
	public open fun notificationByJs() {
		this.notification()
	}
	public open fun writeCharacteristicByJs(cmd: UTSArray<Number>) {
		this.writeCharacteristic(cmd)
	}
	/**
	 * The three GATT event forwarders pass status and state integers through untouched, so any
	 * reading of those codes happens in the inherited handlers.
	 */
	public open fun onConnectionStateChangeByJs(gatt: BluetoothGatt, statusCode: Int, newState: Int) {
		this.onConnectionStateChange(gatt, statusCode, newState)
	}
	public open fun onServicesDiscoveredByJs(gatt: BluetoothGatt, status: Int) {
		this.onServicesDiscovered(gatt, status)
	}
	public open fun onCharacteristicWriteByJs(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
		this.onCharacteristicWrite(gatt, characteristic, status)
	}
}
