/*
 * Runs the launch screen and drives game startup. On first run it copies the packaged assets,
 * unzips them and records the installed version in the "config" preferences, then checks for
 * updates, downloads and unzips any new resources, and finally starts EgretNative. Each step
 * reports through the IProgress callbacks, and onDone starts the next step based on the CtrlEnum
 * type, so the steps run in that fixed order. Login combines SJoyMSDK with an HTTP request whose
 * accepted JSON reply is kept in Constants.platformData before the engine enters the game. Payment
 * and role events from the game go to SJoyMSDK as string maps, and every lifecycle callback is
 * passed on to the SDK.
 */
package com.galtania.xxsgz.rastar_egret;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtania.xxsgz.rastar_egret.core.Constants;
import com.galtania.xxsgz.rastar_egret.core.CtrlEnum;
import com.galtania.xxsgz.rastar_egret.ctrl.CheckUpdateControl;
import com.galtania.xxsgz.rastar_egret.ctrl.CopyAssetsControl;
import com.galtania.xxsgz.rastar_egret.ctrl.DownloadControl;
import com.galtania.xxsgz.rastar_egret.ctrl.IProgress;
import com.galtania.xxsgz.rastar_egret.ctrl.ZipControl;
import com.galtania.xxsgz.rastar_egret.util.HttpParam;
import com.galtania.xxsgz.rastar_egret.util.HttpRequest;
import com.galtania.xxsgz.rastar_egret.view.MaskImage;
import com.dalterio.msdk.SJoyMSDK;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The copy, unzip, update and download controls all receive this activity, which implements
 * IProgress for their reports and OnNotchCallBack for NotchTools.
 */
public class LaunchActivity extends CheckPermissionsActivity implements OnNotchCallBack, IProgress {

    private RelativeLayout rootLayout = null;
    private FrameLayout egretViewLayout = null;
    private FrameLayout loadProgress = null;
    private EgretNative egretNative = null;
    private RelativeLayout loadLayout = null;
    private MaskImage progressBar = null;
    private TextView textView = null;
    private ImageButton imageButton = null;

    private Timer timer = null;
    /**
     * Simulated login progress: each timer tick adds 2, and the value wraps back to 0 once it
     * reaches 100.
     */
    private int timerPro = 1;
    private TimerTask timerTask;

    private ZipControl zipControl;
    /**
     * True once an engine start has been triggered. tryUserLogin and requestLogin check it, and
     * restartEgret clears it while the old engine is torn down.
     */
    private boolean egretNativeInitialed = false;

    /**
     * Mirrors the "sp_initial" preference: false until the first copy and unzip of the packaged
     * assets has finished.
     */
    private boolean isInitialed = false;

    private SharedPreferences sharedPreferences = null;

    private SJoyMsdkCallbackImpl mSJoyMsdkCallback;
    private Toast mToast;

    /**
     * Base text of the current progress step; onProgress appends the percentage to it.
     */
    private String msg;
    /**
     * Last percentage shown, so a repeated value skips the UI post. For example, 37 of 200 gives
     * 18, and a second report of 18 is ignored.
     */
    private int curPercent;

    /**
     * Makes initialPackAssets start the asset pipeline only once, even if it is invoked again.
     */
    private boolean isCheckPermiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // A translucent status bar lets content extend under it; onNotchPropertyCallback then
        // pushes the game and loading layouts down by the notch margin.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        rootLayout = findViewById(R.id.rootLayout);
        // Keeps the screen awake for as long as the root view is shown, including during long copy
        // and download steps.
        rootLayout.setKeepScreenOn(true);

        egretViewLayout = findViewById(R.id.egretViewLayout);
        // The engine is created here because onResume calls egretNative.resume, so it must exist
        // before the first resume.
        egretNative = new EgretNative(this);

        loadLayout = findViewById(R.id.loadLayout);
        loadProgress = findViewById(R.id.loadProgress);

        Typeface customFont = Typeface.createFromAsset(getAssets(),"linlong_micro.ttf");
        textView = findViewById(R.id.txtMsg);
        textView.setTypeface(customFont);

