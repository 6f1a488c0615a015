package com.dratetia.support.cldata;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.cldata.annotation.RequestOption;
import com.dratetia.support.cldata.cache.CacheStrategy;
import com.dratetia.support.cldata.cache.DataCache;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit API of an interface annotated with {@link ApiHosts}: one shared OkHttp
 * client (with the interceptors the app registers and the response cache), Gson and scalars
 * converters. When the system property {@code duobao.server} holds a base URL, every request
 * goes to its scheme, host and port instead (the path stays).
 */
public class CLData {

    public static final int ENV_RELEASE = 0;
    public static final int ENV_PRE = 1;
    public static final int ENV_TEST = 2;

    private static final String SERVER_PROPERTY = "duobao.server";
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private static Context appContext;
    private static int environment = ENV_RELEASE;
    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static final List<Interceptor> networkInterceptors = new ArrayList<>();
    private static OkHttpClient client;
    private static Cache cache;
    private static final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();

    /** Gives CLData the context its response cache lives in; call once from the Application. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        reset();
    }

    /** One of {@link #ENV_RELEASE}, {@link #ENV_PRE}, {@link #ENV_TEST}. */
    public static synchronized void setEnvironment(int env) {
        environment = env;
        reset();
    }

    public static synchronized void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        reset();
    }

    public static synchronized void addNetworkInterceptor(Interceptor interceptor) {
        networkInterceptors.add(interceptor);
        reset();
    }

    private static void reset() {
        client = null;
        apis.clear();
    }

    public static synchronized Cache cache() {
        client();
        return cache;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);
            builder.addInterceptor(new ServerInterceptor());
            for (Interceptor i : interceptors) builder.addInterceptor(i);
            builder.addInterceptor(new OfflineCacheInterceptor());
            builder.addNetworkInterceptor(new CacheStrategyInterceptor());
            for (Interceptor i : networkInterceptors) builder.addNetworkInterceptor(i);
            if (appContext != null) {
                if (cache == null) cache = new Cache(DataCache.directory(appContext), CACHE_SIZE);
                builder.cache(cache);
            }
            client = builder.build();
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        Object cached = apis.get(api);
        if (cached == null) {
            cached = build(api);
            apis.put(api, cached);
        }
        return (T) cached;
    }

    public static <T> T createApi(Class<T> api) {
        return create(api);
    }

    public static <T> T get(Class<T> api) {
        return create(api);
    }

    private static <T> T build(Class<T> api) {
        ApiHosts hosts = api.getAnnotation(ApiHosts.class);
        if (hosts == null) {
            throw new IllegalArgumentException(api.getName() + " has no @ApiHosts");
        }
        OkHttpClient okHttp = client();
        if (hosts.retryCount() > 0) {
            okHttp = okHttp.newBuilder().addInterceptor(new RetryInterceptor(hosts.retryCount())).build();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl(hosts))
                .client(okHttp)
                // callbacks on the main thread, as Retrofit gives them on Android (callers set LiveData values)
                .callbackExecutor(new com.dratetia.support.cldata.executor.MainThreadExecutor())
                .addCallAdapterFactory(new NullSafeCallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .build()
                .create(api);
    }

    private static String firstOf(String... hosts) {
        for (String h : hosts) {
            if (!TextUtils.isEmpty(h)) return h;
        }
        return null;
    }

    static String baseUrl(ApiHosts hosts) {
        String release = firstOf(hosts.releaseHost(), hosts.release());
        String host;
        if (environment == ENV_PRE) {
            host = firstOf(hosts.preHost(), hosts.preReleaseHost(), release);
        } else if (environment == ENV_TEST) {
            host = firstOf(hosts.testHost(), hosts.debug(), hosts.develop(), hosts.dynamicRelease(), release);
        } else {
            host = firstOf(release, hosts.dynamicRelease());
        }
        if (host == null) throw new IllegalArgumentException("@ApiHosts without a host");
        if (!host.endsWith("/")) host += "/";
        if (!TextUtils.isEmpty(hosts.path())) {
            host += hosts.path().endsWith("/") ? hosts.path() : hosts.path() + "/";
        }
        HttpUrl url = HttpUrl.get(host);
        return redirect(url).toString();
    }

    /** The URL with the scheme, host and port of {@code duobao.server} when that is set. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) return url;
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    private static <A extends Annotation> A methodAnnotation(Request request, Class<A> type) {
        Invocation invocation = request.tag(Invocation.class);
        return invocation == null ? null : invocation.method().getAnnotation(type);
    }

    /** Points every request at duobao.server when it is set (also absolute @Url requests). */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = redirect(request.url());
            if (url != request.url()) request = request.newBuilder().url(url).build();
            return chain.proceed(request);
        }
    }

    /** Serves the stored response of a {@link RequestOption#CACHE_IF_OFFLINE} method when the network fails. */
    static class OfflineCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                RequestOption option = methodAnnotation(request, RequestOption.class);
                if (option == null || (option.value() & RequestOption.CACHE_IF_OFFLINE) == 0) throw e;
                Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
                if (cached.code() == 504) {
                    cached.close();
                    throw e;
                }
                return cached;
            }
        }
    }

    /** Marks responses of {@link CacheStrategy#CACHE_FIRST} methods as fresh for their duration. */
    static class CacheStrategyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            CacheStrategy strategy = methodAnnotation(request, CacheStrategy.class);
            if (strategy != null && strategy.policy() == CacheStrategy.CACHE_FIRST && response.isSuccessful()) {
                long seconds = strategy.timeUnit().toSeconds(strategy.duration());
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + seconds)
                        .build();
            }
            return response;
        }
    }

    /** Tries a request that failed with an I/O error up to count more times. */
    static class RetryInterceptor implements Interceptor {
        private final int count;

        RetryInterceptor(int count) {
            this.count = count;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            IOException last = null;
            for (int i = 0; i <= count; i++) {
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    last = e;
                }
            }
            throw last;
        }
    }

    /** Wraps every Call so that enqueue(null) sends the request and ignores the result. */
    static class NullSafeCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Call.class) return null;
            @SuppressWarnings("unchecked")
            final CallAdapter<Object, Call<Object>> next =
                    (CallAdapter<Object, Call<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return next.responseType();
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    return new NullSafeCall<>(next.adapt(call));
                }
            };
        }
    }

    static class NullSafeCall<T> implements Call<T> {
        private final Call<T> delegate;

        NullSafeCall(Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            delegate.enqueue(callback != null ? callback : new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                }
            });
        }

        @Override
        public retrofit2.Response<T> execute() throws IOException {
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            return new NullSafeCall<>(delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public okio.Timeout timeout() {
            return delegate.timeout();
        }
    }
}
