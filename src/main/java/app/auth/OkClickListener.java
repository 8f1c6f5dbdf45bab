package app.auth;

/**
 * Closes an AuthDialog when its OK control is clicked.
 */
final class OkClickListener implements android.view.View.OnClickListener
  {
    private AuthDialog dialog;

    OkClickListener(AuthDialog dialogIn)
      {
        dialog = dialogIn;
      } // OkClickListener

    @Override
    public final void onClick(android.view.View v)
      {
        // The listener hears onCancel before dismiss, so it runs while the dialog is still
        // showing.
        dialog.listener.onCancel();
        dialog.dismiss();
      } // onClick
  } // OkClickListener
