/*
 * Builds a device-profile collector whose getTasks method returns six tagged request tasks, each
 * filling a concurrent map with readings about the device. The readings cover network and VPN
 * state, mock location, accessibility services, running tasks, device admins, a sticky broadcast's
 * extras, debugger state, fonts, locale, display size, user agent, time zone and clock values.
 * Every map key and most literal text is produced at run time by decodeString, and keys are
 * further passed through nativeUtils.kIGF. Helpers catch their own exceptions, report them through
 * recordError or the Logger, and fall back to a default value, so a failed reading does not stop
 * the other tasks.
 */
package com.calveria.android.context

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.calveria.android.internal.Logger
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.internal.SettingsUtils
import com.calveria.android.shieldsignature.ShieldSignatureGenerator
import java.io.File
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Collections
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Subclasses inherit the task list. The context and nativeUtils are read by the task blocks, and
 * environment is consulted only by the mock-location check.
 */
abstract class BaseDeviceCollector(
    protected val context: Context,
    defaultParams: MutableMap<String, String>,
    private val environment: LocationTracker,
    val nativeUtils: NativeUtils
) : BaseCollector(defaultParams) {
    /**
     * Each task's tag is the class's simple name plus a digit from 1 to 6. Each block builds a
     * fresh ConcurrentHashMap, so tasks share no mutable state.
     */
    override fun getTasks(): List<RequestConfig> {
        // Without the native library no keys can be produced through nativeUtils, so no tasks are
        // offered at all.
        if (!NativeLoader.isNativeAvailable()) return emptyList()

        // Despite its variable name, this task stores the JSON string from getDeviceInfo, which
        // covers VPN, network interface and mock-location state.
        val taskElapsedTimestamp = RequestConfig(
            tag = "${simpleName}1",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    // The block runs only when the task is executed, not while the list is being
                    // built.
                    put(nativeUtils.kIGF(decodeString("")), getDeviceInfo(context))
                }
            }
        )

        // The enabled list and the installed list are stored as two separate values. Each is
        // joined with joinToString's default comma-and-space separator.
        val taskDeviceInfo = RequestConfig(
            tag = "${simpleName}2",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    // An empty list joins to an empty string, so the key is written even when no
                    // service matches.
                    put(nativeUtils.kIGF(decodeString("")), getEnabledAccessibilityServices(context).joinToString())
                    put(nativeUtils.kIGF(decodeString("")), getInstalledAccessibilityServices(context).joinToString())
                }
            }
        )

        // Stores the string returned by getRunningTaskList.
        val taskRunningTasks = RequestConfig(
            tag = "${simpleName}3",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(nativeUtils.kIGF(decodeString("")), getRunningTaskList(context))
                }
            }
        )

        // The pair from getDeviceAdmins keeps package names and class names in the same order, so
        // the two stored values line up position by position.
        val taskDeviceAdmins = RequestConfig(
            tag = "${simpleName}4",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    val admins = getDeviceAdmins(context)
                    put(nativeUtils.kIGF(decodeString("")), admins.first)
                    put(nativeUtils.kIGF(decodeString("")), admins.second)
                }
            }
        )

        // Stores the sticky broadcast's extras as a JSON string, or as SettingsUtils'
        // serialization of the map if JSON building fails.
        val taskStickyBroadcast = RequestConfig(
            tag = "${simpleName}5",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(nativeUtils.kIGF(decodeString("")), getStickyBroadcastExtras(context))
                }
            }
        )

        // Gathers the remaining readings under separate keys. The block calls the suspending
        // collectOnMainThread, so it must itself run in a coroutine.
        val taskDebugStatus = RequestConfig(
            tag = "${simpleName}6",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(nativeUtils.kIGF(decodeString("")), getElapsedTimestamp())
                    put(nativeUtils.kIGF(decodeString("")), getDebugState(context))
                    put(nativeUtils.kIGF(decodeString("")), isGlobalSettingEnabled(context).toString())
                    put(nativeUtils.kIGF(decodeString("")), getFontScale(context))
                    put(nativeUtils.kIGF(decodeString("")), "")
                    put(nativeUtils.kIGF(decodeString("")), Locale.getDefault().displayLanguage)
                    put(nativeUtils.kIGF(decodeString("")), getInstalledFonts())
                    put(nativeUtils.kIGF(decodeString("")), android.os.Build.VERSION.RELEASE)
                    // Switches to the main dispatcher, so this task waits until the main thread is
                    // free.
                    put(nativeUtils.kIGF(decodeString("")), (collectOnMainThread(this@BaseDeviceCollector)))
                    put(nativeUtils.kIGF(decodeString("")), getUserAgent(this@BaseDeviceCollector))
                    put(nativeUtils.kIGF(decodeString("")), getTimezoneOffsetHours(this@BaseDeviceCollector))
                    // The NTP timestamp is stored only when the returned time reports isNTP.
                    // Otherwise its key is left out entirely.
                    val ntpTime = ShieldSignatureGenerator.getNTPTime()
                    if (ntpTime.isNTP) {
                        put(nativeUtils.kIGF(decodeString("")), ntpTime.timestamp.toString())
                    }
                    // The local wall-clock time is written last, just after the NTP lookup, so the
                    // two values can be compared.
                    put(nativeUtils.kIGF(decodeString("")), System.currentTimeMillis().toString())
                }
            }
        )

        // The task order here matches the digits in the tags.
        return listOf(
            taskElapsedTimestamp,
            taskDeviceInfo,
            taskRunningTasks,
            taskDeviceAdmins,
            taskStickyBroadcast,
            taskDebugStatus
        )
    }

    /**
     * @param ctx Current application Context
     * Get device administrator info: application package name and class name
     * @return Device administrator info
     */
    private fun getDeviceAdmins(ctx: Context): Pair<String, String> {
        // Both outputs start as decoded defaults and are replaced only on success, so an exception
        // returns the default pair.
        var outPackageName = decodeString("")
        var outClassName = decodeString("")
        var result = Pair(decodeString(""), decodeString(""))
        try {
            val appNames = ArrayList<String>()
            val classNames = ArrayList<String>()
            // The cast throws if the service is missing or has another type. The catch below
            // absorbs this.
            val manager = ctx.getSystemService(decodeString("")) as DevicePolicyManager
            val admins = manager.activeAdmins
            if (admins != null) {
                // Each admin's package and class names have a decoded substring replaced before
                // they are collected.
                for (admin in admins) {
                    var pack = admin.packageName
                    pack = pack.replace(decodeString(""), decodeString(""))
                    var clas = admin.className
                    clas = clas.replace(decodeString(""), decodeString(""))
                    appNames.add(pack)
                    classNames.add(clas)
                }
            }
            // The join happens only when at least one admin was found. With no active admins, the
            // decoded defaults are kept.
            if (!appNames.isEmpty()) {
                outPackageName = TextUtils.join(decodeString(""), appNames)
            }
            if (!classNames.isEmpty()) {
                outClassName = TextUtils.join(decodeString(""), classNames)
            }
            result = Pair(outPackageName, outClassName)
        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            // recordError is given a decoded label for the failure together with the exception.
            recordError(decodeString(""), e)
        }
        return result
    }

    /**
     * Reads the extras of a sticky broadcast.
     * @param ctx Current application Context, used to register for the sticky broadcast
     * @return Extras as a JSON string
     */
    private fun getStickyBroadcastExtras(ctx: Context): String {
        // LinkedHashMap keeps the insertion order below in the resulting JSON.
        val ret: MutableMap<String, String> = LinkedHashMap()
        try {
            // Registering with a null receiver only returns the current sticky intent for the
            // filter, or null if there is none. Nothing stays registered.
            val intent = ctx.registerReceiver(
                null,
                IntentFilter(decodeString(""))
            )
            if (intent != null) {
                ret[decodeString("")] =
                    intent.getIntExtra(decodeString(""), -1).toString()
                ret[decodeString("")] =
                    intent.getIntExtra(decodeString(""), -1).toString()
                ret[decodeString("")] =
                    intent.getIntExtra(decodeString(""), -1).toString()
                // Missing integer extras read as -1, so a missing pair yields -1/-1 and a ratio of
                // 100.0.
                val numerator = intent.getIntExtra(decodeString(""), -1)
                val denominator = intent.getIntExtra(decodeString(""), -1)
                ret[decodeString("")] = numerator.toString()
                ret[decodeString("")] = denominator.toString()
                // The ratio is computed in float. For example, 45 and 60 give 75.0. A zero
                // denominator produces Infinity or NaN instead of throwing.
                ret[decodeString("")] =
                    (numerator.toFloat() / denominator * 100.0f).toString()
                ret[decodeString("")] =
                    intent.getBooleanExtra(decodeString(""), true).toString()
                val stringExtra = intent.getStringExtra(decodeString(""))
                if (stringExtra != null) ret[decodeString("")] = stringExtra
                ret[decodeString("")] =
                    intent.getIntExtra(decodeString(""), -1).toString()
                // Values below 1000 are scaled up by 1000
                var scaledValue = intent.getIntExtra(decodeString(""), -1)
                // For example, 4 becomes 4000, while 5000 stays as it is. The -1 default becomes
                // -1000.
                if (scaledValue < 1000) scaledValue *= 1000
                ret[decodeString("")] = scaledValue.toString()
            }
        } catch (e: Exception) {
            Logger.forTag(
                simpleName
            ).trace(e)
            recordError(decodeString(""), e)
        }

        // If JSONObject cannot be built or serialized, SettingsUtils.serializeMap gives an
        // alternative string of the same map.
        return runCatching { JSONObject(ret).toString() }.getOrElse {
            SettingsUtils.serializeMap(
                ret
            )
        }
    }

    /**
     * @return Elapsed realtime and uptime since boot
     */
    private fun getElapsedTimestamp(): String {
        // The result is two decoded labels, each followed by a count in milliseconds.
        // elapsedRealtime includes deep sleep and uptimeMillis does not, so their difference grows
        // while the device sleeps.
        return try {
            nativeUtils.kIGF(decodeString("")) + SystemClock.elapsedRealtime() +
                    nativeUtils.kIGF(decodeString("")) + SystemClock.uptimeMillis()
        } catch (e: Exception) {
            Logger.forTag(
                simpleName
            ).trace(e)
            decodeString("")
        }
    }

    /**
     * @return VPN, network interface and mock location info as a JSON string
     * @param ctx Current application Context
     */
    private fun getDeviceInfo(ctx: Context): String {
        // The three values are converted to strings so the map can be passed straight to
        // JSONObject.
        val data: Map<String, String> = mapOf<String, String>(
            nativeUtils.kIGF(decodeString("")) to isVpnEnabled(ctx).toString(),
            nativeUtils.kIGF(decodeString("")) to
                    getNetworkInterfaceName(),
            nativeUtils.kIGF(decodeString("")) to
                    isMockLocationEnabled(ctx).toString()
        )
        return runCatching { JSONObject(data).toString() }.getOrElse {
            SettingsUtils.serializeMap(
                data
            )
        }
    }

    /**
     * @param ctx Current application Context
     * Check whether a device setting is set to 1
     * @return Setting is set to 1
     */
    private fun isGlobalSettingEnabled(ctx: Context): Boolean {
        try {
            val resolver = ctx.contentResolver
            // Settings.Global exists from API 17. Older releases read the same name from
            // Settings.Secure.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.getInt(resolver, decodeString("")) == 1
            } else {
                Settings.Secure.getInt(
                    resolver,
                    decodeString("")
                ) == 1
            }
        } catch (e: Exception) {
            // A missing setting makes getInt throw, which lands here and falls through to false.
            recordError(decodeString(""), e)
        }
        return false
    }

    /**
     * Get the base Activity and number of running Activities of each running Task.
     * @param ctx Context to get system services
     * @return Running Task list string.
     */
    fun getRunningTaskList(ctx: Context): String {
        return try {
            val tasks = ArrayList<String>()
            // From API 21 the permission check is skipped, and only the API call itself decides
            // what is returned.
            if (Build.VERSION.SDK_INT >= 21 ||
                SecurityUtils.hasSelfPermission(ctx, decodeString(""))) {
                val am = ctx.getSystemService(decodeString("")) as ActivityManager
                // Int.MAX_VALUE asks for every task the call is willing to report.
                for (i in am.getRunningTasks(Int.MAX_VALUE)) {
                    // A task without a base activity contributes the text "null", because toString
                    // is called on the null result of the safe call.
                    tasks.add(i.baseActivity?.toShortString().toString() + ':' + i.numRunning)
                }
                return TextUtils.join(decodeString(""), tasks)
            } else {
                return decodeString("")
            }
        } catch (e: Throwable) {
            recordError(decodeString(""), e)
            decodeString("")
        }
    }

    /**
     * The lint check is suppressed because the permission is checked at run time inside the
     * method.
     */
    @SuppressLint("MissingPermission")
    private fun isVpnEnabled(ctx: Context): Boolean {
        var result = false
        try {
            // Before API 23, or without the permission, this transport check is skipped and only
            // the interface scan below can set the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SecurityUtils.hasPermission(
                    ctx,
                    decodeString("")
                )
            ) {

                val connectivityManager =
                    ctx.getSystemService(decodeString("")) as? ConnectivityManager
                val capabilities =
                    connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                result =
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            }
            var name = decodeString("")
            // A null enumeration makes Collections.list throw. The catch then keeps whatever
            // result the transport check already set.
            for (networkInterface in Collections.list(
                NetworkInterface.getNetworkInterfaces()
            )) {
                // name keeps the last interface that was up. An interface that is down re-tests
                // the previous name rather than its own.
                if (networkInterface.isUp) name = networkInterface.name
                if (name.contains(decodeString(""))
                    || name.contains(decodeString(""))
                    || name.contains(decodeString(""))
                ) {
                    result = true
                }
            }
        } catch (e: Exception) {
            Logger.forTag(
                simpleName
            ).warn(e, decodeString(""))
            recordError(decodeString(""), e)
        }
        return result
    }

    @SuppressLint("MissingPermission")
    private fun isMockLocationEnabled(context: Context): Boolean {
        var appInstalled = false
        // Holding either of the two decoded permissions is enough. Without both, or with location
        // turned off, the result is false.
        if (SecurityUtils.hasSelfPermission(
                context,
                decodeString("")
            ) ||
            SecurityUtils.hasSelfPermission(
                context,
                decodeString("")
            )
        ) {
            if (SecurityUtils.isLocationEnabled(context)) {
                // From API 18 the answer comes from environment.isMockLocation(). Older releases
                // compare a Secure setting against a decoded value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return environment.isMockLocation()
                } else {
                    var settingValue: String? = decodeString("")
                    try {
                        settingValue =
                            Settings.Secure.getString(
                                context.contentResolver,
                                decodeString("")
                            )
                    } catch (e: Exception) {
                        Logger.forTag(
                            simpleName
                        ).warn(e, decodeString(""))
                        recordError(decodeString(""), e)
                    }
                    // If reading the setting threw, settingValue still holds its decoded default,
                    // and the comparison uses that.
                    appInstalled = settingValue != decodeString("")
                }
            }
        }
        return appInstalled
    }

    /**
     * List the packages of enabled non-system accessibility services
     * @param ctx Current application Context
     * @return Package names of the services
     */
    private fun getEnabledAccessibilityServices(
        ctx: Context
    ): List<String> {
        val services = ArrayList<String>()
        try {
            //check which accessibility services are enabled with EnabledAccessibilityServiceList
            val accessibilityMgr =
                ctx.getSystemService(decodeString("")) as AccessibilityManager
            // FEEDBACK_ALL_MASK requests enabled services of every feedback type.
            val serviceList = accessibilityMgr.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_ALL_MASK
            )
            for (serviceInfo in serviceList) {
                val pack = serviceInfo.resolveInfo.serviceInfo
                val flag = pack.applicationInfo.flags
                // Services whose application has FLAG_SYSTEM set are skipped, so only non-system
                // packages are kept.
                if (flag and ApplicationInfo.FLAG_SYSTEM == 0) {
                    services.add(pack.packageName.replace(decodeString(""), decodeString("")))
                }
            }
        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            recordError(decodeString(""), e)
        }
        return services
    }

    /**
     * List the packages of installed non-system accessibility services
     * @param ctx Current application Context
     * @return Package names of the services
     */
    private fun getInstalledAccessibilityServices(
        ctx: Context
    ): List<String> {
        val services = ArrayList<String>()
        try {
            val accessibilityMgr =
                ctx.getSystemService(decodeString("")) as AccessibilityManager
            // This uses the same filtering as getEnabledAccessibilityServices, but over every
            // installed service whether or not it is enabled.
            val serviceList: List<AccessibilityServiceInfo> =
                accessibilityMgr.installedAccessibilityServiceList
            for (serviceInfo in serviceList) {
                val pack = serviceInfo.resolveInfo.serviceInfo
                val flag = pack.applicationInfo.flags
                if (flag and ApplicationInfo.FLAG_SYSTEM == 0) {
                    services.add(pack.packageName.replace(decodeString(""), decodeString("")))
                }
            }
        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            recordError(decodeString(""), e)
        }
        return services
    }

    companion object {
        /**
         * Used both as the prefix of the task tags and as the logger tag.
         */
        private val simpleName = BaseDeviceCollector::class.java.simpleName

        // whether the application is marked as debuggable
        private fun isDebuggable(ctx: Context): Boolean {
            return try {
                val appInfo = ctx.applicationContext.applicationInfo
                // The flag is read from the application's own ApplicationInfo, so it reflects the
                // app running this code.
                appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            } catch (e: Exception) {
                false
            }
        }

        // Debuggable flag and debugger connection state in one string
        private fun getDebugState(ctx: Context): String {
            // Yields decoded text around the two booleans, in the order: debuggable, then debugger
            // connected.
            return StringBuilder(decodeString(""))
                .append(isDebuggable(ctx))
                .append(decodeString(""))
                .append(isDebuggerConnected())
                .append(decodeString(""))
                .toString()
        }

        private fun getFontScale(activity: Context): String {
            return try {
                activity.resources.configuration.fontScale.toString()
            } catch (e: Exception) {
                decodeString("")
            }
        }

        private fun isDebuggerConnected(): Boolean {
            return try {
                Debug.isDebuggerConnected()
            } catch (e: Exception) {
                false
            }
        }

        private fun getInstalledFonts(): String {
            val sb = StringBuilder(decodeString(""))
            try {
                // From API 21 the font names are read through reflection from a declared Typeface
                // field. Earlier releases list the files in a directory instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                    val typefaceClass: Class<*> = Typeface::class.java
                    val field = typefaceClass.getDeclaredField(decodeString(""))
                    field.isAccessible = true
                    // Only the map's keys are appended, each followed by a comma.
                    val fontMap = field[font] as Map<String, Typeface>
                    for ((key) in fontMap) {
                        sb.append(key).append(',')
                    }
                } else {
                    val fd = File(decodeString(""))
                    // A null result from listFiles throws here and is caught below, leaving
                    // whatever was appended before.
                    for (file in fd.listFiles()) {
                        var font = file.name
                        // The name is cut only when the separator is found after the first
                        // character. For example, a name whose only separator is at index 0 is
                        // kept whole.
                        val ind = font.lastIndexOf(decodeString(""))
                        if (ind > 0) {
                            font = font.substring(0, ind)
                        }
                        sb.append(font).append(',')
                    }
                }
            } catch (e: Exception) {
                Logger.forTag(simpleName).trace(e)
            }
            // Drops the final character, which is the trailing comma left by the loops.
            return if (sb.isNotEmpty()) {
                sb.substring(0, sb.length - 1)
            } else {
                decodeString("")
            }
        }

        private fun getNetworkInterfaceName(): String {
            var name = decodeString("")
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val intf = en.nextElement()
                    // Like the scan in isVpnEnabled, name holds the last interface that was up.
                    // The first matching name is returned immediately.
                    if (intf.isUp) name = intf.name
                    if (name.contains(decodeString(""))
                        || name.contains(decodeString(""))
                        || name.contains(decodeString(""))
                    ) {
                        return name
                    }
                }
            } catch (ignore: Exception) {
            }
            return decodeString("")
        }

        private fun getUserAgent(f: BaseDeviceCollector): String {
            // The system property is used when it is set. Otherwise the user agent comes from
            // WebView defaults.
            var userAgent = System.getProperty(decodeString(""))
            if (userAgent == null) {
                // From API 17 the default user agent can be read without creating a WebView.
                // Earlier releases construct one just to read its settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return WebSettings.getDefaultUserAgent(f.context)
                }
                val wv = WebView(f.context)
                val ws = wv.settings
                userAgent = ws.userAgentString
            }
            return userAgent
        }

        private fun getTimezoneOffsetHours(f: BaseDeviceCollector): String {
            val cal = GregorianCalendar()
            val timeZone = cal.timeZone
            // rawOffset ignores daylight saving time, so the value stays the same all year.
            val offsetInMillis = timeZone.rawOffset
            // convert truncates toward zero. For example, +5:30 is 19,800,000 ms and gives 5,
            // while -3:30 gives -3.
            val hours =
                TimeUnit.HOURS.convert(
                    offsetInMillis.toLong(),
                    TimeUnit.MILLISECONDS
                )
            return hours.toString()
        }

        fun decodeString(encodedString: String): String {
            val decodedString = StringBuilder()
            for (i in encodedString.indices) {
                // Each character code is XORed with the constant and with its index modulo 65535,
                // then narrowed back to a Char. XOR undoes itself, so applying the function twice
                // returns the input.
                val decodedChar = encodedString[i].code xor 34699 xor (i % 65535)
                decodedString.append(decodedChar.toChar())
            }
            return decodedString.toString()
        }

        // Runs on the main thread and reads the display size
        private suspend fun collectOnMainThread(f: BaseDeviceCollector): Any =
            withContext(Dispatchers.Main) {
                // Returns width and height in pixels joined by "x", for example "1080x2340".
                val metrics = f.context.resources.displayMetrics
                "${metrics.widthPixels}x${metrics.heightPixels}"
            }
    }
}
