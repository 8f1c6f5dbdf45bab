package app.auth;

/**
 * Callbacks for an auth dialog: completion, server or client failure, and success with its result
 * Bundle.
 */
public interface DialogListener 
  {
    public void onComplete();

    public void onServerError(ServerException e);

    public void onClientError(ClientException e);
    
    public void onSuccess(android.os.Bundle bundle);
  }
