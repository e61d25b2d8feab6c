/*
 * Sends the app's account and payment requests to the server named by Config and turns the replies
 * into callback calls. Each public method builds a JSON body, creates a fresh OkHttp client with
 * 10-second connect, write and read timeouts, and posts to a path under the configured server URL.
 * It then enqueues the call, so it returns at once and its callback runs later on an OkHttp worker
 * thread. A reply counts as success only when the HTTP status is 200 and the JSON field c is 0,
 * and any payload is read from the nested object d. The login-style methods share procLoginResult
 * to build an Account from that payload.
 */
package com.elsatia.data.remote;

import android.util.Base64;
import android.util.Log;

import com.elsatia.common.Config;
import com.elsatia.data.Account;
import com.elsatia.utils.Utility;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataSource {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile RemoteDataSource INSTANCE;
    /**
     * Content type for every request body built in this class.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Config _config;

    // Prevent direct instantiation.
    private RemoteDataSource(Config config) {
        _config = config;
    }

    /**
     * Builds the instance on first use only. The Config passed on later calls is ignored, so the
     * first caller fixes the server URL, app id and app key for the process.
     */
    public static RemoteDataSource getInstance(Config config) {
        if (INSTANCE == null) {
            synchronized (RemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RemoteDataSource(config);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Logs in with an external identity. The sign is an MD5 digest of app id, party id, party
     * name, party type as decimal text, device id and app key, joined in that order.
     */
    public void doThirdPartyLogin(String partyId, String partyName, int partyType, String deviceId, final RemoteDataSourceCallback.ILoginCB cb) {
        String sign = Utility.md5encode(_config.getAppId() + partyId + partyName + partyType + deviceId + _config.getAppKey());
        // An empty party id fails at once on the caller's thread, before any request is sent.
        if (partyId.isEmpty()) {
            cb.onFailure();
            return;
        }

        // The sign above covers the unprefixed id. For type 2 the body carries the id prefixed
        // with the app id and an underscore: app id 10 and party id abc send third_party_id
        // 10_abc, while the sign still covers abc.
        if (partyType == 2) {
            partyId = _config.getAppId() + "_" + partyId;
        }

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("app_id", _config.getAppId());
            jObj.put("third_party_id", partyId);
            jObj.put("third_party_name", partyName);
            jObj.put("third_party_type", partyType);
            jObj.put("device_id", deviceId);
            jObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new client is built for each call, so requests share no connection pool or settings.
        OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/login_third");
        builder.post(body);

        Log.d("Freedom", "url: " + _config.getServerUrl() + "/app_user_v2/login_third, body: " + jObj.toString());

        // enqueue returns immediately, and exactly one of the two overrides below runs later on an
        // OkHttp background thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // A reply without a body counts as a failed login. string reads the whole body and
                // closes it, so the text is read once and handed on.
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code);
                    procLoginResult(code, body, cb);
                } else {
                    cb.onFailure();
                }
            }
        });
    }

    /**
     * Logs in with email credentials. The name and password travel only in a Basic Authorization
     * header; the JSON body carries just the app id and an MD5 sign over app id, user name,
     * password and app key.
     */
    public void doEmailLogin(String userName, String password, final RemoteDataSourceCallback.ILoginCB cb) {
        String sign = Utility.md5encode(_config.getAppId() + userName + password + _config.getAppKey());
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("app_id", _config.getAppId());
            jObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/login");
        // The header value is Basic followed by Utility.b64encode of the name, a colon and the
        // password, so the pair a and b encodes the text a:b.
        builder.addHeader("Authorization", "Basic " + Utility.b64encode(userName + ":" + password));
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user_v2/login, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code);
                    procLoginResult(code, body, cb);
                } else {
                    cb.onFailure();
                }
            }
        });
    }

    /**
     * Exchanges a stored access token for a new login result. The body is the empty object {}, the
     * token goes in a Bearer header, and the reply is parsed by procLoginResult like any login.
     */
    public void doRefreshToken(String token, final RemoteDataSourceCallback.ILoginCB cb) {
        JSONObject jObj  = new JSONObject();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/refresh_token");
        builder.addHeader("Authorization", "Bearer " + token);
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user/refresh_token, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code);
                    procLoginResult(code, body, cb);
                } else {
                    cb.onFailure();
                }
            }
        });
    }

    /**
     * Built like doEmailLogin except for the regist path. A successful reply is parsed as a login
     * and delivers an Account through the same callback.
     */
    public void doEmailRegist(String userName, String password, final RemoteDataSourceCallback.ILoginCB cb) {
        String sign = Utility.md5encode(_config.getAppId() + userName + password + _config.getAppKey());
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("app_id", _config.getAppId());
            jObj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/regist");
        builder.addHeader("Authorization", "Basic " + Utility.b64encode(userName + ":" + password));
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user_v2/regist, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code);
                    procLoginResult(code, body, cb);
                } else {
                    cb.onFailure();
                }
            }
        });
    }

    /**
     * Logs in by fbId alone: no sign is sent, and unlike type 2 in doThirdPartyLogin the id is not
     * prefixed with the app id.
     */
    public void doFbInstantLogin(String fbId, final RemoteDataSourceCallback.ILoginCB cb) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("app_id", _config.getAppId());
            jObj.put("third_party_id", fbId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/login_instant_game");
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user_v2/login_instant_game, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code);
                    procLoginResult(code, body, cb);
                } else {
                    cb.onFailure();
                }
            }
        });
    }

    /**
     * Links the account behind the Bearer token to the given id, name and email. The id is always
     * prefixed with the app id and an underscore, the same form doThirdPartyLogin sends for party
     * type 2.
     */
    public void doBind(String token, String fbId, String fbName, String email, final RemoteDataSourceCallback.IBindCB cb) {
        fbId = _config.getAppId() + "_" + fbId;

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("fb_id", fbId);
            jObj.put("fb_name", fbName);
            jObj.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", "Bearer " + token);
        builder.url(_config.getServerUrl() + "/app_user_v2/bind");
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user_v2/bind, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code + ", body: " + body);

                    // Success needs both HTTP 200 and c equal to 0. A missing c or malformed JSON
                    // lands in the catch and is reported as failure.
                    if (code == 200) {
                        try {
                            JSONObject jobj = new JSONObject(body);
                            int c = jobj.getInt("c");
                            if (c == 0) {
                                cb.onSuccess();
                            } else {
                                cb.onFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onFailure();
                        }
                    } else {
                        cb.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Asks the server at app_pay_v2/open_third about one customer, server and level. The caller
     * sees only a boolean, which is true only for HTTP 200 with c equal to 0.
     */
    public void openThird(String token, String customerId, int level, String serverId, final RemoteDataSourceCallback.IOpenThirdCB cb) {
        // Language code of the device's default locale, for example en for an English locale, sent
        // as the locale field.
        String lang = Locale.getDefault().getLanguage();
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("customer_id", customerId);
            jObj.put("server_id", serverId);
            jObj.put("platform", "NativeAndroid");
            jObj.put("level", level);
            jObj.put("locale", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", "Bearer " + token);
        builder.url(_config.getServerUrl() + "/app_pay_v2/open_third");
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_pay_v2/open_third, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onOpen(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code + ", body: " + body);

                    if (code == 200) {
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(body);
                            int c = jobj.getInt("c");
                            if (c == 0) {
                                cb.onOpen(true);
                            } else {
                                cb.onOpen(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onOpen(false);
                        }
                    } else {
                        cb.onOpen(false);
                    }
                }
            }
        });
    }

    /**
     * Forwards a purchase's original JSON and signature to the server. original_json and addition
     * are Base64 encoded with NO_WRAP so the encoded values hold no line breaks, while signature
     * and currency are sent as given.
     */
    public void postGoogleToServer(String token, String customerId, String serverId, String addition, String currency, String original_json, String signature, final RemoteDataSourceCallback.IPostToGoogleCB cb) {
        JSONObject jObj = new JSONObject();

        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            jObj.put("google_original_json", Base64.encodeToString(original_json.getBytes(), Base64.NO_WRAP));
            jObj.put("google_signature", signature);
            jObj.put("customer_id", customerId);
            jObj.put("server_id", serverId);
            jObj.put("addition", Base64.encodeToString(addition.getBytes(), Base64.NO_WRAP));
            jObj.put("currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_pay_v2/google");
        builder.addHeader("Authorization", "Bearer " + token);
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_pay_v2/google, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code + ", body: " + body);

                    if (code == 200) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(body);
                            int c = jObj.getInt("c");
                            if (c == 0) {
                                // On success d must hold sku and order. If either is missing,
                                // getString throws and onFail runs instead of onSuccess.
                                jObj = jObj.getJSONObject("d");

                                String sku = jObj.getString("sku");
                                String order = jObj.getString("order");

                                cb.onSuccess(sku, order);
                            } else {
                                cb.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onFail();
                        }
                    } else {
                        cb.onFail();
                    }
                }
            }
        });
    }

    /**
     * Starts a payment through the app_pay_mycard endpoint for one sku. On success it returns the
     * server's order and url together with that sku.
     */
    public void getMycardUrl(String token, String sku, String customerId, String serverId, String addition, final RemoteDataSourceCallback.IGetMycardUrlCB cb) {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("sku", sku);
            jObj.put("customer_id", customerId);
            jObj.put("server_id", serverId);
            jObj.put("addition", Base64.encodeToString(addition.getBytes(), Base64.NO_WRAP));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_pay_mycard/start_payment");
        builder.addHeader("Authorization", "Bearer " + token);
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_pay_mycard/start_payment, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code + ", body: " + body);

                    if (code == 200) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(body);
                            int c = jObj.getInt("c");
                            if (c == 0) {
                                jObj = jObj.getJSONObject("d");

                                String order = jObj.getString("order");
                                String url = jObj.getString("url");

                                // The sku given to the callback is the request argument captured
                                // by this closure, not a value read from the reply; only order and
                                // url come from d.
                                cb.onSuccess(sku, order, url);
                            } else {
                                cb.onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onFail();
                        }
                    } else {
                        cb.onFail();
                    }

                }
            }
        });
    }

    /**
     * Looks up a URL of the given numeric type, which is sent as a JSON string, so 3 becomes "3".
     * Network errors, a non-200 status, c other than 0 and parse errors all report an empty
     * string, so callers treat an empty URL as failure.
     */
    public void getUrl(int  type, final RemoteDataSourceCallback.IGetUrlCB cb) {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("type", "" + type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, jObj.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(_config.getServerUrl() + "/app_user_v2/get_url");
        builder.post(body);

        Log.d("Free", "url: " + _config.getServerUrl() + "/app_user_v2/get_url, body: " + jObj.toString());

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Free", "exception: " + e.getMessage());
                cb.onGetUrl("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (response.body() != null) {
                    String body = response.body().string();
                    Log.d("Free", "code: " + code + ", body: " + body);

                    if (code == 200) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(body);
                            int c = jObj.getInt("c");
                            if (c == 0) {
                                jObj = jObj.getJSONObject("d");

                                String url = jObj.getString("url");

                                cb.onGetUrl(url);
                            } else {
                                cb.onGetUrl("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onGetUrl("");
                        }
                    } else {
                        cb.onGetUrl("");
                    }

                }
            }
        });

    }

    /**
     * Shared by the login, refresh, register and instant-login calls. It needs HTTP 200, c equal
     * to 0 and a d object with uid, access_token, reg_time, device, fb_id, fb_name, email and
     * exceed_time. Any missing field throws JSONException and turns the whole result into
     * onFailure, so a partly filled Account is never delivered.
     */
    private void procLoginResult(int code, String jsonStr, final RemoteDataSourceCallback.ILoginCB cb) {
        if (code == 200) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(jsonStr);
                int c = jobj.getInt("c");
                if (c == 0) {
                    jobj = jobj.getJSONObject("d");

                    // exceed_time must be numeric, since getLong throws otherwise and the login
                    // fails before any Account is built; the value becomes the account's expired
                    // time.
                    long expiredTime = jobj.getLong("exceed_time");

                    Account account = new Account();
                    account.setId(jobj.getString("uid"));
                    account.setToken(jobj.getString("access_token"));
                    account.setRegTime(jobj.getString("reg_time"));
                    account.setDeviceId(jobj.getString("device"));
                    account.setFbId(jobj.getString("fb_id"));
                    account.setFbName(jobj.getString("fb_name"));
                    account.setEmail(jobj.getString("email"));
                    account.setExpiredTime(expiredTime);

                    cb.onSuccess(account);
                } else {
                    cb.onFailure();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                cb.onFailure();
            }
        } else {
            cb.onFailure();
        }
    }
}
