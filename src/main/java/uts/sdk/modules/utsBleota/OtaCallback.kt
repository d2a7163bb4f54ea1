/*
 * Adapts Telink's OtaController.GattOtaCallback onto the otaStatusChanged and otaProgressUpdate
 * variables. They are looked up on each event, so whichever handler was set last through the
 * replace setters receives status codes and progress.
 */
package uts.sdk.modules.utsBleota

import com.telink.ota.ble.GattConnection
import com.telink.ota.ble.OtaController

public open class OtaCallback : OtaController.GattOtaCallback {
  public override fun onOtaStatusChanged(code: Int, info: String, gattConnection: GattConnection, otaController: OtaController) {
    otaStatusChanged(code, info, gattConnection, otaController)
  }

  public override fun onOtaProgressUpdate(progress: Int, gattConnection: GattConnection, otaController: OtaController) {
    otaProgressUpdate(progress, gattConnection, otaController)
  }
}
