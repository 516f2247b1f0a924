/*
 * Robolectric tests for how the plate and VIN recognisers handle their licence. Each kernel is
 * built once in an activity whose assets hold no licence, where a licence failure is expected. It
 * is then built in an activity whose assets do hold one, where a kernel initialisation failure
 * with code 24 is expected and the licence file must be found in the external cache. Further tests
 * cover the VIN licence copy on its own and the error texts for several licence codes.
 */
package cn.fenmedex.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.fenmedex.cordovaplugin.platecode.plate.PlateApi;
import cn.fenmedex.cordovaplugin.platecode.plate.PlateApiException;
import cn.fenmedex.cordovaplugin.vincode.utils.StreamEmpowerFileUtils;
import cn.fenmedex.cordovaplugin.vincode.vin.VinApi;
import cn.fenmedex.cordovaplugin.vincode.vin.VinApiException;

import com.telnero.plate.utils.PlateInfoConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    /** An activity whose assets are the framework's alone: no licence among them. */
    public static class NoLicenceActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Returning the system AssetManager hides the app's own assets, so the licence file
            // cannot be opened.
            return Resources.getSystem().getAssets();
        }
    }

    private static Activity withLicence() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Activity withoutLicence() {
        return Robolectric.buildActivity(NoLicenceActivity.class).setup().get();
    }

    @Test
    public void plateKernelRefusesTheLicence() {
        try {
            new PlateApi(withoutLicence());
            fail();
        } catch (PlateApiException e) {
            // The actual message is passed as the assertion text, so it is shown when the prefix
            // differs.
            assertTrue(e.getMessage(), e.getMessage().startsWith("车牌识别模块获取授权失败"));
        }
        Activity activity = withLicence();
        try {
            new PlateApi(activity);
            fail();
        } catch (PlateApiException e) {
            assertEquals("车牌识别模块初始化失败(24)", e.getMessage());
        }
        // The licence file stays in the external cache even though the kernel refused to
        // initialise.
        assertTrue(new File(activity.getExternalCacheDir(), "YOUR_USER_ID.lic").isFile());
    }

    @Test
    public void vinKernelRefusesTheLicence() {
        try {
            new VinApi(withoutLicence());
            fail();
        } catch (VinApiException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("VIN 识别模块获取授权失败"));
        }
        Activity activity = withLicence();
        try {
            new VinApi(activity);
            fail();
        } catch (VinApiException e) {
            assertEquals("VIN 识别模块初始化失败(24)", e.getMessage());
        }
        assertTrue(new File(activity.getExternalCacheDir(), "YOUR_VIN_USER_ID.lic").isFile());
    }

    @Test
    public void vinLicenceIsCopiedToTheExternalCache() throws Exception {
        Activity bare = withoutLicence();
        // Without a licence asset the copy writes no file and raises nothing.
        StreamEmpowerFileUtils.copyDataBase(bare);
        assertFalse(new File(bare.getExternalCacheDir(), "YOUR_VIN_USER_ID.lic").exists());

        Activity activity = withLicence();
        StreamEmpowerFileUtils.copyDataBase(activity);
        assertTrue(new File(activity.getExternalCacheDir(), "YOUR_VIN_USER_ID.lic").length() > 0);
    }

    @Test
    public void licenceErrorTexts() {
        // Codes 21 and 25 have texts, 19 and 31 map to an empty string, and 27 maps to null, so a
        // caller can meet both an empty text and a missing one.
        assertEquals("未读取到授权文件", PlateInfoConfig.getErrorInfo(21));
        assertEquals("授权已到期", PlateInfoConfig.getErrorInfo(25));
        assertEquals("", PlateInfoConfig.getErrorInfo(19));
        assertEquals("", PlateInfoConfig.getErrorInfo(31));
        assertNull(PlateInfoConfig.getErrorInfo(27));
    }
}
