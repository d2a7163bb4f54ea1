/*
 * Sets up Telink BLE OTA for the uni-app activity. gattConnection opens a GattConnection to a
 * device, and otaController wraps that connection in an OtaController, so a connection must exist
 * before a controller can be made. Both attach callback objects built once in the constructor, so
 * every connection and controller from one instance shares them. setOtaSettingConfig supplies the
 * OTA UUIDs. Each on* method hands a lambda to a set*-helper that forwards every argument
 * unchanged and in the same order to the caller's callback.
 */
package uts.sdk.modules.utsBleota

import android.app.Activity
import android.bluetooth.BluetoothDevice
import com.telink.ota.ble.GattConnection
import com.telink.ota.ble.OtaController
import com.telink.ota.foundation.OtaSetting
import io.dcloud.uts.UTSAndroid
import java.util.UUID

/**
 * OTA 控制器
 * 处理 BLE 连接和 OTA 更新过程中的各种回调事件
 */
open class OtaControll {
  /**
   * The !! throws NullPointerException at construction if no uni activity is available.
   */
  private var uniActivity: Activity = UTSAndroid.getUniActivity()!!
  private var connectCallback: GattConnection.ConnectionCallback
  private var otaCallback: OtaController.GattOtaCallback
  
  constructor() {
    this.connectCallback = ConnectCallback()
    this.otaCallback = OtaCallback()
  }
  
  /**
   * Registers the shared connect callback before calling connect(), so it is already in place when
   * the connection attempt starts.
   */
  open fun gattConnection(device: BluetoothDevice): GattConnection {
    var gattConnection = GattConnection(this.uniActivity)
    gattConnection.setConnectionCallback(this.connectCallback)
    gattConnection.connect(device)
    return gattConnection
  }
  
  /**
   * Returns null for a null connection; otherwise each call builds a new controller bound to that
   * connection with the shared OTA callback.
   */
  open fun otaController(mGattConnection: GattConnection?): OtaController? {
    if (mGattConnection == null) {
      return null
    }
    var otaController = OtaController(mGattConnection)
    otaController.setOtaCallback(this.otaCallback)
    return otaController
  }
  
  open fun setOtaSettingConfig(): OtaSetting {
    return OtaSettingConfig()
  }
    
  open fun onConnect(
    callback: (
      status: Int,
      gattConnection: GattConnection,
      newState: Int
    ) -> Unit
  ): Unit {
    setConnectCallBackFun { status: Int, gattConnection: GattConnection, newState: Int ->
      callback(status, gattConnection, newState)
    }
  }

  open fun onNotify(
    callback: (
      data: ByteArray,
      uuid: UUID,
      charUUID: UUID,
      mGattConnection: GattConnection
    ) -> Unit
  ): Unit {
    // The second and third arguments are the service UUID and then the characteristic UUID, passed
    // on as uuid and charUUID.
    setNotifyCallBackFun { data: ByteArray, serviceUUID: UUID, characteristicUUID: UUID, gattConnection: GattConnection ->
      callback(data, serviceUUID, characteristicUUID, gattConnection)
    }
  }

  open fun onMtuChanged(
    callback: (
      mtu: Int,
      gattConnection: GattConnection
    ) -> Unit
  ): Unit {
    setMtuChangedCallBackFun { mtu: Int, gattConnection: GattConnection ->
      callback(mtu, gattConnection)
    }
  }

  open fun onOtaStatusChanged(
    callback: (
      status: Int,
      msg: String,
      mGattConnection: GattConnection,
      otaController: OtaController
    ) -> Unit
  ): Unit {
    setOtaStatusChanged { status: Int, info: String, gattConnection: GattConnection, otaController: OtaController ->
      callback(status, info, gattConnection, otaController)
    }
  }

  open fun onOtaProgressUpdate(
    callback: (
      progress: Int,
      mGattConnection: GattConnection,
      otaController: OtaController
    ) -> Unit
  ): Unit {
    setOtaProgressUpdate { progress: Int, gattConnection: GattConnection, otaController: OtaController ->
      callback(progress, gattConnection, otaController)
    }
  }
}
