/*
 * Matches a table of rules against the device's SDK level and system properties and returns the
 * matching rule data for the keys asked for. loadData fills ruleItems, romInfo, intentInfo and
 * actionInfo from four maps that RomUtils loads and keeps in its static fields. matchRules then
 * walks ruleItems and evaluates the property checks of each rule's ROM item. The constructor also
 * registers an AccessibilityCallback on AppEnv.eventBus, and the EventDispatcher hands one pending
 * accessibility event at a time to eventProcessor.
 */
package nc.renaelcrepus.tna.accessibility;

import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RomRuleChecker {

    public static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first used, not when RomRuleChecker itself is
         * loaded.
         */
        public static RomRuleChecker instance = new RomRuleChecker();
    }

    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public List<RuleItem> ruleItems;

    public int eventType;
    public RomInfoData romInfo;
    public ActionInfoData actionInfo;
    public IntentInfoData intentInfo;
    /**
     * Must be set before EventDispatcher.run finds a pending event, or that call throws a
     * NullPointerException.
     */
    public AccessibilityServiceHolder eventProcessor;

    public RomRuleChecker() {
        final AccessibilityCallback callback = new AccessibilityCallback(this);
        // Runs for every new RomRuleChecker, so each instance adds another callback to the bus.
        AppEnv.eventBus.register(callback, HandlerUtils.getLooperHandler(null));
    }

    /**
     * Returns one result per matched key, in the order of ruleKeys. Keys with no match are left
     * out. Needs ruleItems and romInfo, which loadData sets. Matched keys are removed from the
     * caller's ruleKeys, so the list must be mutable.
     */
    public ArrayList<RuleMatchResult> matchRules(List<String> ruleKeys) {
        // Read once into locals, so the whole pass uses one list and one RomInfoData even if
        // loadData reassigns the fields meanwhile.
        List<RuleItem> itemsList = ruleItems;
        RomInfoData romInfo = this.romInfo;
        boolean allMatched;
        if(itemsList == null) {
            throw new NullPointerException("RuleItems can not be null!");
        }
        else if(romInfo == null) {
            throw new NullPointerException("RomInfoData can not be null!");
        }
        else {
            HashMap<String, RuleMatchResult> results = new HashMap<>();
            // Copied before ruleKeys is changed, so the output follows the caller's original
            // order, including keys that matching removes.
            ArrayList<String> targetKeys = new ArrayList<>(ruleKeys);

            Iterator<RuleItem> itemsListItr = itemsList.iterator();
            // Each pass takes the next rule item with a non-zero ruleId and evaluates it; once the
            // items run out, the collected results are returned.
            while(true) {
                RuleItem ruleItem;
                do {
                    if(!itemsListItr.hasNext()) {
                        ArrayList<RuleMatchResult> matchResults = new ArrayList<>();
                        Iterator<String> targetKeysItr = targetKeys.iterator();

                        // Example: for ruleKeys ["5", "2"] where the rules for 2 and 5 both match,
                        // the output is [result 5, result 2]. A key listed twice appears twice in
                        // the output.
                        while(targetKeysItr.hasNext()) {
                            String ruleKey = targetKeysItr.next();
                            RuleMatchResult ruleMatchResult = results.get(ruleKey);
                            if(ruleMatchResult != null) {
                                matchResults.add(ruleMatchResult);
                            }
                        }
                        return matchResults;
                    }
                    ruleItem = itemsListItr.next();
                } while(ruleItem.ruleId == 0);

                int ruleId = ruleItem.ruleId;
                RomItem romItem = romInfo.romItems.get(ruleId);
                // Reset for each rule; a missing ROM item, check group or check list leaves the
                // rule unmatched.
                allMatched = false;
                if(romItem != null) {
                    RomCheckGroup group = romItem.checkGroup;
                    if(group != null) {
                        List checks = group.checks;
                        if(checks != null) {
                            // A rule matches only when every property check of its ROM item matches.
                            Iterator checksItr = checks.iterator();
                            boolean isMatched;
                            // Stops at the first check that fails. An empty check list reaches the
                            // end at once and counts as a match, while a null check counts as a
                            // failure.
                            do {
                                if(!checksItr.hasNext()) {
                                    allMatched = true;
                                    break;
                                }
                                RomPropertyCheck propertyCheck = (RomPropertyCheck)checksItr.next();
                                isMatched = false;
                                if(propertyCheck != null) {
                                    // Names without the "ro." prefix go either to the SDK_INT
                                    // comparison or to RomUtils.getProperty; names with the prefix
                                    // are read directly below.
                                    if(!propertyCheck.propName.startsWith("ro.")) {
                                        if(propertyCheck.propName.equals("SDK_INT")) {
                                            int sdkInt = Build.VERSION.SDK_INT;
                                            try {
                                                // A non-numeric expected value or a null op throws
                                                // here; the catch leaves isMatched false. Example:
                                                // expected "23" with op "ge" on SDK 30 gives true.
                                                int expectedValue = Integer.parseInt(propertyCheck.expected);
                                                String propOp = propertyCheck.op;
                                                // An empty op or any op not in this list never
                                                // matches.
                                                if(propOp.isEmpty()) {
                                                    isMatched = false;
                                                } else if(propOp.equals("ne")) {
                                                    isMatched = sdkInt != expectedValue;
                                                } else if(propOp.equals("equal")) {
                                                    isMatched = sdkInt == expectedValue;
                                                } else if(propOp.equals("ge")) {
                                                    isMatched = sdkInt >= expectedValue;
                                                } else if(propOp.equals("greater")) {
                                                    isMatched = sdkInt > expectedValue;
                                                } else if(propOp.equals("le")) {
                                                    isMatched = sdkInt <= expectedValue;
                                                } else if(propOp.equals("less")) {
                                                    isMatched = sdkInt < expectedValue;
                                                } else {
                                                    isMatched = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // Any exception from reading or comparing leaves
                                                // this check unmatched.
                                                String property = RomUtils.getProperty(propertyCheck.propName);
                                                isMatched = RomUtils.compareValue(propertyCheck.expected, property, propertyCheck.op);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        String propName = propertyCheck.propName;
                                        String property = "";
                                        if(propName.startsWith("ro.")) {
                                            // Above API 27 the value comes from the getprop
                                            // command, and below that from
                                            // android.os.SystemProperties by reflection. No
                                            // output, a getprop error or a reflection error
                                            // leaves the value as "".
                                            if(Build.VERSION.SDK_INT > 27) {
                                                // Read the property through the getprop command
                                                BufferedReader reader = null;
                                                Process process = null;
                                                try {
                                                    // Only the first line of output is used, and the
                                                    // process is destroyed in the finally block.
                                                    process = Runtime.getRuntime().exec("getprop " + propName);
                                                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                                                    property = reader.readLine();
                                                    if(property == null) {
                                                        property = "";
                                                    }
                                                    reader.close();
                                                } catch (IOException e) {
                                                    e.getMessage();
                                                    property = "";
                                                } finally {
                                                    if(reader != null) {
                                                        try {
                                                            reader.close();
                                                        } catch (IOException e) {
                                                            e.getMessage();
                                                        }
                                                    }
                                                    if(process != null) {
                                                        process.destroy();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
                                                    // Only the four listed reflection exceptions are
                                                    // caught; any other runtime exception escapes
                                                    // matchRules.
                                                    property = (String) propertiesClass.getDeclaredMethod("get", String.class)
                                                            .invoke(null, propName);
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (NoSuchMethodException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (InvocationTargetException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        String expected = propertyCheck.expected;
                                        // For property names containing this version-name key,
                                        // every uppercase V is removed from both sides. Example:
                                        // expected "12" against read value "V12" compares "12"
                                        // with "12".
                                        if(propertyCheck.propName.contains("miui.ui.version.name")) {
                                            expected = expected.replaceAll("V", "");
                                            property = property.replaceAll("V", "");
                                        }
                                        // Removes the prefix from both values, then removes all
                                        // dots. Example: expected "<prefix>_9.1" and read value
                                        // "<prefix>_9.1.0" become "91" and "910" before
                                        // compareValue sees them.
                                        if(propertyCheck.propName.contains("ro.build.version.emui")) {
                                            expected = expected.replaceAll("EmotionUI_", "");
                                            if(property.contains("EmotionUI_")) {
                                                property = property.replaceAll("EmotionUI_", "").trim();
                                            } else {
                                                property = property.replaceAll("EmotionUI", "").trim();
                                            }
                                            // The regex "\\." matches a literal dot rather than
                                            // any character.
                                            expected = expected.replaceAll("\\.", "");
                                            property = property.replaceAll("\\.", "");
                                        }
                                        // The expected value is passed first and the device value
                                        // second.
                                        isMatched = RomUtils.compareValue(expected, property, propertyCheck.op);
                                    }
                                }
                            } while(isMatched);
                        }
                    }
                }

                // Removing the key on its first match means later rule items with the same key are
                // ignored, so the first matching item in ruleItems wins. Keys that were not asked
                // for never produce a result.
                if(allMatched && ruleKeys.contains(String.valueOf(ruleItem.ruleKey))) {
                    ruleKeys.remove(String.valueOf(ruleItem.ruleKey));
                    RuleMatchResult result = new RuleMatchResult();
                    result.action = ruleItem.action;
                    result.matched = true;
                    result.ruleKey = ruleItem.ruleKey;
                    result.description = ruleItem.description;
                    result.priority = ruleItem.priority;
                    result.flags = ruleItem.flags;
                    // Stored under the string form of the key so the lookup by targetKeys finds
                    // it.
                    results.put(String.valueOf(result.ruleKey), result);
                }
            }
        }
    }

    /**
     * Each map is loaded only while its RomUtils field is still null, so later calls reuse the
     * loaded maps and only rebuild the data objects. The rule and action maps are copied into new
     * HashMaps; the ROM and intent maps are kept as loadMap returned them.
     */
    public void loadData() {
        ArrayList<RuleItem> ruleItems = new ArrayList<>();
        if(RomUtils.ruleMap == null) {
            RomUtils.ruleMap = new HashMap(RomUtils.loadMap("permission/ruleinfo.acc"));
        }

        List ruleItemsMapList = MapUtils.getList(RomUtils.ruleMap, null, "rule_items");
        // If no list comes back or it is empty, ruleItems becomes an empty list, and matchRules
        // then returns an empty result.
        if(ruleItemsMapList != null && ruleItemsMapList.size() > 0) {
            Iterator ruleItemsMapListItr = ruleItemsMapList.iterator();

            while(ruleItemsMapListItr.hasNext()) {
                // Each element must be a Map, or the cast throws and loadData stops before any
                // field is replaced.
                ruleItems.add(new RuleItem((Map)ruleItemsMapListItr.next()));
            }
        }

        this.ruleItems = ruleItems;
        if(RomUtils.romInfoMap == null) {
            RomUtils.romInfoMap = RomUtils.loadMap("permission/rominfo.acc");
        }

        this.romInfo = new RomInfoData(RomUtils.romInfoMap);
        if(RomUtils.intentMap == null) {
            RomUtils.intentMap = RomUtils.loadMap("permission/intentinfo.acc");
        }

        this.intentInfo = new IntentInfoData(RomUtils.intentMap);
        if(RomUtils.actionMap == null) {
            RomUtils.actionMap = new HashMap(RomUtils.loadMap("permission/actioninfo.acc"));
        }

        actionInfo = new ActionInfoData(RomUtils.actionMap);
    }

    /**
     * Holds at most one event: setting pendingEvent again before run executes replaces the earlier
     * event, which is then never processed.
     */
    public class EventDispatcher implements Runnable {
        public AccessibilityEvent pendingEvent;
        public Handler handler;

        public EventDispatcher() {
            // Uses the same HandlerUtils call with null that the outer constructor uses for the
            // event bus.
            handler = HandlerUtils.getLooperHandler(null);
        }

        @Override
        public void run() {
            AccessibilityEvent pendingEvent = this.pendingEvent;
            if(pendingEvent != null) {
                eventProcessor.process(pendingEvent);
                // Cleared only after process returns, so if process throws, the event stays
                // pending for the next run.
                this.pendingEvent = null;
            }
        }
    }
}
