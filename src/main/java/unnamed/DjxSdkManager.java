package unnamed;

import android.app.Application;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXUpdate;
import com.garrilix.djx.DjxSdkStarter;
import org.greenrobot.eventbus.EventBus;

public final class DjxSdkManager {
    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built object.
     */
    private static volatile DjxSdkManager instance;
    public static volatile boolean initSuccess;

    private DjxSdkManager() {}

    public static DjxSdkManager getInstance() {
        if (instance == null) {
            synchronized (DjxSdkManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new DjxSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts failed starts in the current sequence; it is reset once a final result is reported,
     * so a later init call gets three fresh retries.
     */
    int retryCount = 0;

    public void init(Application application) {
        InitConfig config = new InitConfig("YOUR_APP_ID", "示例频道");
        config.setUriConfig(0);
        config.setAbEnable(true);
        config.setAutoStart(true);
        // Analytics logging is set up before the SDK settings are loaded and the start is
        // requested.
        AppLog.init(application, config);
        DjxSdkStarter.loadSettings(application, "SDK_Setting_5446257.json");
        DjxSdkStarter.start(new DJXSdk.StartListener() {
            @Override
            public void onStartComplete(boolean isSuccess, String message) {
                Log.d("DPHolder", "onStartComplete() called with: isSuccess = [" + isSuccess + "], message = [" + message + "]");
                // On failure, re-run the whole init up to 3 times, 2 seconds apart
                if (!isSuccess && retryCount < 3) {
                    retryCount++;
                    // After three retries retryCount is 3, so a fourth failure falls to the else
                    // branch and reports false.
                    MainHandlerHolder.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(application);
                        }
                    }, 2000);
                } else {
                    retryCount = 0;
                    DjxSdkManager.initSuccess = isSuccess;
                    // Subscribers get one result event per init sequence, only after the retries
                    // end.
                    EventBus.getDefault().post(new InitResultEvent(isSuccess));
                    Log.e("DPHolder", "init result=" + isSuccess + " message = " + message + " initIsSuccess = " + initSuccess);
                }
            }
        });
        DJXUpdate.setPersonalRec(false, null);
    }

}
