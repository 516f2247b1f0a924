/*
 * Robolectric tests that play WeChat's side of a mini-program launch. Each test starts
 * openMiniProgram with callback Wechat1, hands a reply to one of the app's entry activities, and
 * checks what the page then receives. The Wechat1 call stays open until a reply arrives, and
 * replies through either entry activity answer it.
 */
package cn.fenmedex.g.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.fenmedex.g.Bridge;
import cn.fenmedex.g.MainActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WechatReplyTest {
    private Bridge bridge;

    @Before
    public void openMiniProgram() {
        bridge = new Bridge(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The call's direct answer is ignored; the call only leaves Wechat1 waiting for a reply.
        bridge.exec("Wechat", "openMiniProgram", "Wechat1",
                "[{\"userName\":\"gh_mini\",\"path\":\"pages/index\",\"miniprogramType\":0}]");
    }

    /** Plays WeChat: sends the reply to the app's entry activity, which then handles it. */
    private String reply(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is <package>.wxapi.<entry simple name>, the class that replies are delivered
        // to.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry.getSimpleName();
        args.bundle = new Bundle();
        // The token key goes into the bundle first, and the response then writes its own fields
        // beside it.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // send only starts an activity. Building the captured intent into the entry activity runs
        // its reply handling, and the queued result is then polled.
        Intent sent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(entry, sent).setup();
        return bridge.poll();
    }

    @Test
    public void miniProgramReplyReachesThePage() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "order=42";
        String page = reply(WXEntryActivity.class, resp);
        assertTrue(page, page.contains("S01 Wechat1") && page.contains("order=42"));
    }

    @Test
    public void userCancelReachesThePage() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        String page = reply(WXEntryActivity.class, resp);
        // A cancelled reply fails the call with error status 9 and the cancel text.
        assertTrue(page, page.contains("F09 Wechat1 s用户点击取消并返回"));
    }

    @Test
    public void payReplyAnswersThePendingCall() {
        String page = reply(WXPayEntryActivity.class, new PayResp());
        assertTrue(page, page.contains("S01 Wechat1"));
    }
}
