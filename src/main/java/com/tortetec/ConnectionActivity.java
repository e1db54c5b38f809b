/*
 * Serves as the screen shown before a camera link exists. It binds the process to a Wi-Fi network,
 * asks for privacy consent once, and then runs a challenge handshake with the device before
 * opening MainActivity. Both onResume and the Receiver's Wi-Fi callback lead into initData, which
 * either shows the consent dialog or calls hasPrivacyRights. There, Util.isEnterMain and the
 * static isClock flag allow only one handshake task at a time on the single-thread executor. That
 * task clears isClock and the loading dialog when it ends. The bottom tabs and drawer items open
 * local files, help, the policy pages or the system Wi-Fi settings.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.adse.crypt.CryptUtil;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.LuckyCam.Receiver;
import com.tortetec.bkcam.R;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SharedPreferencesUtil;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionActivity extends FragmentActivity implements View.OnClickListener, Receiver.WifiConnectedListener {


    private String TAG = "ConnectionActivity";

    private Receiver mReceiver;
    private RelativeLayout set_help,touch,relativeLayout_private,relativeLayout_user;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private RadioButton rbRecord,rbPhoto,rbFile,rbSetting;
    private LinearLayout setLocal;
    private ToastComon mToastComon;

    /**
     * Command URL prefix; hasPrivacyRights appends a random challenge string to it and sends the
     * result through NVTKitModel.
     */
    private String path  = "http://192.168.1.254/?custom=1&cmd=9999&str=";

    /**
     * Runs handshake tasks one after another on a single background thread, keeping the network
     * call off the UI thread.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Time of the last accepted help click; the set_help case ignores clicks within 2000 ms of it,
     * and the starting value 0 lets the first click through.
     */
    long lastHelpTimeMillis = 0;

    /**
     * lastTimeMillis and isFirst drive the press-back-twice-to-exit logic in onBackPressed.
     */
    private long lastTimeMillis;
    private boolean isFirst = true;
    /**
     * True while the loading dialog is showing, so setLoading(true) does not show it a second
     * time.
     */
    private boolean isLoading = false;


    private CustomDialogHint.Builder tipBuilder;
    private CustomDialogHint tipDialog;
    private CustomDialogHint.Builder rejectBuilder;
    private CustomDialogHint rejectDialog;
    private CustomDialog dialog ;

    private List<String> secList = new ArrayList<>();
    private List<String> secIndexList = new ArrayList<>();
    private List<HashMap<String, String>> list2 = new ArrayList<>();


    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    /**
     * Source of the latest initData call ("onResume" or "wifi"), kept so the consent dialog's
     * accept button can pass it on to hasPrivacyRights.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetcion);
        initView();
        // The Receiver singleton reports connectivity changes through wifiConnectedListener; the
        // matching unregisterReceiver call is in onDestroy.
        mReceiver = Receiver.getInstance(); //注册广播
        mReceiver.setWifiConnectedListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        // Both dialogs are built in onCreate, which runs before onResume, because initData calls
        // tipDialog.isShowing() and needs a non-null tipDialog.
        initHintDialog();//初次进入app提示框
        initRejectDialog();//拒绝权限时提示框
        mToastComon = ToastComon.createToastConfig();
        dialog = new CustomDialog(this);
        touch = findViewById(R.id.touch);

        rbRecord = findViewById(R.id.rg_recoder2);
        rbPhoto = findViewById(R.id.rg_photo2);
        rbFile = findViewById(R.id.rg_file2);
        rbSetting = findViewById(R.id.rg_setting2);

        setLocal = findViewById(R.id.set_local);
        set_help = findViewById(R.id.set_help);
        drawerLayout = findViewById(R.id.drawerLayout2);
        drawerContent = findViewById(R.id.drawerContent2);
        relativeLayout_private = findViewById(R.id.relativeLayout_private);
        relativeLayout_user = findViewById(R.id.relativeLayout_user);

        // Locked closed so a swipe cannot open the drawer; it opens only through openDrawer in the
        // settings tab case.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//完全限制

        relativeLayout_private.setOnClickListener(this);
        relativeLayout_user.setOnClickListener(this);
        touch.setOnClickListener(this);
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        set_help.setOnClickListener(this);
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG,"侧滑菜单点击点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG,"侧滑菜单点击点击了2");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG,"onResume,MyApp.isExit:"+MyApp.isExit);

        // When MyApp.isExit is true, the flag is reset first, then the activity finishes, the
        // analytics SDK is told the process is ending, and the process is killed.
        if (MyApp.isExit){
            MyApp.isExit = false;
            finish();
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }else {
            // Every resume checks consent again and retries the handshake.
            initData("onResume");
        }
    }

    /**
     * Binds the whole process to the first network whose NetworkInfo type is Wi-Fi, so sockets the
     * process opens later use that network rather than the system default. API 23 and up use
     * bindProcessToNetwork; older versions use the static setProcessDefaultNetwork. If no Wi-Fi
     * network is listed, the binding is left as it was.
     */
    private void setProcessNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network[] networks = manager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = manager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                boolean setok;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setok = manager.bindProcessToNetwork(network);
                } else {
                    setok = ConnectivityManager.setProcessDefaultNetwork(network);
                }
                Log.e(TAG, "setok:" + setok);
                break;
            }
        }
    }

    /**
     * Consent is stored under the "accept" preference key. Without it, the hint dialog is shown
     * only for an "onResume" call and only if it is not already showing, so a Wi-Fi callback never
     * opens it. With consent, the handshake path runs.
     */
    private void initData(String type) {
        setProcessNetwork();
        this.type = type;
        if (!SharedPreferencesUtil.getBoolean(this, "accept", false)) {
            if (!tipDialog.isShowing()) {
                if ("onResume".equals(type)){
                    tipDialog.show();
                    Log.e(TAG,"!tipDialog.isShowing");
                }
            }
        } else {
            hasPrivacyRights(type);
        }
    }

    /**
     * 同意隐私
     */
    private void hasPrivacyRights(String type) {
        Log.e(TAG,"Util.isEnterMain："+Util.isEnterMain+",isClock:"+isClock);
        // Skips the call when Util.isEnterMain is already true or a handshake is pending. Because
        // isClock is static, this guard holds across instances of this activity.
        if (!Util.isEnterMain && !isClock) {
            isClock = true;
            // The analytics SDK is set up only on this path, which requires stored or just-given
            // consent.
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(false);
            MobclickAgent.setCatchUncaughtExceptions(true);
            // The SSID is read only for logging.
            WifiManager systemService = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = systemService.getConnectionInfo().getSSID();
            Log.e(TAG, "当前连接WiFi："+ssid);

            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Challenge: a random string from CryptUtil with "a" appended, sent as the
                        // str parameter. The reply is parsed twice by WifiCommand, once for the
                        // returned string and once for the status.
                        String s = CryptUtil.random()+"a";
                        Log.e(TAG,s);
                        String s1 = NVTKitModel.customFunctionForCommand(path+s);
                        String key = WifiCommand.parse(s1).getString();
                        String status = WifiCommand.parse(s1).getStatus();
                        Log.e(TAG,"status"+status+",s:"+key);
                        boolean check = CryptUtil.check(s, key);
                        // Only when CryptUtil.check accepts the reply for this challenge does the
                        // app load the profile, set up NVTKitModel and open MainActivity;
                        // otherwise it stays on this screen.
                        if(check){
                            ProfileItem profileItem = new ProfileItem();
                            profileItem.get_pofile();
                            //初始化
                            new NVTKitModel(ConnectionActivity.this, kitInitHandler);
                            // A mode reply of "4" sets MyApp.page to 0; any other reply, including
                            // null, sets it to 1.
                            if("4".equals(NVTKitModel.qryMode())){
                                MyApp.page = 0;
                            } else {
                                MyApp.page = 1;
                            }
                            MyApp.isDowloading = false;
                            Intent intent = new Intent();
                            intent.setClass(ConnectionActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isEnterMain",true);
                            startActivity(intent);
                        }
                        // Reset on both the success and failure paths so the next resume or Wi-Fi
                        // change can retry. setLoading posts to the UI thread because this code
                        // runs on the executor.
                        isClock = false;
                        setLoading(false);

                        Log.e(TAG,"isClock:"+isClock);

                    } catch (Exception e) {
                        // Any exception in the handshake releases isClock and closes the loading
                        // dialog in the same way as the normal path.
                        Log.e(TAG, "initData异常:" + e.toString());
                        setLoading(false);
                        isClock = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Passed to the NVTKitModel constructor to receive its messages.
     */
    private Handler kitInitHandler = new MyHandler();

    /**
     * Static guard, set while a handshake task is queued or running and cleared when it ends.
     */
    private static boolean isClock = false;

    /**
     * Handles NVTKitModel messages. msg.obj must be non-null because toString is called on it.
     * Only "NVTKIT_INIT_INVALID" is logged, with msg.what, and every other result is ignored.
     */
    class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            final String resultCmd = msg.obj.toString();
            switch (resultCmd) {
                case "NVTKIT_INIT_INVALID":
                    Log.e(TAG, "NVTKIT_INIT_INVALID = " + msg.what);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 启动本地文件
     */
    void goToLocalFile() {
        // Reached from both the file tab and the drawer's local entry.
        Intent intent = new Intent(this, LocalFileActivity.class);
        intent.putExtra("connect","0");
        startActivity(intent);
    }

    void goToAppHelp(){
        startActivity(new Intent(this, HelpTitleActivity.class));
    }

    /**
     * Builds the consent text: content1, then content2 as a link to the privacy page, a separator,
     * content4 as a link to the "user" page, then content3. Each span runs from the length before
     * the append to the length after it. For example, if content1 has 10 chars and content2 has 6,
     * the first span covers 10 to 16.
     */
    private SpannableStringBuilder setContent() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();//复杂多样文本操作

        ssb.append(getString(R.string.content1));

        int length = ssb.length();
        ssb.append(getString(R.string.content2));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super skips the default link color and underline, so the link is
                // drawn only in hint_color.
                ds.setColor(getResources().getColor(R.color.hint_color));//设置文字的颜色
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type","privacy");
                startActivity(intent);
            }
        }, length, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ssb.append("、");

        int length2 = ssb.length();
        ssb.append(getString(R.string.content4));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type","user");
                startActivity(intent);
            }
        }, length2, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ssb.append(getString(R.string.content3));
        return ssb;
    }

    /**
     * 首次提示
     */
    private void initHintDialog() {
        // The positive button, labelled with the reject string, only dismisses it, so consent
        // stays unset and the dialog returns on the next onResume. The negative button, labelled
        // accept, stores the flag and then calls hasPrivacyRights with the type from the last
        // initData call.
        tipBuilder = new CustomDialogHint.Builder(this);
        tipBuilder.setMessage(setContent());
        tipBuilder.setTitle(getString(R.string.tips));
        tipBuilder.setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        tipBuilder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                SharedPreferencesUtil.setBoolean(ConnectionActivity.this, "accept", true);
                hasPrivacyRights(type);
            }
        });
        tipDialog = tipBuilder.create();
    }

    /**
     * 再次确认提示
     */
    private void initRejectDialog() {
        // Confirmation dialog: cancel only dismisses it, while reject_again dismisses it and
        // finishes this activity.
        rejectBuilder = new CustomDialogHint.Builder(this);
        rejectBuilder.setMessage(getString(R.string.reject_content));
        rejectBuilder.setTitle(getString(R.string.reject_title));
        rejectBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        rejectBuilder.setNegativeButton(R.string.reject_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        rejectDialog = rejectBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout_private:
                Log.e(TAG,"relativeLayout_private");
                Intent intent1 = new Intent(this, IntroductionActivity.class);
                intent1.putExtra("type","privacy");
                startActivity(intent1);
                break;
            case R.id.relativeLayout_user:
                Log.e(TAG,"relativeLayout_user");
                Intent intent2 = new Intent(this, IntroductionActivity.class);
                intent2.putExtra("type","user");
                startActivity(intent2);
                break;
            case R.id.touch:
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.rg_recoder2:
                // The record and photo tabs only show the toast_introduce hint on this screen.
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_file2:
                goToLocalFile();
                break;
            case R.id.rg_setting2:
                // Opens the drawer and shows a toast with the app name and versionName read from
                // PackageManager.
                drawerLayout.openDrawer(drawerContent);
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, getString(R.string.set_app_version)+"："+getString(R.string.app_name)+" (" + packageInfo.versionName + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_local:
                goToLocalFile();
                break;
            case R.id.set_help:
                // Debounce: with lastHelpTimeMillis at 0, the first click passes. A second click
                // 1500 ms later is ignored, and one 2500 ms later opens help again.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastHelpTimeMillis > 2000){
                    lastHelpTimeMillis = currentTimeMillis;
                    goToAppHelp();
                }
                break;
        }
    }

    @Override
    public void wifiConnectedListener() {
        Log.e(TAG,"wifiConnectedListener");
        initData("wifi");
    }

    /**
     * Posts to the UI thread so the executor thread can call it. Showing does nothing when
     * isLoading is already true; hiding always dismisses the dialog and clears the flag.
     * Exceptions from the dialog are caught and printed.
     */
    public void setLoading(final boolean isOpen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isOpen) {
                        if (!isLoading) {
                            dialog.setCancelable(false);
                            dialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Dismisses the consent dialog and closes the drawer; if consent is still missing, onResume
     * shows the dialog again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (drawerLayout != null && drawerContent != null){
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    /**
     * Double-press to exit: the first press shows a toast and records the time. A later press
     * within 2000 ms calls System.exit(0). For example, presses at t=0 and t=1500 exit, while
     * presses at t=0 and t=2500 only show the toast again and restart the window from 2500.
     */
    @Override
    public void onBackPressed() {
        if (isFirst) {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
            lastTimeMillis = System.currentTimeMillis();
            isFirst = false;
        } else {
            //连续点击间隔小于2秒提示
            if (System.currentTimeMillis() - lastTimeMillis < 2000) {
                System.exit(0);
            } else {//连续点击间隔大于2秒再次提示
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration from onCreate.
        if (drawerLayout != null && drawerContent != null){
            drawerLayout.closeDrawer(drawerContent);
        }
        if (mReceiver != null){
            this.unregisterReceiver(mReceiver);
        }
    }
}
