/*
 * Shows a grid of six tool shortcuts, each with an icon, a title, a description and a red badge.
 * The constructor inflates the layout, gathers one holder per slot in slot order, builds the six
 * module items in a fixed order and then calls updateModules. updateModules decides whether the
 * WeChat item is in the list and works out each badge text from saved preferences and status
 * checks. It then binds items to holders by position and clears any slot that has no item. The
 * activity field is only set and read through its accessors.
 */
package com.oh.app.main.home.ant.board;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.oh.app.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

import nc.renaelcrepus.tna.accessibility.AppBootstrap;
import nc.renaelcrepus.tna.accessibility.AppNameResolver;
import nc.renaelcrepus.tna.accessibility.BatteryMonitor;
import nc.renaelcrepus.tna.accessibility.ChargingGuard;
import nc.renaelcrepus.tna.accessibility.CpuCooler;
import nc.renaelcrepus.tna.accessibility.ModuleAction;
import nc.renaelcrepus.tna.accessibility.ModuleClickListener;
import nc.renaelcrepus.tna.accessibility.ModuleItem;
import nc.renaelcrepus.tna.accessibility.PreferenceFile;
import nc.renaelcrepus.tna.accessibility.SecurityChecks;
import nc.renaelcrepus.tna.moc.ConfigReader;

public final class ModulesView extends ConstraintLayout {
    /**
     * One holder per layout slot, filled in order 1 to 6; holders.get(i) shows items.get(i) in
     * updateModules, so the holder count caps the visible modules at six.
     */
    public final ArrayList<ModuleItem.Holder> holders;
    /**
     * Stays null until setActivity is called; nothing shown here reads it except the getter.
     */
    public Activity activity;
    /**
     * Ordered list that decides which slot each module lands in; updateModules can remove the
     * WeChat item or put it back at index 0, which moves every other item by one slot.
     */
    public final ArrayList<ModuleItem> items = new ArrayList<>();
    /**
     * Each named item field keeps a direct reference, so badges can be set whatever the item's
     * current index is; weChatItem is also kept while it is out of the list so it can be inserted
     * again.
     */
    public ModuleItem wifiSecurityItem;
    public ModuleItem securityItem;
    public ModuleItem batterySaverItem;
    public ModuleItem cpuCoolerItem;
    public ModuleItem boostItem;
    public ModuleItem weChatItem;

