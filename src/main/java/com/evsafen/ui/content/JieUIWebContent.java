/*
 * Wraps one WebView whose page events pass from an inner WebViewClient and WebChromeClient to
 * overridable hooks. The loading placeholder is shown when a page starts and hidden when progress
 * reaches 100. Scripts are built as strings by the element helpers, queued with addJavaScript and
 * sent together by runJavaScript. printHtml asks the page to call the Bridge back, and the Bridge
 * hands the HTML to the registered callbacks on the main thread. Every page method needs
 * createContentView to have created webView first.
 */
package com.evsafen.ui.content;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

/**
 * A web page. The page's events reach the hooks below through the content's own
 * WebViewClient and WebChromeClient; queued scripts run in the page; the page's HTML comes back
 * as a JieHTML through the JavaScript bridge named JieBridge.
 */
public class JieUIWebContent extends JieUIContent {

    /**
     * The name the page sees the Bridge under; printHtml builds its script with the same name, so
     * the two must match.
     */
    public static final String BRIDGE_NAME = "JieBridge";
    /**
     * Compared by exact string in checkMobileMode, so any other agent counts as desktop.
     */
    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

    public WebView webView;
    /** When true the placeholder shows while a page loads. */
    protected boolean showDefaultLoading = true;
    /**
     * Queued statements; runJavaScript joins them and then empties the list.
     */
    private final ArrayList<String> javaScripts = new ArrayList<>();
    /**
     * Every registered callback gets every HTML result, and nothing here removes one.
     */
    private final ArrayList<JieCallback> htmlCallbacks = new ArrayList<>();
    /**
     * Bound to the main looper so that Bridge results reach callbacks on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The WebView's own agent, captured before any change, so setMobileMode(false) can restore it.
     */
    private String desktopUserAgent;

