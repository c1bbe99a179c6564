package unnamed;

import android.app.Application;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Starts the outside SDKs the app relies on: Baidu push (its bind result reaches VBGPushReceiver)
 * and Umeng analytics (MobclickAgent.onResume / onPause in the screens).
 */
public class SdkInitializer {
    private static final String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static SdkInitializer instance;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        PushManager.startWork(application, PushConstants.LOGIN_TYPE_API_KEY, BAIDU_PUSH_API_KEY);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(application, UMENG_APP_KEY,
                AppConfig.yingyongbaoChannel));
    }
}