    public ModulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fails fast with an exception if a null context is passed.
        Intrinsics.checkNotNullParameter(context, "context");
        this.holders = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true the layout's views become children of this view, and the
        // returned view is this layout, so the lookups below search its children.
        View view = inflater.inflate(R.layout.ant_main_home_modules_view, this, true);
        // Each slot block looks up five views by id; a missing id fails the not-null check, and a
        // view of the wrong type fails its cast with a ClassCastException.
        ModuleItem.Holder holder = new ModuleItem.Holder();
        View itemView = view.findViewById(R.id.module_1_container);
        Intrinsics.checkNotNullExpressionValue(itemView, "view.findViewById(R.id.module_1_container)");
        holder.setItemView(itemView);
        View child = view.findViewById(R.id.title_1_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_1_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_1_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_1_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_1_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_1_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_1_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_1_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        holder = new ModuleItem.Holder();
        child = view.findViewById(R.id.module_2_container);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.module_2_container)");
        holder.setItemView(child);
        child = view.findViewById(R.id.title_2_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_2_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_2_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_2_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_2_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_2_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_2_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_2_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        holder = new ModuleItem.Holder();
        child = view.findViewById(R.id.module_3_container);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.module_3_container)");
        holder.setItemView(child);
        child = view.findViewById(R.id.title_3_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_3_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_3_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_3_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_3_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_3_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_3_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_3_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        holder = new ModuleItem.Holder();
        child = view.findViewById(R.id.module_4_container);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.module_4_container)");
        holder.setItemView(child);
        child = view.findViewById(R.id.title_4_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_4_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_4_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_4_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_4_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_4_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_4_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_4_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        holder = new ModuleItem.Holder();
        child = view.findViewById(R.id.module_5_container);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.module_5_container)");
        holder.setItemView(child);
        child = view.findViewById(R.id.title_5_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_5_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_5_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_5_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_5_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_5_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_5_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_5_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        // Sixth and last slot; adding a module beyond six would also need a seventh slot block
        // here and in the layout.
        holder = new ModuleItem.Holder();
        child = view.findViewById(R.id.module_6_container);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.module_6_container)");
        holder.setItemView(child);
        child = view.findViewById(R.id.title_6_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_6_label)");
        holder.setTitleLabel((TextView) child);
        child = view.findViewById(R.id.icon_6_image_view);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.icon_6_image_view)");
        holder.setIconView((AppCompatImageView) child);
        child = view.findViewById(R.id.red_badge_6_label);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.red_badge_6_label)");
        holder.setRedBadgeLabel((TextView) child);
        child = view.findViewById(R.id.title_6_desc);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.title_6_desc)");
        holder.setDescLabel((TextView) child);
        this.holders.add(holder);

        // Items are created in the order WeChat, boost, Wi-Fi security, security, CPU cooler,
        // battery saver; each ModuleAction gets a different integer from 0 to 5 together with this
        // view.
        String title = context.getString(R.string.main_module_wx_clean);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.main_module_wx_clean)");
        ModuleAction weChatAction = new ModuleAction(0, this);
        ModuleItem item = new ModuleItem(title, R.drawable.ant_main_modules_wechat, weChatAction);
        this.items.add(item);

        // The WeChat item starts at index 0 here; updateModules may remove it straight away if the
        // package is not installed.
        this.weChatItem = item;
        title = context.getString(R.string.main_module_boost);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.main_module_boost)");

        ModuleAction boostAction = new ModuleAction(1, this);
        item = new ModuleItem(title, R.drawable.ant_main_modules_boost, boostAction);
        this.items.add(item);

        this.boostItem = item;
        title = context.getString(R.string.main_module_wifi_security);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.stri\u2026ain_module_wifi_security)");

        ModuleAction wifiSecurityAction = new ModuleAction(2, this);
        item = new ModuleItem(title, R.drawable.ant_main_modules_wifi, wifiSecurityAction);
        this.items.add(item);

        this.wifiSecurityItem = item;
        title = context.getString(R.string.main_module_security);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.main_module_security)");

        ModuleAction securityAction = new ModuleAction(3, this);
        item = new ModuleItem(title, R.drawable.ant_main_modules_virus, securityAction);
        this.items.add(item);

        this.securityItem = item;
        title = context.getString(R.string.main_module_cpu_cooler);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.main_module_cpu_cooler)");

        ModuleAction cpuCoolerAction = new ModuleAction(4, this);
        item = new ModuleItem(title, R.drawable.ant_main_modules_cpu, cpuCoolerAction);
        this.items.add(item);

        this.cpuCoolerItem = item;
        title = context.getString(R.string.battery_saver_title);
        Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.battery_saver_title)");

        ModuleAction batterySaverAction = new ModuleAction(5, this);
        item = new ModuleItem(title, R.drawable.ant_main_modules_battery, batterySaverAction);
        this.items.add(item);

        this.batterySaverItem = item;
        // Badges and bindings are worked out once at construction; updateModules must be called
        // again for the grid to show later state.
        this.updateModules();
    }

    /**
     * Refreshes the module list and the red badges, then binds the items to the six slots.
     */
    public final void updateModules() {
        // The WeChat cleaner is only offered when WeChat is installed
        if (AppNameResolver.INSTANCE.getInstalledPackages().contains("com.tencent.mm")) {
            // The contains check stops a duplicate when updateModules runs more than once;
            // inserting at 0 puts WeChat in the first slot and pushes the others one slot down.
            if (!this.items.contains(this.weChatItem)) {
                this.items.add(0, this.weChatItem);
            }
        } else {
            // Removing is a no-op if the item is already absent; with five items left the sixth
            // slot is cleared in the binding loop.
            this.items.remove(this.weChatItem);
        }

        // The boost badge depends on the session id and the time of the last boost, both read from
        // the "opt_memory_boost" preferences.
        PreferenceFile boostPrefs = PreferenceFile.Companion.get("opt_memory_boost");
        int sessionId = AppBootstrap.getSessionId();
        int lastBoostSessionId = boostPrefs.getInt("LAST_BOOST_SESSION_ID", -1);
        // The badge is shown only when the current session differs from the stored one and more
        // than 600000 ms (10 minutes) have passed. For example, a boost 5 minutes ago in an
        // earlier session gives 300000 <= 600000, so there is no badge. The defaults -1 and 0 mean
        // a device that never boosted gets the badge, unless the session id itself is -1.
        if (!(sessionId == lastBoostSessionId
                || System.currentTimeMillis() - boostPrefs.getLong("LAST_BOOST_TIME", 0L) <= 600000L)) {
            this.boostItem.badgeText = getContext().getString(R.string.main_module_boost_badge_text);
        } else {
            this.boostItem.badgeText = null;
        }

        // The badge is shown unless the last scan time falls on today's date; the default 0 is
        // never today, so the badge shows until the first scan is saved.
        if (!DateUtils.isToday(PreferenceFile.Companion.getMultiProcess("opt_wifi_security")
                .getLong("MMKV_KEY_LAST_SCAN_TIME", 0L))) {
            this.wifiSecurityItem.badgeText = getContext().getString(R.string.main_module_wifi_security_badge_text);
        } else {
            this.wifiSecurityItem.badgeText = null;
        }

        // Counts six possible issues; a disabled SecurityChecks means no security badge at all.
        boolean showSecurityBadge;
        if (SecurityChecks.isEnabled()) {
            int issueCount = !SecurityChecks.isVirusFree() ? 1 : 0;
            if (!SecurityChecks.isAppLockOn()) {
                issueCount++;
            }
            if (!SecurityChecks.isWifiSecure()) {
                issueCount++;
            }
            if (!AppBootstrap.isProtected()) {
                issueCount++;
            }
            // The default of true means a missing key counts as opened and adds no issue.
            if (!PreferenceFile.Companion.get("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)) {
                issueCount++;
            }
            if (!ChargingGuard.isSafe()) {
                issueCount++;
            }
            // Badge only when at least one of the six checks fails.
            showSecurityBadge = issueCount != 0;
        } else {
            showSecurityBadge = false;
        }
        if (showSecurityBadge) {
            String format = getContext().getString(R.string.main_module_security_badge_text);
            // The same six checks run again to fill the count into the format string; with two
            // failing checks the format gets 2. Because the checks are called twice, a state
            // change between the passes can make the two results differ.
            int issueCount = !SecurityChecks.isVirusFree() ? 1 : 0;
            if (!SecurityChecks.isAppLockOn()) {
                issueCount++;
            }
            if (!SecurityChecks.isWifiSecure()) {
                issueCount++;
            }
            if (!AppBootstrap.isProtected()) {
                issueCount++;
            }
            if (!PreferenceFile.Companion.get("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)) {
                issueCount++;
            }
            if (!ChargingGuard.isSafe()) {
                issueCount++;
            }
            this.securityItem.badgeText = String.format(format, issueCount);
        } else {
            this.securityItem.badgeText = null;
        }

        // The number put into the badge comes from Random.nextInt(50, 70), so it is between 50 and
        // 69 because the upper bound is exclusive. It is not read from the device and changes on
        // every call.
        if (CpuCooler.isOverheated()) {
            String format = getContext().getString(R.string.main_module_cpu_cooler_badge_text);
            this.cpuCoolerItem.badgeText = String.format(format, Random.Default.nextInt(50, 70));
        } else {
            this.cpuCoolerItem.badgeText = null;
        }

        // The threshold comes from config with a default of 0; if it is absent, a level below 0 is
        // never true, so there is no low-battery badge.
        boolean lowBattery = BatteryMonitor.INSTANCE.getBatteryLevel()
                < ConfigReader.getInt(0, "Application", "Modules", "HomePageRedBadge", "LowBatteryPercentage");
        // True when at least 120000 ms (2 minutes) have passed since the last saved clean; the
        // default 0 makes it true if no clean was ever saved.
        boolean cleanedLongAgo = System.currentTimeMillis()
                - PreferenceFile.Companion.get("PREF_FILE_NAME_BATTERY_SAVER").getLong("PREF_KEY_BATTERY_CLEAN_TIME", 0L)
                >= 120000L;
        // Both conditions are needed. For example, level 15 with threshold 20 and a clean 5
        // minutes ago shows the badge, while the same level with a clean 1 minute ago does not.
        if (cleanedLongAgo && lowBattery) {
            this.batterySaverItem.badgeText = getContext().getString(R.string.main_module_battery_saver_badge_text);
        } else {
            this.batterySaverItem.badgeText = null;
        }

        // Binds by position: slot i shows items.get(i) when it exists; otherwise the slot is
        // blanked.
        int holderCount = this.holders.size();
        for (int i = 0; i < holderCount; i++) {
            int badgeVisibility = View.GONE;
            // Reached only when fewer than six items are in the list, which happens only after the
            // WeChat item is removed.
            if (i >= this.items.size()) {
                // Slot without a module: clear it
                ModuleItem.Holder holder = this.holders.get(i);
                holder.iconView.setImageDrawable(null);
                holder.titleLabel.setText("");
                holder.redBadgeLabel.setText("");
                holder.redBadgeLabel.setVisibility(View.GONE);
                // Dropping the listener stops a tap on an empty slot from acting on the item that
                // used to be there.
                holder.itemView.setOnClickListener(null);
            } else {
                ModuleItem item = this.items.get(i);
                ModuleItem.Holder holder = this.holders.get(i);
                holder.iconView.setImageResource(item.iconRes);
                holder.titleLabel.setText(item.title);
                // A null badgeText sets empty text, so the label also shows nothing when it is
                // visible.
                holder.getRedBadgeLabel().setText(item.badgeText);
                // isEmpty treats both null and "" as no badge; this choice sets both the
                // description colour and the badge visibility.
                if (TextUtils.isEmpty(item.badgeText)) {
                    holder.descLabel.setTextColor(Color.BLACK);
                } else {
                    holder.descLabel.setTextColor(Color.RED);
                    badgeVisibility = View.VISIBLE;
                }
                holder.getRedBadgeLabel().setVisibility(badgeVisibility);
                // A new listener replaces the old one on each call, so a tap always acts on the
                // item bound in this pass.
                holder.itemView.setOnClickListener(new ModuleClickListener(item));
            }
        }
    }

    /**
     * Returns null if setActivity has not been called yet.
     */
    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }
}
