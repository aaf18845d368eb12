/*
 * Parses config.json from the app's assets on the first lookup. It answers typed values found by
 * walking nested objects key by key, with a default supplied by the caller.
 */
package nc.renaelcrepus.tna.moc

import org.json.JSONObject

/** Reads assets/config.json, a nested JSON object, along a path of keys. */
object ConfigReader {
    /**
     * Kotlin's lazy runs this on the first getString or getInt. If the file is missing or the JSON
     * is bad, that call throws, and a later lookup tries again.
     */
    private val config: JSONObject by lazy {
        AppContextHolder.context.assets.open("config.json").bufferedReader().use { JSONObject(it.readText()) }
    }

    /** The value at the path, or null where a key on the way is missing or is no object. */
    private fun find(path: Array<out String>): Any? {
        var node: JSONObject = config
        for (key in path.dropLast(1)) {
            node = node.optJSONObject(key) ?: return null
        }
        return node.opt(path.last())
    }

    @JvmStatic
    fun getString(defaultValue: String, vararg path: String): String = find(path) as? String ?: defaultValue

    @JvmStatic
    fun getInt(defaultValue: Int, vararg path: String): Int = find(path) as? Int ?: defaultValue
}