    /** What the page calls back through. */
    public class Bridge {
        /**
         * WebView calls JavaScript-interface methods off the main thread, so the work is posted to
         * the handler. The list is copied before iterating so that a callback that adds another
         * callback does not disturb the loop. A null tag becomes an empty string.
         */
        @JavascriptInterface
        public void printHtml(String tag, String url, String html) {
            handler.post(() -> {
                for (JieCallback callback : new ArrayList<>(htmlCallbacks)) {
                    callback.onComplete(new JieHTML(tag == null ? "" : tag, url, html));
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createContentView() {
        webView = new WebView(activity);
        // DOM storage is turned on along with JavaScript for pages that use local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        desktopUserAgent = webView.getSettings().getUserAgentString();
        // Registered before any page loads, so that the page can already find the bridge when
        // printHtml runs.
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The placeholder is shown before the hook runs, and onProgressComplete hides it
                // again.
                if (showDefaultLoading) {
                    updateDefaultLayout(R.drawable.ic_public, "網頁載入中", "請稍候");
                    showDefaultLayout();
                }
                JieUIWebContent.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JieUIWebContent.this.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                JieUIWebContent.this.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The hook's return value decides: true stops the WebView from loading the URL.
                return JieUIWebContent.this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed sub-resources such as images are ignored; only a failed page load reaches
                // the hook, with the numeric error code as text.
                if (request.isForMainFrame()) {
                    JieUIWebContent.this.onReceivedError(view, String.valueOf(error.getErrorCode()), "WebResource載入失敗：" + error.getDescription());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final step reports; partial progress values are dropped.
                if (newProgress == 100) {
                    onProgressComplete(view, view.getUrl(), view.getTitle());
                }
            }
        });
        return webView;
    }

    // ---- hooks ----

    protected void onPageStarted(WebView webView, String url) {
    }

    protected void onPageFinished(WebView webView, String url) {
    }

    protected void onLoadResource(WebView webView, String url) {
    }

    /** The page has loaded whole; the loading placeholder goes. */
    protected void onProgressComplete(WebView webView, String url, String title) {
        // Mirrors onPageStarted, so overriding this without calling super keeps the placeholder on
        // screen.
        if (showDefaultLoading) {
            hideDefaultLayout();
        }
    }

    protected void onReceivedError(WebView webView, String error, String description) {
    }

    /** True keeps the WebView from going to the URL. */
    protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    // ---- page ----

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    protected boolean checkMobileMode() {
        // True only while the agent is exactly the mobile string set by setMobileMode(true).
        return MOBILE_USER_AGENT.equals(webView.getSettings().getUserAgentString());
    }

    protected void setMobileMode(boolean mobile) {
        webView.getSettings().setUserAgentString(mobile ? MOBILE_USER_AGENT : desktopUserAgent);
    }

    protected void addHTMLCallback(JieCallback callback) {
        htmlCallbacks.add(callback);
    }

    /** Hands the page's HTML, with the tag and URL, to the HTML callbacks. */
    public void printHtml(String tag, String url) {
        // The tag and URL are quoted as string literals. The third argument is read in the page,
        // so the Bridge receives the whole document as it is at that moment.
        webView.evaluateJavascript(BRIDGE_NAME + ".printHtml(" + quote(tag) + "," + quote(url) + ",document.documentElement.outerHTML);", null);
    }

    // ---- scripts ----

    public void addJavaScript(String javaScript) {
        javaScripts.add(javaScript);
    }

    public void runJavaScript() {
        runJavaScript(null);
    }

    /**
     * Runs the queued scripts as one; the callback gets true when every statement ran, false
     * when one failed, as when an element is missing.
     */
    public void runJavaScript(JieCallback callback) {
        // Each statement gets a semicolon if it lacks one. For example, a queue of "a()" and
        // "b();" becomes "(function(){try{a();b();return true;}catch(e){return false;}})();". An
        // empty queue still runs and yields true.
        StringBuilder script = new StringBuilder("(function(){try{");
        for (String javaScript : javaScripts) {
            script.append(javaScript).append(javaScript.trim().endsWith(";") ? "" : ";");
        }
        script.append("return true;}catch(e){return false;}})();");
        // Cleared before evaluation, so the queue is empty again even when no callback is given.
        javaScripts.clear();
        // WebView hands back the result as JSON text, "true" or "false", which parseBoolean turns
        // into the Boolean.
        webView.evaluateJavascript(script.toString(), callback == null ? null : value -> callback.onComplete(Boolean.parseBoolean(value)));
    }

    private static String quote(String s) {
        // A null becomes the bare JavaScript literal null, not a string.
        if (s == null) {
            return "null";
        }
        // Backslashes are escaped first so that the escapes added after them are not doubled. For
        // example, it's becomes 'it\'s', a line break becomes \n and carriage returns are dropped.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "") + "'";
    }

    /**
     * The element helpers return expressions, not statements; they are passed into the setters
     * below, and the result is queued with addJavaScript.
     */
    public String getElementById(String id) {
        return "document.getElementById(" + quote(id) + ")";
    }

    public String getElementByName(String name) {
        return getElementsByName(name, 0);
    }

    public String getElementsByName(String name, int index) {
        // The index goes in unquoted; one past the end gives undefined, and a setter on it throws,
        // which makes runJavaScript report false.
        return "document.getElementsByName(" + quote(name) + ")[" + index + "]";
    }

    public String getElementByClassName(String className) {
        return getElementsByClassName(className, 0);
    }

    public String getElementsByClassName(String className, int index) {
        return "document.getElementsByClassName(" + quote(className) + ")[" + index + "]";
    }

    public String getElementByTagName(String tagName) {
        return getElementsByTagName(tagName, 0);
    }

    public String getElementsByTagName(String tagName, int index) {
        return "document.getElementsByTagName(" + quote(tagName) + ")[" + index + "]";
    }

    public String setElementValue(String element, String value) {
        return element + ".value=" + quote(value) + ";";
    }

    public String setElementSelectedIndex(String element, int index) {
        return element + ".selectedIndex=" + index + ";";
    }

    public String clickElement(String element) {
        return element + ".click();";
    }

    public String hideElement(String element) {
        return element + ".style.display='none';";
    }

    public String insertElementToTop(String element) {
        // Moves the element to the start of the body; a node that is already in the page is moved,
        // not copied.
        return "document.body.insertBefore(" + element + ",document.body.firstChild);";
    }

    public String setElementZoom(String element, int zoom) {
        return element + ".style.zoom=" + zoom + ";";
    }

    public String setElementBackgroundColor(String element, String color) {
        return element + ".style.backgroundColor=" + quote(color) + ";";
    }
}
