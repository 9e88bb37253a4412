/*
 * Receives a request outcome: the response body on 200, otherwise a failure message.
 */
package com.normerex.beta.api;

public abstract class RestCallback { 
  public abstract void onSuccess(String result);
  public abstract void onFailure(String failureMessage);
}
