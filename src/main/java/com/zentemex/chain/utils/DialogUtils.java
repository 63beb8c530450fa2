/*
 * Builds and shows the app's modal dialogs, each from its own layout, binding caller data to views
 * and routing clicks back through one of two callback interfaces. Every method creates a fresh
 * AlertDialog, inflates the layout, fills text, attaches listeners, then calls setView and show;
 * bottom-sheet variants rewrite window width and gravity after show. Most buttons call the
 * listener first and dismiss afterwards, passing the clicked View so one callback can tell buttons
 * apart. Dialogs with input keep the latest EditText text in a one-element array that the click
 * lambdas read at tap time.
 */
package com.zentemex.chain.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentemex.chain.R;
import com.zentemex.chain.ui.adapter.BargainAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.framework.config.Config;
import com.belrerel.framework.utils.DensityUtils;
import com.belrerel.framework.utils.ToastUtils;
import com.belrerel.retrofit.entity.ProductInfoBean;
import com.belrerel.retrofit.entity.RecordBean;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * 创建弹框的工具类
 */
public class DialogUtils {

    /**
     * Bottom dialog with three tappable views; any tap reports the tapped view to the listener and
     * then closes the dialog. It is 310dp wide and lifted 4.2dp above the bottom edge, both
     * converted to pixels by DensityUtils.
     */
    public static void homeBottomDialog(Context context, OnDialogClickListener clickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_home_bottom, null);
        ImageView ivAddIcon = view.findViewById(R.id.iv_add_icon);
        TextView tvAuthorChain = view.findViewById(R.id.tv_author_chain);
        TextView tvSourceChain = view.findViewById(R.id.tv_source_chain);

