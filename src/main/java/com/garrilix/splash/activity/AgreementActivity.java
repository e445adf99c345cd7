/*
 * Runs the launch-time user agreement, then starts the app's load and hands off to
 * HomeSplashActivity. initView parses the agreement JSON and schedules the dialog. Accepting it
 * leads either straight to SDK and screen setup or, through checkAndRequestPermissions and request
 * code 1000, to the same setup, and both paths end in startLoading. The AdSwitchConfig created
 * there reports back through the SplashView callbacks: onRequestAd goes home, and onAdError
 * reloads until its retry limit. The flags instanceStateSaved and agreementDialogPending hold the
 * dialog back while state is saved and let onResume show it again.
 */
package com.garrilix.splash.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AgreementBean;
import com.garrilix.common.widget.bar.StripeProgressBar;
import com.garrilix.mvvm.base.BaseNoDbActivity;
import com.garrilix.splash.R;
import com.garrilix.splash.dialog.UserAgreementDialog;
import com.garrilix.splash.viewmodel.AgreementViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdSwitchConfig;
import unnamed.DelayedTask;
import unnamed.EventTracker;
import unnamed.Logger;
import unnamed.MainHandlerHolder;
import unnamed.PreferenceStore;
import unnamed.RewardGate;
import unnamed.SplashView;
import unnamed.TaskScheduler;
import unnamed.AgreementCallback;
import unnamed.ConsentHelper;
import unnamed.ScreenUtils;

public class AgreementActivity extends BaseNoDbActivity<AgreementViewModel> implements SplashView {

    /**
     * Set true in onSaveInstanceState and cleared in onRestoreInstanceState and onResume. While it
     * is true, the delayed dialog task returns early instead of showing a fragment dialog.
     */
    private boolean instanceStateSaved;
    /**
     * The agreement dialog's task bailed out while state was saved; onResume runs it again.
     */
    private boolean agreementDialogPending;
    private String logTag = "JLAgreementActivity";
    /**
     * 自定义权限申请pop
     */
    private PopupWindow tipsPopup;
    /**
     * 加载广告异常重试次数
     */
    private int retryCount;
    /**
     * 用户协议内容
     */
    private AgreementBean agreementBean;
    /**
     * 用户协议dialog
     */
    private UserAgreementDialog agreementDialog;
    private View progressLayout;
    private StripeProgressBar progressBar;
    private TextView descriptionTv;

    /**
     * Runs after a 200 ms delay. The listener is set again on every run, so only the latest
     * AgreementCallback stays attached to the shared dialog instance.
     */
    private void showAgreementDialog() {
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                // With saved state, the pending flag makes onResume retry. If the activity is only
                // finishing or destroyed, the flag becomes false and the dialog is dropped.
                if (instanceStateSaved || isFinishing() || isDestroyed()) {
                    agreementDialogPending = instanceStateSaved;
                    return;
                }
                // If RewardGate refuses, the activity closes without ever showing the agreement.
                if (RewardGate.isAllowed()) {
                    // The dialog instance is reused and shown only when it is not already showing,
                    // so a rerun from onResume does not stack a second copy.
                    if (agreementDialog == null) {
                        agreementDialog = UserAgreementDialog.newInstance();
                        agreementDialog.show(getSupportFragmentManager(), "UserAgreementDialog", agreementBean);
                    } else if (!agreementDialog.isShowing()) {
                        agreementDialog.show(getSupportFragmentManager(), "UserAgreementDialog", agreementBean);
                    }
                    agreementDialog.setListener(new AgreementCallback() {
                        @Override
                        public void onRejected() {
                            finish();
                        }

                        @Override
                        public void onAccepted() {
                            ConsentHelper.record();
                            // When isAgreed already holds after recording consent, the permission
                            // check is skipped. Otherwise checkAndRequestPermissions leads to the
                            // same initSdk, ScreenUtils.init and startLoading steps.
                            if (AppConfig.instance.isAgreed()) {
                                AppConfig.instance.initSdk();
                                ScreenUtils.init(AppConfig.instance.getApplicationContext());
                                startLoading();
                            } else {
                                checkAndRequestPermissions();
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        }, 200);

    }

    /**
     * 显示自定义申请权限提示window
     */
    private void showPermissionTipsPopup() {
        // The popup is anchored to the decor view, so nothing is shown without a window.
        if (getWindow() == null) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.window_permissions_tips, null);
         TextView tipsText = contentView.findViewById(R.id.textTv);
        tipsText.setText("为了能正常读取设备号码，保证您能正常保存图片、视频或者缓存信息到手机上使用，我们会向系统申请“读取手机状态和写入外部存储卡权限”。");
        // The fourth argument makes the popup focusable. The interceptor returns false, so touches
        // are never consumed before the popup's own handling.
        tipsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tipsPopup.setTouchable(true);
        tipsPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        tipsPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        try {
            // Placed top-centre, 50 dp below the top edge. showAtLocation can throw when the decor
            // view is not ready; the error is only printed.
            tipsPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.dpToPx(this, 50.0f));
        }catch (Exception e){
            e.printStackTrace();
        }
        
    }

    private ImageView backgroundImage;
    /**
     * 更新页面背景
     */
    private void updateBackground(){
        // A missing key counts as 1, which picks splash_bg_img; any other stored value picks
        // feed_splash_bg_img.
        boolean isToMainPage=PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1;
        if(backgroundImage==null){
            return;
        }
        if(isToMainPage){
            backgroundImage.setImageResource(R.drawable.splash_bg_img);
        }else{
            backgroundImage.setImageResource(R.drawable.feed_splash_bg_img);
        }

    }

    /**
     * Transparent status bar with dark icons, and white status and navigation bar colours.
     */
    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The views are looked up first because updateBackground, the dialog flow and goToHome all
        // read these fields.
        initImmersionBar();
        progressLayout = findViewById(R.id.progressLay);
        progressBar = findViewById(R.id.progress);
        descriptionTv = findViewById(R.id.desTv);
        backgroundImage = findViewById(R.id.image_bg);
        updateBackground();
        loadAgreement();
        EventTracker.getInstance().track(AppConfig.instance.getApplicationContext(), "count_xieyi");
    }

