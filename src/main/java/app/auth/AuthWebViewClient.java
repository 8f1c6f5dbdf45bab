package app.auth;

/**
 * Watches the WebView of an AuthDialog for the fbconnect redirect and hands its parameters to the
 * dialog's listener.
 */
final class AuthWebViewClient extends android.webkit.WebViewClient
  {
    private AuthDialog dialog;

    AuthWebViewClient(AuthDialog dialogIn)
      {
        dialog = dialogIn;
      } // AuthWebViewClient

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
      {
        if (url.startsWith("fbconnect://success"))
          {
            android.os.Bundle values = UrlUtil.parseUrl(url);
            String error = values.getString("error");
            if (error == null)
                error = values.getString("error_type");
            if (error == null)
                dialog.listener.onSuccess(values);
            else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException"))
                dialog.listener.onCancel();
            else
                dialog.listener.onServerError(new ServerException(error, 0, error));
            dialog.dismiss();
            return true;
          }
        else if (url.startsWith("fbconnect://cancel"))
          {
            dialog.listener.onCancel();
            dialog.dismiss();
            return true;
          } // if
        return false;
      } // shouldOverrideUrlLoading

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl)
      {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dialog.listener.onClientError(new ClientException(description));
        dialog.dismiss();
      } // onReceivedError
  } // AuthWebViewClient
