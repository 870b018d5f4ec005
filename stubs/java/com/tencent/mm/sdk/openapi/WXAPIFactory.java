package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk packages, not served by Maven
 * Central). It answers UNPAID, as WeChat does when the user cancels: sendReq(PayReq) starts
 * "<package>.wxapi.WXPayEntryActivity" with the answer in the extras, and handleIntent hands the
 * handler a pay answer (type 5) with errCode -2.
 */
public final class WXAPIFactory {
	/** Only test code may set this, to have pay requests answered paid (errCode 0). */
	public static boolean paid;

	private static final String TYPE = "_wxapi_command_type", ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TYPE, 5).putExtra(ERR_CODE, paid ? 0 : -2));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE))
					return false;
				final int type = intent.getIntExtra(TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
