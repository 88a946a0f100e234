package com.cn19.p8kuai8;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The two admin screens that Main2Activity starts after a login: action
 * android.intent.action.AppAdmin (app admin, with PlatformSession) and
 * android.intent.action.sysadmin (platform admin, with PlatformPwd). A row of buttons switches
 * between the screen's three lists.
 */
public class AdminActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        String[] titles;
        Class[] pages;
        if ("android.intent.action.sysadmin".equals(getIntent().getAction())) {
            setTitle("平台管理");
            titles = new String[]{"用户列表", "优惠券商品", "淘宝客商品"};
            pages = new Class[]{AppuserListFragment.class, DataokeDelFragment.class, TaobaokeDelFragment.class};
        } else {
            setTitle("应用管理");
            titles = new String[]{"推荐商品", "设置优惠券推荐", "设置淘宝客推荐"};
            pages = new Class[]{RecommendAdminFragment.class, DataokeAdminFragment.class, TaobaokeAdminFragment.class};
        }

        LinearLayout tabs = (LinearLayout) findViewById(R.id.admin_tabs);
        for (int i = 0; i < pages.length; i++) {
            final String page = pages[i].getName();
            Button tab = new Button(this);
            tab.setText(titles[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (savedInstanceState == null) showPage(pages[0].getName());
    }

    // A new fragment each time, since the list fragments append to the rows they already hold.
    private void showPage(String fragmentClass) {
        getFragmentManager().beginTransaction()
                .replace(R.id.admin_content, Fragment.instantiate(this, fragmentClass))
                .commit();
    }
}