    @Override
    public int layoutId() {
        return R.layout.activity_agree;
    }

    private void goToHome() {
        // Guards against the delayed load callback arriving after the activity is gone.
        if (isDestroy() || isFinishing()) {
            return;
        }
        updateBackground();
        boolean toMainPage = PreferenceStore.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1;
        // The bar is filled to 100 only on the main-page route with ads enabled; otherwise the
        // screen switches without a progress update.
        if (toMainPage && AppConfig.instance.isAdEnabled()) {
            progressBar.setProgress(100);
            descriptionTv.setText("精彩内容加载中…");
        }
        // Finishes after starting the next screen; overridePendingTransition(0, 0) removes the
        // switch animation.
        startActivity(new Intent(AgreementActivity.this, HomeSplashActivity.class));
        finish();
        overridePendingTransition(0, 0);
        EventTracker.getInstance().track(AppConfig.instance.getApplicationContext(), "count_xieyi_to_home");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag come before super.onCreate, since
        // requestWindowFeature must precede setting any content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 matches the code passed in checkAndRequestPermissions. grantResults is not read, so
        // loading starts whether or not each permission was granted.
        if (requestCode == 1000) {
            AppConfig.instance.initSdk();
            MainHandlerHolder.post(new DelayedTask() {
                @Override
                public void run() {
                    ScreenUtils.init(AppConfig.instance.getApplicationContext());
                }
            });
            // Hides the progress layout, resets the bar to 1 and advances it to 4 after 500 ms.
            if(progressLayout!=null){
                progressLayout.setVisibility(View.GONE);
            }
            if(progressBar!=null){
                progressBar.setProgress(1);

            }
            startLoading();
          // 稍后推进进度条
            TaskScheduler.schedule(new DelayedTask() {
                @Override
                public void run() {
                    if(progressBar!=null){
                        progressBar.setProgress(4);
                    }

                }
            },500);
            Logger.log(logTag, "onRequestPermissionsResult ");
            if(tipsPopup!=null){
                tipsPopup.dismiss();
            }
           
        }
    }

    /**
     * Each call waits 100 ms and then builds a fresh AdSwitchConfig, replacing startupHelper.
     * onAdError retries by calling this again.
     */
    private void startLoading() {
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                if (isDestroy()) {
                    return;
                }
                startupHelper = new AdSwitchConfig(AgreementActivity.this);
                startupHelper.load();
            }
        }, 100);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceStateSaved = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instanceStateSaved = false;
        // The flag is cleared before the call, so a run that bails out again can set it anew.
        if (agreementDialogPending) {
            agreementDialogPending = false;
            showAgreementDialog();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    private AdSwitchConfig startupHelper;
    @Override
    public void onRequestAd(int adSource, String key) {

        goToHome();
    }

    @TargetApi(23)
    public void checkAndRequestPermissions() {
        // 权限组
        List<String> permissionList = new ArrayList<>();

        // Only permissions not yet granted are collected; none, one or both may be requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With nothing to ask for, this follows the same setup as the already-agreed branch of
        // onAccepted.
        if (permissionList.size() == 0) {
            AppConfig.instance.initSdk();
            ScreenUtils.init(AppConfig.instance.getApplicationContext());
            startLoading();
        }else{
           // 申请权限时，弹出提示
            showPermissionTipsPopup();
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            // @TargetApi only silences the API-level lint check; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(permissionArray, 1000);
        }
    }

    /**
     * The string resource is formatted with the app name as its argument and then parsed.
     * Malformed JSON makes Gson throw before the dialog is scheduled.
     */
    private void loadAgreement() {
        // content为字符串类型的json
        String content = getString(R.string.user_agreement, "奇妙乐看");
        // 使用Gson转换
        agreementBean = new Gson().fromJson(content, AgreementBean.class);
        showAgreementDialog();
    }


    @Override
    public void onAdError(String message) {
        // retryCount is never reset. Errors 1 to 3 each restart loading; on the 4th, the count 4
        // exceeds 3 and the app goes home.
        retryCount++;
        if (retryCount > 3) {
            goToHome();
        } else {
            startLoading();
        }
    }
}
