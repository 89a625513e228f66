/*
 * Receives a request's status code, response body and caller tag.
 */
package com.beltavel.net;

public interface MutilRequestCallBack
{
    public void onSuccess(int code, String result, int call);
}
