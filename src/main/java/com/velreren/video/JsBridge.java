/*
 * Declares static script injection and evaluation methods, with and without a WebView argument;
 * every method body is empty, so calls have no effect.
 */
package com.velreren.video;

import android.webkit.WebView;

    public class JsBridge {

        public static void injectScript(String script) {
        }

        public static void evaluateScript(String script) {
        }

        public static void injectScript(WebView webView, String script) {
        }

        public static void evaluateScript(WebView webView, String script) {
        }

    }
