/*
 * Receives a template request's response body or failure, plus a completion signal.
 */
package unnamed;

/**
 * 加载模板通用回调
 */
public interface TemplateLoadCallback {
    void onLoadSuccess(String response);

    void onLoadError();

    void onLoadComplete();
}
