/*
 * Looks up message handlers by Message.what and removes each entry on lookup, keeping three maps
 * in step: handler by id, name by id, and the id list for each name.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * <p>消息注册表</p>
 */
public class MessageRegistry {

	private static Integer	startId		= 1000;
	private Integer			counter		= 0;

	private Object			lock		= new Object();

	/** 消息处理回调接口容器，键名为消息的what值，内容为消息处理回调接口实现对象 */
	private ConcurrentHashMap<Integer, MessageHandler> handlers  		= new ConcurrentHashMap<Integer, MessageHandler>();
	private ConcurrentHashMap<String, ArrayList<Integer>> idsByName 	= new ConcurrentHashMap<String, ArrayList<Integer>>();
	private ConcurrentHashMap<Integer, String> nameById 				= new ConcurrentHashMap<Integer, String>();
	
	/**
	 * 
	 * <p>取得消息处理回调接口</p>
	 */
	public synchronized MessageHandler takeHandler(Message msg)
	{
		MessageHandler handler = null;
		// An unregistered what returns null without logging.
		if (handlers.containsKey(msg.what))
		{
			handler = handlers.get(msg.what);
			String name = nameById.get(msg.what);
			// The entry is removed only if both handler and name exist and the name still has an
			// id list; otherwise an error is logged, null is returned and all three maps stay
			// untouched.
			if (handler != null && name != null) {
				if (idsByName.containsKey(name)) {
					// Integer.valueOf selects remove(Object), so the id value is removed rather
					// than the element at that index.
					idsByName.get(name).remove(Integer.valueOf(msg.what));
					handlers.remove(msg.what);
					nameById.remove(msg.what);
				} else {
					Logger.error("MessageEntity", "ConcurrentHashMap object is not exist !");
					return null;
				}
			} else {
				Logger.error("MessageEntity", "ConcurrentHashMap object is not exist !");
				return null;
			}
		}
		return handler;
	}
	
}
