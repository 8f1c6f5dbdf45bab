package app.auth;

/**
 * Callbacks for an auth dialog: cancellation, server or client failure, and success with its result
 * Bundle.
 */
public interface DialogListener 
  {
    public void onCancel();

    public void onServerError(ServerException e);

    public void onClientError(ClientException e);
    
    public void onSuccess(android.os.Bundle bundle);
  }
