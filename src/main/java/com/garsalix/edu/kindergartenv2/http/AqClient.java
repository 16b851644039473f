/*
 * Wraps AQuery so each request is set up by chained one-shot setters (cache, refresh, jsonType,
 * transformer) and then sent through get or post, which all end in dohttpRequest. That method adds
 * the stored user's token to the parameters and builds an AjaxCallback whose transformer decodes
 * the body into the wanted type. It then clears the one-shot settings so they do not carry into
 * the next call on the same instance. An answer marked as expired starts one re-login shared by
 * all instances; requests that expire meanwhile wait in a static queue and are either resent with
 * the new token or handed their expired answer.
 */
package com.garsalix.edu.kindergartenv2.http;

import android.content.Context;
import android.content.Intent;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.UserBean_New;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AqClient extends AQuery {

    /**
     * Debug logging follows the isDebug resource. removeKey holds only userToken at first and is
     * passed to cacheRemoveKey on every request.
     */
    public AqClient(Context context) {
        super(context);
        AQUtility.setDebug(context.getResources().getBoolean(R.bool.isDebug));
        removeKey = new ArrayList<String>();
        removeKey.add("userToken");
    }

    public static AqClient with(Context context) {
        return new AqClient(context);
    }

    /**
     * Asks for a file-cached request; dohttpRequest turns this off again and puts expireTime back
     * to 30000 ms after sending.
     */
    boolean fileCache;
    long expireTime = 30000L;
    ArrayList<String> removeKey;

    public AqClient cache(boolean _fileCache) {
        fileCache = _fileCache;
        return this;
    }

    /**
     * A value of zero or less keeps the current expiry but still turns caching on, so cache(0) on
     * a fresh instance caches for 30000 ms.
     */
    public AqClient cache(long _expireTime) {
        if (_expireTime > 0) {
            expireTime = _expireTime;
        }
        cache(true);
        return this;
    }

    /**
     * Makes the next request bypass cached data; it is cleared after each request.
     */
    boolean refreshData;

    public AqClient refresh(boolean _refreshData) {
        refreshData = _refreshData;
        return this;
    }

    /**
     * Result class for the next response. If mBackType is also set, mBackType takes precedence;
     * both are cleared once a request is sent.
     */
    Class<?> mJsonType;

    public <T> AqClient jsonType(Class<T> _JsonType) {
        mJsonType = _JsonType;
        return this;
    }

    Type mBackType;

    /**
     * For generic results that a Class cannot express, such as a parameterized list type.
     */
    public <T> AqClient jsonType(Type _BackType) {
        mBackType = _BackType;
        return this;
    }

    /**
     * Applied to the parsed result before it reaches the listener; it is cast without a check to
     * the listener's result type.
     */
    IMyTransformer<?> myTransformer;

    public AqClient transformer(IMyTransformer<?> _myTransformer) {
        myTransformer = _myTransformer;
        return this;
    }

    /**
     * With no listener, dohttpRequest installs no transformer and the callback drops the answer,
     * so the request only fires.
     */
    public void get(String url) {
        get(url, null, null);
    }

    public void get(String url, IAqCallBack<Object> listener) {
        get(url, null, listener);
    }

    public void get(String url, Map<String, Object> params) {
        get(url, params, null);
    }

    public <T> void get(String url, Map<String, Object> params, IAqCallBack<T> listener) {
        dohttpRequest(url, params, listener, AQuery.METHOD_GET);

    }

    public void get_WithCache(String url) {
        get_WithCache(url, null, null);
    }

    public <T> void get_WithCache(String url, IAqCallBack<T> listener) {
        get_WithCache(url, null, listener);
    }

    public void get_WithCache(String url, Map<String, Object> params) {
        get_WithCache(url, params, null);

    }

    /**
     * Caching is switched on before the call and uses whatever expireTime is set, which is 30000
     * ms unless cache(long) changed it.
     */
    public <T> void get_WithCache(String url, Map<String, Object> params, IAqCallBack<T> listener) {
        cache(true);
        get(url, params, listener);

    }

    public <T> void post(String url) {
        post(url, null, null);
    }

    public <T> void post(String url, IAqCallBack<HttpStatus> listener) {
        post(url, null, listener);
    }

    public <T> void post(String url, Map<String, Object> params, IAqCallBack<T> listener) {
        dohttpRequest(url, params, listener, AQuery.METHOD_POST);
    }

    public <T> void post_WithCache(String url, IAqCallBack<T> listener) {
        post_WithCache(url, null, listener);
    }

    public <T> void post_WithCache(String url, Map<String, Object> params, IAqCallBack<T> listener) {
        cache(true);
        post(url, params, listener);
    }

    /**
     * onHttpStarted fires synchronously, before the request is built or sent.
     */
    public <X> void dohttpRequest(String url, Map<String, Object> params, final IAqCallBack<X> listener, int method) {
        if (listener != null) {
            listener.onHttpStarted();
        }

        // Copied into locals because the fields are cleared below before the answer arrives; the
        // callback and transformer must use the values set for this request.
        final Class<?> jsonType = mJsonType;

        final Type backType = mBackType;

        final AjaxCallback<Object> callback = new AjaxCallback<Object>() {
            @Override
            public void callback(String url, Object json, AjaxStatus status) {

                if (listener != null) {
                    if (jsonType != null) {
                        jsonCallback(url, json, status, listener, jsonType, this);
                    } else {
                        jsonCallback(url, json, status, listener, null, this);
                    }

                }
            }
        };

        // The expiry only matters with file caching, so it is set only then.
        if (fileCache) {
            callback.fileCache(true).expire(expireTime);
        }

        if (refreshData) {
            callback.refresh(true);
        }

        // A POST always gets a map so the token can be added; a GET with no parameters is sent
        // without a token.
        if (params == null && method == METHOD_POST) {
            params = new HashMap<String, Object>();
        }
        if (params != null) {
            // When a user is stored, every request that has parameters also records the current
            // time as LastPostTime.
            UserBean_New user = LocalCookie.getUser();
            if (user != null) {
                LocalCookie.saveObject(System.currentTimeMillis(), "LastPostTime");
                params.put("userToken", user.getUserToken());
                LogUtil.i(getClass().getSimpleName(), "==============>AqClient userToken appended");
            }
        }

        callback.url(url).method(method).params(params).cacheRemoveKey(removeKey);

        // Parsing happens in the transformer only when a listener is waiting for the result.
        if (listener != null) {
            final IMyTransformer<X> myTrans = (IMyTransformer<X>) myTransformer;
            Transformer transformer = new Transformer() {
                @Override
                public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
                    T result = null;
                    String json = null;
                    if (data != null && data.length >= 0) {
                        try {
                            // On an unsupported encoding json stays null and the transformer
                            // returns null, which jsonCallback reports as a network failure.
                            json = new String(data, encoding);
                            LogUtil.e(getClass().getSimpleName(), url + "==============>json back==============>" + json);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!StringUtil.isEmpty(json)) {
                            try {
                                // The target type is chosen in this order: backType, then
                                // jsonType, else the type argument of the listener's own class.
                                // For example, an anonymous new IAqCallBack<LoginInfo_New>()
                                // parses into LoginInfo_New. If that lookup throws, the catch
                                // below turns it into a null result.
                                if (jsonType == null && backType == null) {
                                    if (listener != null) {
                                        result = JsonUtil.parseObject(json, getIAqCallBackType(listener.getClass()));
                                    }
                                } else if (backType != null) {
                                    result = JsonUtil.parseObject(json, backType);
                                } else {
                                    result = (T) JsonUtil.parseObject(json, jsonType);
                                }
                            } catch (Exception e) {
                                // unparsable response is reported as a null result
                            }
                            // The hook only sees non-null results.
                            if (result != null && myTrans != null) {
                                myTrans.transform((X) result);
                            }
                        }
                    }
                    return result;
                }
            };
            callback.transformer(transformer);
        }

        // Reset on every call so the next request through this instance starts without a type or
        // hook.
        mJsonType = null;
        mBackType = null;
        myTransformer = null;

        ajax(callback);

        // Cache settings go back to defaults only after ajax has taken the callback configured
        // above.
        if (fileCache) {
            expireTime = 30000L;
            fileCache = false;
        }

        refreshData = false;
    }

    /**
     * Static, so one re-login in progress covers requests from every AqClient instance; it is set
     * in jsonCallback and cleared by endRelogin.
     */
    private static boolean isRelogin = false;
    // Requests whose expired answer came while a re-login ran; replayed, or answered, when it ends.
    private static final ArrayList<Runnable> waitRelogin = new ArrayList<Runnable>();
    /**
     * Token from the last finished re-login, or null when it failed. The queued runnables read it
     * to choose between resending and passing on the expired answer.
     */
    private static String reloginToken;

    /**
     * The queue is copied and cleared before the loop, so entries added while a request is being
     * replayed land in the fresh queue instead of changing the list being iterated.
     */
    private static void endRelogin(String token) {
        isRelogin = false;
        reloginToken = token;
        ArrayList<Runnable> waiting = new ArrayList<Runnable>(waitRelogin);
        waitRelogin.clear();
        for (Runnable r : waiting) {
            r.run();
        }
    }

    /**
     * Routes an answer. A null json becomes onHttpFailure with the network_error text and the
     * status code appended; for example, code 500 gives a message ending in (500). An HttpStatus
     * flagged as overtime, or whose message contains 过期, goes through re-login when a user is
     * stored. Every other answer, including an expired one with no stored user, goes to
     * onHttpSuccess unchanged.
     */
    private <T> void jsonCallback(String url, Object json, AjaxStatus status, final IAqCallBack<T> listener, Class<?> jsonType, final AjaxCallback<Object> ajcallback) {
        if (json != null) {
            if (json instanceof HttpStatus) {
                HttpStatus result = (HttpStatus) json;
                if (result.isIsOverTime() || (result.getMessage() != null && result.getMessage().indexOf("过期") > -1)) {
                    // While a re-login runs the request waits for it; with no user to log in again, the answer goes to the caller.
                    if (isRelogin) {
                        final Object answer = json;
                        waitRelogin.add(new Runnable() {
                            @Override
                            public void run() {
                                if (reloginToken != null) {
                                    // The same AjaxCallback is sent again with its userToken
                                    // replaced, and with refresh on so a cached answer is not
                                    // reused.
                                    ajcallback.param("userToken", reloginToken).refresh(true);
                                    ajax(ajcallback);
                                } else {
                                    listener.onHttpSuccess((T) answer);
                                }
                            }
                        });
                        return;
                    }
                    LogUtil.i(getClass().getSimpleName(), "==============>jsonCallback AqClient==============>" + result + "|" + listener + status);
                    UserBean_New user = LocalCookie.getUser();
                    if (user != null) {
                        // Set before the re-login post so expired answers arriving meanwhile join
                        // the queue rather than starting a second re-login.
                        isRelogin = true;
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("loginName", user.getLoginName());
                        params.put("pwd", user.getPwd());
                        params.put("classID", LocalCookie.getClassId());
                        AppUtil.getSystemInfo(params);
                        // The re-login goes through this instance's post, so it also picks up the
                        // stored token. With no jsonType set, its answer is parsed via the
                        // listener's type argument, LoginInfo_New.
                        post(HttpUrl.new_user_relogin, params, new IAqCallBack<LoginInfo_New>() {
                            @Override
                            public void onHttpSuccess(LoginInfo_New entity) {
                                if (entity.getState()) {
                                    LogUtil.i(getClass().getSimpleName(), "==============>user_relogin AqClient==============>success");

                                    // Login info is saved before the original request is resent
                                    // with the new token.
                                    LocalCookie.saveLoginInfo(entity);
                                    ajcallback.param("userToken", entity.getUserInfo().getUserToken()).refresh(true);
                                    ajax(ajcallback);
                                } else {
                                    // On rejected credentials a login broadcast is sent carrying
                                    // the message to show; the request that triggered the re-login
                                    // gets no listener call in this branch.
                                    Intent i = new Intent(Constants.ACTION_USER_LOGIN);
                                    i.putExtra("loginShow", true);
                                    String message = "用户名密码错误，请重新登录！";
                                    if (entity != null && !StringUtil.isEmpty(entity.getMessage())) {
                                        message = entity.getMessage();
                                    }
                                    i.putExtra("msgShow", message);
                                    AppUtil.getAppContext().sendBroadcast(i);
                                }
                                // Runs after the resend or broadcast. It releases queued requests
                                // with the new token, or with null so they receive their expired
                                // answers.
                                endRelogin(entity.getState() ? entity.getUserInfo().getUserToken() : null);
                            }

                            @Override
                            public void onHttpStarted() {
                            }

                            @Override
                            public void onHttpFailure(Exception ex) {
                                // Queued requests get their expired answers, and the original
                                // listener is told of a network error.
                                endRelogin(null);
                                listener.onHttpFailure(new Exception(StringUtil.getString(R.string.network_error)));
                            }
                        });
                        return;
                    }
                }
            }
            listener.onHttpSuccess((T) json);
        } else {
            listener.onHttpFailure(new Exception(StringUtil.getString(R.string.network_error) + "(" + status.getCode() + ")"));
        }
    }

    /**
     * Reads T from the listener's class: its first generic interface, or its generic superclass
     * when it implements none directly, then that type's first type argument. If the chosen type
     * is not parameterized, the cast throws.
     */
    private Type getIAqCallBackType(Class<?> c) {
        Type t = null;
        Type[] ts = c.getGenericInterfaces();
        if (ts != null && ts.length > 0) {
            t = ts[0];
        } else {
            t = c.getGenericSuperclass();
        }
        return ((ParameterizedType) t).getActualTypeArguments()[0];
    }

}
