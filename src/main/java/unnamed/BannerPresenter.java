/*
 * Presenter contract: load banners from a URL and release held references.
 */
package unnamed;

public interface BannerPresenter {
    void load(String bannerUrl);

    void release();
}
