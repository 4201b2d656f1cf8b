/*
 * Builds a WebView with JavaScript turned on and a default WebViewClient, then loads the "url"
 * extra once on creation. With no such extra the view stays blank.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra. Links open inside the same WebView. Callers may also pass
 * "type"; every type is shown the same way.
 */
public class WebViewActiv extends Activity {
	
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_view_web);
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a client a tapped link would leave the app for the browser.
		webView.setWebViewClient(new WebViewClient());
		
		String strUrl = getIntent().getStringExtra("url");
		if (strUrl != null) {
			webView.loadUrl(strUrl);
		}
	}
}
