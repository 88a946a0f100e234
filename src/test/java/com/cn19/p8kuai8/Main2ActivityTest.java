package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.findAll;
import static com.cn19.p8kuai8.TestViews.texts;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /** Starts the app as its launcher does; prints what the home screen shows. */
    static Main2Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cn19.p8kuai8");
        assertEquals(Main2Activity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Main2Activity.class, launcher).setup().get();
    }

    static void tapBottomTab(Main2Activity activity, String label) {
        View view = withText(activity.findViewById(R.id.bottom_navigation_bar), label);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void startShowsHomeScreen() throws Exception {
        final Main2Activity activity = launch();
        View root = activity.findViewById(android.R.id.content);

        MagicIndicator strip = (MagicIndicator) activity.findViewById(R.id.magic_indicator);
        List<String> tabs = texts(strip);
        System.out.println("tab strip: " + tabs);
        assertEquals(Arrays.asList("推荐商品", "优惠券商品", "女装", "男装", "女鞋", "母婴", "数码家电", "男鞋", "儿童", "内衣", "其它"), tabs);
        assertEquals(11, findAll(strip, SimplePagerTitleView.class).size());

        List<String> bottom = texts(activity.findViewById(R.id.bottom_navigation_bar));
        System.out.println("bottom bar: " + bottom);
        assertEquals(Arrays.asList("首页", "搜索", "我的"), bottom);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        System.out.println("pager pages: " + pager.getAdapter().getCount());
        assertEquals(13, pager.getAdapter().getCount());

        tapBottomTab(activity, "我的");
        assertEquals(12, pager.getCurrentItem());
        System.out.println("我的: " + texts(root));
        withText(root, "个人中心");
        for (String button : new String[]{"淘宝登录", "我的购物车", "我的订单", "我的优惠券", "发送给朋友", "转发给朋友",
                "提交优惠券商品", "应用管理", "平台管理", "退出"}) {
            assertTrue(button, withText(root, button).isShown());
        }

        tapBottomTab(activity, "搜索");
        assertEquals(11, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.keyword).isShown());
    }
}
