/*
 * Runs a five-tab screen. A bottom RadioGroup picks which fragment fills app_content: the home
 * fragment or one of four web fragments. showFragment hides the current fragment, shows or adds
 * the chosen one, and records it in contentFg. Tabs can also be switched by an EventBus Message or
 * by a button click, and an already added web tab is refreshed before it is shown. Once storage
 * permission is granted, upload fetches the server's version code; a newer one leads through
 * showDialog and update to a download, which installApk installs only if hasSameSigner matches the
 * signatures.
 */
package com.telnebex.tourist_culture2.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.telnebex.tourist_culture2.R;
import com.telnebex.tourist_culture2.infos.UploadInfo;
import com.telnebex.tourist_culture2.utils.APKVersionCodeUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PermissionRequestActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filled by MainActivity_ViewBinding when ButterKnife.bind runs in onCreate; radio1 to radio5
     * are the five tabs inside bottomTools.
     */
    @BindView(R.id.radio_1)
    RadioButton radio1;
    @BindView(R.id.radio_2)
    RadioButton radio2;
    @BindView(R.id.radio_3)
    RadioButton radio3;
    @BindView(R.id.radio_4)
    RadioButton radio4;
    @BindView(R.id.radio_5)
    RadioButton radio5;
    @BindView(R.id.bottom_tools)
    RadioGroup bottomTools;
    @BindView(R.id.app_content)
    FrameLayout appContent;

    FragmentManager fragmentManager;
    HomeFg homeFg;
    /**
     * Each web tab gets its page address as a url_key argument in onCreate, so all four share one
     * fragment class.
     */
    X5WebFragment nearbyFg;
    X5WebFragment shopFg;
    X5WebFragment shoppingCenter;
    X5WebFragment myFg;
    /**
     * Used for the restore path in onCreate; showFragment replaces it with a fresh transaction on
     * every call.
     */
    FragmentTransaction transaction;
    /**
     * The fragment now visible. While it is null, showFragment adds the fragment instead of hiding
     * and showing.
     */
    Fragment contentFg;
    /**
     * Armed by the first Back on home and cleared 2000 ms later by a posted Runnable.
     */
    private boolean mIsExit;
    /**
     * Created lazily by update and reused for later downloads.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Subscribes tools to posted Message events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        // This transaction is committed only on the restore path; on a fresh start showFragment
        // begins and commits its own.
        transaction = fragmentManager.beginTransaction();
        bottomTools.setOnCheckedChangeListener(this);
        // A fresh start creates all five tabs but adds only home; each other tab is added on its
        // first visit.
        if (savedInstanceState == null) {
            homeFg = new HomeFg();
            nearbyFg = new X5WebFragment();
            shopFg = new X5WebFragment();
            shoppingCenter = new X5WebFragment();
            myFg = new X5WebFragment();
            // contentFg is still null here, so this adds homeFg under tag "homeFg" without hiding
            // anything.
            showFragment(homeFg, "homeFg");
        } else {
            // These tags must equal the keys passed to showFragment, or restored fragments are not
            // found and duplicates get added later.
            homeFg = (HomeFg) fragmentManager.findFragmentByTag("homeFg");
            nearbyFg = (X5WebFragment) fragmentManager.findFragmentByTag("nearbyFg");
            shopFg = (X5WebFragment) fragmentManager.findFragmentByTag("shopFg");
            shoppingCenter = (X5WebFragment) fragmentManager.findFragmentByTag("shoppingCenter");
            myFg = (X5WebFragment) fragmentManager.findFragmentByTag("myFg");
            // Only fragments added before recreation come back, so each is checked; home is shown,
            // the rest hidden, and a tab never visited is made fresh for its first visit.
            if (homeFg != null) {
                transaction.show(homeFg);
            }
            if (nearbyFg != null) {
                transaction.hide(nearbyFg);
            } else {
                nearbyFg = new X5WebFragment();
            }
            if (shopFg != null) {
                transaction.hide(shopFg);
            } else {
                shopFg = new X5WebFragment();
            }
            if (shoppingCenter != null) {
                transaction.hide(shoppingCenter);
            } else {
                shoppingCenter = new X5WebFragment();
            }
            if (myFg != null) {
                transaction.hide(myFg);
            } else {
                myFg = new X5WebFragment();
            }
            transaction.commit();

        }
        // On a fresh start showFragment has already set this; on restore it marks home as the
        // visible fragment, matching the show and hide calls above.
        contentFg = homeFg;
        // Each web tab reads its page from "url_key". Tabs not yet added get their arguments here,
        // before showFragment attaches them.
        final Bundle arg1 = new Bundle();
        arg1.putString("url_key", "http://www.app-host.example:8080/wap/shop/index.html");
        nearbyFg.setArguments(arg1);
        Bundle arg2 = new Bundle();
        arg2.putString("url_key", "http://www.app-host.example:8080/wap/mall/cates.html");
        shopFg.setArguments(arg2);
        Bundle arg3 = new Bundle();
        arg3.putString("url_key", "http://www.app-host.example:8080/wap/mall/cart.html");
        shoppingCenter.setArguments(arg3);
        Bundle arg4 = new Bundle();
        arg4.putString("url_key", "http://www.app-host.example:8080/user/member/index.html");
        myFg.setArguments(arg4);
        //申请存储空间权限
        onRequestPermission(100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Does nothing when fragment is already contentFg. Otherwise it hides contentFg and either
     * shows the fragment or adds it under key. Example: going from home to the shop tab the first
     * time runs hide(home).add(shop, "shopFg"); the second time runs hide(home).show(shop).
     * commitAllowingStateLoss lets a switch go through after state was saved, but such a switch is
     * not kept if the activity is recreated.
     */
    private void showFragment(Fragment fragment, String key) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        transaction = fragmentManager.beginTransaction();
        if (contentFg == null) {
            transaction.add(R.id.app_content, fragment, key);
            transaction.commitAllowingStateLoss();
            contentFg = fragment;
        } else if (contentFg != fragment) {
            if (fragment.isAdded()) {
                transaction.hide(contentFg).show(fragment);
            } else {
                transaction.hide(contentFg).add(R.id.app_content, fragment, key);
            }
            transaction.commitAllowingStateLoss();
            contentFg = fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a web tab is visible. The Tencent SDK sees each of them
        // first, together with that tab's uiListener.
        if (contentFg instanceof X5WebFragment) {
            X5WebFragment fragment = (X5WebFragment) contentFg;
            Tencent.onActivityResultData(requestCode, resultCode, data, fragment.uiListener);
            // request codes handled by the Tencent SDK
            if (requestCode == 10100 || requestCode == 11101) {
                Tencent.handleResultData(data, fragment.uiListener);
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                // Any other request code goes to the visible tab's own onActivityResult.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A visible web tab sees the key first, and if it returns false that is returned at once. If
     * it returns true, the code falls through: on any non-home tab Back checks radio1, which
     * switches back to home through onCheckedChanged, and returns false; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (contentFg instanceof X5WebFragment) {
            if (!((X5WebFragment) contentFg).onKeyDown(keyCode, event)) {
                return false;
            }
        }
        if (contentFg instanceof HomeFg) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The first Back shows a toast and arms mIsExit; a second Back within 2000 ms
                // finishes the activity.
                if (mIsExit) {
                    MainActivity.this.finish();
                } else {
                    Toast.makeText(MainActivity.this, "再按一次退", Toast.LENGTH_SHORT).show();
                    mIsExit = true;
                    // The Handler takes the looper of the thread that delivers key events, so the
                    // reset runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mIsExit = false;
                        }
                    }, 2000);
                }
                // On home, Back is consumed whether or not the activity finishes.
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            radio1.setChecked(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A granted request of this activity's own starts the version check; it only requests code
     * 100, and its fragments' answers never come here.
     */
    @Override
    public void onGranted(int requestCode) {
        upload();
    }

    /**
     * A storage denial only means upload never runs; nothing else depends on the grant.
     */
    @Override
    public void onDenied() {
    }

    /**
     * Runs on a user tap and also whenever tools, onClick or onKeyDown call setChecked on an
     * unchecked button. A web tab that is already added reloads through onRefresh before
     * showFragment shows it. A tab not yet added skips the refresh, because it is about to be
     * attached for the first time.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (checkId) {
            case R.id.radio_1:
                showFragment(homeFg, "homeFg");
                break;
            case R.id.radio_2:
                if (shopFg.isAdded()) {
                    shopFg.onRefresh();
                }
                showFragment(shopFg, "shopFg");
                break;
            case R.id.radio_3:
                if (nearbyFg.isAdded()) {
                    nearbyFg.onRefresh();
                }
                showFragment(nearbyFg, "nearbyFg");
                break;
            case R.id.radio_4:
                if (shoppingCenter.isAdded()) {
                    shoppingCenter.onRefresh();
                }
                showFragment(shoppingCenter, "shoppingCenter");
                break;
            case R.id.radio_5:
                if (myFg.isAdded()) {
                    myFg.onRefresh();
                }
                showFragment(myFg, "myFg");
                break;
        }
    }

    /**
     * Lets other components switch tabs by posting a Message whose what is one of the radio ids;
     * any other value is ignored. If the button was unchecked, setChecked fires onCheckedChanged,
     * which already shows the tab, so the showFragment call after it finds contentFg equal and
     * does nothing. If the button was already checked, no change fires and the calls here do the
     * work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void tools(Message message) {
        switch (message.what) {
            case R.id.radio_1:
                radio1.setChecked(true);
                showFragment(homeFg, "homeFg");

                break;
            case R.id.radio_2:
                if (shopFg.isAdded()) {
                    shopFg.onRefresh();
                }
                radio2.setChecked(true);
                showFragment(shopFg, "shopFg");
                break;
            case R.id.radio_3:
                if (nearbyFg.isAdded()) {
                    nearbyFg.onRefresh();
                }
                radio3.setChecked(true);
                showFragment(nearbyFg, "nearbyFg");
                break;
            case R.id.radio_4:
                if (shoppingCenter.isAdded()) {
                    shoppingCenter.onRefresh();
                }
                radio4.setChecked(true);
                showFragment(shoppingCenter, "shoppingCenter");
                break;
            case R.id.radio_5:
                if (myFg.isAdded()) {
                    myFg.onRefresh();
                }
                radio5.setChecked(true);
                showFragment(myFg, "myFg");
                break;
        }
    }

    /**
     * Only btn_more is handled; it opens the shop tab the same way a radio_2 message to tools
     * does.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                if (shopFg.isAdded()) {
                    shopFg.onRefresh();
                }
                radio2.setChecked(true);
                showFragment(shopFg, "shopFg");
                break;

        }
    }

    /**
     * Shows the update dialog only when the server returns status 200 and a versionCode above the
     * installed one. Example: server 5 against installed 4 shows the dialog; 4 against 4 does
     * nothing. A failed request has no handler here, so it shows nothing.
     */
    private void upload() {
        OkGo.post("http://www.app-host.example:8080//App/index/getcode")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UploadInfo info = JSON.parseObject(response.body(), UploadInfo.class);
                        if (info.getStatus() == 200) {
                            int download_code = info.getData().getVersionCode();
                            int version_code = APKVersionCodeUtils.getVersionCode(MainActivity.this);
                            if (download_code > version_code) {
                                String versionName = info.getData().getVersionName();
                                showDialog(versionName);
                            }
                        }
                    }
                });
    }

    /**
     * Not cancelable, so the user must choose: cancel just dismisses, while update dismisses and
     * starts the download. versionName fills the %s in the message.
     */
    private void showDialog(String versionName) {
        new AlertDialog.Builder(this)
                .setTitle("更新提示")
                .setCancelable(false)
                .setMessage(String.format("发现新版本%s,是否更新该版本？", versionName))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        update();
                    }
                }).show();
    }

    /**
     * The download is tagged with this activity, so cancelTag in onDestroy stops one still
     * running. The dialog is shown right after the request is queued, and both result callbacks
     * dismiss it.
     */
    private void update() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在下载更新");
        OkHttpUtils.post("http://www.app-host.example:8080/guozhong.apk").tag(this).execute(new FileCallback() {
            @Override
            public void onSuccess(File file, Call call, okhttp3.Response response) {
                progressDialog.dismiss();
                // The downloaded file goes straight to the signature check and installer.
                installApk(file);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                // progress is a fraction from 0 to 1, scaled to the dialog's default maximum of
                // 100. Example: 0.425 × 100 = 42.5, cast to 42.
                progressDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Call call, okhttp3.Response response, Exception e) {
                super.onError(call, response, e);
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "下载出错", Toast.LENGTH_SHORT).show();
            }
        });
        progressDialog.show();
    }

    private void installApk(File file) {
        // A missing file returns with no message. A package with different signatures is deleted
        // and gets the same toast as a failed download.
        if (!file.exists()) return;
        if (!hasSameSigner(file)) {
            file.delete();
            Toast.makeText(MainActivity.this, "下载出错", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent install_Intent = new Intent();
        install_Intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(this, "com.telnebex.tourist_culture2.utils.DownLoadFileProvider", file);
            //Granting temporary permission to provider
            install_Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_Intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {

            install_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_Intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        }
        startActivity(install_Intent);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and its
     * signature array equals the installed app's, element by element and in order. An unreadable
     * archive, a missing signature array or another package name gives false.
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running update download, and unregisters from EventBus to match onCreate.
        OkHttpUtils.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }
}
