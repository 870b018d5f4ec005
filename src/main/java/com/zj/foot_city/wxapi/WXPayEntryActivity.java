/*
 * Shows the outcome of a WeChat payment. On creation, and again when a new intent arrives, the
 * intent goes to the WeChat API, which calls back onResp with the result. For a payment response,
 * the result code is reported to the server along with the order reference in the static odcds.
 * The title, image and button are then set from the code: 0 for success, -1 for failure, -2 for
 * cancellation. The button leads to the main tabs or to the order list, with the order list gated
 * by the static ifstart flag.
 */
package com.zj.foot_city.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.main.MainTabActivity;
import com.quariren.mckn.my.MyOrderActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * Order reference sent with the payment notice. It is static, so it must be set before the
     * payment response arrives; if it was never set, null is sent.
     */
    public static String odcds;
    ImageView img;
    Button button;
    String type;
    /**
     * Static flag shared across instances. When false, the order-list button only closes this
     * screen without opening the order list, and each such click resets it to true.
     */
    public static boolean ifstart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        img = (ImageView) findViewById(R.id.img);
        button = (Button) findViewById(R.id.button);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // Hands the launching intent to the SDK, which calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, then lets the
        // SDK dispatch it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: response to a WeChat pay request
        if (resp.getType() == 5) {
            // Reports the result code, as a string, to the server for the order in odcds. The
            // callbacks ignore start, reply and failure.
            new DataUtil().PayNotify(odcds, resp.errCode + "",
                    new TaskCallback() {

                        @Override
                        public void start() {
                        }

                        @Override
                        public void processResp(String resp) {
                        }

                        @Override
                        public void fail() {
                        }
                    }, this);
            // Any code other than 0, -1 or -2 leaves the screen as laid out, with no button
            // handler set.
            type = resp.errCode + "";
            if (type.equals("0")) {
                setTopText("付款成功");
                img.setImageResource(R.drawable.null_bg3);
                button.setText("返回首页");
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WXPayEntryActivity.this,
                                MainTabActivity.class));
                        finish();
                    }
                });
            } else if (type.equals("-1")) {
                setTopText("付款失败");
                img.setImageResource(R.drawable.null_bg4);
                button.setText("订单列表");
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ifstart) {
                            startActivity(new Intent(WXPayEntryActivity.this,
                                    MyOrderActivity.class));
                        }
                        ifstart = true;
                        finish();
                    }
                });
            } else if (type.equals("-2")) {
                setTopText("取消付款");
                img.setImageResource(R.drawable.null_bg4);
                button.setText("订单列表");
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ifstart) {
                            startActivity(new Intent(WXPayEntryActivity.this,
                                    MyOrderActivity.class));
                        }
                        ifstart = true;
                        finish();
                    }
                });
            }
        }
    }
}
