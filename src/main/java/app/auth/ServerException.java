/*
 * Throwable storing a message, numeric code and type string; DialogListener.onServerError receives
 * it.
 */
package app.auth;

public final class ServerException extends Throwable
  {
    private int code;
    private String type;

    public ServerException(String msg, int byCode, String byType) 
      {
        super(msg);
        code = byCode;
        type = byType;
      } // ServerException
  } // ServerException
