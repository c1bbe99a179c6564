// Working replacement for the jsbridge WVJBWebView: a WebView whose page calls WebViewJavascriptBridge.callHandler(name, data, callback) to reach handlers registered here.
package com.gzsll.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    /** Defines window.WebViewJavascriptBridge, then runs callbacks queued in window.WVJBCallbacks and fires WebViewJavascriptBridgeReady. */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._native)return;"
            + "var cbs={},n=0,hs={};"
            + "window.WebViewJavascriptBridge={_native:true,"
            + "callHandler:function(name,data,cb){if(typeof data=='function'){cb=data;data=null;}"
            + "var id=null;if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "WVJBInterface.send(name,JSON.stringify(data===undefined?null:data),id);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_respond:function(id,d){var c=cbs[id];delete cbs[id];if(c)c(d);}};"
            + "var q=window.WVJBCallbacks;delete window.WVJBCallbacks;"
            + "if(q)for(var i=0;i<q.length;i++)q[i](WebViewJavascriptBridge);"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String name, final String json, final String callbackId) {
                mainHandler.post(() -> dispatch(name, json, callbackId));
            }
        }, "WVJBInterface");
        setWebViewClient(new WVJBWebViewClient(this));
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Hands one message from the page to its handler; the handler's answer goes back to the page's callback. */
    void dispatch(String name, String json, final String callbackId) {
        WVJBHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        Object data;
        try {
            data = json == null ? null : new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            data = json;
        }
        handler.request(data == JSONObject.NULL ? null : data, answer -> {
            if (callbackId != null) {
                evaluateJavascript("WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId) + "," + toJson(answer) + ");", null);
            }
        });
    }

    private static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }
}
