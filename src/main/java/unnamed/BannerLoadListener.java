/*
 * Listener with three no-argument callbacks for the start, finish and failure of a load.
 */
package unnamed;

public interface BannerLoadListener {

	/**
	 *
	 * <p>接口开始回调函数</p>
	 */
	void onStart();

	/**
	 * 
	 * <p>接口完成回调函数</p>
	 */
	void onFinish();
	
	/**
	 * 
	 * <p>接口失败回调函数</p>
	 */
	void onFailure();
	
}