        ivAddIcon.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvAuthorChain.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvSourceChain.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
        // Resizing works on the live window after show(): its attributes are read, changed and
        // written back with setAttributes so the new width, gravity and offset take effect.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = DensityUtils.Companion.dp2px(310.0f);
        params.gravity = Gravity.BOTTOM;
        params.y = DensityUtils.Companion.dp2px(4.2f);
        alertDialog.getWindow().setAttributes(params);

    }

    // 权限申请弹框
    public static void openAuthorityDialog(Context context, String title, String msg, OnDialogClickListener dialogClickListener) {
        // Uses the default dialog theme rather than custom_dialog. Confirm and cancel both call
        // the listener and then dismiss, so the caller checks the view id to tell them apart.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.open_authority_dialog, null);
        TextView tvTips = view.findViewById(R.id.tv_tips);
        TextView tvMsgText = view.findViewById(R.id.tv_msg_text);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvTips.setText(title);
        tvMsgText.setText(msg);

        tvConfirm.setOnClickListener(v -> {
            if (alertDialog != null) {
                dialogClickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(v -> {
            if (alertDialog != null) {
                dialogClickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        // Outside touches do not close this dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 缴费支付底部弹框
    public static void payBottomDialog(Context context, double payValue, OnDialogClickListener clickListener) {
        // Full-width bottom sheet stating the fee; cancel and start-pay both report to the
        // listener and then dismiss.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_pay_bottom, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvPayMoney = view.findViewById(R.id.tv_pay_money);
        TextView tvStartPay = view.findViewById(R.id.tv_start_pay);

        // The amount is the plain double conversion, so a whole value prints with a trailing .0,
        // e.g. 12 becomes 12.0.
        String payText = "作品上链需支付" + payValue + "元";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(payText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#74D6C1"));
        // The span starts at index 7, right after the seven-character prefix, and ends before the
        // trailing 元, so only the amount is colored. Example: payValue 12.5 gives a 12-character
        // string and a span over indices 7 to 11, which is exactly 12.5.
        stringBuilder.setSpan(foregroundColorSpan, 7, payText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPayMoney.setMovementMethod(LinkMovementMethod.getInstance());
        tvPayMoney.setText(stringBuilder);

        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        tvStartPay.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Same full-width, bottom-pinned window adjustment as marginDialog and applySaleDialog.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(params);
    }

    // 议价交易弹框
    public static void bargainTradeDialog(Context context, ProductInfoBean productInfo, List<RecordBean> recordData, OnDialogPayListener dialogPayListener) {
        // Shows one product's details, its bargaining records and a price field. Close notifies
        // the two-argument callback and dismisses; buy passes the entered price to the
        // three-argument callback but leaves the dialog open, so the caller has to dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_bargain_trade, null);
        ImageView ivCloseDialog = view.findViewById(R.id.iv_close_dialog);
        RecyclerView rvTrade = view.findViewById(R.id.rv_trade);
        EditText etBuy = view.findViewById(R.id.et_buy_price);
        TextView tvBuy = view.findViewById(R.id.tv_buy);
        TextView tvNoData = view.findViewById(R.id.tv_no_data);

        TextView tvWorksNumber = view.findViewById(R.id.tv_works_number);
        TextView tvWorkName = view.findViewById(R.id.tv_work_name);
        TextView tvOwnerName = view.findViewById(R.id.tv_owner_name);
        TextView tvDimensions = view.findViewById(R.id.tv_dimensions);
        TextView tvPriceMode = view.findViewById(R.id.tv_price_mode);
        ImageView ivDialogTop = view.findViewById(R.id.iv_dialog_top);

        tvWorksNumber.setText(productInfo.getCode());
        tvWorkName.setText(productInfo.getProductName());
        tvOwnerName.setText(productInfo.getUserName());
        // Length and width are joined as text, e.g. 40 and 30 give 40cm*30cm.
        tvDimensions.setText(productInfo.getLength() + "cm*" + productInfo.getWidth() + "cm");

        String priceType = productInfo.getPriceType();
        // Only the exact string 1 selects 议价; null, empty or any other value shows 一口价.
        if (TextUtils.isEmpty(priceType) || !priceType.equals("1")) {
            tvPriceMode.setText("一口价");
        } else {
            tvPriceMode.setText("议价");
        }
        // The same flat drawable stands in while loading and on failure; RESOURCE caches the
        // decoded image on disk rather than the original data.
        Glide.with(context).load(productInfo.getMainImageAli()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.bg_f0f0f0_10)
                .placeholder(R.drawable.bg_f0f0f0_10).into(ivDialogTop);

        // One-element array so the TextWatcher and the click lambda share a mutable value; it
        // starts empty and only afterTextChanged updates it.
        final String[] buyPrice = {""};
        // With at most two records the list wraps its content instead of its layout height; the
        // cast requires rv_trade's parent to be a LinearLayout, and the params are edited in place
        // before the first layout pass. A null list skips this.
        if (recordData != null && recordData.size() <= 2) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rvTrade.getLayoutParams();
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Null or empty records hide the list and show the empty-state text; the adapter below
        // still receives recordData as given, null included.
        if (recordData != null && recordData.size() > 0) {
            rvTrade.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            rvTrade.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }

        rvTrade.setLayoutManager(new LinearLayoutManager(context));
        BargainAdapter bargainAdapter = new BargainAdapter(context, recordData);
        rvTrade.setAdapter(bargainAdapter);

        etBuy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; both hold the same text, so the array mirrors
                // every edit.
                buyPrice[0] = etBuy.getText().toString();
            }
        });
        // Close reports through the two-argument overload before dismissing.
        ivCloseDialog.setOnClickListener(v -> {
            if (alertDialog != null) {
                dialogPayListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvBuy.setOnClickListener(v ->{
            if (alertDialog != null) {
                // Empty text shows a toast and stops here; any non-empty text, spaces included, is
                // passed on unchanged.
                if (buyPrice[0].isEmpty()) {
                    ToastUtils.INSTANCE.customToast("请输入购买价格");
                    return;
                }
                dialogPayListener.onClick(v, alertDialog, buyPrice[0]);
            }
        });
        // Outside touches do not close this dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 确认密码
    public static void confirmPwdDialog(Context context, String pwd, OnDialogClickListener clickListener ) {
        // Checks typed text against pwd with an exact, case-sensitive equals; pwd has to be
        // non-null or the confirm tap throws.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_password_layout, null);
        EditText etPassword = view.findViewById(R.id.et_password);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        final String[] inputPwd = {""};
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPwd[0] = etPassword.getText().toString();
            }
        });

        tvConfirm.setOnClickListener(v ->{
            if (alertDialog != null) {
                // On a match the listener runs, then the dialog closes. A mismatch keeps it open
                // with a toast: 请输入密码 for empty input, otherwise 密码错误. Example: pwd abc with input
                // ab gives the second toast.
                if (pwd.equals(inputPwd[0])) {
                    clickListener.onClick(v, alertDialog);
                    alertDialog.dismiss();
                } else {
                    if (inputPwd[0].isEmpty()) {
                        ToastUtils.INSTANCE.customToast("请输入密码");
                    } else {
                        ToastUtils.INSTANCE.customToast("密码错误");
                    }
                }
            }
        });
        // Cancel skips the check and calls the same listener, so the caller tells it apart from a
        // confirmed password by the view.
        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 我的订单
    public static void myOrderDialog(Context context, String title, String content, String cancel, String confirm, OnDialogClickListener clickListener ) {
        // All four strings come from the caller; confirm and cancel both notify the same listener
        // and then dismiss.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        // The title id comes from com.belrerel.retrofit.R while the other ids come from the app's R.
        TextView tvTitle = view.findViewById(com.belrerel.retrofit.R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvConfirm.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 保证金支付
    public static void marginDialog(Context context, String marginDeposit,OnDialogClickListener clickListener ) {
        // marginDeposit is shown exactly as given, with no formatting; cancel and pay both notify
        // the listener and dismiss.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_margin_bottom, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvMargin = view.findViewById(R.id.tv_margin);
        TextView tvPayMargin = view.findViewById(R.id.tv_pay_margin);

        tvMargin.setText(marginDeposit);
        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        tvPayMargin.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(params);
    }

    // 面单提交
    public static void submitLogisticsDialog(Context context, OnDialogPayListener dialogPayListener ) {
        // Confirm sends the current text through the three-argument callback, an empty string if
        // nothing was typed, then dismisses; cancel uses the two-argument overload.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_logistics_layout, null);
        EditText etExpressNo = view.findViewById(R.id.et_express_no);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        final String[] expressNo = {""};
        etExpressNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                expressNo[0] = etExpressNo.getText().toString();
            }
        });

        tvConfirm.setOnClickListener(v ->{
            if (alertDialog != null) {
                dialogPayListener.onClick(v, alertDialog, expressNo[0]);
                alertDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                dialogPayListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 申请售卖
    public static void applySaleDialog(Context context, String phoneNumber, OnDialogClickListener clickListener ) {
        // The phone number view acts as a button: tapping it, like cancel, notifies the listener
        // and closes the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_apply_sale, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvPhoneNumber = view.findViewById(R.id.tv_phone_number);

        tvPhoneNumber.setText(phoneNumber);
        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        tvPhoneNumber.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(params);
    }

    // 版本更新
    public static void versionUpdateDialog(Context context, String content, Boolean isMust, OnDialogClickListener clickListener ) {
        // isMust is a boxed Boolean unboxed by the branch below, so passing null throws
        // NullPointerException.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_version_update, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvUpdate = view.findViewById(R.id.tv_update);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvContent.setText(content);
        tvUpdate.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        // A mandatory update blocks closing by an outside touch and leaves the cancel button's
        // visibility as the layout defines it. An optional update shows cancel and allows outside
        // touches.
        if (isMust) {
            alertDialog.setCanceledOnTouchOutside(false);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            alertDialog.setCanceledOnTouchOutside(true);
        }
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 审核时拒绝原因
    public static void checkRefuseDialog(Context context, String auditRefuse, OnDialogClickListener clickListener) {
        // The refusal text fills tv_refuse_view; confirm and cancel behave alike, notifying then
        // dismissing.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_check_refuse_layout, null);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvContent = view.findViewById(R.id.tv_refuse_view);
        tvContent.setText(auditRefuse);

        tvConfirm.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(v ->{
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 切换接口环境，所选地址存入 MMKV
    public static void changeEnvDialog(Context context, OnDialogClickListener clickListener) {
        // Lists the dev, test and release base URLs from the Config singleton, using the default
        // dialog theme. No row dismisses the dialog, so the listener has to.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.change_env_dialog, null);
        LinearLayout llDevUrl = view.findViewById(R.id.ll_dev_url);
        LinearLayout llTestUrl = view.findViewById(R.id.ll_test_url);
        LinearLayout llReleaseUrl = view.findViewById(R.id.ll_release_url);
        TextView tvDevUrl = view.findViewById(R.id.tv_dev_url);
        TextView tvTestUrl = view.findViewById(R.id.tv_test_url);
        TextView tvReleaseUrl = view.findViewById(R.id.tv_release_url);

        Config mConfig = Config.Companion.getInstance();
        tvDevUrl.setText(mConfig.getDevUrl());
        tvTestUrl.setText(mConfig.getTestUrl());
        // The release row shows getApiUrl, the same value stored when that row is tapped.
        tvReleaseUrl.setText(mConfig.getApiUrl());

        llDevUrl.setOnClickListener(v -> {
            if (alertDialog != null) {
                // The chosen URL is stored under domain_url in the default MMKV instance before
                // the listener runs, so the listener can already read the new value back.
                MMKV.defaultMMKV().encode("domain_url", mConfig.getDevUrl());
                clickListener.onClick(v, alertDialog);
            }
        });
        llTestUrl.setOnClickListener(v -> {
            if (alertDialog != null) {
                MMKV.defaultMMKV().encode("domain_url", mConfig.getTestUrl());
                clickListener.onClick(v, alertDialog);
            }
        });
        llReleaseUrl.setOnClickListener(v -> {
            if (alertDialog != null) {
                MMKV.defaultMMKV().encode("domain_url", mConfig.getApiUrl());
                clickListener.onClick(v, alertDialog);
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    // 我的退出
    public static void logoOutDialog(Context context, String title, String content, String cancel, String confirm, OnDialogClickListener clickListener ) {
        // Same layout, id lookup and wiring as myOrderDialog; only the caller's strings differ.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.custom_dialog).create();
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        TextView tvTitle = view.findViewById(com.belrerel.retrofit.R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvConfirm.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(v -> {
            if (alertDialog != null) {
                clickListener.onClick(v, alertDialog);
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Single callback for every button of a dialog; the clicked View identifies which one fired,
     * and the dialog is still open when onClick runs.
     */
    public interface OnDialogClickListener{
        void onClick(View view, AlertDialog alertDialog);
    }

    /**
     * Two overloads: the three-argument form carries typed text such as a price or tracking
     * number, the two-argument form reports close or cancel.
     */
    public interface OnDialogPayListener{
        void onClick(View view, AlertDialog alertDialog, String value);
        void onClick(View view, AlertDialog alertDialog);
    }
}
