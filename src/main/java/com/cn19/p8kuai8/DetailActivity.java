/*
 * Builds one product detail screen from Intent extras. The title goes to the collapsing toolbar
 * and the picture comes from pic_url; the screen also shows a struck-through original price, a
 * final price and a coupon button that shows only when a coupon link is given. The click handlers
 * open the product page or the coupon link through the imported trade SDK's TradeService, which
 * onCreate obtains last. fanhui closes the screen.
 */
package com.cn19.p8kuai8;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends BaseActivity {

    public static String TRANSITION_PIC = "transitionPic";
    ItemDetailPage itemDetailPage;
    TradeService tradeService;
    TextView price_old,promotion_price_detail;
    Button youhuiquan_view;
    /**
     * Kept in fields because openYouhuiquan and openGoods(View) use them after onCreate returns.
     */
    String Quan_m_link,GoodsID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        Intent intent = getIntent();
        getIntent().getIntExtra("position",0);
        String price = getIntent().getStringExtra("price");
        final String title = intent.getStringExtra("title");
        String Quan_price =getIntent().getStringExtra("Quan_price");
        String promotion_price =getIntent().getStringExtra("promotion_price");
        Quan_m_link = getIntent().getStringExtra("Quan_m_link");
        GoodsID =  intent.getStringExtra("GoodsID");
        String  pic_url = intent.getStringExtra("pic_url");


        collapsingToolbar.setTitle(title);

        SimpleDraweeView backdrop = (SimpleDraweeView) findViewById(R.id.backdrop);
        Uri uri = Uri.parse(pic_url);
        backdrop.setImageURI(uri);

        // 原价
        price_old = (TextView) findViewById(R.id.price_old);
        youhuiquan_view = (Button) findViewById(R.id.youhuiquan_view);
        // An empty link hides the button with INVISIBLE, which keeps its space in the layout.
        if( !Quan_m_link.equals("") ) {
            youhuiquan_view.setText("优惠券:￥" + Quan_price);
        }else{
            youhuiquan_view.setVisibility(View.INVISIBLE);
        }
         price_old.setText("原价:￥" + price.toString());
         // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
         // strike-through.
         price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // 最终价格
        promotion_price_detail = (TextView) findViewById(R.id.promotion_price_detail);
        promotion_price_detail.setText("最终价:￥" + promotion_price.toString());

        // Assigned at the end of onCreate. Both openGoods methods call tradeService, so they can
        // only run after onCreate.
        tradeService = AlibabaSDK.getService(TradeService.class);
    }

    void openGoods() {
        // Uses a fixed item id instead of GoodsID and takes the pid from a string resource. On
        // failure its callback toasts the code and message.
        itemDetailPage = new ItemDetailPage("521134723641", null);

        //设置taokeParams
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = getResources().getString(R.string.taobaoke_pid);
        //打开商品详情页
        tradeService.show(itemDetailPage, taokeParams, this, null,new TradeProcessCallback() {

            TradeService tradeService = AlibabaSDK.getService(TradeService.class);

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(DetailActivity.this, "成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(DetailActivity.this, "失败 " + code + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void openGoods(final View itemView) {
        // Opens the item from the GoodsID extra with the pid from Resource19. Success toasts
        // through itemView's context, and failures are ignored.
        itemDetailPage = new ItemDetailPage(GoodsID, null);
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = Resource19.taobaoke_pid;
        tradeService.show(itemDetailPage, taokeParams, mActivity, null, new TradeProcessCallback() {

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(itemView.getContext(), "成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    public void openYouhuiquan(final View itemView){
        Map<String, Object> exParams = new HashMap<>();
        exParams.put("cqa","1");
        // Opens Quan_m_link with one extra parameter and no taoke params. Neither callback does
        // anything.
        Page page = new Page( Quan_m_link, exParams);
        AlibabaSDK.getService(TradeService.class).show(page, null, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    public void fanhui(View itemView){

        // Closes this screen, which returns to the previous activity on the back stack.
        finish();

    }

}
