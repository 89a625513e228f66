/*
 * Sends a JSON string by HTTP POST on a background AsyncTask and hands the response body to a
 * MutilRequestCallBack on the main thread. getInstance returns one shared instance. post builds a
 * new PostAsyncTask for each request: its doInBackground calls send, and its onPostExecute calls
 * the callback. The caller's call value passes through unchanged, so one callback can tell several
 * requests apart.
 */
package com.beltavel.net;

import android.os.AsyncTask;
import android.util.Log;

import com.beltavel.constant.Constant;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPostUitls
{
    private static HttpPostUitls postUitls;

    private HttpPostUitls()
    {
    }

    /**
     * The instance is created on the first call and reused afterwards; it holds no per-request
     * state, so every request can share it.
     */
    public static HttpPostUitls getInstance()
    {
        if (postUitls == null)
            postUitls = new HttpPostUitls();
        return postUitls;
    }

    /**
     * Returns at once. AsyncTask.execute is meant to be called from the main thread, and the
     * result is delivered there later through onPostExecute.
     */
    public void post(String url, String json, MutilRequestCallBack back, int call)
    {
        PostAsyncTask task = new PostAsyncTask(url, json, back, call);
        task.execute();
    }

    /**
     * Builds a new client on each call. The body is read only when the status code equals
     * Constant.RESPOND_SUCCESS. Any other status, or any exception, leaves result empty, so
     * callers see a failure only as an empty string.
     */
    private String send(String url, String json)
    {
        String result = "";
        try
        {
            // 创建httpPost
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            // 重新设置添加数据类型
            httppost.addHeader("Content-Type", "application/json");
            //添加参数
            Log.i("参数", json);
            Log.i("post url", url);
            httppost.setEntity(new StringEntity(json, "utf-8"));
            //发送post请求并获取返回值
            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == Constant.RESPOND_SUCCESS)
            {
                //从服务器获得的数据

                result = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e)
        {
        } catch (IOException e)
        {
        } catch (Exception e)
        {
        }
        return result;
    }

    private class PostAsyncTask extends AsyncTask<Void, Void, String>
    {

        private String json;
        private String url;
        private MutilRequestCallBack callBack;
        private int call;

        public PostAsyncTask(String url, String json, MutilRequestCallBack back, int call)
        {
            this.json = json;
            this.url = url;
            this.callBack = back;
            this.call = call;
        }

        @Override
        protected String doInBackground(Void... arg0)
        {
            return send(url, json);
        }


        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Passes Constant.RESPOND_SUCCESS as the code whatever the HTTP outcome, so a failed
            // request reaches the callback as an empty result.
            callBack.onSuccess(Constant.RESPOND_SUCCESS, result, call);
        }


    }
}
