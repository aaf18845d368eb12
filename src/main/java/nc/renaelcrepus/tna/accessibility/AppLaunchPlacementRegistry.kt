/*
 * Keeps one app-launch placement registry, filled on first access with a priority map read from
 * the config path Application, Modules, RecommendRule, Placement, AppLaunchPlacement, Priority,
 * and lets callers add placement content to it.
 */
package nc.renaelcrepus.tna.accessibility

import java.util.HashMap

object AppLaunchPlacementRegistry {

    val prefs = PreferenceFile.get("PREF_FILE_NAME_APP_LAUNCH")

    /**
     * The `as` cast throws ClassCastException if the config lookup returns anything other than a
     * HashMap.
     */
    private val placement: PlacementRegistry<PlacementContent> =
        PlacementRegistry<PlacementContent>("AppLaunchPlacement").apply {
            register(
                AppBootstrap.getConfigMap(
                    HashMap<String, Double>(),
                    "Application",
                    "Modules",
                    "RecommendRule",
                    "Placement",
                    "AppLaunchPlacement",
                    "Priority"
                ) as HashMap<String, Double>
            )
        }

    @JvmStatic
    fun register(placementContent: PlacementContent) {
        placement.add(placementContent)
    }

}
