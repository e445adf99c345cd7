/*
 * Runs a launch screen that shows a timed fake loading bar, decides whether to load a splash ad,
 * and then routes to the agreement screen, a local web page or the main screen. initView starts
 * the bar by sending message 1002 through the presenter, which comes back to handleMsg. Unless the
 * guide is due, it also builds the ad controller and loads the switch config. onRequestAd starts
 * the ad SDK, and its completion reaches onConfigReady on the UI thread, which checks the splash
 * conditions and loads the ad. The bar reaching 100, an ad dismissal or a failed condition all
 * lead to jumpToNextPage.
 */
package com.garrilix.splash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.ad.msdk.AdSdkLauncher;
import com.garrilix.ad.msdk.presenter.AdListenerRegistry;
import com.garrilix.ad.msdk.presenter.SplashAdPresenter;
import com.garrilix.ad.msdk.presenter.SplashPreloader;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AppConfigBean;
import com.garrilix.common.bean.RtaIsTargetBean;
import com.garrilix.common.widget.bar.StripeProgressBar;
import com.garrilix.mvvm.base.BaseNoDbActivity;
import com.garrilix.splash.R;
import com.garrilix.splash.viewmodel.HomeSplashViewModel;
import com.garrilix.statistics.ReportingConfig;
import com.garrilix.statistics.Statistics;
import com.garrilix.tool.ToolWebActivity;
import com.brivalio.v.show.report.UsageDurationReporter;

import unnamed.AdDismissListener;
import unnamed.AdSwitchConfig;
import unnamed.BackPressHelper;
import unnamed.DelayedTask;
import unnamed.DjxSdkManager;
import unnamed.EventTracker;
import unnamed.PermissionCallback;
import unnamed.PreferenceStore;
import unnamed.ReloadManager;
import unnamed.RtaTargetChecker;
import unnamed.SplashAdCache;
import unnamed.SplashAdController;
import unnamed.SplashPresenter;
import unnamed.SplashView;
import unnamed.TaskScheduler;
import unnamed.ToastMessenger;

