/*
 * Starts the same screen for every module, passing as an extra the title found by index in
 * MODULE_TITLES. The grid's activity is the starting context, so setActivity must have been called
 * before the action runs.
 */
package nc.renaelcrepus.tna.accessibility;

import android.content.Intent;

import com.oh.app.R;
import com.oh.app.main.home.ant.board.ModulesView;
import com.oh.app.modules.ModuleStandInActivity;

/**
 * Opens module n from the grid's activity: 0 WeChat clean, 1 boost, 2 Wi-Fi security, 3 security,
 * 4 CPU cooler, 5 battery saver.
 */
public final class ModuleAction implements Runnable {
    private static final int[] MODULE_TITLES = {
            R.string.main_module_wx_clean,
            R.string.main_module_boost,
            R.string.main_module_wifi_security,
            R.string.main_module_security,
            R.string.main_module_cpu_cooler,
            R.string.battery_saver_title,
    };

    private final int module;
    private final ModulesView modulesView;

    public ModuleAction(int module, ModulesView modulesView) {
        this.module = module;
        this.modulesView = modulesView;
    }

    @Override
    public void run() {
        Intent intent = new Intent(modulesView.getActivity(), ModuleStandInActivity.class)
                .putExtra(ModuleStandInActivity.EXTRA_TITLE, modulesView.getContext().getString(MODULE_TITLES[module]));
        modulesView.getActivity().startActivity(intent);
    }
}
