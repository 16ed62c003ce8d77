/*
 * OkHttp interceptor that rebuilds each outgoing request, keeping its method, body and headers,
 * adds headers describing the app edition and the device, and passes the new request down the
 * chain.
 */
package interceptor;

import android.os.Build;

import java.io.IOException;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.util.CommonUtil;

/**
 * 添加统一请求头
 */
public class HeaderInterceptor implements Interceptor {

    public String edition;

    public HeaderInterceptor(String edition) {
        this.edition = edition;
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException { 

        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        builder.method(request.method(), request.body());

        Headers headers = request.headers();
            
        if (headers != null) {
            Set<String> names = headers.names();
            for (String name : names) {
                // headers.get returns the last value for a name and header() replaces, so a header
                // sent several times reaches the copy with one value.
                builder.header(name, headers.get(name));
            }
        }

        // Set after the copy, so these replace any same-named header from the caller; for example,
        // edition "free" gives "android_free".
        builder.header("edition", "android_" + edition);
        builder.header("deviceSerial", CommonUtil.getDeviceId());
        // Concatenating with "" turns a null value into the text "null" instead of passing null to
        // header().
        builder.header("deviceManufacturer", "" + Build.MANUFACTURER);
        builder.header("deviceSystemModel", "" + CommonUtil.getDeviceModel());
        builder.header("deviceSystemVersion", "" + CommonUtil.getOsVersion());
      
        Request newRequest = builder.build();

        Response proceed = chain.proceed(newRequest);
        
        return proceed;
    }
}
