/*
 * Keeps one shared instance. It builds MegOption results from a code and the message from
 * mCodeState.getMessage, and it keeps at most one pending debounce timer.
 */
package uts.sdk.modules.xwePermissionGather

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.setTimeout

// 全局公共实例
open class GlobalData {
	private var debounceTime: Number? = null;
	open fun callbackOptions(code: Number, obj: UTSJSONObject? = null): MegOption {
		val option = MegOption(code, mCodeState.getMessage(code));
		if (obj != null) {
			option.data = obj;
		}
		return option;
	}
	/**
	 * Each call cancels the previous timer first, so only the last fn scheduled within delay runs.
	 */
	open fun debounce(fn: () -> Unit, delay: Number) {
		if (this.debounceTime != null) {
			clearTimeout(this.debounceTime!!);
		}
		this.debounceTime = setTimeout(fn, delay);
	}
	companion object{
		val instance: GlobalData = GlobalData();
	}
}
