package unnamed;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A synchronous POST of raw bytes with custom headers, as the TTS synthesis requests send it.
 */
public class HttpRequestBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Request request;

    private HttpRequestBuilder(Request request) {
        this.request = request;
    }

    /**
     * @param contentType the body's media type; "" sends none
     */
    public static HttpRequestBuilder post(URI uri, String contentType, Map<String, String> headers, byte[] body) {
        MediaType type = contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType);
        Request.Builder builder = new Request.Builder().url(uri.toString()).post(RequestBody.create(type, body));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new HttpRequestBuilder(builder.build());
    }

    public static HttpRequestBuilder build(URI uri, String contentType, Map<String, String> headers, byte[] body) {
        return post(uri, contentType, headers, body);
    }

    /**
     * Sends the request on the calling thread and waits for the whole answer. Returns null when the
     * request fails or the server answers other than 2xx.
     */
    public HttpResponse execute() throws InterruptedException, ExecutionException, IOException {
        Response response;
        try {
            response = CLIENT.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            return new HttpResponse(response.code(), new ResponseBody(response.body().bytes()));
        } finally {
            response.close();
        }
    }
}
