package app.auth;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlUtil
  {
    /**
     * Builds "k=v&k=v" from a Bundle, URL-encoding each key and value; a null Bundle gives an
     * empty string.
     */
    public static String encodeParams(android.os.Bundle params)
      {
        if (params == null)
          return "";
        else
          {
            final StringBuilder builder = new StringBuilder();
            boolean start = true;
            for (String key : params.keySet())
              {
                // Puts "&" before every pair except the first, so there is no leading or trailing
                // separator.
                if (start == true)
                  start = false;
                else
                  builder.append("&");
                // Each value is read with getString, so only string entries carry their value.
                builder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(params.getString(key)));
              } // for
            return builder.toString();
          } // else
      } // encodeParams

    private static android.os.Bundle decodeParams(String s)
      /* splits "key=value&key=value" into a Bundle */
      {
        android.os.Bundle params = new android.os.Bundle();
        if (s != null)
          {
            final String[] array = s.split("&");
            for (String parameter : array)
              {
                // Splits on the first "=" only; a parameter with no "=" or no value gets an
                // empty value.
                final String[] v = parameter.split("=", 2);
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
              } // for
          } // if
        return params;
      } // decodeParams

    public static android.os.Bundle parseUrl(String url)
      /* collects the parameters of both the query and the fragment */
      {
        // Swaps the "fbconnect" scheme for "http" so java.net.URL accepts it; every other
        // occurrence in the string is replaced too.
        url = url.replace("fbconnect", "http");
        android.os.Bundle params;
        try
          {
            URL u = new URL(url);
            params = decodeParams(u.getQuery());
            // Fragment parameters are added after query ones, so on a repeated key the fragment
            // value wins.
            params.putAll(decodeParams(u.getRef()));
          }
        catch (MalformedURLException e)
          {
            // A URL that cannot be parsed gives an empty Bundle instead of an exception.
            params = new android.os.Bundle();
          } // try/catch
        return params;
      } // parseUrl
  } // UrlUtil
