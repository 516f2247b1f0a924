/*
 * Robolectric test that the launched activity loaded the packaged start page and registered the
 * Wechat plugin.
 */
package cn.fenmedex.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaWithTheLaunchUrlAndTheConfiguredPlugins() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view is reached by reflection through the appView field that CordovaActivity
        // declares.
        java.lang.reflect.Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        CordovaWebView appView = (CordovaWebView) field.get(activity);
        assertEquals("file:///android_asset/www/index.html", appView.getUrl());
        // A plugin found by name shows that the configured plugin list was loaded into the plugin
        // manager.
        assertNotNull(appView.getPluginManager().getPlugin("Wechat"));
    }
}
