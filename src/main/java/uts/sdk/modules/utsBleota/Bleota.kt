/*
 * Runs a Bluetooth LE firmware update in two ways: through the OtaControll helper and its
 * GattConnection and OtaController, or through the raw Android GATT API with this class as its own
 * callback. On the helper path, startConnect records the connection status in GATT_STATE, and
 * startOta runs only after that status reads connected. On the raw path, connect opens or reuses
 * mBluetoothGatt, and a successful connection starts service discovery. onServicesDiscovered then
 * stores the characteristic that notification and writeCharacteristic need. Reconnects after
 * failure reuse the address that getBleDevice saved in macaddress.
 */
package uts.sdk.modules.utsBleota

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build

import com.telink.ota.ble.GattConnection
import com.telink.ota.ble.OtaController

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console

import java.util.UUID

open class Bleota : BluetoothGattCallback {

	/**
	 * Holds the last status passed to the startConnect connect listener, so startConnect must have
	 * reported a connection before startOta does anything.
	 */
	private var GATT_STATE = 0 // 蓝牙连接状态 
	
	private var name = "OTA"
	private var log = "～～～～～～～～～打印uts参数："
	constructor() : super() {
	  console.log(log,name,)
	}

	fun getName(str: String): String {
		name = str
		return str
	}


	// -----------------------------------------------------------------------------泰凌微封装的方法------------------------------------------------------------------------
	private var mGattConnection : GattConnection? =null
    private var mOtaController : OtaController? = null

	private var mOtaControll = OtaControll()
	//开始连接
	fun startConnect(address: String, callback: (status: Int, message: String, progress: Int) -> Unit) {
		// The connect listener reports each status with progress 0 and message category 0; the
		// notify and MTU listeners are left empty.
		mOtaControll.onConnect { status, gattConnection, code->
			GATT_STATE = status
			callback(status,messageFil(status,0),0)
		}
		mOtaControll.onNotify { data, serviceUUID, characteristicUUID, gattConnection->

		}
		mOtaControll.onMtuChanged { mtu, gattConnection->
		}
		// getBleDevice also stores the address in macaddress.
		mGattConnection = mOtaControll.gattConnection(getBleDevice(address))
		
		// Without a connection object, mOtaController keeps its previous value, which is null on
		// first use.
		if(mGattConnection != null){
			mOtaController = mOtaControll.otaController(mGattConnection)
		}
	}
	//开始OTA固件升级
	fun startOta(firmwarePath: String, callback: (status: Int, message: String, progress: Int) -> Unit) {
		// OTA starts only if the last connect callback reported connected. Otherwise this call does
		// nothing and the callback is never invoked.
		if(GATT_STATE == BluetoothProfile.STATE_CONNECTED){
			// The firmware path is set on this config object before the same object is passed to
			// startOta below.
			val otaSettingConfig = mOtaControll.setOtaSettingConfig()
			otaSettingConfig.firmwarePath = firmwarePath
           
		   mOtaControll.onOtaStatusChanged { status, info, gattConnection, otaController->
			var  progress = 0
			// Status 0 maps to progress 100 and any other status to 0, so status 0 gives
			// callback(0, message, 100).
			if(status == 0){
				 progress = 100
			}else {
				 progress = 0
			}
			
			callback(status,messageFil(status,1),progress)
		   }

           // Progress updates always carry status 1 and the helper's reported value as progress.
           mOtaControll.onOtaProgressUpdate { brAccuracy, gattConnection, otaController->
			callback( 1,messageFil( 1,1),brAccuracy)
		   }
		   // If startConnect built no controller, nothing starts and neither listener fires.
		   mOtaController?.startOta(otaSettingConfig)
			
		}
		
		
	}

	fun stopOta(disconnect: Boolean){
		mOtaController?.stopOta(disconnect)
	}


	// -----------------------------------------------------------------------------以下是蓝牙原生方法封装提供备用------------------------------------------------------------------------

	private var reconnectNum = 0 //重新连接次数
	/**
	 * Limits the reconnects that onConnectionStateChange makes after a failure; reconnectNum
	 * counts them.
	 */
	val reconnectNumTotal = 3 // 总的重连次数
	private var macaddress="" //oat蓝牙地址
	// 获取蓝牙设备
    private var mBluetoothAdapter:BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
	private var mBluetoothGattCharacteristic: BluetoothGattCharacteristic? = null
	 // 连接设备获取代理对象
	private var mBluetoothGatt: BluetoothGatt? = null

	// uuid 发现蓝牙内部服务和特征
	private var serviceUUId: UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1910")
	private var characteristicUUID: UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b11")
	private var descriptorUUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

	 // 当前活动页面
	 private  var uniActivity = UTSAndroid.getUniActivity()!!
  		 
