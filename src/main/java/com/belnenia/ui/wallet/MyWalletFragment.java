/*
 * Hosts the wallet page, which shows either a content area holding an embedded
 * WalletSummayFragment or a login prompt, based on GApp's login state. The layout is chosen in
 * onResume, and onHiddenChanged re-runs onResume whenever the fragment becomes visible again. The
 * "more" button opens a one-item popup that leads to ChangePwdActivity or PasswordActivity,
 * depending on the "pref.user.is_setting_pwd" preference. Visibility hints are forwarded to the
 * embedded child, and the HTTP callbacks do nothing.
 */
package com.belnenia.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseFragment;
import com.belnenia.data.pref.UserPrefManager;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.activity.MainActivity2;

import com.belnenia.util.Utils;

public class MyWalletFragment extends BaseFragment implements View.OnClickListener, UICallBack {

    /**
     * Set in initData on each view creation and null before that, which is why setUserVisibleHint
     * checks it (the hint can arrive before onCreateView).
     */
    private WalletSummayFragment fragment;
    private View moreBtn;
    private View noLoginLayout;
    private View contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_wallet, container, false);
        // initView runs first so the view fields exist before onResume toggles them. The
        // transaction in initData is only queued, so the contentLayout container needs to be
        // attached only by the time it executes.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        moreBtn = view.findViewById(R.id.moreBtn);
        noLoginLayout = view.findViewById(R.id.noLoginLayout);
        contentLayout = view.findViewById(R.id.contentLayout);
        moreBtn.setOnClickListener(this);
        view.findViewById(R.id.gotoLoginBtn).setOnClickListener(this);
    }

    private void initData() {
        // Uses the fragment manager that holds this fragment, not a child manager, so
        // R.id.contentLayout is resolved in the host's view hierarchy.
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragment = new WalletSummayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.contentLayout, fragment);
        // The child replaces any earlier one on each view creation. It sits in contentLayout even
        // while that layout is hidden for a logged-out user.
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    private void setWalletDetailRead() {
        GApp.instance().getWtHttpManager().setWalletDetailRead(this, -1);
    }

    /**
     * The two layouts are shown exclusively, and the menu button is hidden with the content, so
     * showMenu can only be reached while logged in.
     */
    private void showNoLoginLayout() {
        noLoginLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
    }

    private void showNormalLayout() {
        noLoginLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
    }

    private void showMenu() {
        // The popup and its TextView need an Activity context, so a detached fragment does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        // 15dp converted to pixels, then used as 15dp top and bottom and doubled to 30dp at the
        // sides.
        int padding = Utils.dipToPx(getActivity(), 15);
        TextView textView = new TextView(getActivity());
        // The label is chosen from the same preference the click handler reads, so the text
        // matches the screen that opens.
        if (UserPrefManager.getPrefBoolean("pref.user.is_setting_pwd", false)) {
            textView.setText("修改消费密码");
        } else {
            textView.setText("设置消费密码");
        }
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_menu_bg));
        // Anchored below moreBtn with no offset, and closed by the click handler after it launches
        // the chosen screen.
        popup.showAsDropDown(moreBtn, 0, 0);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is read again at click time rather than reusing the value from
                // when the label was set.
                if (UserPrefManager.getPrefBoolean("pref.user.is_setting_pwd", false)) {
                    ChangePwdActivity.startChangePwd(getActivity());
                } else {
                    // A negative request code means no result is delivered back here.
                    // startPassword casts the context to an Activity, which getActivity()
                    // satisfies.
                    PasswordActivity.startPassword(getActivity(),-1);
                }
                popup.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.moreBtn:
            showMenu();
            break;
        case R.id.gotoLoginBtn:
            LoginActivity.startLoginActivity(this, -1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is re-checked on every resume, so returning from LoginActivity switches to the
        // content layout without rebuilding the view.
        if (GApp.instance().isLogin()) {
            showNormalLayout();
        } else {
            showNoLoginLayout();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment through hide/show transactions does not trigger onResume, so the same
        // login check is run by hand.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The embedded child gets the same visibility hint, so it tracks this fragment's page
        // visibility.
        if(fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }
    
    /**
     * The callbacks are empty, so the reply to setWalletDetailRead, which passes this fragment as
     * its callback, is ignored.
     */
    @Deprecated
    @Override
    public void onCacel(int token) {
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
    }
    
    public static void startThisActivity(Context context,String pageTab){
        // The wallet page is MainActivity2's wallet tab.
        Intent it = new Intent(context,MainActivity2.class);
        it.putExtra("tab", "wallet");
        // pageTab is passed through unchanged for MainActivity2 to interpret.
        it.putExtra("pageTab", pageTab);
        context.startActivity(it);
    }
}
