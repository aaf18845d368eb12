/*
 * Runs the item's action directly inside onClick, on the thread that delivers the click.
 */
package nc.renaelcrepus.tna.accessibility;

import android.view.View;

/** Runs its item's action when the item's slot is clicked. */
public final class ModuleClickListener implements View.OnClickListener {
    private final ModuleItem item;

    public ModuleClickListener(ModuleItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        item.action.run();
    }
}
