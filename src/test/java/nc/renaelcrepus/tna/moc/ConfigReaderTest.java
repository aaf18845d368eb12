/*
 * Checks that ConfigReader follows a chain of keys down to a value and returns the caller's
 * default when that chain does not end at a value of the requested type.
 */
package nc.renaelcrepus.tna.moc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {
    @Test
    public void readsAlongThePathOrGivesTheDefault() {
        assertEquals(20, ConfigReader.getInt(0, "Application", "Modules", "HomePageRedBadge", "LowBatteryPercentage"));
        assertEquals(1022, ConfigReader.getInt(7, "Application", "Ads", "BaiduAd", "ChannelId"));
        assertEquals("your-baidu-app-id", ConfigReader.getString("", "Application", "Ads", "BaiduAd", "AppId"));

        // A missing key gives the default, whether it is in the middle of the path or at its end.
        assertEquals(7, ConfigReader.getInt(7, "Application", "Modules", "Missing", "LowBatteryPercentage"));
        assertEquals("none", ConfigReader.getString("none", "Application", "Ads", "BaiduAd", "Missing"));

        // A string read as an int, an int read as a string, or a path that goes on past a leaf all
        // give the default instead of throwing.
        assertEquals(7, ConfigReader.getInt(7, "Application", "Ads", "BaiduAd", "AppId"));
        assertEquals("none", ConfigReader.getString("none", "Application", "Ads", "BaiduAd", "ChannelId"));
        assertEquals(7, ConfigReader.getInt(7, "Application", "Ads", "BaiduAd", "AppId", "Deeper"));
    }
}
