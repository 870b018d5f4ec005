/*
 * Shows a purchase dialog anchored to the bottom of the screen, where the user picks a product
 * variant from a row of chips, sets a quantity and sends it to the shopping cart. showPop builds
 * the dialog and wires its buttons. addTypeViewForPop builds the chips, and choseTypepop redraws
 * the price, stock and highlight for the chosen chip. The field current holds the chosen variant's
 * index, and the submit handler and both cart-request methods read it. Flash-sale mode is switched
 * on by calling setSeckill before showPop, which then sends the submit to AddShoppingCart4SecKill
 * instead of addShopcard.
 */
package com.quariren.mckn.shop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsInfo_bottom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopForGoodsList {

    List<typeEntity> typeEntitys;
    private Activity context;
    View view;
    /**判断秒杀*/
    public boolean isSeckill = false;
    String seck_skuid;
    /**
     * Set by setSeckill, and overwritten by showPop's atid argument in flash-sale mode.
     */
    String sku_atid;
    /**
     * Index into typeEntitys of the selected variant; it is reset to the matched starting index
     * each time the chips are built.
     */
    private int current = 0;
    /**
     * The price and name views first show tcp and gdn, but when typeEntitys has entries the chips
     * replace them with the selected variant's price and stock.
     */
    public void showPop(String ccp, List<typeEntity> typeEntitys,
                        String atid,String gdn, String gpurl,
                        String tcp, String spid, Activity context, View view
    ){
        this.typeEntitys = typeEntitys;
        this.context = context;
        this.view = view;
        this.spid = spid;
        this.gdn = gdn;

        // Example: in flash-sale mode the atid given here replaces the sku_atid stored by
        // setSeckill, while the atid field keeps setSeckill's value.
        if (isSeckill)				//秒杀
            this.sku_atid = atid;
        else									//非秒杀
            this.atid = atid;

        final Dialog dialog = new Dialog(this.context, R.style.Dialog);
        dialog.setContentView(R.layout.buy_pop);
        ImageView icon = (ImageView)dialog.findViewById(R.id.icon);
        TextView cp = (TextView)dialog.findViewById(R.id.cp);
        TextView pp = (TextView)dialog.findViewById(R.id.pp);
        LinearLayout type_lay = (LinearLayout) dialog.findViewById(R.id.type_lay);

        ImageButton pop_minus = (ImageButton) dialog.findViewById(R.id.pop_minus);
        ImageButton pop_add = (ImageButton) dialog.findViewById(R.id.pop_add);
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        final EditText text_count = (EditText) dialog.findViewById(R.id.text_count);
        Button submit = (Button) dialog.findViewById(R.id.submit);

        pp.setText(gdn);
        cp.setText(tcp);
        text_count.setText("1");											//默认加入购物车数量为一
        // The first entry whose cp equals ccp starts selected; when none matches, the first
        // variant does.
        int qutIndex = 0;
        for (int m = 0; m < typeEntitys.size(); m++) {
            if(typeEntitys.get(m).cp.equals(ccp)){
                qutIndex = m;
                break;
            }
        }

        ((App) context.getApplication()).display(icon, gpurl);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = Configuration.SCWIDTH;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        // Returning here leaves the count and submit buttons without listeners, because the chips
        // and the current index need at least one variant; only close still works.
        if(typeEntitys.size() == 0){
            return;
        }
        addTypeViewForPop(type_lay, cp, pp, typeEntitys, qutIndex);					//加载类型选择
        pop_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An emptied field, or one no int holds, counts as 0.
                int tc = 0;
                try {
                    tc = Integer.parseInt(text_count.getText().toString());
                } catch (NumberFormatException e) {}
                // Example: "3" becomes "4", and an empty field becomes "1".
                tc += 1;
                text_count.setText(tc + "");
            }
        });
        pop_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int tc = 0;
                try {
                    tc = Integer.parseInt(text_count.getText().toString());
                } catch (NumberFormatException e) {}
                // Example: "3" becomes "2", while "1", an empty field or text no int holds all end
                // as "1", because the result is clamped to at least 1.
                tc -= 1;
                if(tc < 1){
                    tc = 1;
                }
                text_count.setText(tc + "");
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the variant picked last, through the shared current index.
                typeEntity entity = typeEntitys.get(current);
                int tc;
                try {
                    tc = Integer.parseInt(text_count.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(PopForGoodsList.this.context, "请输入购买数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: a count of 5 against a stock of 3 shows the shortfall toast and sends
                // nothing.
                if( tc > entity.stock ){
                    Toast.makeText(PopForGoodsList.this.context, "商品库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }

                // On a missing count or a stock shortfall the dialog stays open. Otherwise it
                // closes as soon as the request starts, whatever the server answers.
                if (isSeckill)					//秒杀
                    AddShoppingCart4SecKill(text_count.getText().toString());
                else										//非秒杀
                    addShopcard(text_count.getText().toString());

                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the mode and the ids the flash-sale request needs. Call it before showPop, because
     * showPop reads isSeckill to decide which field its atid argument fills.
     */
    public void setSeckill(boolean isSeckill , String sekid, String atid, String skuid) {
        this.isSeckill= isSeckill;
        this.seck_skuid = sekid;
        this.atid = atid;
        this.sku_atid = skuid;
    }

    /**
     * Checks the count against the selected variant's stock again, then sends the variant id, the
     * count, seck_skuid, atid and sku_atid. c has to parse as an int, and the submit handler
     * checks that before calling.
     */
    private void AddShoppingCart4SecKill(String c) {
        typeEntity entity = typeEntitys.get(current);

        if( Integer.parseInt(c) > entity.stock ){
            Toast.makeText(context, "商品库存不足", Toast.LENGTH_SHORT).show();
        } else {
            new DataUtil().AddShoppingCart4SecKill(entity.id, c, seck_skuid, atid, sku_atid, new TaskCallback() {
                // Only start assigns this field, so processResp and fail rely on start having run
                // first.
                Dialog dialog;
                @Override
                public void start() {
                    dialog = DialogUtil.showProgressDialog(context, "", "添加到购物车...");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    // Any response that arrives here, success or error, switches the popup back to
                    // normal mode for later showPop calls.
                    isSeckill = false;		//关闭秒杀
                    try {
                        JSONObject obj = new JSONObject(resp);
                        Integer result = obj.getInt("result");

                        // A result of 0 reloads the bottom cart bar and confirms. Any other value
                        // shows the server's data string as the message. A body that is not JSON
                        // with these keys ends with no message.
                        if(result == 0){
                            //加载底部购物车
                            GoodsInfo_bottom.set(context, view);
                            Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {
                    // A failed request only closes the progress dialog, and flash-sale mode stays
                    // on.
                    dialog.dismiss();
                }
            }, context);
        }
    }

    /**
     * Sent with the normal cart request. setSeckill writes it, and showPop writes it outside
     * flash-sale mode.
     */
    String atid;
    private String gdn, spid;
    /**
     * 加入购物车
     *
     * @param c
     */
    private void addShopcard(String c) {
        // Uses the same stock check and progress-dialog handling as the flash-sale path. The
        // request carries atid, spid, gdn, the variant's id and name and the count, and isSeckill
        // is left unchanged.
        typeEntity entity = typeEntitys.get(current);

        if( Integer.parseInt(c) > entity.stock ){
            Toast.makeText(context, "商品库存不足", Toast.LENGTH_SHORT).show();
        } else {
            new DataUtil().AddShoppingCart(atid, spid, gdn, entity.id, entity.name, c, new TaskCallback() {
                Dialog dialog;
                @Override
                public void start() {
                    dialog = DialogUtil.showProgressDialog(context, "", "添加到购物车...");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(resp);
                        Integer result = obj.getInt("result");

                        if(result == 0){
                            Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                            //加载底部购物车
                            GoodsInfo_bottom.set(context, view);
                        } else {
                            Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }
            }, context);
        }
    }

    /**
     * 加载属性切换页面
     *
     * @param typeLay		商品属性布局
     * @param cp				商品现价
     * @param pp				商品库存
     * @param typeEntitys		商品属性集合
     */
    private void addTypeViewForPop(LinearLayout typeLay, final TextView cp, final TextView pp, final List<typeEntity> typeEntitys, int current) {
        // Builds one chip per variant in list order, so a chip's position in typespop equals its
        // variant's index. removeAllViews drops any chips from an earlier build.
        final List<TextView> typespop = new ArrayList<>();
        // The current parameter hides the field, so this copies the starting index into the field
        // that choseTypepop and the submit handler read.
        this.current = current;
        typespop.clear();
        typeLay.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizes are multiplied by Configuration.DENSITY; with it at 2, this margin is 10 and the
        // chip's minimum width is 100.
        params.setMargins(0, 0, (int)(5 * Configuration.DENSITY), 0);

        int j = 0;
        for (typeEntity entity : typeEntitys) {
            TextView tv = new TextView(context);
            tv.setMinWidth((int) (50 * Configuration.DENSITY));
            tv.setText(entity.name);
            tv.setTextSize(10);
            tv.setTextColor(Color.WHITE);
            tv.setPadding((int) (2 * Configuration.DENSITY), (int) (2 * Configuration.DENSITY), (int) (2 * Configuration.DENSITY),
                    (int) (2 * Configuration.DENSITY));
            tv.setGravity(Gravity.CENTER);
            // Captures this chip's position for its click handler, since j keeps changing in the
            // loop.
            final int tvIndex = j;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopForGoodsList.this.current = tvIndex;
                    choseTypepop(pp, cp, typeEntitys, typespop);
                }
            });
            j++;
            typeLay.addView(tv, params);		//add view
            typespop.add(tv);
        }
        // Draws the initial selection so price, stock and highlight match current before any
        // click.
        choseTypepop(pp, cp, typeEntitys, typespop);
    }

    /**
     * Writes price per unit into cp and stock into pp; for example cp "9.9" with unit "kg" gives
     * "￥9.9/kg". Only the chip at current gets goods_button_bg, and the rest get goods_button_bg_.
     */
    private void choseTypepop(final TextView pp, final TextView cp, final List<typeEntity> typeEntitys, final List<TextView> typespop) {
        typeEntity entity = typeEntitys.get(current);
        cp.setText( "￥" + entity.cp + "/" + entity.unit);
        pp.setText( "库存:" + entity.stock);

        for (int j = 0; j < typespop.size(); j++) {
            TextView tv = typespop.get(j);
            // Every chip is tagged with the selected variant's id, not its own.
            tv.setTag(entity.id);
            if (j == current) {
                tv.setBackgroundResource(R.drawable.goods_button_bg);
            } else {
                tv.setBackgroundResource(R.drawable.goods_button_bg_);
            }
        }
    }
}
