/*
 * Calls a content provider method through the application context. Any exception is logged and
 * turned into null, so callers need only a null check.
 */
package nc.renaelcrepus.tna.moc

import android.net.Uri
import android.os.Bundle

object ProviderCaller {

    /** ContentResolver.call, or null where the provider is missing or throws. */
    @JvmStatic
    fun call(uri: Uri, method: String, arg: String?, extras: Bundle?): Bundle? =
        try {
            AppContextHolder.context.contentResolver.call(uri, method, arg, extras)
        } catch (e: Exception) {
            LogUtil.error("call($uri, $method), e = ", e)
            null
        }
}
