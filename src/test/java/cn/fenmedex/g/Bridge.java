package cn.fenmedex.g;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/** Talks to Cordova's bridge as the page does: through prompt(). */
public final class Bridge {
    private static final String PAGE = "file:///android_asset/www/index.html";
    private final WebView webView;
    private final String secret;

    public Bridge(Activity activity) {
        webView = activity.findViewById(100);
        // gap_init returns the secret that every later prompt must carry.
        secret = prompt("", "gap_init:0");
    }

    private String prompt(String message, String defaultValue) {
        // The listener is not used; only the string the handler sets is read.
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    /** Runs a plugin action and returns the messages queued so far. */
    public String exec(String service, String action, String callbackId, String args) {
        // The JSON arguments travel as the prompt message, and the command travels in the default
        // value.
        return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + callbackId + "\"]");
    }

    /** Messages queued after the last call. */
    public String poll() {
        String messages = prompt("", "gap_poll:" + secret);
        // The poll gives null when nothing is queued; this turns it into "".
        return messages == null ? "" : messages;
    }
}
