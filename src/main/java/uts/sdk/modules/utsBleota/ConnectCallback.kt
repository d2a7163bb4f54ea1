/*
 * Adapts the Telink GattConnection connection callback onto the package-level function variables
 * in Index.kt. Each override reads its variable at call time, so a handler set through the
 * matching replace setter after this object was created still receives the events.
 */
package uts.sdk.modules.utsBleota

import com.telink.ota.ble.GattConnection
import java.util.UUID

public open class ConnectCallback : GattConnection.ConnectionCallback {
  public override fun onConnectionStateChange(state: Int, gattConnection: GattConnection, statusCode: Int) {
    connectCallBackFun(state, gattConnection, statusCode)
  }

  public override fun onNotify(data: ByteArray, serviceUUID: UUID, characteristicUUID: UUID, gattConnection: GattConnection) {
    notifyCallBackFun(data, serviceUUID, characteristicUUID, gattConnection)
  }

  public override fun onMtuChanged(mtu: Int, gattConnection: GattConnection) {
    mtuChangedCallBackFun(mtu, gattConnection)
  }
}
