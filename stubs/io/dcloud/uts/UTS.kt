// Stand-in for the uni-app UTS runtime (io.dcloud.uts): the types, globals and operators that the
// plug-ins' Kotlin files use, and no more.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import kotlin.text.split as splitText

open class UTSObject

open class UTSJSONObject : UTSObject()

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?)
}

open class UTSArray<T> : ArrayList<T> {
    constructor() : super()
    constructor(items: Collection<T>) : super(items)

    val length: Number get() = size

    fun <R> map(callback: (item: T, index: Number) -> R): UTSArray<R> =
        UTSArray(mapIndexed { index, item -> callback(item, index) })
}

open class Map<K, V> : LinkedHashMap<K, V>() {
    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }

    fun has(key: K): Boolean = containsKey(key)

    fun delete(key: K): Boolean = remove(key) != null
}

object JSON {
    @JvmStatic
    fun stringify(value: Any?): String = Gson().toJson(if (value is Throwable) value.toString() else value)
}

object console {
    @JvmStatic
    fun log(vararg args: Any?) {
        Log.d("console", args.joinToString(" "))
    }
}

private val timerHandler = Handler(Looper.getMainLooper())
private val timers = HashMap<Int, Runnable>()
private var nextTimerId = 0

fun setTimeout(callback: () -> Unit, delay: Number): Number {
    val id = ++nextTimerId
    val runnable = Runnable {
        timers.remove(id)
        callback()
    }
    timers[id] = runnable
    timerHandler.postDelayed(runnable, delay.toLong())
    return id
}

fun clearTimeout(id: Number) {
    timers.remove(id.toInt())?.let { timerHandler.removeCallbacks(it) }
}

fun String.split(separator: String): UTSArray<String> = UTSArray(splitText(separator))

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())
