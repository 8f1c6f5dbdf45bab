/*
 * Callback contract: onResponse takes the response body as a string, and onComplete takes no
 * arguments.
 */
package me.dalnoro.ui;

public interface ResponseListener {

    void onResponse(String response);
    void onComplete();

}
