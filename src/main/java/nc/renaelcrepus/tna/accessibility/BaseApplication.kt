package nc.renaelcrepus.tna.accessibility

import android.app.Application
import nc.renaelcrepus.tna.moc.AppContextHolder

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        AppBootstrap.warmUp()
    }
}
