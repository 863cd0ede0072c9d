/*
 * Assistant screen that stacks views in l_detail. The first page asks whether the user is logged
 * in. A logged-in user gets the login view and anyone else gets the visitor view. Both of those
 * end in IntentToIM, which closes this screen and opens an Ali IM chat with the customer-service
 * account. Back and the action-bar home button pop the top view and finish the screen once only
 * the first page is left. Requests tagged with TAG are cancelled on destroy.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.oblanix.user.R;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.AssitantNotLoginView;
import com.oblanix.user.ui.view.AssitantVisitorView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;

/**
 * Description:助理.
 */
public class ActivityAssistant extends BaseSubActivity {
    private static final String TAG = "ActivityAssistant";
    private MyDefineFrameLayout l_detail;

    private AssitantNotLoginView notLoginView;
    private AssitantVisitorView visitorView;
    private LoginView loginView;

    private Dialog dialog;
    private DialogSure dialogSure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assistant);
        setActionBarItemVisible(1);
        CityConfigHelper.loadCityImage(ActivityAssistant.this, (ImageView) findViewById(R.id.lay_assistant));
        setActionBarTitle(getString(R.string.service_name_assistant));

        l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
        // The first page is the bottom of the stack. Back presses finish the screen when it is the
        // only child.
        l_detail.addItemView(getFirstPage(), false);
    }

    private View getFirstPage() {
        // Chooses the next view from the login state that the not-login view reports.
        notLoginView = new AssitantNotLoginView(this, new AssitantNotLoginView.NotLoginCall() {
            @Override
            public void showNext(boolean isLogin) {
                if (isLogin) {
                    l_detail.addItemView(getLoginView(), true);
                } else {
                    l_detail.addItemView(getVisitorView(), true);
                }
            }
        });
        return notLoginView.createView();
    }

    private View getVisitorView() {
        // The visitor view receives TAG, the same tag onDestroy uses to cancel Volley requests.
        visitorView = new AssitantVisitorView(TAG, ActivityAssistant.this, new AssitantVisitorView.VisitorShowNext() {
            @Override
            public void showNext() {
                IntentToIM();
            }
        });
        return visitorView.createView();
    }

    private View getLoginView() {
        loginView = new LoginView(this, new LoginView.LoginCallBack() {
            @Override
            public void showNext() {
                IntentToIM();
            }
        });
        return loginView.createView();
    }

    private void setRemindDialog() {
        dialogSure = new DialogSure(this);
        dialogSure.setContent(false, true, "", getString(R.string.i_know), "请提供电话，我们会尽快联系您！", "", R.drawable.general_icon_popup_attention_blue);
        // The callback ignores the button choice, so this dialog only informs the user.
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean sure) {

            }
        });
        dialogSure.show();
    }


    private void IntentToIM() {
        // Finishing before the chat starts keeps this screen off the back stack, so leaving the
        // chat does not return here.
        finish();
        EServiceContact contact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
        startActivity(LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(contact));
    }

    @Override
    public void onBackPressed() {
        // Pops one stacked view per press and finishes when only the first page remains.
        // onActionBarHomeClick uses the same rule.
        if (l_detail.getChildCount() == 1) {
            finish();
        } else {
            l_detail.removeItemView();
        }
    }

    @Override
    public void onActionBarHomeClick() {
        if (l_detail.getChildCount() == 1) {
            finish();
        } else {
            l_detail.removeItemView();
        }
    }

    @Override
    protected void onDestroy() {
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroy();
    }
}
