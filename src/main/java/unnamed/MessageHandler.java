/*
 * Single-method callback that processes an android.os.Message.
 */
package unnamed;

import android.os.Message;

public interface MessageHandler {
	
	/**
	 * 
	 * <p>消息处理回调接口</p>
	 */
	void handleMessage(Message msg);
	
}
