/*
 * Stand-in for the WeChat SDK's WXAPIFactory, and for the WeChat app behind it. As WeChat does, the
 * answer to a sign-in request comes back by starting the app's <package>.wxapi.WXEntryActivity,
 * whose handleIntent hands it to the handler: with the code of the account that a test gave through
 * signInAs (once), or, with none given, ERR_AUTH_DENIED. WeChat's web API stand-in (stubs/server)
 * redeems the codes handed out for an account.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static String accountCode;
    /** The WeChat accounts behind the codes handed out: code -> openid, nickname, headimgurl, sex. */
    private static final Map<String, Map<String, Object>> accounts = new HashMap<String, Map<String, Object>>();

    /** Tests only: WeChat approves the next sign-in with this account's auth code. */
    public static synchronized void signInAs(String authCode) {
        accountCode = authCode;
    }

    /**
     * Tests only: WeChat approves the next sign-in with this account (sex 1 male, 2 female), under a
     * new auth code, which it returns.
     */
    public static synchronized String signInAs(String openid, String nickname, String headimgurl, int sex) {
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("openid", openid);
        account.put("nickname", nickname);
        account.put("headimgurl", headimgurl);
        account.put("sex", sex);
        String code = UUID.randomUUID().toString().replace("-", "");
        accounts.put(code, account);
        signInAs(code);
        return code;
    }

    /** WeChat's side: the account behind a code that signInAs handed out, once; else null. */
    public static synchronized Map<String, Object> redeemCode(String code) {
        return accounts.remove(code);
    }

    private static synchronized String takeAccountCode() {
        String code = accountCode;
        accountCode = null;
        return code;
    }

    /**
     * appId goes unused here, though the SDK binds the API to it.
     */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // Only sign-in is answered here; the SDK's sendReq also carries shares and other
                // requests.
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                String code = takeAccountCode();
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, code == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, code);
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                // onReq is never called here, unlike the SDK, which uses it for WeChat's own
                // requests.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