        progressBar = findViewById(R.id.progress);

        imageButton = findViewById(R.id.imageButton);
        // The login button stays hidden until tryUserLogin shows it; a click opens the SDK login
        // and hides the button again.
        imageButton.setVisibility(View.INVISIBLE);
        imageButton.setOnClickListener(view -> {
            SJoyMSDK.getInstance().userLogin(LaunchActivity.this);
            imageButton.setVisibility(View.INVISIBLE);
        });

        resetImgLay();

        NotchTools.getFullScreenTools().showNavigation(false).fullScreenUseStatusForActivityOnCreate(this,this);

        hideNavigationBar();

        // Loaded before requestPermission so that initialPackAssets and onDone can read and write
        // the stored flags.
        sharedPreferences=getSharedPreferences("config", Context.MODE_PRIVATE);

        initialSDK();

        requestPermission();
    }

    /**
     * Scales the progress images to a 672 x 1120 design size using integer arithmetic. On a 1080 x
     * 1920 screen the bar becomes 1080*550/672 = 883 wide and 1920*37/1120 = 63 high, with a
     * bottom margin of 1920*80/1120 = 137.
     */
    private void resetImgLay(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ImageView progress_bg = findViewById(R.id.progress_bg);
        ViewGroup.LayoutParams layoutParams = progress_bg.getLayoutParams();
        layoutParams.width = Math.round(dm.widthPixels * 550 / 672);
        layoutParams.height = Math.round(dm.heightPixels * 37 / 1120);
        progress_bg.setLayoutParams(layoutParams);

        ImageView progress_box = findViewById(R.id.progress_box);
        ViewGroup.LayoutParams layoutParams2 = progress_box.getLayoutParams();
        layoutParams2.width = Math.round(dm.widthPixels * 550 / 672);
        layoutParams2.height = Math.round(dm.heightPixels * 37 / 1120);
        progress_box.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = progressBar.getLayoutParams();
        layoutParams3.width = Math.round(dm.widthPixels * 550 / 672);
        layoutParams3.height = Math.round(dm.heightPixels * 37 / 1120);
        progressBar.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams)loadProgress.getLayoutParams();
        layoutParams4.bottomMargin = Math.round(dm.heightPixels * 80 / 1120);
        loadProgress.setLayoutParams(layoutParams4);
    }

    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        NotchTools notchTools = NotchTools.getFullScreenTools();
        // The notch height is only logged; the margin actually applied comes from notchProperty.
        int notchSafeHeight = notchTools.getNotchHeight(getWindow());
        Log.d(Constants.LOG_TAG, "notchHeight ------> : " + notchSafeHeight);

        // The same top margin goes to both the game view and the loading overlay so they stay
        // aligned below the notch.
        int marginTop =notchProperty.getMarginTop();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) egretViewLayout.getLayoutParams();
        layoutParams.topMargin = marginTop;
        egretViewLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) loadLayout.getLayoutParams();
        layoutParams2.topMargin = marginTop;
        loadLayout.setLayoutParams(layoutParams2);
    }

    @Override
    protected void initialPackAssets(){
        if(isCheckPermiss){
            return;
        }
        isCheckPermiss = true;

        // With no stored flag, the app is treated as a first install and the packaged zip is
        // copied; otherwise the app goes straight to the update check.
        isInitialed = sharedPreferences.getBoolean(Constants.SP_INITIAL, false);

        if(!isInitialed) {
            CopyAssetsControl copyAssetsControl = new CopyAssetsControl(this);
            copyAssetsControl.tryToCopyZip();
        }else{
            checkUpdate();
        }
    }

    protected void checkUpdate(){
        // Defaults to 1 when no version has been stored yet; the UNZIP_ASSETS step stores
        // Constants.curVersion.
        int curVersion = sharedPreferences.getInt(Constants.SP_VERSION, Constants.DEFAULT_VERSION);

        CheckUpdateControl checkUpdateControl = new CheckUpdateControl(LaunchActivity.this, curVersion);
        checkUpdateControl.checkUpdate();
    }

    public void restartEgret(){
        // An attached loading overlay means a restart is already under way, so repeated calls are
        // ignored.
        if(loadLayout.getParent() != null){
            return;
        }
        egretNative.exitGame();
        egretNativeInitialed = false;

        // The loading overlay is put back over the game while the new engine starts.
        rootLayout.addView(loadLayout);

        // The new engine is created in a later message on this thread's looper rather than inline,
        // right after exitGame.
        new Handler().post(() -> {
            egretNative = new EgretNative(LaunchActivity.this);
            egretNativeInitialed = true;
            egretNative.startEgretNative();
        });
    }

    public void addEgretLayout(){
        // Attaches the engine view only once, since adding a view that already has a parent
        // throws.
        if(egretNative.getRootFrameLayout().getParent() == null){
            egretViewLayout.addView(egretNative.getRootFrameLayout());
        }

        if(loadLayout.getParent() == null){
            rootLayout.addView(loadLayout);
        }

        // With no login data yet, the progress bar is hidden; once platformData exists, the
        // simulated login progress runs instead.
        if(Constants.platformData == null){
            loadProgress.setVisibility(View.INVISIBLE);
        }else{
            loginProgress();
        }
    }

    public void loginProgress(){
        // A non-null timer means the animation is already running, so no second timer is started.
        if(timer != null){
            return;
        }

        loadProgress.setVisibility(View.VISIBLE);

        initialProgress("初始化玩家数据");

        if (timer == null) {
            timer = new Timer();
        }

        timerPro = 0;

        if(timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 100 ms, so one full 0-to-100 sweep takes
                    // about five seconds; onProgress posts the UI work to the main thread.
                    if (timerPro >= 100) {
                        timerPro = 0;
                    }
                    onProgress(timerPro += 2, 100);
                }
            };
        }
        timer.schedule(timerTask, 0, 100);
    }

    public void removeLoadLayout(){
        // Cancelling and clearing both fields lets loginProgress start a fresh animation later.
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }

        // The 500 ms delay keeps the overlay visible briefly before it is removed; the Handler
        // binds to the calling thread's looper.
        new Handler().postDelayed(() -> rootLayout.removeView(loadLayout), 500);
    }

    @Override
    public void initialProgress(String tip) {
        msg = tip;
        // The text update is posted through mHandler because callers may be on a worker thread.
        mHandler.post(() -> textView.setText(tip));
    }

    @Override
    public void onProgress(long cur, long total) {
        // Multiplying by 100l keeps the arithmetic in long before the division: 150 of 300 gives
        // 50.
        int percent = (int)(100l * cur / total);
        if(percent == curPercent){
            return;
        }
        curPercent = percent;
        mHandler.post(() -> {
            textView.setText(msg + "(" + curPercent +"%)");
            progressBar.setProgress(curPercent);
        });
    }

    @Override
    public void onError(CtrlEnum type, String msg) {
        // A failed step goes straight into the game, as a given-up download does; the stored
        // version stays, so the next launch tries the update again.
        Log.d(Constants.LOG_TAG, msg);
        startGame();
    }

    protected void unZipAssets(){
        if(zipControl == null){
            zipControl = new ZipControl(LaunchActivity.this);
        }

        zipControl.tryUnZipAssets();

    }

    protected void downloadAssets(){
        DownloadControl downloadControl = new DownloadControl(LaunchActivity.this);
        downloadControl.tryDownloadGameRes();
    }

    @Override
    public void onDone(CtrlEnum type) {
        // The bar is forced to 100% before the next step resets its text.
        onProgress(100, 100);
        switch (type){
            // First-run chain: copy, then unzip.
            case COPY_ASSETS:
                Log.d(Constants.LOG_TAG, "资源拷贝完毕");
                unZipAssets();
                break;
            case UNZIP_ASSETS:
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The current version is saved after every unzip, before the branch below decides
                // the next step.
                editor.putInt(Constants.SP_VERSION, Constants.curVersion);
                editor.commit();

                Log.d(Constants.LOG_TAG, "资源解压完毕");
                // First unzip finished: the install is marked as initialised, then the update
                // check starts, which leads back here after any download.
                if(!isInitialed){
                    isInitialed = true;
                    editor.putBoolean(Constants.SP_INITIAL, true);
                    editor.commit();

                    checkUpdate();
                }else{
                    // While Constants.needToUpdate is still set, unzipping runs again; otherwise
                    // the engine starts.
                    if(Constants.needToUpdate) {
                        unZipAssets();
                    }else{
                        startGame();
                    }
                }
                break;
            case CHECK_UPDATE:
                Log.d(Constants.LOG_TAG, "资源检测更新");
                // An available update is downloaded, and its completion (DOWNLOAD) leads to
                // another unzip.
                if(Constants.needToUpdate){
                    downloadAssets();
                }else{
                    startGame();
                }
                break;
            case DOWNLOAD:
                Log.d(Constants.LOG_TAG, "资源下载");
                unZipAssets();
                break;
        }
    }

    private void startGame(){
        egretNativeInitialed = true;
        // Login prompt and engine start run on the UI thread because onDone and onError may be
        // called from a worker thread.
        runOnUiThread(() -> {
            tryUserLogin();
            egretNative.startEgretNative();
        });
    }

    public void tryUserLogin(){
        // The login button appears only when both the SDK reports a login and the engine has been
        // started.
        if(mSJoyMsdkCallback.sdkIsLogin && egretNativeInitialed){
            Log.d(Constants.LOG_TAG, "SDK登陆");
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    public void initialSDK(){
        // The callback object is kept because tryUserLogin reads its sdkIsLogin flag.
        mSJoyMsdkCallback = new SJoyMsdkCallbackImpl(this);

        //初始化SDK
        SJoyMSDK.getInstance().doInit(this, Constants.APPKEY, mSJoyMsdkCallback);
    }

    /**
     * Created while the activity is constructed on the main thread, so posts through it run on the
     * UI thread.
     */
    final Handler mHandler = new Handler();

    public void userSwitch(){
        SJoyMSDK.getInstance().userSwitch(LaunchActivity.this);
        // Clearing platformData makes the next addEgretLayout hide the progress bar until login
        // completes again.
        Constants.platformData = null;
        restartEgret();
    }

    public void requestLogin(){
        // The progress animation is shown only once the engine has started; the request is sent in
        // either case.
        if(egretNativeInitialed){
            loginProgress();
        }
        HttpParam httpParam = new HttpParam();

        String appID = SJoyMSDK.getInstance().getAppConfig(LaunchActivity.this).getApp_id();
        String cchId = SJoyMSDK.getInstance().getAppConfig(LaunchActivity.this).getCch_id();

        httpParam.addParam("appId", appID);
        httpParam.addParam("cchId", cchId);
        // For example, appId 10 and cchId 3 give channelUID "android_xh_10_3".
        httpParam.addParam("channelUID", Constants.CHANNEL + "_"
                +  appID
                + "_"
                + cchId);

        httpParam.addParam("access_token", Constants.access_token);

        HttpRequest httpRequest = new HttpRequest(LaunchActivity.this);
        // The request is tagged "login" to tell its reply apart from the "charge" request.
        httpRequest.execute(Constants.LOGIN_URL + Constants.LOGIN_CONTROL + "login", httpParam.getQueryString(), "login");
    }

    public void callbackLogin(String platformData){
        try {
            JSONObject jObj = new JSONObject(platformData);

            // Code 1 means success. If an earlier, different login reply exists (for example after
            // a user switch), the engine start is called again before the new data is stored and
            // the game is entered.
            int code = jObj.getInt("code");
            if(code == Constants.SUCCESS){
                if(Constants.platformData != null && !Constants.platformData.equals(platformData)){
                    egretNative.startEgretNative();
                }
                Constants.platformData = platformData;
                egretNative.tryEnterGame();
            }else{
                // A non-success code or unparsable JSON sends the login request again, a second
                // later.
                Log.d(Constants.LOG_TAG, "login error:" + jObj.getString("msg"));
                mHandler.postDelayed(this::requestLogin, 1000);
            }
        } catch (JSONException e) {
            Log.d(Constants.LOG_TAG, "login error:" + platformData);
            mHandler.postDelayed(this::requestLogin, 1000);
        }
    }

    public void requestCharge(String money, String openid, String serverId, String serverName, String playerId
            , String roleLevel, String roleName, String subject, String channelUID){
        HttpParam httpParam = new HttpParam();

        // All charge fields go out as one query string tagged "charge"; callbackCharge turns the
        // reply into an SDK payment.
        httpParam.addParam("money", money);
        httpParam.addParam("openid", openid);
        httpParam.addParam("serverID", serverId);
        httpParam.addParam("serverName", serverName);
        httpParam.addParam("playerId", playerId);
        httpParam.addParam("roleLevel", roleLevel);
        httpParam.addParam("roleName", roleName);
        httpParam.addParam("subject", subject);
        httpParam.addParam("channelUID", channelUID);

        HttpRequest httpRequest = new HttpRequest(LaunchActivity.this);
        httpRequest.execute(Constants.LOGIN_URL + Constants.LOGIN_CONTROL + "charge", httpParam.getQueryString(), "charge");
    }

    public void callbackCharge(String jsonData){
        try {
            JSONObject jObj = new JSONObject(jsonData);

            HashMap<String, String> payInfos = new HashMap<>();
            // Integer division: a money value of 600 gives "6", and 650 also gives "6".
            String yuan = String.valueOf(jObj.getInt("money") / 100);
            payInfos.put("money", yuan);
            payInfos.put("order_no", jObj.getString("orderNo"));
            // Takes the second "_"-separated part of subject, so "a_b" gives "b"; a subject
            // without "_" throws and is caught below.
            payInfos.put("order_name", jObj.getString("subject").split("_")[1]);
            payInfos.put("order_ext", "");
            payInfos.put("role_id", jObj.getString("playerId"));
            payInfos.put("role_name", jObj.getString("roleName"));
            payInfos.put("role_level", jObj.getString("roleLevel"));
            payInfos.put("server_id", jObj.getString("serverID"));
            payInfos.put("server_name", jObj.getString("serverName"));

            /**
             *  money: 付款金额，单位元
             *  order_name: 商品名称
             *  order_ext: 商品购买需传递的参数
             *  order_no: 支付订单号
             *  role_id: 角色ID
             *  role_name: 角色名称
             *  role_level :角色等级
             *  server_id: 服务器id
             *  server_name: 服务器名
             */

            SJoyMSDK.getInstance().userPay(LaunchActivity.this, payInfos);
        } catch (Exception e) {
            // A missing key, a bad subject or malformed JSON ends here, and no payment is started.
            e.printStackTrace();
        }
    }

    public void subRoleInfo(String type, String playerId, String roleName, String roleLevel
            , String serverId, String serverName, String moneyNum, String roleVip
            , String roleParty, String createTime, String levelUpTime, String newRoleName){
        // Fields shared by every role event; "extra" defaults to empty and is overwritten only for
        // a name change.
        HashMap<String, String> infos = new HashMap<>();
        infos.put("roleId", playerId);
        infos.put("roleName", roleName);
        infos.put("roleLevel", roleLevel);

        infos.put("serverId", serverId);
        infos.put("serverName", serverName);

        infos.put("balance", moneyNum);
        infos.put("vip", roleVip);
        infos.put("partyName", roleParty);

        infos.put("timeCreate", createTime);
        infos.put("extra", "");

        // Types other than the listed strings report nothing.
        switch (type){
            case "create":
                SJoyMSDK.getInstance().roleCreate(infos);
                break;
            case "enter":
                SJoyMSDK.getInstance().roleEnterGame(infos);
                // For "enter", newRoleName is passed as taskName (stored as fightValue) and
                // moneyNum as taskId (stored as roleCoin1).
                submitExtendsInfo(type, playerId, roleName, roleLevel, serverId, serverName, roleVip, newRoleName, moneyNum);
                break;
            case "up_level":
                infos.put("timeLevelUp", levelUpTime);
                SJoyMSDK.getInstance().roleUpgrade(infos);
                break;
            case "name_changed":
                // extra 填角色上一次的名称
                infos.put("lastRoleName", newRoleName); // 上次用户名
                // Both lastRoleName and extra get the value passed as newRoleName.
                infos.put("extra", newRoleName);
                SJoyMSDK.getInstance().roleUpdate(infos);
                break;

            case "TASK_FINISH":
                // 完成任务
                submitExtendsInfo(type, playerId, roleName, roleLevel, serverId, serverName, roleVip, levelUpTime, newRoleName);
                break;
            case "HONOR_TYPE":
                // 称号变更
                submitExtendsInfo(type, playerId, roleName, roleLevel, serverId, serverName, roleVip, levelUpTime, newRoleName);
                break;
        }
    }

    public void submitExtendsInfo(String type, String playerId, String roleName, String roleLevel
            , String serverId, String serverName, String roleVip
            , String taskName, String taskId) {
        HashMap<String, String> extendsInfos = new HashMap<>();
        extendsInfos.put("roleId", playerId);
        extendsInfos.put("roleName", roleName);
        extendsInfos.put("roleLevel", roleLevel);

        extendsInfos.put("serverId", serverId);
        extendsInfos.put("serverName", serverName);

        extendsInfos.put("vip", roleVip);

        // Each case adds its own fields and sends them under a different extension category; any
        // other type sends nothing.
        switch (type) {
            case "enter":
                /**
                 * fightValue  游戏战力
                 * roleProfession 角色职业
                 * rolePayTotal  角色充值总额
                 * roleCoin1  角色银两
                 * roleCoin2  角色元宝
                 * */
                extendsInfos.put("fightValue", taskName);

                extendsInfos.put("roleProfession", "");
                extendsInfos.put("rolePayTotal", "");

                // Holds the value passed as taskId, which subRoleInfo fills from moneyNum.
                extendsInfos.put("roleCoin1", taskId);
                extendsInfos.put("roleCoin2", "");
                SJoyMSDK.getInstance().submitExtendsInfo("generalType", extendsInfos);
                break;
            case "TASK_FINISH":
                // gameTaskId comes from taskName and gameTaskName from taskId, following the
                // argument order used in subRoleInfo.
                extendsInfos.put("gameTaskId", taskName);
                extendsInfos.put("gameTaskName", taskId);

                extendsInfos.put("gameTaskStatus", "1");

                // 任务详情
                extendsInfos.put("gameTaskDetail", "");
                SJoyMSDK.getInstance().submitExtendsInfo("taskType", extendsInfos);
                break;
            case "HONOR_TYPE":
                // 称号变更
                /**
                 * gameHonorName 称号名称
                 * gameHonorId  称号id
                 * gameHonorDetail 称号略述
                 * */
                extendsInfos.put("gameHonorId", taskName);
                // The honour id comes from taskName and the name from taskId.
                extendsInfos.put("gameHonorName", taskId);

                // 称号略述
                extendsInfos.put("gameHonorDetail", "");
                SJoyMSDK.getInstance().submitExtendsInfo("honorType", extendsInfos);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SJoyMSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SJoyMSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine resumes before the SDK; onPause reverses the order.
        egretNative.resume();
        SJoyMSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJoyMSDK.getInstance().onPause();
        egretNative.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJoyMSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the simulated progress timer so its background thread does not outlive the
        // activity.
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }
        SJoyMSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SJoyMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back presses go only to the SDK exit flow.
        SJoyMSDK.getInstance().doExitGame(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars come back after focus changes, so they are hidden again each time.
        hideNavigationBar();
    }

    public void showToast(String msg){
        // A single Toast is reused, so a new message replaces the text on screen instead of
        // queueing behind it; the update runs on the UI thread so any thread may call this.
        if(mToast == null){
            mToast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        }

        runOnUiThread(() -> {
            mToast.setText(msg);
            mToast.show();
        });
    }

    public void hideNavigationBar() {
        // API levels 12 to 18 only pass View.GONE as the flags.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode hides both the navigation bar and the status bar, and the
            // layout stays stable when they are briefly swiped back.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
