/*
 * Stores the chosen VoiceChanger mode and audio route as enum names in private SharedPreferences.
 * Reads fall back to OFF and AUTO when nothing is stored, or when the stored name is not in the
 * enum.
 */
package gratis.anon.voice

import android.content.Context

/**
 * Small SharedPreferences wrapper for the user's chosen voice mode + route.
 */
object VoicePrefs {
    private const val NAME = "anon_voice"
    private const val KEY_MODE = "mode"
    private const val KEY_ROUTE = "route"

    enum class Route { AUTO, PHONE, BLUETOOTH }

    fun mode(ctx: Context): VoiceChanger.Mode {
        val s = prefs(ctx).getString(KEY_MODE, VoiceChanger.Mode.OFF.name)!!
        return runCatching { VoiceChanger.Mode.valueOf(s) }.getOrDefault(VoiceChanger.Mode.OFF)
    }

    fun setMode(ctx: Context, m: VoiceChanger.Mode) {
        // apply() writes to disk asynchronously, but mode() reads the new value at once from the
        // in-memory preferences.
        prefs(ctx).edit().putString(KEY_MODE, m.name).apply()
    }

    fun route(ctx: Context): Route {
        val s = prefs(ctx).getString(KEY_ROUTE, Route.AUTO.name)!!
        return runCatching { Route.valueOf(s) }.getOrDefault(Route.AUTO)
    }

    fun setRoute(ctx: Context, r: Route) {
        prefs(ctx).edit().putString(KEY_ROUTE, r.name).apply()
    }

    /** Applies the stored mode to the shared VoiceChanger. */
    fun applyMode(ctx: Context) {
        VoiceChanger.shared().setMode(mode(ctx))
    }

    /**
     * The application context keeps the preferences independent of whichever activity or fragment
     * passes its context.
     */
    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
}
