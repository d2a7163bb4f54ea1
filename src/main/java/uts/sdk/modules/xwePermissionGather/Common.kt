/*
 * Returns the system's Bluetooth adapter through BluetoothManager, looked up from the context in
 * scope. The cast throws if that service is missing, and the non-null return type throws if the
 * device has no adapter.
 */
package uts.sdk.modules.xwePermissionGather

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

// 公共方法
open class Common {
	/**
	 * The adapter of the system's BluetoothManager.
	 */
	open fun getBluetoothAdapter(): BluetoothAdapter {
		val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager;
		return manager.getAdapter();
	}
}