	 // 返回蓝牙设备
	fun getBleDevice(address: String): BluetoothDevice {
		macaddress = address
		// 获取完整地址 
	   return  mBluetoothAdapter.getRemoteDevice(address);
	}
	// 连接外围设备
	fun connect(address: String){
		// 先判断连接缓存是否存在
		if(mBluetoothGatt!=null){
			// Reuses the cached connection and ignores the address passed in; close must clear
			// mBluetoothGatt before a different device can be reached.
			mBluetoothGatt?.connect()
			// Android蓝牙连接优先级
			mBluetoothGatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
			 return
		}
		
		// From Android M onward the LE transport is requested explicitly; in both branches this
		// object receives the GATT callbacks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mBluetoothGatt = getBleDevice(address).connectGatt(uniActivity, false, this,BluetoothDevice.TRANSPORT_LE)
		} else {
			mBluetoothGatt = getBleDevice(address).connectGatt(uniActivity, false, this)
		}
	}
	// 判断设备的连接状态
	fun isConnectState(address: String): Boolean {
		if(getBleDevice(address)!= null){
			val context = UTSAndroid.getAppContext()
			if(context!=null){
				// Matches the address exactly against the devices the system reports as
				// GATT-connected, and returns false when the app context is null.
				val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
				val devices = manager.getConnectedDevices(BluetoothProfile.GATT) // 返回当前已连接设备
				console.log("设备连接状态清单",devices)
				return devices.any { it.address == address }
				
			}
		}else {
			return false	
		}
		return false
	}
	
	fun  close():Unit {
		// Clearing the reference makes the next connect call create a new connectGatt instead of
		// reusing this one.
		if (mBluetoothGatt == null) { return }

		mBluetoothGatt?.close()
		mBluetoothGatt = null
	 }
	 // 取消与蓝牙的连接
	  fun disconnect():Unit {
		if (mBluetoothGatt == null) { return }
		// The object is kept, so a later connect reconnects it.
		mBluetoothGatt?.disconnect()  
	 }
  	 // 关闭蓝牙服务
	  fun disable():Unit {
		if(mBluetoothAdapter.isEnabled){
		 mBluetoothAdapter.disable()
		}
	}
	// 打开蓝牙服务
	fun enable():Unit {
	   mBluetoothAdapter.enable()
	}
    // 通知所有
	fun notification(){
		// 订阅通知
		if(mBluetoothGattCharacteristic != null){
			// Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the
			// descriptor so the device also starts sending them.
			mBluetoothGatt?.setCharacteristicNotification(mBluetoothGattCharacteristic,true)
			
			val descriptor = mBluetoothGattCharacteristic?.getDescriptor(descriptorUUID)
			descriptor?.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
			mBluetoothGatt?.writeDescriptor(descriptor)
		}
	}


	// 写入指令给蓝牙
	fun writeCharacteristic(cmd: UTSArray<Number>):Unit{
		if(mBluetoothGattCharacteristic != null && cmd.length != 0){
			// 创建拥有数组长度的的字节数组
			var data = ByteArray(cmd.length as Int)
			// toByte keeps only the low eight bits of each number, so 255 becomes -1 and 256
			// becomes 0.
			cmd.map{item,index->
				data[index as Int] = item.toByte()
			}
			console.log("～～～～打印写入的数据",cmd,data)
			mBluetoothGattCharacteristic?.setValue(data)
			mBluetoothGatt?.writeCharacteristic( mBluetoothGattCharacteristic)
		}
		
	}





	// gatt 客户端——接受系统回调
	override fun onConnectionStateChange(gatt: BluetoothGatt, statusCode: Int, newState: Int){
		console.log("～～～～蓝牙连接状态",gatt,statusCode,newState)
		// A successful connect starts discovery, and its result arrives in onServicesDiscovered.
		if(statusCode == BluetoothGatt.GATT_SUCCESS){
			//成功连接
			if(newState == BluetoothProfile.STATE_CONNECTED){
				console.log("～～～～蓝牙连接成功了",)
				 gatt.discoverServices() // 发现服务特征
			}
			
			if(newState == BluetoothProfile.STATE_DISCONNECTED){
				console.log("～～～～蓝牙断开连接",)
			}
		}else { 
			// 连接失败
			console.log("～～～～蓝牙连接失败",)
			// Only status 133 retries: the old connection is dropped, then connect builds a new
			// one to macaddress. With the limit of 3, three failures retry and a fourth does not.
			if(statusCode == 133 && reconnectNum < reconnectNumTotal ){
				disconnect()
				close()
				connect(macaddress)
				reconnectNum++
			}
		}
	}

	// 发现外围服务的回调
	override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
		console.log("～～～～发现服务特定",gatt,status)
		// A device without serviceUUId leaves no characteristic, so writing and notifying do nothing.
		val bluetoothGattService: BluetoothGattService? = gatt.getService(serviceUUId)
		// 获取内部服务
		mBluetoothGattCharacteristic = bluetoothGattService?.getCharacteristic(characteristicUUID)
		// Uses the characteristic assigned just above; if it is null, no notification is set up.
		notification() //通知内部数据
	}

	// 写入数据回调
	override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
		// Only logs the write result; nothing waits for it before the next write.
		console.log("～～～～写入数据成功",gatt,characteristic,status)
	}

	

}
