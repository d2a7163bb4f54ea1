/*
 * Provides an OtaSetting whose service and characteristic UUIDs are fixed in the constructor, so
 * every instance carries the same pair.
 */
package uts.sdk.modules.utsBleota

import com.telink.ota.foundation.OtaSetting
import java.util.UUID

open class OtaSettingConfig : OtaSetting {
  constructor() : super() {
    // OTA 服务与特征值 UUID
    this.serviceUUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912")
    this.characteristicUUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12")
  }
}
