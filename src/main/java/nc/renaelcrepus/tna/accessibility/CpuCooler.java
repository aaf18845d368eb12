/*
 * Judges overheating from the battery temperature in the sticky battery broadcast; with no
 * broadcast, or no temperature extra (read as 0), it reports not overheated.
 */
package nc.renaelcrepus.tna.accessibility;

import android.content.Intent;
import android.os.BatteryManager;

public final class CpuCooler {
    /** 40 °C, in the tenths of a degree that the battery broadcast gives. */
    private static final int OVERHEATED_TEMPERATURE = 400;

    private CpuCooler() {
    }

    public static boolean isOverheated() {
        Intent intent = BatteryMonitor.INSTANCE.batteryIntent();
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) >= OVERHEATED_TEMPERATURE;
    }
}
