/*
 * Defines numeric codes for permission state and for the Bluetooth and location switches, and maps
 * each code to an English message through getMessage. The codes are open Number properties, and
 * getMessage compares against this instance's values, so a subclass that overrides a value changes
 * what it matches. A negative value marks the refused or off counterpart of a positive one: 2 and
 * -2, 20 and -20, 30 and -30.
 */
package uts.sdk.modules.xwePermissionGather

// 错误枚举
open class CodeState {
	// 权限状态
	open val PERMIS_STATE: Number = 0;
	// 未授权
	open val PERMIS_UNREGISTERED: Number = 1;
	// 已授权
	open val PERMIS_AUTHORIZED: Number = 2;
	// 拒绝授权
	open val PERMIS_UNAUTHORIZED: Number = -2;
	// 永久拒绝授权
	open val PERMIS_PERMANENT_UNREGISTERED: Number = -3;
	// 不支持该功能
	open val PERMIS_DEVICE_NOT_SUPPORTED: Number = 10;
	// 有限功能
	open val PERMIS_LIMITED_FUNCTIONALITY: Number = 11;
	// 未知状态
	open val PERMIS_UNKNOWN_STATE: Number = 12;
	// 开关状态重置过程
	open val PERMIS_STATE_RESET_PROGRESS: Number = 13;
	open val SWITCH_BLUE_STATE_ON: Number = 20;
	open val SWITCH_BLUE_STATE_OFF: Number = -20;
	open val SWITCH_LOCA_STATE_ON: Number = 30;
	open val SWITCH_LOCA_STATE_OFF: Number = -30;
	/**
	 * 100 and 101 report that switch listening was created or cleared.
	 */
	open val CREATED_ONSWITCH_SUCCESS: Number = 100;
	open val CLEAR_ONSWITCH_SUCCESS: Number = 101;
	/**
	 * The match uses equals on boxed numbers, so the same value in another type, such as 2.0 for
	 * 2, falls through to else. Any code not listed also returns an empty message.
	 */
	open fun getMessage(code: Number): String {
		when (code) {
			this.PERMIS_STATE -> return "Permission ok";
			this.PERMIS_UNREGISTERED -> return "Unregistered permissions";
			this.PERMIS_AUTHORIZED -> return "Authorized";
			this.PERMIS_UNAUTHORIZED -> return "Unauthorized";
			this.PERMIS_PERMANENT_UNREGISTERED -> return "Permanent unauthorized";
			this.PERMIS_DEVICE_NOT_SUPPORTED -> return "Device not supported";
			this.PERMIS_LIMITED_FUNCTIONALITY -> return "Limited functionality";
			this.PERMIS_UNKNOWN_STATE -> return "Unknown state";
			this.PERMIS_STATE_RESET_PROGRESS -> return "State reset in progress";
			this.SWITCH_BLUE_STATE_ON -> return "Bluetooth switch - status on";
			this.SWITCH_BLUE_STATE_OFF -> return "Bluetooth switch - status off";
			this.SWITCH_LOCA_STATE_ON -> return "Location switch - status on";
			this.SWITCH_LOCA_STATE_OFF -> return "Location switch - status off";
			this.CREATED_ONSWITCH_SUCCESS -> return "Successfully created listening";
			this.CLEAR_ONSWITCH_SUCCESS -> return "Clear listening successful";
			else -> return "";
		}
	}
}
