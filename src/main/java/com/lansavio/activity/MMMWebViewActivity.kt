/*
 * Builds a WebView in code as the whole content view, with JavaScript on and a plain WebViewClient
 * so followed links load inside this view.
 */
package com.lansavio.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page of the "url" extra.
 */
class MMMWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        // A missing extra becomes an empty string instead of handing null to loadUrl.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
