/*
 * Holds the replaceable package-level handlers that ConnectCallback and OtaCallback forward Telink
 * connection and OTA events to, plus a helper that turns numeric states into text. Every handler
 * starts as a no-op, so events arriving before registration are dropped. A registration replaces
 * the whole handler, so only the most recent one for each event is kept.
 */
package uts.sdk.modules.utsBleota

import com.telink.ota.ble.GattConnection
import com.telink.ota.ble.OtaController
import java.util.UUID

public var connectCallBackFun = fun(_state: Int, gattConnection: GattConnection, _statusCode: Int): Unit {};

public var notifyCallBackFun = fun(data: ByteArray, serviceUUID: UUID, characteristicUUID: UUID, gattConnection: GattConnection): Unit {};

public var mtuChangedCallBackFun = fun(_mtu: Int, gattConnection: GattConnection): Unit {};

public var otaStatusChanged = fun(code: Int, info: String, gattConnection: GattConnection, otaController: OtaController): Unit {};

public var otaProgressUpdate = fun(progress: Int, gattConnection: GattConnection, otaController: OtaController): Unit {};

/**
 * Type 0 maps connection states 0 to 3, and type 1 maps OTA states 0 and 1. Any other state within
 * a known type falls to that type's failure text, and an unknown type leaves message at its
 * initial value. For example, messageFil(2, 0) gives "Connected success" and messageFil(7, 1)
 * gives "Ota fail".
 */
public fun messageFil(state: Int, type: Int): String {
  var message = ""
  if (type == 0) {
    when (state) {
      0 -> message = "Disconnected"
      1 -> message = "Connecting"
      2 -> message = "Connected success"
      3 -> message = "Disconnecting"
      else -> message = "Connect fail"
    }
  } else if (type == 1) {
    when (state) {
      0 -> message = "Ota success"
      1 -> message = "Ota start"
      else -> message = "Ota fail"
    }
  }
  return message
}

/**
 * Each setter replaces the package-level function of the same name, which the callbacks read at
 * call time. Their JVM names differ from the properties' own setters.
 */
@JvmName("replaceConnectCallBackFun")
public fun setConnectCallBackFun(callback: (state: Int, gattConnection: GattConnection, statusCode: Int) -> Unit) {
  connectCallBackFun = callback
}

@JvmName("replaceNotifyCallBackFun")
public fun setNotifyCallBackFun(callback: (data: ByteArray, serviceUUID: UUID, characteristicUUID: UUID, gattConnection: GattConnection) -> Unit) {
  notifyCallBackFun = callback
}

@JvmName("replaceMtuChangedCallBackFun")
public fun setMtuChangedCallBackFun(callback: (mtu: Int, gattConnection: GattConnection) -> Unit) {
  mtuChangedCallBackFun = callback
}

@JvmName("replaceOtaStatusChanged")
public fun setOtaStatusChanged(callback: (code: Int, info: String, gattConnection: GattConnection, otaController: OtaController) -> Unit) {
  otaStatusChanged = callback
}

@JvmName("replaceOtaProgressUpdate")
public fun setOtaProgressUpdate(callback: (progress: Int, gattConnection: GattConnection, otaController: OtaController) -> Unit) {
  otaProgressUpdate = callback
}
