/*
 * Throwable with a message only, passed to DialogListener.onClientError.
 */
package app.auth;

public final class ClientException extends Throwable 
  {
    private int errorCode = 0;

    public ClientException(String msg) 
      {
        super(msg);
      } // ClientException
  } // ClientException
