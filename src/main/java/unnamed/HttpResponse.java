/*
 * Holds a response's status code and body; getBody() and body() return the same body object.
 */
package unnamed;

public class HttpResponse {
    private final int status;
    private final ResponseBody body;

    public HttpResponse(int status, ResponseBody body) {
        this.status = status;
        this.body = body;
    }

    public int status() {
        return status;
    }

    public ResponseBody getBody() {
        return body;
    }

    public ResponseBody body() {
        return body;
    }
}
