/*
 * Pairs a module's title, icon and action, fixed at construction, with a badge text that may
 * change. Holder groups the views of the slot that shows an item. The holder's fields stay null
 * until their setters are called.
 */
package nc.renaelcrepus.tna.accessibility;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/** One module of the home grid: its title, icon, red badge text and the action a click runs. */
public final class ModuleItem {
    public final String title;
    public final int iconRes;
    public final Runnable action;
    /**
     * Starts as null; the only field of the item that changes after construction.
     */
    public String badgeText;

    public ModuleItem(String title, int iconRes, Runnable action) {
        this.title = title;
        this.iconRes = iconRes;
        this.action = action;
    }

    /** The views of one slot of the grid. */
    public static final class Holder {
        public View itemView;
        public TextView titleLabel;
        public AppCompatImageView iconView;
        public TextView redBadgeLabel;
        public TextView descLabel;

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public void setTitleLabel(TextView titleLabel) {
            this.titleLabel = titleLabel;
        }

        public void setIconView(AppCompatImageView iconView) {
            this.iconView = iconView;
        }

        public void setRedBadgeLabel(TextView redBadgeLabel) {
            this.redBadgeLabel = redBadgeLabel;
        }

        public TextView getRedBadgeLabel() {
            return redBadgeLabel;
        }

        public void setDescLabel(TextView descLabel) {
            this.descLabel = descLabel;
        }
    }
}
