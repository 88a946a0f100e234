/*
 * Hosts the app's main screen: a ViewPager of thirteen fragment pages, steered both by a scrolling
 * top title strip and by a three-item bottom bar, plus click handlers for Taobao login, cart,
 * orders and coupons, sharing, and staff admin dialogs. The constructor fills the strip's title
 * list and builds a main-thread Handler. onCreate then builds the bottom bar, the top strip (which
 * finds mPager) and the fragment adapter, in that order, and starts one worker thread. Network
 * requests go one way: a dialog posts a Message to inHandler on the worker, which posts JSON to
 * the server, strips outer quotes and sends the reply to handler on the main thread. There the
 * reply is parsed and toasted, and it may open an admin screen. Login results and server replies
 * are kept in static fields of Resource19.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.MyCardCouponsPage;
import com.alibaba.sdk.android.trade.page.MyCartsPage;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {


    /**
     * Three fixed tabs; onTabSelected maps positions 0, 1 and 2 to pager pages 0, 11 and 12.
     */
    BottomNavigationBar bottomNavigationBar;
    /**
     * Header text shown in place of the tab strip on the search and personal-centre pages;
     * assigned in onCreate before any page change can read it.
     */
    TextView TopTitle;
    //两次点击返回退出
    private long exitTime = 0;

    /**
     * Top strip of tab titles, kept in step with mPager by the page-change listener set in
     * initTopTab.
     */
    MagicIndicator magic_indicator;
    /**
     * Holds all 13 pages; it is built once and simply reattached if setupHomeViewPager runs again.
     */
    ViewPagerAdapter adapterHome;

    /**
     * The first two pages, each created in setupHomeViewPager only if still null.
     */
    Fragment indexfragment,quanfragment,timefragment;
    Fragment searchfragment;   //搜索
    Fragment settingFragment;     //设置页面
    /**
     * Points at the TimeFragment of the last channel, whose keyword argument is empty; sendSearch
     * clears and reloads this page after storing the keyword.
     */
    TimeFragment searchresultfragment;     //搜索结果页面




    //监听系统的返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed; other keys get the default handling.
        // Example: exitTime starts at 0, so the first press is always more than 2000 ms later and
        // only toasts and records the time. A second press 1500 ms later takes the else branch and
        // ends the process, while one 2500 ms later just toasts again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 当两次点击事件的时间差大于2秒则不退出程序
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process right after finish, not just this screen.
                System.exit(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private Activity mActivity;

    /**
     * Order matters: initTopTab must run before setupHomeViewPager because it is where mPager is
     * found, and initBottomTab must run before any page is selected because onPageSelected calls
     * bottomNavigationBar.show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        initBottomTab(); //底部Tab栏
        initTopTab();    //顶部滚动的标签栏


        // 初始化完成
        mActivity = this;

        TopTitle = (TextView) findViewById(R.id.toptitle);

        // Replaces the placeholder adapter set in initTopTab with the fragment adapter, within the
        // same onCreate.
        setupHomeViewPager();


        // Starts the worker that creates inHandler; the admin and coupon dialogs send to
        // inHandler, which stays null until this thread has reached that point.
        new Thread(runnable).start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束onCreate启动的子线程,重建的Activity会启动自己的
        if (inHandler != null) {
            // Quitting the worker's Looper makes Looper.loop return, so its run method ends and
            // the thread exits.
            inHandler.getLooper().quit();
        }
    }



    private ViewPager mPager; //页面容器

    //构造初始化时调用,而不是oncreate
    public Main2Activity() {
        // Field initializers run before this body, so channels and mDataList already exist here;
        // the 11 channel names become the 11 titles of the top strip.
        for (int i = 0; i < channels.length; i++) {
            mDataList.add(channels[i]);
        }

        //处理子线程回来的内容
        handler = new Handler(){

            // The Handler was built with no Looper argument inside the constructor, which runs on
            // the main thread, so replies from the worker arrive here on the UI thread, where
            // toasts and startActivity are allowed.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                // val is the server reply with its outer quotes already stripped by the worker
                // thread. If it is not a JSON object, or lacks "status" or "message", a
                // JSONException skips the rest, and the parse error is toasted instead.
                String val = data.getString("value");
                //把JSON字符串解析为JSON对象
                JSONObject jsonObj = null;
                try {
                    // msg.what tells which request this reply answers: 0 for app-admin login, 2
                    // for platform login, 1 for a coupon submission.
                    jsonObj = new JSONObject(val);
                    //根据不同的msg.what值，处理不同的逻辑
                    if(msg.what == 0 && jsonObj.get("status").toString().equals("1"))
                    {
                        // Reached only for a what-0 reply with status 1; status is read through
                        // toString, so a numeric 1 and the string "1" both pass. A reply without
                        // session throws into the catch, so no screen opens and the message toast
                        // is skipped.
                        Resource19.PlatformSession = jsonObj.get("session").toString();
                        Intent intent = new Intent();
                        // Implicit intent by action string; it resolves only if some activity
                        // declares this action in its intent filter, otherwise startActivity
                        // throws ActivityNotFoundException.
                        intent.setAction("android.intent.action.AppAdmin");
                        startActivity(intent);
                    }

                    if(msg.what == 2 && jsonObj.get("status").toString().equals("1"))
                    {
                        // Same pattern for a what-2 reply: the returned PlatformPwd is stored
                        // before the platform screen opens.
                        Resource19.PlatformPwd = jsonObj.get("PlatformPwd").toString();

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.sysadmin");
                        startActivity(intent);

                    }


                    if(msg.what==1)
                    {
                    }
                    // Runs for every request code once parsing gets this far, so the server's
                    // message is shown on success and failure alike; a missing message key throws
                    // into the catch instead.
                    Toast.makeText(getApplicationContext(), jsonObj.get("message").toString(), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        };

    }





    //标签栏数据
    private List<String> mDataList = new ArrayList<String>();

    //第一页的标签
    String[] channels = new String[]{ "推荐商品", "优惠券商品", "女装", "男装", "女鞋","母婴","数码家电","男鞋", "儿童", "内衣", "其它" };

    /**
     * Placeholder adapter that shows each title from mDataList as a centred text page; mPager uses
     * it only until setupHomeViewPager installs adapterHome.
     */
    private PagerAdapter mAdapter = new PagerAdapter() {
        //指定复用的判断逻辑,固定写法
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // 当前视图是否由对象生成
            return view == o;
        }

        //返回页面个数
        @Override
        public int getCount() {
            // 返回数据总个数
            return mDataList.size();
        }

        //用于在View组中实例化正确页面，并返回它。 它应该将显示的视图添加到容器View组。
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new TextView added to the container and returned as the key that
            // isViewFromObject compares and destroyItem removes.
            TextView tv = new TextView(container.getContext());
            tv.setText(mDataList.get(position));
            tv.setGravity(Gravity.CENTER);
            container.addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 删除当前位置的view
            container.removeView((View) object);
        }
        //返回POSITION_NONE,数据变化时重建页面
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
            // instead of keeping them by position.
            return POSITION_NONE;
        }

    };



    /**
     * Page order fixes the indexes used elsewhere: 0 recommended, 1 coupons, 2 to 10 one
     * TimeFragment per channel, 11 search, 12 settings, 13 pages in all. sendSearch and both tab
     * listeners use these numbers, so inserting a page shifts them.
     */
    private void setupHomeViewPager() {

        // With a limit of 2, the two pages on each side of the current one stay created; on page
        // 5, pages 3 to 7 are live.
        mPager.setOffscreenPageLimit(2);   //预加载相邻的2个页面
        // The adapter and its pages are built only on the first call; later calls just set it on
        // the pager again.
        if (adapterHome == null) {
            // 建立adapter
            adapterHome = new ViewPagerAdapter(getSupportFragmentManager());

            if(indexfragment==null)indexfragment = new IndexRecommendFragment();
            Bundle args = new Bundle();
            // Each page receives its position as id and its label as title through arguments,
            // which the framework keeps when the fragment is recreated.
            args.putInt("id", 0);
            args.putString("title", getString(R.string.page1));
            indexfragment.setArguments(args);

            adapterHome.addFrag(indexfragment, getString(R.string.page1));

            if(quanfragment==null)quanfragment = new QuanFragment();

            Bundle args2 = new Bundle();
            args2.putInt("id", 1);
            args2.putString("title", getString(R.string.page2));
            quanfragment.setArguments(args2);

            adapterHome.addFrag(quanfragment, getString(R.string.page2));

            // Starts at 2 because channels 0 and 1 are served by the recommended and coupon pages
            // above; i runs from 2 to 10, adding nine pages.
            for (int i = 2;i<channels.length;i++)
            {
                TimeFragment timefragment = new TimeFragment();
                Bundle args3 = new Bundle();
                args3.putInt("id", i);
                args3.putString("title", channels[i]);
                String keyword = channels[i];
                // For the 其它 channel the keyword argument is emptied while the title keeps the
                // label; every other channel passes its label as keyword.
                if(keyword.equals("其它"))keyword="";
                args3.putString("keyword", keyword);
                timefragment.setArguments(args3);
                // Kept so sendSearch can reach this page, which sits at index 10.
                if(channels[i].equals("其它")) searchresultfragment=timefragment;
                adapterHome.addFrag(timefragment, channels[i]);
            }



            // Added after the loop, so it lands at index 11; the settings page below lands at
            // index 12.
            searchfragment = new SearchFragment(); //搜索
            Bundle args4 = new Bundle();
            args4.putString("title", "搜索");
            searchfragment.setArguments(args4);
            adapterHome.addFrag(searchfragment, "搜索");


            settingFragment = new SettingFragment();
            Bundle argssettingFragment= new Bundle();
            argssettingFragment.putInt("id", 3);
            argssettingFragment.putString("title", "设置");
            settingFragment.setArguments(argssettingFragment);

            adapterHome.addFrag(settingFragment, "设置");


        }

        mPager.setAdapter(adapterHome);

    }


    //初始化顶部的滚动标签栏
    private void initTopTab() {
        // mPager is assigned here, so this method must run before setupHomeViewPager; it first
        // gets the placeholder adapter, then the title strip is linked to it.
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(mAdapter);

        magic_indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        // The strip's titles come from mDataList, 11 entries, while adapterHome has 13 pages, so
        // pages 11 and 12 have no title in the strip; onPageSelected hides the strip on those two
        // pages.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#9e9e9e"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                // Tapping a title jumps the pager to that title's index, which equals the page
                // index for titles 0 to 10.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below rather than at the
                // title's width; sizes are given in dp and converted to pixels: 6 high, 10 wide,
                // radius 3.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#00c853"));
                return indicator;
            }
        });
        magic_indicator.setNavigator(commonNavigator);
        // Forwarding all three pager callbacks keeps the strip's scroll position and highlight in
        // step with swipes.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                magic_indicator.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                magic_indicator.onPageSelected(i);
                // Mirrors the bottom bar's mapping so the header stays right when the user swipes
                // instead of tapping a tab: pages 11 and 12 hide the strip and show a text title,
                // all other pages show the strip.
                switch (i)
                {
                    case 0:
                        magic_indicator.setVisibility(View.VISIBLE);
                        TopTitle.setVisibility(View.GONE);
                        mPager.setCurrentItem(0);
                        break;
                    case 11:
                        magic_indicator.setVisibility(View.GONE);
                        TopTitle.setText("搜索");
                        TopTitle.setVisibility(View.VISIBLE);
                        mPager.setCurrentItem(11);
                        bottomNavigationBar.show();
                        break;
                    case 12:
                        magic_indicator.setVisibility(View.GONE);
                        TopTitle.setText("个人中心");
                        TopTitle.setVisibility(View.VISIBLE);
                        mPager.setCurrentItem(12);
                        bottomNavigationBar.show();
                        break;
                    default:
                        magic_indicator.setVisibility(View.VISIBLE);
                        TopTitle.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magic_indicator.onPageScrollStateChanged(i);
            }
        });
    }


    //初始化底部的Tab栏
    private void initBottomTab()
    {
        // Items are added and the mode and background style are set before initialise, which
        // builds the tabs from them.
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        BottomNavigationItem m1 = new BottomNavigationItem(R.drawable.ic_home_white_24dp, "首页").setActiveColorResource(R.color.teal);
        BottomNavigationItem m2 = new BottomNavigationItem(R.drawable.ic_find_replace_white_24dp, "搜索").setActiveColorResource(R.color.brown);
        BottomNavigationItem m3 = new BottomNavigationItem(R.drawable.ic_videogame_asset_white_24dp, "我的").setActiveColorResource(R.color.grey);

        bottomNavigationBar.addItem(m1)
                .addItem(m2)
                .addItem(m3)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE)
                .initialise();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(int position)
            {
            }

            @Override
            public void onTabSelected(int position)
            {
                // Tab 0 always goes to page 0, not to the channel page the user was last on; tabs
                // 1 and 2 go to pages 11 and 12.
                switch (position)
                {
                    case 0:
                        magic_indicator.setVisibility(View.VISIBLE);
                        TopTitle.setVisibility(View.GONE);
                        mPager.setCurrentItem(0);
                        break;
                    case 1:
                        magic_indicator.setVisibility(View.GONE);
                        TopTitle.setText("搜索");
                        TopTitle.setVisibility(View.VISIBLE);
                        mPager.setCurrentItem(11);
                        bottomNavigationBar.show();
                        break;
                    case 2:
                        magic_indicator.setVisibility(View.GONE);
                        TopTitle.setText("个人中心");
                        TopTitle.setVisibility(View.VISIBLE);
                        mPager.setCurrentItem(12);
                        bottomNavigationBar.show();
                        break;
                    default:
                        magic_indicator.setVisibility(View.VISIBLE);
                        TopTitle.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

    }


    //搜索事件处理函数
    public void sendSearch(View view)
    {
        // Stores the trimmed keyword, moves the bottom bar to the home tab and shows page 10, then
        // empties that page's list and calls setList to reload it. Example: input "  鞋 " is
        // toasted as typed but stored as "鞋".
        EditText et = (EditText)findViewById(R.id.keyword);
        String p = et.getText().toString();
        Toast.makeText(getApplicationContext(), "正在搜索：:"+p, Toast.LENGTH_SHORT).show();
        Resource19.SearchKeyword = p.trim();
        bottomNavigationBar.selectTab(0);

        mPager.setCurrentItem(10);
        // searchresultfragment stays null until setupHomeViewPager has built the pages; in that
        // case only the else toast is shown.
        if(searchresultfragment!=null)
        {
            if(searchresultfragment.mDataList!=null) searchresultfragment.mDataList.clear();
            searchresultfragment.setList();
        } else {
            Toast.makeText(getApplicationContext(), "没有初始化", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages it has not yet attached, so the stored
     * instances are what get shown. addFrag appends to both lists, keeping titles aligned with
     * fragments by index, and pages must be added before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // fm is the activity's support FragmentManager, the same one setupHomeViewPager passes
            // in.
            fm = getSupportFragmentManager();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        //清除所有Fragment
        public void clear() {
            // Removes every stored fragment in one transaction; the two lists keep their entries,
            // so getCount is unchanged.
            if (mFragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : mFragmentList) {
                    ft.remove(f);
                }
                ft.commit();
            }
        }


    }

    /////////////////////////////////////////////////////////////////////////////淘宝开放平台的接口
    //打开淘宝的登录页面并获得sessionKey
    public void taobaoLogin(View view) {

        // Shows the SDK login screen; on success the user id, login time, nick and avatar URL are
        // copied into static fields and isLogin is set. Failures are ignored, leaving earlier
        // values in place.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);

        loginService.showLogin(this, new LoginCallback() {
            @Override
            public void onSuccess(Session session /*登录用户的信息，请参考Session描述*/) {
               Toast.makeText(Main2Activity.this, "恭喜您，登录成功!", Toast.LENGTH_SHORT).show();
                Resource19.isLogin = true;
                Resource19.UserId = session.getUserId();
                Resource19.LoginTime  = session.getLoginTime();
                Resource19.nick = session.getUser().nick;
                Resource19.avatarUrl = session.getUser().avatarUrl;

            }

            @Override
            public void onFailure(int code, String message) {
            }
        });

    }

    //打开购物车
    public void taobaoCart(View view) {
        // Opens the cart page through the SDK's TradeService; the callback toasts only on
        // onPaySuccess and ignores failures.
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        MyCartsPage myCartsPage = new MyCartsPage();
        tradeService.show(myCartsPage, null, this, null, new TradeProcessCallback() {
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(Main2Activity.this, "成功", Toast.LENGTH_SHORT).show();
            }
            public void onFailure(int code, String msg) {

            }
        });

    }

// 打开我的订单
    public void taobaoOrder(View view) {

        // Same pattern as taobaoCart, with the orders page.
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        MyOrdersPage myOrdersPage = new MyOrdersPage(0, false);
        tradeService.show(myOrdersPage, null, this, null, new  TradeProcessCallback() {
            public void  onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(Main2Activity.this, "读取订单成功", Toast.LENGTH_SHORT).show();

            }
            public void  onFailure(int code, String msg) {

            }
        });
    }

    //我的优惠券
    public void showMyCardCouponsPage(View view) {

        // Same pattern as taobaoCart, with the card and coupon page.
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        MyCardCouponsPage myCardCouponsPage = new MyCardCouponsPage();
        tradeService.show(myCardCouponsPage, null, this, null, new TradeProcessCallback() {
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(Main2Activity.this, "打开优惠券成功", Toast.LENGTH_SHORT).show();
            }
            public void onFailure(int code, String msg) {
            }
        });
    }

    public void myShare(View view)
    {
        // The box is prefilled with the intro and URL on two lines and stays editable; the copy
        // button puts the text as edited on the clipboard if it has at least 4 characters,
        // otherwise it toasts.
        final EditText et = new EditText(this);
        et.setText(Resource19.AppIntro+"\n"+Resource19.AppUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发送给朋友");
        builder.setView(et);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("点击复制", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = et.getText().toString();
                if (input.equals("") || input.length()<4 ) {
                    Toast.makeText(getApplicationContext(), "内容不可为空！", Toast.LENGTH_LONG).show();
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("txt", et.getText().toString());
                    cmb.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    //提交优惠券商品信息
    public void AddQuanGoods(View view)
    {

        // The four fields are looked up on the inflated form, not on the activity, because they
        // exist only inside this dialog.
        final View alertDialogView = View.inflate(this, R.layout.adddataokegoods, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提交优惠券商品");
        final AutoCompleteTextView taobao_url_add = (AutoCompleteTextView) alertDialogView.findViewById(R.id.taobao_url_add);
        final EditText quan_url_add = (EditText) alertDialogView.findViewById(R.id.quan_url_add);
        final EditText Quan_price_Add = (EditText) alertDialogView.findViewById(R.id.Quan_price_Add);
        final EditText Quan_condition_Add = (EditText) alertDialogView.findViewById(R.id.Quan_condition_Add);
        builder.setNegativeButton("取消", null);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String taobao_url = taobao_url_add.getText().toString();
                String quan_url = quan_url_add.getText().toString();
                String Quan_price = Quan_price_Add.getText().toString();
                String Quan_condition = Quan_condition_Add.getText().toString();

                // Both URLs must have at least 4 characters; price and condition are not checked
                // and may be empty.
                if (taobao_url.equals("") || taobao_url.length()<4 ) {
                    Toast.makeText(getApplicationContext(), "淘宝地址不可为空！", Toast.LENGTH_LONG).show();
                    return;
                }

                // The four values are then joined with "|" into one string sent as what 1; a value
                // that itself contains "|" shifts the later fields when the worker splits it.
                if (quan_url.equals("") || quan_url.length()<4 ) {
                    Toast.makeText(getApplicationContext(), "优惠券地址不可为空！", Toast.LENGTH_LONG).show();
                    return;
                }

                //格式:商品淘宝地址|优惠券地址|优惠券面额|使用条件
                inHandler.obtainMessage(1, taobao_url+"|"+quan_url+"|"+Quan_price+"|"+Quan_condition).sendToTarget();


            }
        });

        builder.setView(alertDialogView);
        builder.show();

    }


    /////////////////////////////////////////////////////////////////////内部人员的后台访问
    //打开应用管理系统
    public void appAdmin(View view)
    {
        // Password input type hides the typed characters; a password of 4 or more characters goes
        // to the worker as what 0, whose reply may open the app admin screen.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统管理");
        builder.setMessage("请输入管理员密码");
        builder.setView(et);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String input = et.getText().toString();
                if (input.equals("") || input.length()<4 ) {
                    Toast.makeText(getApplicationContext(), "密码不能少于4位！", Toast.LENGTH_LONG).show();
                } else {
                    inHandler.obtainMessage(0, input).sendToTarget();
                }
            }
        });
        builder.show();
    }

    //打开平台管理系统
    public void openSysAdmin()
    {
        // Like appAdmin, but it sends what 2 and leaves the input type at its default, so the text
        // is visible; having no View parameter, it cannot serve as an XML onClick handler.
        final EditText et = new EditText(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("平台管理");
        builder.setMessage("请输入管理员密码");
        builder.setView(et);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String input = et.getText().toString();
                if (input.equals("") || input.length()<4 ) {
                    Toast.makeText(getApplicationContext(), "密码不能少于4位！", Toast.LENGTH_LONG).show();
                } else {
                    inHandler.obtainMessage(2, input).sendToTarget();
                }
            }
        });
        builder.show();
    }



    //转发给朋友
    public void sendShare(View view)
    {

        // Starts whichever activity declares the myshare action, passing p1 as an empty extra.
        Intent it = new Intent();

        it.setAction("android.intent.action.myshare");

        it.putExtra("p1", "");

        startActivity(it);

    }

    //退出当前的APP
    public void exitSys(View view)
    {
        // Ends the process at once; unlike the back-key path it does not call finish first.
        System.exit(0);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    Handler handler;  //处理子线程返回的信息
    /**
     * Bound to the worker thread's Looper inside runnable; null until that thread has run.
     */
    private Handler inHandler;  //主线程向子线程传递信息
    /**
     * Body of the single worker thread started in onCreate; every network post runs here, off the
     * main thread.
     */
    Runnable runnable  = new Runnable()   //子线程
    {
        @Override
        public void run() {
            // A Handler needs a Looper on its thread. prepare creates one here, and loop below
            // keeps the thread alive serving messages until onDestroy quits the Looper.
            Looper.prepare(); //创建消息队列

            // Messages are handled one at a time in arrival order, so a second request waits until
            // the first post has returned.
            inHandler = new Handler()
            {
                @Override
                public void handleMessage(Message inMsg)
                {
                    // obj carries the password for what 0 and 2, and the joined form string for
                    // what 1.
                    String userpwd =  (String) inMsg.obj;

                    // what 0 is app user login; the JSON body holds the app key and the entered
                    // password.
                    if(inMsg.what==0)
                    {
                        String url="https://api.example/api/User/AppUserLogin";
                        JSONObject param = new JSONObject();
                        try {
                            param.put("PlatformAppkey", Resource19.PlatformAppkey);
                            param.put("userpwd", userpwd);
                        } catch(JSONException e){e.getStackTrace();}

                        // A blocking network call, which Android does not allow on the main
                        // thread; that is why it runs on this worker.
                        String r  = CommonUse.postURLResponse(url,param);
                        r = r.trim();
                        // After trimming, one leading and one trailing double quote are removed.
                        // Example: "ok" of 4 characters becomes ok" and then ok; a lone " becomes
                        // empty after the first step, and the length check skips the second.
                        if(r.length()>=1 && r.substring(0,1).equals("\"") )  r = r.substring(1,r.length());
                        if(r.length()>=1 && r.substring(r.length()-1,r.length()).equals("\""))  r = r.substring(0,r.length()-1);

                        //用Message携带bundle对象向主线程发送字符串消息
                        Message msg = new Message();
                        //用msg携带的Bundle对象携带字符串
                        msg.what = 0;
                        Bundle data = new Bundle();
                        data.putString("value",r);
                        msg.setData(data);
                        // Hands the reply to the main-thread handler, since views and toasts are
                        // used there.
                        handler.sendMessage(msg);
                    }

                    // what 2 is platform admin login: the same body and reply handling as what 0,
                    // but a different endpoint, and the reply is tagged what 2.
                    if(inMsg.what==2)
                    {
                        String url="https://api.example/api/Admin/Login";
                        JSONObject param = new JSONObject();
                        try {
                            param.put("PlatformAppkey", Resource19.PlatformAppkey);
                            param.put("userpwd", userpwd);
                        } catch(JSONException e){e.getStackTrace();}

                        String r  = CommonUse.postURLResponse(url,param);
                        r = r.trim();
                        if(r.length()>=1 && r.substring(0,1).equals("\"") )  r = r.substring(1,r.length());
                        if(r.length()>=1 && r.substring(r.length()-1,r.length()).equals("\""))  r = r.substring(0,r.length()-1);

                        //用Message携带bundle对象向主线程发送字符串消息
                        Message msg = new Message();
                        //用msg携带的Bundle对象携带字符串
                        Bundle data = new Bundle();
                        data.putString("value",r);
                        msg.what = 2;
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }




                    if(inMsg.what==1)  //添加淘宝优惠券的商品
                    {
                        // split takes a regex, so the pipe is escaped. It also drops trailing
                        // empty strings, so "a|b||" from an empty price and condition yields 2
                        // parts, not 4, and takes the error branch.
                        String inputs[] = ((String) (inMsg.obj)).split("\\|");

                        if(inputs.length<4) Toast.makeText(Main2Activity.this,"参数错误!",Toast.LENGTH_SHORT).show();
                        else
                        {

                            // Posts the four fields by name together with the app key; the reply
                            // is stripped the same way and sent back as what 1, so on the main
                            // thread only the message toast follows.
                            String url="https://api.example/api/Custom/AddDataoke";
                            JSONObject param = new JSONObject();
                            try {
                                param.put("PlatformAppkey", Resource19.PlatformAppkey);
                                param.put("taobao_url", inputs[0]);
                                param.put("quan_url", inputs[1]);
                                param.put("Quan_price", inputs[2]);
                                param.put("Quan_condition", inputs[3]);

                            } catch(JSONException e) {e.getStackTrace();}

                            String r = CommonUse.postURLResponse(url, param);
                            r = r.trim();

                            if(r.length()>=1 && r.substring(0,1).equals("\"") )  r = r.substring(1,r.length());
                            if(r.length()>=1 && r.substring(r.length()-1,r.length()).equals("\""))  r = r.substring(0,r.length()-1);

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("value",r);
                            msg.what = 1;
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }

                    }


                }
            };


            // Blocks here serving inHandler until onDestroy quits the Looper.
            Looper.loop();// 进入循环
        }
    };

}
