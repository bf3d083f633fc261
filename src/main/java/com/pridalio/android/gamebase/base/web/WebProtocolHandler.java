package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What a web page may ask of the SDK: each scheme://host link the page opens goes to the protocol
 * set for it instead of loading.
 */
public class WebProtocolHandler {
    public interface WebProtocol {
        void handle(Activity activity, WebView webView, Uri uri);
    }

    /**
     * Handlers on their way to a web view activity, which finds them by the id its intent carries.
     */
    private static final Map<String, WebProtocolHandler> PENDING = new HashMap<>();

    private final Map<String, WebProtocol> protocols = new HashMap<>();

    public void setProtocol(String scheme, String host, WebProtocol protocol) {
        protocols.put(key(scheme, host), protocol);
    }

    public List<String> getSchemes() {
        List<String> schemes = new ArrayList<>();
        for (String key : protocols.keySet()) {
            String scheme = key.substring(0, key.indexOf("://") + 3);
            if (!schemes.contains(scheme)) {
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    /**
     * False when no protocol is set for the link.
     */
    public boolean handle(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        WebProtocol protocol = uri.getScheme() == null || uri.getHost() == null ? null : protocols.get(key(uri.getScheme(), uri.getHost()));
        if (protocol == null) {
            return false;
        }
        protocol.handle(activity, webView, uri);
        return true;
    }

    private static String key(String scheme, String host) {
        return scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT);
    }

    public static synchronized String register(WebProtocolHandler handler) {
        String id = UUID.randomUUID().toString();
        PENDING.put(id, handler);
        return id;
    }

    public static synchronized WebProtocolHandler find(String id) {
        return id == null ? null : PENDING.get(id);
    }
}
