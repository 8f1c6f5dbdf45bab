package app.auth;

/**
 * A dialog that shows a sign-in or post page in a WebView and reports the redirect to its listener.
 */
public final class AuthDialog extends android.app.Dialog
  {
    DialogListener listener;

    public AuthDialog(android.content.Context context, String url, DialogListener listenerIn)
      {
        super(context);
        listener = listenerIn;
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.webkit.WebView webView = new android.webkit.WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.loadUrl(url);
        layout.addView(webView, new android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
        android.widget.Button ok = new android.widget.Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OkClickListener(this));
        layout.addView(ok);
        setContentView(layout);
      } // AuthDialog
  } // AuthDialog
