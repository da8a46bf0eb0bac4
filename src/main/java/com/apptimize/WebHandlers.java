/*
 * Registers one property, url, for WebView. Its apply calls loadUrl because WebView has no setUrl,
 * while reading still finds getUrl by reflection.
 */
package com.apptimize;

import android.webkit.WebView;

/** Registers the properties of web views: the URL they show. */
final class WebHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<String, WebView>(String.class, WebView.class, "url") {
            @Override
            public void apply(WebView view, String url) {
                view.loadUrl(url);
            }
        });
    }
}