@Route(path = "/library_mvvm/HomeSplashActivity")
public class HomeSplashActivity extends BaseNoDbActivity<HomeSplashViewModel>
        implements SplashPresenter.PresenterView, SplashView, PermissionCallback, AdDismissListener {

    private TextView descriptionTv, skipTv, userIdTv;
    private StripeProgressBar progressBar;
    private RelativeLayout progressLayout;
    private FrameLayout adContainer;
    private String logTag = "JLHomeSplashPresenter";
    /**
     * Presenter that sends delayed messages back into handleMsg. It is set to null in onDestroy so
     * that updateProgress and finishProgress stop scheduling ticks.
     */
    private SplashPresenter handler = new SplashPresenter(this);
    /**
     * Delay in milliseconds before the next progress tick; updateProgress sets it again after
     * every step.
     */
    private int intervalTime = 100;
    /**
     * Simulated progress from 0 to 100; reaching 100 ends the screen.
     */
    private int progress;
    /**
     * Counts every ad error. It is reset in initView, and the third error that is not one of the
     * named ones exits the app.
     */
    private int errorCount;

    private ImageView bgImage;

    /**
     * Taken from the intent extra; when true, checkSplashConditions skips the isSplashEnabled
     * check.
     */
    private boolean fromBackground;
    /**
     * Read from preferences with a default of true; when set, no ad is loaded and jumpToNextPage
     * opens AgreementActivity.
     */
    private boolean showGuide;

    private AdSwitchConfig splashDataManager;
    private SplashAdController splashAdController;

    /**
     * Set once an ad load starts so that onConfigReady does not run the checks and load again.
     */
    private boolean adRequested;
    /**
     * Set by the "exit" ad error so jumpToNextPage does nothing while the app is shutting down;
     * onConfigReady clears it.
     */
    private boolean exiting;
    /**
     * This screen's callback on the shared ad cache, dropped again in onDestroy.
     */
    private SplashAdCache.SplashAdCallback adCacheCallback;
    private RtaTargetChecker rtaTargetChecker;

    private void updateProgress(int progress) {
        Log.e("777777", "updateProgress-progress:" + progress);
        Log.e("777777", "isDestroy():" + isDestroy());
        if (isDestroy() || descriptionTv == null || progressBar == null || progressLayout == null) {
            return;
        }
        // Up to 80 the step is +5 from an even value and +4 from an odd one, then +1. Starting at
        // 0 the values run 5, 9, 13 … 77, 81, and then 82, 83 … 100.
        int nextProgress = (this.progress <= 80) ? (progress % 2 == 0 ? progress + 5 : progress + 4) : progress + 1;
        this.progress = nextProgress;
        if (nextProgress >= 100) {
            finishProgress();
            jumpToNextPage();
        } else {
            // Preference value 1, the default, shows a literal loading text; any other value shows
            // the feed text resource.
            boolean mainFlag = PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1;
            descriptionTv.setText(mainFlag ? "正在加载资源数据…" : getString(R.string.feed_start_page_loading_text));
            progressBar.setProgress(nextProgress);
            // The progress slows down as it approaches the end
            if (this.progress < 10) {
                // Ticks are 50 ms below 10 and 100 ms up to 86. Values 87–88 wait 1000 ms, 89–96
                // wait 3000 ms, and 97–98 wait 10000 ms, so the last stretch from 87 to 100 takes
                // about 56 seconds.
                intervalTime = 50;
            } else if (this.progress < 30) {
                intervalTime = 100;
            } else if (this.progress < 60) {
                intervalTime = 100;
            } else if (this.progress < 85) {
                intervalTime = 100;
            } else if (this.progress < 87) {
                intervalTime = 100;
            } else if (this.progress < 89) {
                intervalTime = 1000;
            } else if (this.progress < 94) {
                intervalTime = 3000;
            } else if (this.progress < 97) {
                intervalTime = 3000;
            } else if (this.progress < 99) {
                // At 99 no branch matches, so the 10000 ms delay set at 98 is used again.
                intervalTime = 10000;
            }
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1002, intervalTime);
            }
        }
    }

    /**
     * The checker reports back through onRtaSuccess or onRtaFailed, and both open MainActivity.
     * The checker is created in onResume, so before the first resume this goes straight to the
     * main screen.
     */
    private void goRtaOrMain() {
        if (!AdSwitchConfig.instance.isRta_is_tx() && rtaTargetChecker != null) {
            rtaTargetChecker.start();
        } else {
            goToMainActivity();
        }
    }

    /**
     * Completion callback passed to AdSdkLauncher.init. The code and message are only logged, and
     * the view work is posted with runOnUiThread so it runs on the main thread whichever thread
     * calls back.
     */
    private void onInitFinished(int code, String message) {
        Log.d("GMAd-Init", "next() called with: code = [" + code + "], msg = [" + message + "]");
        if (isDestroy()) {
            return;
        }
        runOnUiThread(this::onConfigReady);
    }

    /**
     * Preference value 1 picks the splash background, colours and progress drawable, and any other
     * value picks the feed set. Only bgImage is null-checked; descriptionTv and progressBar are
     * looked up earlier in initView.
     */
    private void refreshSplashStyle() {
        boolean mainFlag = (PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1);
        if (bgImage == null) {
            return;
        }
        if (mainFlag) {
            bgImage.setImageResource(R.drawable.splash_bg_img);
            descriptionTv.setTextSize(13.0f);
            descriptionTv.setText(getString(R.string.start_page_loading_text));
            descriptionTv.setTextColor(getColor(R.color.splash_text_color));
            descriptionTv.getPaint().setFakeBoldText(true);
            progressBar.setProgressImage(AppCompatResources.getDrawable(this, R.drawable.splash_progress_foreground));
            progressBar.setProgressBackground(getColor(R.color.splash_progress_background_color));
        } else {
            bgImage.setImageResource(R.drawable.feed_splash_bg_img);
            descriptionTv.setTextSize(13.0f);
            descriptionTv.setText(getString(R.string.feed_start_page_loading_text));
            descriptionTv.setTextColor(getColor(R.color.feed_splash_text_color));
            descriptionTv.getPaint().setFakeBoldText(true);
            progressBar.setProgressImage(AppCompatResources.getDrawable(this, R.drawable.feed_splash_progress_foreground));
            progressBar.setProgressBackground(getColor(R.color.feed_splash_progress_background_color));
        }
    }

    /**
     * The checks run in order and the first one that fails ends the flow without an ad. For
     * example, value 1 with the store switch off goes straight to the next page. Values other than
     * 0 and 1 skip both switch checks.
     */
    private void checkSplashConditions() {
        int toMain = PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1);
        if (toMain == 1 && !AdSwitchConfig.instance.isStoreKpSwitch()) {
            jumpToNextPage();
            return;
        }
        if (toMain == 0 && !AdSwitchConfig.instance.isXxlKpSwitch()) {
            jumpToNextPage();
            return;
        }
        if (!AdSwitchConfig.instance.getIs_today_need_splash()) {
            jumpToNextPage();
            return;
        }
        if (AppConfig.instance.isSplashDisabled()) {
            jumpToNextPage();
            return;
        }
        if (!fromBackground && !AppConfig.instance.isSplashEnabled()) {
            jumpToNextPage();
            return;
        }
        // This is the only path that closes the screen without routing anywhere.
        if (toMain == 0 && AppConfig.instance.isExitRequested()) {
            finish();
            return;
        }
        // The controller exists only when the guide is not shown, so guide launches never load an
        // ad here.
        if (splashAdController != null) {
            adRequested = true;
            splashAdController.load();
            AppConfig.instance.setSplashShowing(true);
            EventTracker.getInstance().track(AppConfig.instance.getApplicationContext(), "count_splash_load");
        }
    }

    /**
     * A fresh AdSwitchConfig is built on each call; onAdError also calls this to retry.
     */
    private void startAdLoader() {
        splashDataManager = new AdSwitchConfig(this);
        splashDataManager.load();
    }

    @Override
    public void handleMsg(Message msg) {
        Log.e(logTag, "msg = " + msg.what + " INTERVAL_TIME = " + intervalTime);
        if (msg.what == 1002) {
            updateProgress(this.progress);
        }
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).statusBarColor("#ffffff").navigationBarColor("#ffffff").init();
    }

    @Override
    public int layoutId() {
        return R.layout.home_splash_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        fromBackground = getIntent().getBooleanExtra("is_from_background", false);
        Log.d(logTag, " initView");
        initImmersionBar();
        adContainer = findViewById(R.id.ad_splash_content);
        descriptionTv = findViewById(R.id.desTv);
        skipTv = findViewById(R.id.skip_tv);
        progressBar = findViewById(R.id.progress);
        progressLayout = findViewById(R.id.progressLay);
        userIdTv = findViewById(R.id.tv_user_id);
        progressBar.setMax(100);
        // First tick; onResume sends another only if none is pending.
        handler.sendEmptyMessage(1002);
        showGuide = PreferenceStore.getBoolean("KEY_SHOW_GUIDE", true);
        errorCount = 0;
        bgImage = findViewById(R.id.image_bg);
        // Called after all the views are found, because refreshSplashStyle uses descriptionTv and
        // progressBar without null checks.
        refreshSplashStyle();
        if (showGuide) {
            jumpToNextPage();
        } else {
            EventTracker.getInstance().track(AppConfig.instance.getApplicationContext(), "count_splash");
            splashAdController = new SplashAdPresenter(this, adContainer, this, skipTv);
            startAdLoader();
        }
    }

    private void initAdSdks() {
        if (!AppConfig.instance.isAgreed()) {
            SplashPreloader.preloadSplash(this);
            AdListenerRegistry.register(this);
        }
    }

    /**
     * Returns early after destruction or during an exit, so later calls from the bar, an ad
     * dismissal or a config callback do nothing.
     */
    private void jumpToNextPage() {
        if (isDestroy() || exiting) {
            return;
        }
        // When other activities sit below this one, the screen simply closes with no animation and
        // does not route anywhere.
        if (!isTaskRoot()) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        if (showGuide) {
            Intent intent = new Intent(this, AgreementActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
            // Waits 100 ms if DjxSdkManager reports success and 2000 ms otherwise. The task checks
            // isDestroy again because the activity may be gone by the time it runs.
            TaskScheduler.schedule(new DelayedTask() {
                @Override
                public void run() {
                    if (isDestroy()) {
                        return;
                    }
                    if (PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1) {
                        // Preference value 1 opens the bundled HTML page; other values go to the
                        // main screen, through the RTA check when the zfb switch is on.
                        ToolWebActivity.jump(HomeSplashActivity.this, "file:///android_asset/h5/index.html");
                        finish();
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                    } else {
                        if (!AdSwitchConfig.instance.isZfb_rta_switch()) {
                            goToMainActivity();
                        } else {
                            goRtaOrMain();
                        }
                    }
                }
            }, DjxSdkManager.initSuccess ? 100L : 2000L);
        }
    }

    /**
     * Fills the bar, hides it and clears every pending presenter message so no further ticks
     * arrive. The shared ad cache also calls this when its ad finishes.
     */
    private void finishProgress() {
        if (isDestroy() || descriptionTv == null || progressBar == null || progressLayout == null) {
            return;
        }
        progressBar.setProgress(100);
        progressLayout.setVisibility(View.GONE);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    /**
     * Shows the uid from the switch config for one second, and only when it is non-empty.
     */
    private void showUserId() {
        if (userIdTv == null || isDestroy()) {
            return;
        }
        AppConfigBean.UserDataBean userData = AdSwitchConfig.instance.getUserData();
        if (userData == null || TextUtils.isEmpty(userData.getUid())) {
            return;
        }
        userIdTv.setVisibility(View.VISIBLE);
        userIdTv.setText(userData.getUid());
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                if (isDestroy() || userIdTv == null) {
                    return;
                }
                userIdTv.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    /**
     * Runs after ad SDK init. It refreshes the style in case the preference changed, and
     * adRequested keeps the checks and the preload from running twice.
     */
    private void onConfigReady() {
        refreshSplashStyle();
        if (!adRequested) {
            checkSplashConditions();
            initAdSdks();
        }
        exiting = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before the content view is set, so the window is
        // configured before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Log.d(logTag, " 重新创建splash");
        // Relaunched on top of an existing task: just close
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.d(logTag, " 重新创建splash1111");
            finish();
            return;
        }
        // The callback is kept in a field so that onDestroy removes the same instance from the
        // shared cache. onTimeout does nothing.
        SplashAdCache.instance.setCallback(adCacheCallback = new SplashAdCache.SplashAdCallback() {
            @Override
            public void onFinished() {
                finishProgress();
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, and the null lets the progress methods skip any late work.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        AppConfig.instance.setSplashShowing(false);
        SplashAdCache.instance.removeCallback(adCacheCallback);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Consuming BACK keeps the user from leaving the splash screen with the back key.
        if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(code, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending tick freezes the bar while the screen is paused; onResume starts it
        // again.
        if (handler.hasMessages(1002)) {
            handler.removeMessages(1002);
        }
        if (splashAdController != null) {
            splashAdController.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!handler.hasMessages(1002)) {
            handler.sendEmptyMessage(1002);
        }
        // Created here, so goRtaOrMain uses the checker only after the first resume.
        if (rtaTargetChecker == null) {
            rtaTargetChecker = new RtaTargetChecker(this);
        }
        if (splashAdController != null) {
            splashAdController.resume();
        }
        // If the shared cache already holds an ad, the presenter is marked ready. It shows the ad
        // right away if mediation is ready, and otherwise runs the condition checks, which may
        // start a load. The cast relies on splashAdController being the SplashAdPresenter built in
        // initView.
        CSJSplashAd ad = SplashAdCache.instance.getCachedAd();
        if (ad != null) {
            ((SplashAdPresenter) splashAdController).adReady = true;
            if (ad.getMediationManager().isReady()) {
                ((SplashAdPresenter) splashAdController).showAd(ad);
            } else {
                checkSplashConditions();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashAdController != null) {
            splashAdController.stop();
        }
    }

    @Override
    public void onRequestAd(int adSource, String key) {
        UsageDurationReporter.INSTANCE.start();
        // Sets the statistics reporting interval from the switch config before the ad SDK starts.
        Statistics.Companion.getInstance().setConfig(
                new ReportingConfig(AdSwitchConfig.instance.getReporting_interval())
        );
        showUserId();
        String groupKey = AdSwitchConfig.instance.getLiuliang_group_key();
        String groupValue = AdSwitchConfig.instance.getLiuliang_group_value();
        // The traffic-group key and value from the switch config go to the SDK, and onInitFinished
        // continues the flow when it is done.
        AdSdkLauncher.init(AppConfig.instance, groupKey, groupValue,
                this::onInitFinished, false);
    }

    /**
     * Either RTA outcome opens MainActivity; the result itself is not read.
     */
    @Override
    public void onRtaSuccess(@Nullable RtaIsTargetBean result) {
        if (isDestroy()) {
            return;
        }
        goToMainActivity();
    }

    @Override
    public void onRtaFailed(@NonNull String msg) {
        if (isDestroy()) {
            return;
        }
        goToMainActivity();
    }

    @Override
    public void onAdSkipped() {
    }

    @Override
    public void onAdDismiss() {
        // The ad closing is one of the paths to the next page, together with the bar reaching 100.
        jumpToNextPage();
    }

    @Override
    public void onAdError(String message) {
        Log.e("devtag", "errMsg:" + message);
        // The SDK is released on every error, before the destroyed check.
        AdSdkLauncher.release(AppConfig.instance, null, false);
        if (isDestroy()) {
            return;
        }
        // Counted before the message is checked, so the named messages also use up retries. For
        // example, "reLoad" and then two plain errors reach 3 and exit.
        errorCount++;
        // "exit" sets exiting so no navigation happens, shows a toast and exits the app after 2000
        // ms.
        if ("exit".equals(message)) {
            exiting = true;
            ToastMessenger.show("您已成功注销账号，感谢您的使用！");
            TaskScheduler.schedule(new DelayedTask() {
                @Override
                public void run() {
                    if (isDestroy()) {
                        return;
                    }
                    BackPressHelper.getInstance().exitApp();
                }
            }, 2000L);
        } else if (TextUtils.equals("YDFailExit", message)) {
            // Exits after 2000 ms like "exit", but shows no toast and leaves navigation allowed.
            TaskScheduler.schedule(new DelayedTask() {
                @Override
                public void run() {
                    if (isDestroy()) {
                        return;
                    }
                    BackPressHelper.getInstance().exitApp();
                }
            }, 2000L);
        } else if ("reLoad".equals(message)) {
            // Resets through ReloadManager and then reloads the switch config.
            ReloadManager.getInstance().reload();
            startAdLoader();
        } else {
            // Counts 1 and 2 reload the config again, and count 3 shows the message and exits
            // after 2000 ms.
            if (errorCount < 3) {
                startAdLoader();
            } else {
                ToastMessenger.show(message);
                TaskScheduler.schedule(new DelayedTask() {
                    @Override
                    public void run() {
                        if (isDestroy()) {
                            return;
                        }
                        BackPressHelper.getInstance().exitApp();
                    }
                }, 2000L);
            }
        }
    }
}
