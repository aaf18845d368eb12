/*
 * Sends every listener method through the AIDL stub and its proxy within one process. The proxy
 * writes the arguments into a Parcel and the stub reads them back, so the recorded calls show
 * whether each argument arrives intact and in order. The list argument also checks that the stub's
 * changes travel back to the caller.
 */
package nc.renaelcrepus.tna.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.example.libsecurity.OHAVLAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAVLScanListenerTest {
    @Test
    public void stubAndProxyCarryEachCallWithItsArguments() {
        List<String> calls = new ArrayList<>();
        IAVLScanListener.Stub stub = new IAVLScanListener.Stub() {
            @Override
            public void onThreatFound(String str, String str2, String str3) {
                calls.add("threat " + str + " " + str2 + " " + str3);
            }

            @Override
            public void onCrash() {
                calls.add("crash");
            }

            @Override
            public void onScanStart() {
                calls.add("start");
            }

            @Override
            public void onScanFinish() {
                calls.add("finish");
            }

            @Override
            public void onAppsScanned(List<OHAVLAppInfo> apps) {
                calls.add("apps " + apps.get(0).packageName + " " + apps.get(1).packageName);
                apps.get(0).packageName = "com.changed";
            }
        };
        // For a local stub, asInterface answers the stub itself and skips the proxy. A Proxy is
        // built below to force the Parcel path.
        assertSame(stub, IAVLScanListener.Stub.asInterface(stub));

        IAVLScanListener proxy = new IAVLScanListener.Stub.Proxy(stub);
        proxy.onScanStart();
        proxy.onThreatFound("com.bad", "Trojan", "/data/app/bad.apk");
        proxy.onCrash();
        List<OHAVLAppInfo> apps = new ArrayList<>(Arrays.asList(
                new OHAVLAppInfo("com.one"), new OHAVLAppInfo("com.two")));
        proxy.onAppsScanned(apps);
        proxy.onScanFinish();

        assertEquals(Arrays.asList("start", "threat com.bad Trojan /data/app/bad.apk", "crash",
                "apps com.one com.two", "finish"), calls);
        // The stub's rename of the first entry reaches the caller's list, so the list is written
        // back after the call.
        assertEquals("com.changed", apps.get(0).packageName);
        // The second entry, which the stub left alone, keeps its name.
        assertEquals("com.two", apps.get(1).packageName);
    }
}
