/*
 * Builds the home screen. After binding its views it asks for location permissions. On grant, a
 * location listener stores each fix in App and lets the first one start httpCity; on denial the
 * home data is requested at once. httpCity posts the stored coordinates and, on success, chains to
 * onHttpDate, which fetches the home payload and hands it to two banners, a four-column nav grid
 * and a two-column goods grid. Pull-to-refresh reruns that chain, requests are tagged with the
 * fragment so onDestroyView can cancel them, and onResume shows or hides the shop entry from the
 * stored login token.
 */
package com.telnebex.tourist_culture2.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.telnebex.baidumap.LocationHelper;
import com.telnebex.tourist_culture2.App;
import com.telnebex.tourist_culture2.R;
import com.telnebex.tourist_culture2.infos.AdsBean;
import com.telnebex.tourist_culture2.infos.BannerBean;
import com.telnebex.tourist_culture2.infos.CityInfo;
import com.telnebex.tourist_culture2.infos.GoodsBean;
import com.telnebex.tourist_culture2.infos.HomeInfo;
import com.telnebex.tourist_culture2.infos.HttpResult;
import com.telnebex.tourist_culture2.infos.NavBean;
import com.telnebex.tourist_culture2.utils.DensityUtil;
import com.telnebex.tourist_culture2.widgets.RecyclerViewItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFg extends PermissionRequestFragment {
    @BindView(R.id.tv_search)
    EditText tvSearch;
    @BindView(R.id.titleBar)
    RelativeLayout titleBar;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.recycler_nav)
    RecyclerView recyclerNav;
    @BindView(R.id.recycler_optimization)
    RecyclerView recyclerOptimization;
    @BindView(R.id.tv_shop)
    TextView tvShop;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    Unbinder unbinder;
    @BindView(R.id.btn_search)
    ImageView btnSearch;

    /**
     * Colours the refresh spinner cycles through while it animates.
     */
    int[] colors = {Color.RED, Color.YELLOW, Color.BLUE,};
    /**
     * One instance is kept so showGoods can remove and re-add the same decoration on every reload
     * instead of stacking copies.
     */
    RecyclerViewItemDecoration recyclerViewItemDecoration;
    @BindView(R.id.banner2)
    Banner banner2;
    /**
     * Requested together in onViewCreated; onGranted starts location updates and onDenied loads
     * home data without a fresh fix.
     */
    String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared by several click handlers; each assigns a new Intent before calling startActivity.
     */
    Intent intent;
    LocationHelper helper;
    /**
     * Lets only the first location fix start loading; later fixes just overwrite the stored
     * coordinates.
     */
    boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_home, container, false);
        // Binding has to run before onViewCreated touches refresh or any other bound field; the
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh.setColorSchemeColors(colors);
        recyclerViewItemDecoration = new RecyclerViewItemDecoration(2,
                getResources().getColor(R.color.bg_f6),
                DensityUtil.dip2px(getContext(), 5), 0, 0);
        // A pull reruns the whole chain, httpCity then onHttpDate; the spinner stays until
        // onHttpDate finishes or httpCity fails.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                httpCity();
            }
        });
        helper = new LocationHelper(getContext());
        // Requested last so helper already exists when onGranted calls startLocation on it.
        onRequestPermission(100, permission);
    }

    @OnClick({R.id.btn_search, R.id.tv_shop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // Uri.encode escapes the typed text so it stays one path segment, e.g. "a b/c"
                // becomes "a%20b%2Fc"; an empty box gives an empty segment.
                String keyword = tvSearch.getText().toString();
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "http://www.tourist-mall.example:8080/wap/mall/index/keyword/" + Uri.encode(keyword));
                startActivity(intent);
                break;
            // The shop entry opens the login page; onResume decides whether it is visible at all.
            case R.id.tv_shop:
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "http://www.tourist-mall.example:8080/wap/passport/login.html");
                startActivity(intent);
                break;
        }
    }

    // Sends the current position first, then loads the home page data
    private void httpCity() {
        // Coordinates come from App storage, written by the location listener; if none were stored
        // they default to empty strings and are still sent, both in the path and as form
        // parameters.
        String lat = (String) App.get("Latitude", "");
        String lng = (String) App.get("Longitude", "");
        OkGo.<String>post(String.format("http://www.tourist-mall.example:8080//wap/near/csdwpl/lat/%s/lng/%s", lat, lng))
                .tag(this)
                .params("lat", lat)
                .params("lng", lng)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        CityInfo cityInfo = JSON.parseObject(response.body(), CityInfo.class);

                        // Home data is requested only after the city call succeeds, so a failed
                        // city call leaves the page as it was and only stops the spinner.
                        onHttpDate();

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        refresh.setRefreshing(false);
                    }
                });
    }


    /**
     * The response is an HttpResult envelope whose data field is itself a JSON string, so it is
     * parsed a second time into HomeInfo before rendering.
     */
    private void onHttpDate() {
        String lat = (String) App.get("Latitude", "");
        String lng = (String) App.get("Longitude", "");
        OkGo.<String>post("http://www.tourist-mall.example:8080//App/index/index")
                .tag(this)
                .params("lat", lat)
                .params("lng", lng)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refresh.setRefreshing(false);
                        // Parsing and all four show calls sit inside the try, so malformed JSON or
                        // a failure while rendering ends in the generic toast instead of crashing
                        // the callback.
                        try {
                            Log.i("TAG", response.body());

                            final HttpResult httpResult = JSON.parseObject(response.body(), HttpResult.class);

                            // Only status 200 renders; any other status shows the server's msg
                            // text and leaves the current views unchanged.
                            if (httpResult.getStatus() == 200) {

                                HomeInfo homeInfo = JSON.parseObject(httpResult.getData(), HomeInfo.class);

                                // Sections fill in this order; if one show method throws, the ones
                                // after it are skipped.
                                showBanner(homeInfo.getAds());

                                showBanner2(homeInfo.getBanner());

                                showNav(homeInfo.getNav());

                                showGoods(homeInfo.getGoods());

                            } else {
                                Toast.makeText(getContext(), httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            refresh.setRefreshing(false);
                            Toast.makeText(getContext(), "数据异常", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        refresh.setRefreshing(false);
                        Toast.makeText(getContext(), response.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Photos are collected in list order, so banner position n matches ads.get(n) in the click
     * handler below.
     */
    private void showBanner(final List<AdsBean> ads) {
        List<String> images = new ArrayList<>();
        for (AdsBean adsBean : ads) {
            images.add(adsBean.getPhoto());
        }

        banner.setBannerStyle(1);
        // Paths containing "://" are loaded as given; anything else is treated as relative and
        // prefixed with the server root. A null path leaves the ImageView untouched.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                if (path != null) {
                    if (path.toString().contains("://")) {
                        Glide.with(context).load(path).into(imageView);
                    } else {
                        Glide.with(context).load("http://www.tourist-mall.example:8080/" + path).into(imageView);
                    }
                }
            }
        });
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.Default);
        // Advances every 5000 ms, while banner2 uses 3000 ms.
        banner.setDelayTime(5000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A non-empty link_url only decides whether a tap does anything; every ad opens
                // the same fixed listing page.
                if (!TextUtils.isEmpty(ads.get(position).getLink_url())) {
                    intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_key", "http://www.tourist-mall.example:8080/wap/all/index");
                    startActivity(intent);
                }
            }
        });
        // start comes after every setter so the banner is built with the images, loader and timing
        // set above.
        banner.start();
    }

    /**
     * Same flow as showBanner for the payload's banner list, with style 0, a 3000 ms interval and
     * its own fixed target page.
     */
    private void showBanner2(final List<BannerBean> ads) {
        List<String> images = new ArrayList<>();
        for (BannerBean adsBean : ads) {
            images.add(adsBean.getPhoto());
        }
        banner2.setBannerStyle(0);
        banner2.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                if (path != null) {
                    if (path.toString().contains("://")) {
                        Glide.with(context).load(path).into(imageView);
                    } else {
                        Glide.with(context).load("http://www.tourist-mall.example:8080/" + path).into(imageView);
                    }
                }
            }
        });
        banner2.setImages(images);
        banner2.setBannerAnimation(Transformer.Default);
        banner2.setDelayTime(3000);
        banner2.isAutoPlay(true);
        banner2.setIndicatorGravity(6);
        banner2.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (!TextUtils.isEmpty(ads.get(position).getLink_url())) {
                    intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_key", "http://www.tourist-mall.example:8080/wap/all/index.html");
                    startActivity(intent);
                }
            }
        });
        banner2.start();
    }

    private void showNav(final List<NavBean> nav) {
        // Vertical scrolling is turned off so the grid never scrolls by itself; with four columns,
        // eight entries lay out as two rows.
        recyclerNav.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A fresh adapter is created on each load, replacing the previous one together with its
        // list.
        BaseQuickAdapter adapter = new BaseQuickAdapter<NavBean, BaseViewHolder>(R.layout.item_nav, nav) {

            @Override
            protected void convert(BaseViewHolder holder, NavBean item) {
                // Nav photo paths are always prefixed with the server root, without the "://"
                // check the banners and goods use.
                Glide.with(HomeFg.this.getContext()).load("http://www.tourist-mall.example:8080/" + item.getPhoto()).into((ImageView) holder.getView(R.id.item_iv));
                holder.setText(R.id.item_tv, item.getNav_name());
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null url becomes empty so the contains checks below can't throw; it then falls
                // through to the error toast.
                String url = nav.get(position).getUrl();
                if (url == null) {
                    url = "";
                }
                // Some entries switch to a bottom tab instead of opening a page
                if (url.contains("wap/mall/cates")) {
                    // The target tab travels as message.what holding a radio button id, posted on
                    // the default EventBus.
                    Message message = new Message();
                    message.what = R.id.radio_2;
                    EventBus.getDefault().post(message);
                } else if (url.contains("user/member/index")) {
                    Message message = new Message();
                    message.what = R.id.radio_5;
                    EventBus.getDefault().post(message);
                } else if (!TextUtils.isEmpty(url)) {
                    // Any other non-empty url is opened exactly as given, without the server
                    // prefix.
                    Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                    intent1.putExtra("url_key", nav.get(position).getUrl());
                    startActivity(intent1);
                } else {
                    Toast.makeText(getContext(), "Url出错", Toast.LENGTH_SHORT).show();
                }

            }
        });
        recyclerNav.setAdapter(adapter);
    }

    private void showGoods(final List<GoodsBean> goods) {

        // Two columns with scrolling off; for example, five goods lay out as three rows, the last
        // with one cell.
        recyclerOptimization.setLayoutManager(new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Removing before adding keeps exactly one copy of the decoration across reloads; on the
        // first load nothing is attached yet, so the removal does nothing.
        recyclerOptimization.removeItemDecoration(recyclerViewItemDecoration);
        recyclerOptimization.addItemDecoration(recyclerViewItemDecoration);
        BaseQuickAdapter adapter = new BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_home_shop, goods) {
            @Override
            protected void convert(BaseViewHolder holder, GoodsBean item) {
                String photo = item.getPhoto();
                // Relative photo paths get the server root, and ones already containing "://" are
                // kept as they are.
                if (!photo.contains("://")) {
                    photo = "http://www.tourist-mall.example:8080/" + photo;
                }

                Glide.with(HomeFg.this.getContext()).load(photo).into((ImageView) holder.getView(R.id.item_iv));
                holder.setText(R.id.item_name, item.getTitle());
                // Both the points figure and the price are divided by 100 before display.
                holder.setText(R.id.item_integral, item.getMall_price() / 100 + "积分");
                holder.setText(R.id.item_price, String.format("电商价：￥ %s", (item.getPrice() / 100)));
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The detail page is chosen by the goods_id at the tapped position.
                intent.putExtra("url_key", "http://www.tourist-mall.example:8080/wap/mall/detail/goods_id/" + goods.get(position).getGoods_id());
                startActivity(intent);
            }
        });
        recyclerOptimization.setAdapter(adapter);
    }

    @Override
    public void onGranted(int requestCode) {
        // Each fix overwrites the stored coordinates as strings built from the doubles, e.g. 30.5
        // is stored as "30.5".
        helper.startLocation(new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                App.put("Latitude", bdLocation.getLatitude() + "");
                App.put("Longitude", bdLocation.getLongitude() + "");
                // Only the first fix starts loading; later pulls to refresh read whatever the
                // latest fix stored.
                if (isFirst) {
                    httpCity();
                    isFirst = false;
                }
            }
        });
    }

    @Override
    public void onDenied() {
        // Without location the city step is skipped and home data is requested with the
        // coordinates App already holds, or empty strings if there are none.
        onHttpDate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the shop entry follows the stored token. It shows only when
        // the token contains "bbibm_member"; a missing or empty token hides it.
        String login_token = (String) App.get("login_token", "");
        if (!TextUtils.isEmpty(login_token)) {
            if (login_token.contains("bbibm_member")) {
                tvShop.setVisibility(View.VISIBLE);
            } else {
                tvShop.setVisibility(View.GONE);
            }
        } else {
            tvShop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels OkGo requests tagged with this fragment, and a position still awaited, before its
        // views are unbound; a new view asks for both again.
        OkGo.getInstance().cancelTag(this);
        helper.stopLocation();
        // Unbinding comes last, after requests and location updates are stopped, so no callback
        // touches the nulled view fields.
        unbinder.unbind();
    }
}
