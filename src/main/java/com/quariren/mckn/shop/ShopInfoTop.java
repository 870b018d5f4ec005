/*
 * Sizes a shop header area: initTop finds the header layout and its image and gives the layout the
 * full screen width and a quarter of that as height.
 */
package com.quariren.mckn.shop;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.config.Configuration;

public class ShopInfoTop extends BaseActivity {

    protected ImageView shop_top_img;

    RelativeLayout shop_top_lay;//顶部区域

    protected void initTop() {
        shop_top_lay = (RelativeLayout) findViewById(R.id.shop_top_lay);
        shop_top_img = (ImageView) findViewById(R.id.shop_top_img);
        // Example: a width of 1080 gives a height of 270. The content view must be set first,
        // because the lookup result is used without a check.
        shop_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, Configuration.SCWIDTH/4));
    }
}
