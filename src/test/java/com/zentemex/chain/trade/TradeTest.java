/*
 * Robolectric tests that drive the app's trade screens against the test server's in-memory
 * `server.store`. Before each test, `freshUser` logs in a new user and records its `token` and
 * `uid`. A test then seeds state, either directly in the store under its lock or over HTTP with
 * that token. It builds activities, taps views, and polls with `waitUntil` until the screen and
 * the store agree. Row views are made by creating and binding a fresh holder on each call, so
 * every read sees the adapter's current data rather than a stale view.
 */
package com.zentemex.chain.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrerel.retrofit.entity.AddressInfo;
import com.belrerel.retrofit.entity.UserInfo;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zentemex.chain.AppTestBase;
import com.zentemex.chain.R;
import com.zentemex.chain.ui.activity.address.*;
import com.zentemex.chain.ui.activity.details.WorksDetailsActivity;
import com.zentemex.chain.ui.fragment.details.WorksPriceFragment;
import com.zentemex.chain.ui.activity.order.*;
import com.zentemex.chain.ui.view.SwitchButton;
import com.zentemex.chain.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** The trade area: offers, deposit, buying, orders, addresses, sales and the income record. */
public class TradeTest extends AppTestBase {

    /**
     * Phone number used in every address the tests create, and the value the form keeps after
     * over-long input is cut off.
     */
    private static final String PHONE = "13800138000";
    /**
     * Toast text the app shows when a WeChat payment is started without WeChat installed. Under
     * Robolectric every payment attempt ends with this toast, so tests wait for it before
     * answering for WeChat themselves.
     */
    private static final String NO_WECHAT = "未检测到微信客户端,无法进行微信支付";
    /**
     * Login token of the user made for the current test. `apiUser` restores it as the app's token
     * after logging in a second user.
     */
    private String token;
    /**
     * Store id of the current test's user. It is found by phone number and used to build deposit
     * keys, seeded order ids and address filters.
     */
    private int uid;

    @Before
    public void freshUser() throws Exception {
        // A fresh number each run. For a non-negative `nanoTime` the remainder plus 100,000,000
        // lies in 100,000,000 to 199,999,999. For example, a `nanoTime` ending in 12345678 gives
        // 112345678, and the phone is "139112345678".
        String phone = "139" + (System.nanoTime() % 100_000_000L + 100_000_000L);
        token = logIn(phone);
        // Looks the user up by phone under the store lock. If several users matched, the last one
        // would win. If none matched, `uid` would keep its previous value.
        store(() -> server.store.users.stream().filter(u -> phone.equals(u.phone)).forEach(u -> uid = u.id));
    }

    // ---- jobs

    @Test
    public void makeAnOffer() {
        // `worksPrice` returns only once the work's name and its price records have loaded.
        View f = worksPrice("107");
        // The first tap only runs the real-name check, so a second tap is needed to open the offer
        // dialog.
        verifyInApp(f, R.id.rl_bargaining_price);
        // Marks the deposit for work 107 as paid in the store. Without it the tap would open the
        // deposit dialog instead of the offer dialog.
        deposit(107, true);
        click(f, R.id.rl_bargaining_price);
        waitUntil(() -> dialog(R.id.tv_buy) != null);
        // No price records exist yet, so the dialog shows its empty view.
        assertEquals(View.VISIBLE, dialog(R.id.tv_no_data).getVisibility());
        offer("5000");
        // A 5000 offer is rejected but still recorded. The wait needs both the toast and one row
        // in the dialog's list.
        waitUntil(() -> toasts().contains("议价失败") && records() == 1);
        offer("7000");
        // A 7000 offer is accepted and becomes the second record. The page then shows it as the
        // current price.
        waitUntil(() -> toasts().contains("议价成功") && records() == 2);
        assertEquals("议价成功", text(f, R.id.tv_bargaining_price));
        assertEquals("当前¥7000.00", text(f, R.id.tv_direct_price));
    }

    @Test
    public void payTheDeposit() {
        // Work 109 has no deposit row in the store, so the offer button opens the deposit dialog.
        View f = worksPrice("109");
        verifyInApp(f, R.id.rl_bargaining_price);
        click(f, R.id.rl_bargaining_price);
        waitUntil(() -> dialog(R.id.tv_margin) != null);
        assertEquals("500.00", text(dialog(R.id.tv_margin)));
        dialog(R.id.tv_pay_margin).performClick();
        waitUntil(() -> toasts().contains(NO_WECHAT));
        // Starting the payment must register it on the server under the key "uid:work", even
        // though WeChat itself is absent.
        store(() -> assertTrue(server.store.depositPays.containsValue(uid + ":109")));
        // An error code of 0 is delivered as a successful payment and -1 as a failed one. Each
        // answer is checked by the toast it produces.
        weChatAnswers(0);
        assertTrue(toasts().contains("支付成功"));
        weChatAnswers(-1);
        assertTrue(toasts().contains("支付失败"));
    }

    @Test
    public void buyNow() throws Exception {
        View f = worksPrice("101");
        // Buying also requires the real-name check first.
        verifyInApp(f, R.id.tv_direct_buy);
        click(f, R.id.tv_direct_buy);
        Intent open = nextStarted();
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        // `has_order` set to true tells the details screen to load an order by its id. The sales
        // flow in `mySales` opens the same screen with it false.
        assertTrue(open.getBooleanExtra("has_order", false));
        Store.Order o = order(open.getStringExtra("id"));
        assertEquals(101, o.productId);
        assertEquals("12000.00", o.price);

        // an agreed offer is bought at its price
        deposit(105, true);
        // Posting a price for 105 while its deposit is paid stores an agreed offer. The page then
        // shows 9500 as the current price.
        post("api/product/productPrice", "{\"productId\":\"105\",\"price\":\"9500\"}", token);
        f = worksPrice("105");
        assertEquals("当前¥9500.00", text(f, R.id.tv_direct_price));
        // This tap uses a different view id from the first purchase: the direct-purchase layout
        // rather than the direct-buy text.
        click(f, R.id.ll_direct_purchase);
        o = order(nextStarted().getStringExtra("id"));
        // An order bought at an agreed offer is stored with type "2". `buy` creates plain
        // purchases with type "1".
        assertEquals("2", o.type);
        assertEquals("9500.00", o.price);
    }

    @Test
    public void orderDetails() throws Exception {
        // The default address is the one a new order's details show first. The second, non-default
        // one is the target of the later pick.
        address("张三", true);
        int office = address("李四", false);
        String id = buy(103);
        OrderDetailsActivity d = orderDetails(id);
        assertEquals("等待支付，剩余", text(d, R.id.tv_pay_status));
        assertEquals("¥ 6800.00", text(d, R.id.tv_order_total));
        // The countdown is minutes, then two-digit seconds, for example "14:59".
        assertTrue(text(d, R.id.tv_count_down).matches("\\d+:\\d\\d"));
        assertEquals("广东省广州市天河区张三的家门口", text(d, R.id.tv_add_address));
        click(d, R.id.iv_copy_order_number);
        // The copy icon puts exactly the shown order number on the clipboard.
        assertEquals(text(d, R.id.tv_order_number), clip());
        click(d, R.id.iv_address_icon);
        // The address copy is the detail text, name and phone joined by single spaces.
        assertEquals("张三的家门口 张三 13800138000", clip());

        click(d, R.id.rl_add_address);
        // The address picker is started for a result. The test plays both sides: it builds the
        // picker from that intent and later hands its result back to `d`.
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        SelectAddressActivity s = buildActivity(SelectAddressActivity.class, pick.intent).setup().get();
        RecyclerView rv = list(content(s), R.id.rv_address, 2);
        // Tapping the second row's default button selects it. The confirm text in the title bar
        // then finishes the picker with result code 2.
        click(row(rv, 1), R.id.tv_set_default);
        click(s, R.id.tv_right_text);
        assertEquals(2, shadowOf(s).getResultCode());
        // Delivering the picker's result intent with code 2 is what makes the details screen
        // switch its shown address.
        shadowOf(d).receiveResult(pick.intent, 2, shadowOf(s).getResultIntent());
        assertEquals("广东省广州市天河区李四的家门口", text(d, R.id.tv_add_address));

        click(d, R.id.tv_now_pay);
        waitUntil(() -> toasts().contains(NO_WECHAT));
        Store.Order o = order(id);
        // The address chosen on screen is saved on the order when payment starts, together with
        // pay type "android".
        assertEquals(office, o.address.id);
        assertEquals("android", o.payType);
        // Marks the order paid in the store before WeChat's success answer. The answer then makes
        // the details screen finish.
        paid(o);
        weChatAnswers(0);
        assertTrue(d.isFinishing());
    }

    @Test
    public void myOrders() throws Exception {
        String a = buy(108);
        MyOrderActivity m = buildActivity(MyOrderActivity.class).setup().get();
        // The orders screen opens on the "all" tab. With one order the list has exactly one row.
        RecyclerView all = list(page(m), R.id.rv_my_order, 1);
        assertEquals("待付款", text(row(all, 0), R.id.tv_order_status));
        click(row(all, 0), R.id.tv_cancel_order);
        confirm();
        waitUntil(() -> "已取消".equals(text(row(all, 0), R.id.tv_order_status)));
        // Status 4 is the store's cancelled state.
        assertEquals(4, order(a).status);

        String b = buy(108);
        // A pull-down refresh reloads page 1, which now holds both orders, newest at row 0.
        pull(page(m), false);
        waitUntil(() -> all.getAdapter().getItemCount() == 2);
        click(row(all, 0), R.id.tv_order_confirm);
        // The action button of an unpaid row opens its details screen rather than acting in place.
        OrderDetailsActivity d = buildActivity(OrderDetailsActivity.class, nextStarted()).setup().get();
        waitUntil(() -> text(d, R.id.tv_order_number).endsWith(b));
        click(d, R.id.tv_cancel_order);
        confirm();
        // Cancelling from the details screen finishes it, and the list behind it reloads with the
        // order cancelled.
        waitUntil(() -> d.isFinishing() && "已取消".equals(text(row(all, 0), R.id.tv_order_status)));

        Store.Order c = order(buy(108));
        paid(c);
        weChatAnswers(0);
        // Paying the third order reloads the list. It then holds three rows with that order,
        // awaiting receipt, at row 0.
        waitUntil(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("待收货", text(row(all, 0), R.id.tv_order_status));
        // On an order awaiting receipt, the same button confirms receipt after the dialog. Once
        // the order is complete, the button starts the chain screen with chain "2" and the product
        // id.
        click(row(all, 0), R.id.tv_order_confirm);
        confirm();
        waitUntil(() -> "交易完成".equals(text(row(all, 0), R.id.tv_order_status)));
        click(row(all, 0), R.id.tv_order_confirm);
        Intent chain = nextStarted();
        assertEquals("2", chain.getStringExtra("chain"));
        assertEquals("108", chain.getStringExtra("product_id"));

        // has_complete opens the done tab, which lists only finished orders
        Intent done = new Intent(app, MyOrderActivity.class).putExtra("has_complete", true);
        MyOrderActivity m2 = buildActivity(MyOrderActivity.class, done).setup().get();
        // Page index 3 of the view pager is the finished-orders tab.
        assertEquals(3, ((ViewPager) m2.findViewById(R.id.homeViewPager)).getCurrentItem());
        RecyclerView finished = list(page(m2), R.id.rv_my_order, 1);
        click(row(finished, 0), R.id.tv_cancel_order);
        confirm();
        // On a finished row the cancel button deletes the order. This sets `deleted` in the store
        // and leaves only the empty row.
        waitUntil(() -> c.deleted && row(finished, 0).findViewById(R.id.ll_empty_layout) != null);
    }

    @Test
    public void addresses() throws Exception {
        address("钱八", true);
        ARouter.getInstance().build("/ui/AddressManagerActivity").navigation();
        // ARouter's navigation starts an activity through the app. `nextStarted` takes that intent
        // so the screen can be built from it.
        AddressManagerActivity m = buildActivity(AddressManagerActivity.class, nextStarted()).setup().get();
        RecyclerView rv = list(content(m), R.id.rv_address, 1);

        // The add layout opens the form for a new address.
        click(m, R.id.ll_address_layout);
        AddAddressActivity add = buildActivity(AddAddressActivity.class, nextStarted()).setup().get();
        fill(add, "赵六", PHONE, "西湖路一号院");
        // The default switch starts checked on a new address, even though an earlier address is
        // already the default.
        assertTrue(((SwitchButton) add.findViewById(R.id.sb_switch)).isChecked());
        // Wheel positions 1, 0 and 1 select the area shown below. Its area code is checked later
        // as 330106.
        pickArea(add, 1, 0, 1);
        assertEquals("浙江省杭州市西湖区", text(add, R.id.tv_area_text));
        click(add, R.id.tv_save_address);
        // Saving finishes the form, and the manager list reloads with two rows, the new default
        // first.
        waitUntil(() -> add.isFinishing() && rv.getAdapter().getItemCount() == 2);
        assertEquals("赵六", text(row(rv, 0), R.id.tv_costumer_name));
        assertEquals("浙江省杭州市西湖区西湖路一号院", text(row(rv, 0), R.id.tv_address_details));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_default).getVisibility());

        // Making the older address default again moves it to row 0.
        click(row(rv, 1), R.id.tv_set_default);
        waitUntil(() -> "钱八".equals(text(row(rv, 0), R.id.tv_costumer_name)));

        click(row(rv, 1), R.id.iv_edit_icon);
        AddAddressActivity edit = buildActivity(AddAddressActivity.class, nextStarted()).setup().get();
        // The edit form loads the address by id asynchronously, so the test waits for the name
        // before changing it.
        waitUntil(() -> "赵六".equals(text(edit, R.id.et_customer_name)));
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("赵七");
        click(edit, R.id.tv_save_address);
        waitUntil(() -> "赵七".equals(text(row(rv, 1), R.id.tv_costumer_name)));
        // Editing only the name keeps the saved area code and leaves the address non-default.
        assertEquals("330106", myAddresses().get(1).areaCode);
        assertFalse(myAddresses().get(1).isDefault);

        click(row(rv, 1), R.id.iv_edit_icon);
        AddAddressActivity del = buildActivity(AddAddressActivity.class, nextStarted()).setup().get();
        // The delete button appears only once the edit form has loaded an existing address.
        waitUntil(() -> del.findViewById(R.id.tv_delete_address).getVisibility() == View.VISIBLE);
        click(del, R.id.tv_delete_address);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && myAddresses().size() == 1);
        click(row(rv, 0), R.id.iv_delete_icon);
        confirm();
        // Deleting the last address leaves the store empty for this user and the list with only
        // its empty row.
        waitUntil(() -> myAddresses().isEmpty() && row(rv, 0).findViewById(R.id.ll_empty_layout) != null);
    }

    @Test
    public void mySales() throws Exception {
        // `chainedWork` creates a chained work with shelf 1, which the seller tabs list as not
        // listed.
        int w = chainedWork("100");
        // `mySell` tab 1 lists works with shelf 1, tab 0 lists those with shelf 0, and tab 2 lists
        // sold works.
        RecyclerView off = list(page(mySell(1)), R.id.rv_my_sell, 1);
        assertEquals("未上架", text(row(off, 0), R.id.tv_shelf_text));
        assertEquals("审核已通过", text(row(off, 0), R.id.tv_approval_status));
        click(row(off, 0), R.id.tv_shelf_status);
        // Putting the work up sets shelf to 0. The work then leaves the tab-1 list, which falls
        // back to its empty row.
        waitUntil(() -> work(w).shelf == 0 && row(off, 0).findViewById(R.id.ll_empty_layout) != null);
        // Opening the details screen with `product_id` and no order shows the seller's listing
        // controls. Its pay button toggles the shelf.
        Intent info = new Intent(app, OrderDetailsActivity.class).putExtra("product_id", "" + w);
        OrderDetailsActivity shelf = buildActivity(OrderDetailsActivity.class, info).setup().get();
        waitUntil(() -> "下架".equals(text(shelf, R.id.tv_now_pay)));
        click(shelf, R.id.tv_now_pay);
        waitUntil(() -> work(w).shelf == 1 && "已通过".equals(text(shelf, R.id.tv_review_status)));
        click(shelf, R.id.tv_now_pay);
        waitUntil(() -> work(w).shelf == 0);
        RecyclerView on = list(page(mySell(0)), R.id.rv_my_sell, 1);
        assertEquals("下架", text(row(on, 0), R.id.tv_shelf_status));
        click(row(on, 0), R.id.tv_shelf_status);
        waitUntil(() -> work(w).shelf == 1);

        // A non-null reason makes the work show as rejected.
        store(() -> work(w).reason = "图片不清晰");
        RecyclerView rv = list(page(mySell(1)), R.id.rv_my_sell, 1);
        assertEquals("审核未通过", text(row(rv, 0), R.id.tv_approval_status));
        click(row(rv, 0), R.id.tv_look_result);
        waitUntil(() -> dialog(R.id.tv_refuse_view) != null);
        assertEquals("图片不清晰", text(dialog(R.id.tv_refuse_view)));
        // On a rejected work the shelf button starts the resubmission screen with chain "1" and
        // the work id, instead of changing the shelf.
        click(row(rv, 0), R.id.tv_shelf_status);
        Intent again = nextStarted();
        assertEquals("1", again.getStringExtra("chain"));
        assertEquals("" + w, again.getStringExtra("id"));

        store(() -> {
            work(w).reason = null;
            work(w).shelf = 0;
        });
        // The buyer is a second user, so the work appears as sold in this user's tab 2.
        Store.Order o = order(buy(w, apiUser()));
        paid(o);
        RecyclerView sold = list(page(mySell(2)), R.id.rv_my_sell, 1);
        // The expected share is 90 percent of the price: a price of 100 shows 90.00.
        assertEquals("已出售 预计可分账金额:90.00元", text(row(sold, 0), R.id.tv_shelf_text));
        assertEquals("待发货", text(row(sold, 0), R.id.tv_approval_status));
        click(row(sold, 0), R.id.tv_shelf_status);
        Intent open = nextStarted();
        // From the sales list the details screen is opened as the seller, so `has_order` is false.
        assertFalse(open.getBooleanExtra("has_order", true));
        OrderDetailsActivity d = buildActivity(OrderDetailsActivity.class, open).setup().get();
        waitUntil(() -> "订单已支付".equals(text(d, R.id.tv_review_text)));
        click(d, R.id.tv_input_number);
        ((EditText) dialog(R.id.et_express_no)).setText("SF2002");
        dialog(R.id.tv_confirm).performClick();
        // Entering an express number through the dialog ships the order. The store moves it to
        // status 2 and the screen shows the number.
        waitUntil(() -> "物流单号: SF2002".equals(text(d, R.id.tv_input_number)));
        assertEquals(2, o.status);
    }

    @Test
    public void incomeAndExpense() throws Exception {
        String buyer = apiUser();
        List<Store.Order> sales = new ArrayList<>();
        // Two works, priced 100 and 200, are each sold to the same second user and marked paid.
        for (String price : new String[]{"100", "200"}) {
            int w = chainedWork(price);
            store(() -> work(w).shelf = 0);
            sales.add(order(buy(w, buyer)));
            paid(sales.get(sales.size() - 1));
        }
        get("api/order/confirmReceipt?orderId=" + sales.get(0).id, buyer);
        ARouter.getInstance().build("/ui/InExDetailsActivity").navigation();
        InExDetailsActivity a = buildActivity(InExDetailsActivity.class, nextStarted()).setup().get();
        RecyclerView rv = list(content(a), R.id.rv_pay_details, 2);
        // The settled total is 90 percent of 100. The waiting total is 90 percent of 200, which is
        // 180.00.
        assertEquals("90.00", text(a, R.id.total_amount_value));
        assertEquals("180.00", text(a, R.id.wait_total_value));
        // Records are newest first. The unconfirmed 200 sale is row 0, and the confirmed 100 sale
        // is row 1 with the work's name in its title.
        assertEquals("待收", text(row(rv, 0), R.id.tv_status));
        assertEquals("+180.00", text(row(rv, 0), R.id.tv_income_price));
        assertEquals("收入", text(row(rv, 1), R.id.tv_status));
        assertEquals("出售《自作山水》", text(row(rv, 1), R.id.tv_title));
    }

    // ---- rules

    /** With a price agreed the dialog opens at once; "400002" turns to the deposit, "2" closes. */
    @Test
    public void offerAnswersDepositAndInvalid() throws Exception {
        // Paying the deposit and posting 8000 stores an agreed price. Removing the deposit
        // afterwards leaves an agreed price with no deposit.
        deposit(102, true);
        post("api/product/productPrice", "{\"productId\":\"102\",\"price\":\"8000\"}", token);
        deposit(102, false);
        View f = worksPrice("102");
        click(f, R.id.rl_bargaining_price);
        // The dialog opens straight away and already lists the one agreed record.
        waitUntil(() -> records() == 1);
        offer("8100");
        waitUntil(() -> dialog(R.id.tv_margin) != null);
        // The new offer is answered by the deposit dialog, which replaces the offer dialog.
        assertEquals("500.00", text(dialog(R.id.tv_margin)));
        assertNull(dialog(R.id.tv_buy));

        click(f, R.id.rl_bargaining_price);
        waitUntil(() -> dialog(R.id.tv_buy) != null);
        // Taking the work off the shelf between opening the dialog and sending the offer is what
        // the server answers as invalid.
        store(() -> work(102).shelf = 1);
        offer("8200");
        waitUntil(() -> toasts().contains("议价无效"));
        // The invalid answer closes the offer dialog.
        assertNull(dialog(R.id.tv_buy));
    }

    /** Unpaid: cancel. Paid or shipped: confirm receipt (express number copied). Done: after-sale, chain, delete. */
    @Test
    public void orderStatesAllowCancelConfirmDelete() throws Exception {
        address("王五", true);
        String id = buy(106);
        OrderDetailsActivity d = orderDetails(id);
        // An unpaid order shows the layout holding the cancel button.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_order_delete).getVisibility());
        click(d, R.id.tv_cancel_order);
        confirm();
        waitUntil(d::isFinishing);
        assertEquals(4, order(id).status);

        Store.Order o = order(buy(106));
        paid(o);
        // Status 2 with an express number is set in the store directly, as if the seller had
        // shipped.
        store(() -> {
            o.status = 2;
            o.expressNo = "SF1001";
        });
        OrderDetailsActivity s = orderDetails("" + o.id);
        assertEquals("等待收货", text(s, R.id.tv_pay_status));
        assertEquals("物流单号: SF1001", text(s, R.id.tv_input_number));
        click(s, R.id.iv_copy);
        assertEquals("SF1001", clip());
        assertEquals(View.GONE, s.findViewById(R.id.ll_trade_complete).getVisibility());
        // On a shipped order the pay button confirms receipt after the dialog. The store goes to
        // status 3, and the completed-order buttons replace the trade buttons.
        click(s, R.id.tv_now_pay);
        confirm();
        waitUntil(() -> "交易完成".equals(text(s, R.id.tv_pay_status)));
        assertEquals(3, o.status);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_trade_complete).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_order_trade).getVisibility());

        // The call permission must be granted for the dialog's phone number to start a call
        // intent.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        click(s, R.id.tv_apply_sale);
        dialog(R.id.tv_phone_number).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(s).getNextStartedActivity().getAction());
        click(s, R.id.tv_chain_pay);
        Intent chain = nextStarted();
        // The chain screen's class is matched by name suffix only.
        assertTrue(chain.getComponent().getClassName().endsWith(".AuthorWorksChainActivity"));
        assertEquals("2", chain.getStringExtra("chain"));
        assertEquals("106", chain.getStringExtra("product_id"));
        // Deleting a completed order finishes the screen and sets `deleted` in the store.
        click(s, R.id.tv_del_order);
        confirm();
        waitUntil(s::isFinishing);
        assertTrue(o.deleted);
    }

    /** Each missing or wrong field of the address form is refused with its message; nothing is saved. */
    @Test
    public void addressFormRefusals() {
        // An id of "-1" opens the form for a new address.
        Intent i = new Intent(app, AddAddressActivity.class).putExtra("title", "新增地址").putExtra("id", "-1");
        AddAddressActivity a = buildActivity(AddAddressActivity.class, i).setup().get();
        // Each `refused` call taps save and checks the newest toast. The checks follow the form's
        // order: name, phone, phone length, area, then detail.
        refused(a, app.getString(R.string.input_name));
        fill(a, "孙九", "", "");
        refused(a, app.getString(R.string.input_phone));
        // A phone of ten digits is refused for its length.
        fill(a, "孙九", "1380013800", "");
        refused(a, "号码位数不正确");
        fill(a, "孙九", "138001380001", "");
        // Twelve digits typed in are cut to the first eleven, which equal `PHONE`, so the form's
        // phone check passes.
        assertEquals(PHONE, text(a, R.id.et_phone_number));
        refused(a, app.getString(R.string.select_area));
        // These wheel positions select the area saved later with code 440305.
        pickArea(a, 0, 1, 1);
        refused(a, app.getString(R.string.input_details_address));
        // Four characters are below the lower bound of 5.
        fill(a, "孙九", PHONE, "南山一路");
        refused(a, "详细地址长度为5-120字符");
        // Builds a string of 121 copies of one character, one above the upper bound of 120.
        fill(a, "孙九", PHONE, new String(new char[121]).replace('\0', '路'));
        refused(a, "详细地址长度为5-120字符");
        // None of the refusals reached the server.
        assertTrue(myAddresses().isEmpty());
        // Six characters pass, so the address is saved and the form finishes.
        fill(a, "孙九", PHONE, "南山一路一号");
        click(a, R.id.tv_save_address);
        waitUntil(a::isFinishing);
        assertEquals("440305", myAddresses().get(0).areaCode);
    }

    /**
     * Lists come 10 rows a page; loading more appends the next page until there is none. A reload
     * after an action starts again at page 1 and replaces the rows.
     */
    @Test
    public void listsLoadPageByPage() throws Exception {
        // Eleven addresses make one full page of 10 and a second page of 1.
        for (int k = 0; k < 11; k++) address("周" + k, false);
        View root = content(buildActivity(AddressManagerActivity.class).setup().get());
        RecyclerView rv = list(root, R.id.rv_address, 10);
        List<String> told = announced(rv);
        pull(root, true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        // The second page is announced as one row inserted at position 10.
        assertTrue(told.contains("+10,1"));
        pull(root, true);
        // Loading more when no rows remain shows the bottom-of-list toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.bottom_text)));

        SelectAddressActivity select = buildActivity(SelectAddressActivity.class).setup().get();
        View pick = content(select);
        RecyclerView picks = list(pick, R.id.rv_address, 10);
        List<String> toldPicks = announced(picks);
        pull(pick, true);
        waitUntil(() -> picks.getAdapter().getItemCount() == 11);
        assertTrue(toldPicks.contains("+10,1"));
        // Picking a default in the picker reorders the rows in place. It does not reload, so both
        // pages stay.
        click(row(picks, 0), R.id.tv_set_default); // a pick on page 1 keeps both pages
        assertEquals(11, picks.getAdapter().getItemCount());
        click(row(rv, 0), R.id.iv_edit_icon);
        AddAddressActivity edit = buildActivity(AddAddressActivity.class, nextStarted()).setup().get();
        waitUntil(() -> text(edit, R.id.et_customer_name).length() > 0);
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("吴一");
        click(edit, R.id.tv_save_address);
        // Saving an edit reloads both open lists. Each then starts again at page 1, so 10 rows
        // remain.
        waitUntil(() -> "吴一".equals(text(row(rv, 0), R.id.tv_costumer_name)) && "吴一".equals(text(row(picks, 0), R.id.tv_costumer_name)));
        // `settle` lets any pending load finish before the row count is read.
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(10, picks.getAdapter().getItemCount());
        pull(root, true);
        pull(pick, true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11 && picks.getAdapter().getItemCount() == 11);
        // Deletion is called on the picker directly with an `AddressInfo` that carries only the
        // id. It must reload the picker to page 1 as well.
        select.onDeleteItem(new AddressInfo("", "", "", myAddresses().get(0).id, false, false)); // its rows have no delete button
        waitUntil(() -> myAddresses().size() == 10);
        settle();
        assertEquals(10, picks.getAdapter().getItemCount());
        // Adds an eleventh address again so that row 10 exists for the next check.
        address("郑一", false);
        String last = text(row(rv, 10), R.id.tv_costumer_name);
        // Setting a second-page address as default reloads the list to page 1, with that address
        // at row 0.
        click(row(rv, 10), R.id.tv_set_default);
        waitUntil(() -> last.equals(text(row(rv, 0), R.id.tv_costumer_name)));
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        pull(root, true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        // Deleting from the list also reloads it to page 1.
        click(row(rv, 1), R.id.iv_delete_icon);
        confirm();
        waitUntil(() -> myAddresses().size() == 10);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());

        int[] w = new int[1];
        // Eleven chained works fill the not-listed tab's two pages. `w[0]` keeps the newest work's
        // id, which is the one shown at row 0.
        for (int k = 0; k <= 10; k++) w[0] = chainedWork("100");
        View off = page(mySell(1));
        RecyclerView sales = list(off, R.id.rv_my_sell, 10);
        List<String> toldSales = announced(sales);
        pull(off, true);
        waitUntil(() -> sales.getAdapter().getItemCount() == 11);
        assertTrue(toldSales.contains("+10,1"));
        // Listing the newest work removes it from this tab and reloads the tab at page 1.
        click(row(sales, 0), R.id.tv_shelf_status);
        waitUntil(() -> work(w[0]).shelf == 0);
        settle();
        assertEquals(10, sales.getAdapter().getItemCount());

        store(() -> { // ten cancelled orders, then an unpaid one
            for (int k = 0; k <= 10; k++) {
                Store.Order o = new Store.Order();
                // Ids start at 800,000 plus 20 per user id. For example, uid 3 and k 10 give
                // 800,070, which keeps this user's eleven ids apart from another user's.
                o.id = 800_000 + uid * 20 + k;
                o.buyerId = uid;
                o.productId = 101;
                o.price = o.listPrice = "12000.00";
                // Ten cancelled orders and one unpaid order. The unpaid one is added last and is
                // at row 0.
                o.status = k < 10 ? 4 : 0;
                o.created = System.currentTimeMillis();
                server.store.orders.add(o);
            }
        });
        MyOrderActivity m = buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView all = list(page(m), R.id.rv_my_order, 10);
        List<String> toldOrders = announced(all);
        pull(page(m), true);
        waitUntil(() -> all.getAdapter().getItemCount() == 11);
        assertTrue(toldOrders.contains("+10,1"));
        click(row(all, 0), R.id.tv_order_confirm);
        OrderDetailsActivity d = buildActivity(OrderDetailsActivity.class, nextStarted()).setup().get();
        waitUntil(() -> text(d, R.id.tv_order_number).length() > 0);
        // Cancelling from details reloads the orders list behind it to page 1.
        click(d, R.id.tv_cancel_order);
        confirm();
        waitUntil(() -> d.isFinishing() && "已取消".equals(text(row(all, 0), R.id.tv_order_status)));
        settle();
        assertEquals(10, all.getAdapter().getItemCount());

        // Seeds 21 paid orders of work 101. The income list pages by 20, so loading more adds one
        // row at position 20.
        for (int k = 0; k <= 20; k++) seedOrder(k, 1, 101); // 21 bills: 20 a page
        View bills = content(buildActivity(InExDetailsActivity.class).setup().get());
        RecyclerView rb = list(bills, R.id.rv_pay_details, 20);
        List<String> toldBills = announced(rb);
        pull(bills, true);
        waitUntil(() -> rb.getAdapter().getItemCount() == 21);
        assertTrue(toldBills.contains("+20,1"));
    }

    /** A row view bound again for another row shows that row's buttons and labels only. */
    @Test
    public void recycledRowsShowTheirOwnState() throws Exception {
        // Three chained works: one is rejected and stays off shelf, one is listed, and one is
        // listed and then sold to a second user.
        int rejected = chainedWork("100"), listed = chainedWork("100"), sold = chainedWork("100");
        store(() -> {
            work(rejected).reason = "图片不清晰";
            work(listed).shelf = work(sold).shelf = 0;
        });
        paid(order(buy(sold, apiUser())));
        // A finished order whose work is the listed one, plus a paid order and an unpaid order,
        // give this user three order rows.
        seedOrder(0, 3, listed); // done, and on chain: this user owns the chained work
        seedOrder(1, 1, 101);
        seedOrder(2, 0, 101);
        RecyclerView orders = list(page(buildActivity(MyOrderActivity.class).setup().get()), R.id.rv_my_order, 3);
        // Row 2's confirm button is disabled. Binding row 0 or row 1 into that same view must
        // enable it again.
        assertFalse(row(orders, 2).findViewById(R.id.tv_order_confirm).isEnabled());
        assertTrue(rebound(orders, 2, orders, 0).findViewById(R.id.tv_order_confirm).isEnabled());
        assertTrue(rebound(orders, 2, orders, 1).findViewById(R.id.tv_order_confirm).isEnabled());
        // Row 1's binding hides the cancel button. Binding row 0 into that view must show it
        // again.
        assertEquals(View.VISIBLE, rebound(orders, 1, orders, 0).findViewById(R.id.tv_cancel_order).getVisibility());

        RecyclerView off = list(page(mySell(1)), R.id.rv_my_sell, 1);
        RecyclerView on = list(page(mySell(0)), R.id.rv_my_sell, 1);
        RecyclerView gone = list(page(mySell(2)), R.id.rv_my_sell, 1);
        // Each tab holds one work: rejected in the off tab, listed in the on tab, sold in the sold
        // tab. The rejected work's view shows the look-result button, so the sold binding must
        // hide it.
        assertEquals(View.GONE, rebound(off, 0, gone, 0).findViewById(R.id.tv_look_result).getVisibility());
        View v = rebound(off, 0, on, 0);
        // Binding the listed work into the rejected work's view must clear the approval text, the
        // left icon and the look-result button.
        assertEquals("", text(v, R.id.tv_approval_status));
        assertNull(((TextView) v.findViewById(R.id.tv_approval_status)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, v.findViewById(R.id.tv_look_result).getVisibility());
    }

    // ---- helpers: screens

    private View worksPrice(String id) {
        // The name extra is set as well, alongside the work id.
        Intent i = new Intent(app, WorksDetailsActivity.class).putExtra("id", id).putExtra("NAME", "w" + id);
        WorksDetailsActivity a = buildActivity(WorksDetailsActivity.class, i).setup().get();
        View f = page(a);
        // The price records arrive after the details; the offer dialog shows what the page holds then.
        waitUntil(() -> text(f, R.id.tv_works_name).length() > 0 && bargainRecords(a) != null);
        return f;
    }

    private static Object bargainRecords(WorksDetailsActivity a) {
        try {
            // Reads the price fragment's private `bargainBean` field, which is null until the
            // records arrive. A renamed field fails the test with an `AssertionError`.
            Field records = WorksPriceFragment.class.getDeclaredField("bargainBean");
            records.setAccessible(true);
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof WorksPriceFragment) return records.get(f);
            // Null here means the price fragment has not been added yet, so `worksPrice` keeps
            // waiting.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View page(FragmentActivity a) {
        View[] v = new View[1];
        // Polls the fragment manager until some resumed fragment has a view. If several do, the
        // last one listed wins.
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f.isResumed() && f.getView() != null) v[0] = f.getView();
            return v[0] != null;
        });
        return v[0];
    }

    private static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private OrderDetailsActivity orderDetails(String id) {
        // `has_order` set to true makes the screen load the order with this id. The wait ends once
        // the order number is shown.
        Intent i = new Intent(app, OrderDetailsActivity.class).putExtra("id", id).putExtra("has_order", true);
        OrderDetailsActivity d = buildActivity(OrderDetailsActivity.class, i).setup().get();
        waitUntil(() -> text(d, R.id.tv_order_number).length() > 0);
        return d;
    }

    private MySellActivity mySell(int tab) {
        MySellActivity s = buildActivity(MySellActivity.class).setup().get();
        ((TabLayout) s.findViewById(R.id.homeTab)).getTabAt(tab).select();
        return s;
    }

    /** An unverified user's tap goes to the real-name check, which passes. */
    private void verifyInApp(View f, int button) {
        // Fails early if the user is already verified, because the tap would then skip the check.
        assertFalse(UserInfo.Companion.getInstance().getVerifyStatus());
        click(f, button);
        waitUntil(() -> UserInfo.Companion.getInstance().getVerifyStatus());
        assertTrue(toasts().contains("认证成功"));
        // The check must also set the user's `auth` flag on the server.
        store(() -> assertTrue(server.store.users.stream().anyMatch(u -> u.id == uid && u.auth)));
    }

    private void offer(String price) {
        ((EditText) dialog(R.id.et_buy_price)).setText(price);
        dialog(R.id.tv_buy).performClick();
    }

    private int records() {
        RecyclerView rv = (RecyclerView) dialog(R.id.rv_trade);
        // Returns -1 when the record list is missing or hidden, so that it differs from an empty
        // list's 0.
        return rv == null || rv.getVisibility() != View.VISIBLE ? -1 : rv.getAdapter().getItemCount();
    }

    /** WeChat's answer to a payment, delivered to the entry activity as WeChat sends it. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // Writes the response fields into the bundle that becomes the intent's extras.
        resp.toBundle(b);
        String pkg = "com.tencent.mm";
        Intent i = new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, pkg));
        // The entry activity handles the answer and finishes straight away. A message it rejects
        // would leave it running.
        assertTrue(buildActivity(WXPayEntryActivity.class, i).setup().get().isFinishing());
    }

    private void refused(Activity a, String message) {
        click(a, R.id.tv_save_address);
        List<String> t = toasts();
        // Only the newest toast is compared, so the message must come from this tap.
        assertEquals(message, t.get(t.size() - 1));
    }

    private static void fill(Activity a, String name, String phone, String detail) {
        ((EditText) a.findViewById(R.id.et_customer_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.et_address_details)).setText(detail);
    }

    private static void pickArea(Activity a, int... wheels) {
        // Opens the area picker. Its views must lie under the activity's decor view for `collect`
        // to find them.
        click(a, R.id.tv_area_text);
        List<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        int k = 0;
        // Sets the pickers in tree order, one value each. There must be at least as many values as
        // pickers.
        for (View v : all) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(wheels[k++]);
        // Taps the picker's confirm text to apply the three choices.
        for (View v : all) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // Adds the view, then each child recursively, depth first.
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** The list once it holds this many rows (the empty row counts as one). */
    private static RecyclerView list(View root, int id, int rows) {
        RecyclerView rv = root.findViewById(id);
        // Waits for an exact count, so a list holding more rows than expected also keeps waiting.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // Builds a detached holder of the row's view type and binds it. The view is never
        // attached, so its clicks reach the listeners set at bind time. Each call returns a new
        // view, so callers call again after data changes.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** Row j of to, bound into the row view that showed row i of from, as a recycled view is. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView from, int i, RecyclerView to, int j) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) from.getAdapter();
        // Binds row i first so the holder carries that row's state. Binding row j over it then
        // shows what a recycled view keeps.
        RecyclerView.ViewHolder h = a.createViewHolder(from, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) to.getAdapter()).bindViewHolder(h, j);
        return h.itemView;
    }

    /** What the list's adapter announces from now on: "+start,count" for insertions. */
    private static List<String> announced(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        // The observer stays registered, so entries collect until the test ends. Only insertions
        // are recorded.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                l.add("+" + start + "," + count);
            }
        });
        return l;
    }

    /** A pull to refresh, or to load more, on the refresh layout under root. */
    private static void pull(View root, boolean more) {
        SmartRefreshLayout r = root.findViewById(R.id.refreshLayout);
        // Idling two seconds before lets an earlier refresh finish. The assert fails if the layout
        // refuses to start, as it does while a previous load is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(more ? r.autoLoadMore() : r.autoRefresh());
        // Idling two seconds afterwards runs the load's request and its finishing animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void confirm() {
        // Waits for a dialog with a confirm view, then taps it in the newest such dialog.
        waitUntil(() -> dialog(R.id.tv_confirm) != null);
        dialog(R.id.tv_confirm).performClick();
    }

    /** The view in the newest showing dialog that has it, or null. */
    private static View dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, skipping dialogs no longer showing.
        for (int k = shown.size() - 1; k >= 0; k--)
            if (shown.get(k).isShowing() && shown.get(k).findViewById(id) != null) return shown.get(k).findViewById(id);
        return null;
    }

    /** A click past the app's double-tap guard. */
    private static void click(View root, int id) {
        try {
            // Sets the static `lastClickTime` to 0 so the app's guard does not treat this click as
            // a repeat of the previous one.
            Field last = Class.forName("com.belrerel.framework.utils.AppUtilsKt").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        root.findViewById(id).performClick();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Texts of the toasts shown (the app's toasts carry theirs in a view). */
    private List<String> toasts() {
        List<String> l = new ArrayList<>();
        for (Toast t : shadowOf(app).getShownToasts())
            l.add(t.getView() != null && t.getView().findViewById(R.id.tv_msg) != null ? text(t.getView(), R.id.tv_msg) : "");
        return l;
    }

    private String clip() {
        // Reads the first item of the primary clip as text.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    // ---- helpers: server

    private static void store(Runnable r) {
        // Runs the change while holding the store's monitor, the same lock `work`, `order` and
        // `nextStarted`'s callers read under.
        synchronized (server.store) {
            r.run();
        }
    }

    private void deposit(int work, boolean paid) {
        store(() -> {
            // Deposit keys are "uid:work". For example, uid 7 and work 107 give "7:107", the key
            // `payTheDeposit` checks.
            if (paid) server.store.deposits.add(uid + ":" + work);
            else server.store.deposits.remove(uid + ":" + work);
        });
    }

    private static void paid(Store.Order o) {
        store(() -> {
            // Only sets the paid flag and pay time. The status field is left as it was.
            o.paid = true;
            o.payTime = System.currentTimeMillis();
        });
    }

    private static Store.Work work(int id) {
        synchronized (server.store) {
            // Throws `NoSuchElementException` when no work has this id.
            return server.store.works.stream().filter(w -> w.id == id).findFirst().get();
        }
    }

    private void seedOrder(int k, int status, int work) {
        store(() -> {
            Store.Order o = new Store.Order();
            // Ids start at 700,000 plus 40 per user id, leaving room for k up to 39. For example,
            // uid 3 and k 20 give 700,140.
            o.id = 700_000 + uid * 40 + k;
            o.buyerId = uid;
            o.productId = work;
            o.price = o.listPrice = "100.00";
            o.status = status;
            o.created = System.currentTimeMillis();
            server.store.orders.add(o);
        });
    }

    private static Store.Order order(String id) {
        synchronized (server.store) {
            // Matches on the id's text form, since order ids come from intents and API answers as
            // strings.
            return server.store.orders.stream().filter(o -> id.equals("" + o.id)).findFirst().get();
        }
    }

    private List<Store.Address> myAddresses() {
        List<Store.Address> l = new ArrayList<>();
        // Copies this user's addresses under the lock, in store order. The copy does not change
        // afterwards.
        store(() -> server.store.addresses.stream().filter(ad -> ad.userId == uid).forEach(l::add));
        return l;
    }

    private Intent nextStarted() {
        Intent[] i = new Intent[1];
        // Polls and consumes the next started activity intent, so each intent is returned once.
        waitUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    private int address(String name, boolean isDefault) throws Exception {
        post("api/address/add", "{\"concatName\":\"" + name + "\",\"concatMobile\":\"" + PHONE + "\",\"address\":\"" + name
                + "的家门口\",\"provinceName\":\"广东省\",\"cityName\":\"广州市\",\"areaName\":\"天河区\",\"isDefault\":" + isDefault + "}", token);
        List<Store.Address> l = myAddresses();
        return l.get(l.size() - 1).id;
    }

    private String buy(int work) throws Exception {
        return buy(work, token);
    }

    private static String buy(int work, String tok) throws Exception {
        // The API's `data` field holds the new order's id as a string.
        return post("api/order/buy", "{\"productId\":\"" + work + "\",\"type\":\"1\"}", tok).get("data").getAsString();
    }

    /** A work of this user put on chain through the API (the chain fee then marked paid), off shelf. */
    private int chainedWork(String price) throws Exception {
        get("api/user/getOpenId?code=c" + uid, token);
        post("api/product/chainPay", "{\"typeId\":\"1\",\"childId\":\"11\",\"name\":\"自作山水\",\"mainImage\":\"img/m.png\","
                + "\"priceType\":\"2\",\"price\":\"" + price + "\"}", token);
        synchronized (server.store) {
            // The new work is taken as the last one in the store. `chained` is then set directly,
            // as if the chain fee had been paid.
            Store.Work w = server.store.works.get(server.store.works.size() - 1);
            w.chained = true;
            return w.id;
        }
    }

    private static void get(String path, String tok) throws Exception {
        // Closes the response without checking its status.
        new OkHttpClient().newCall(new Request.Builder().header("token", tok).url(server.baseUrl() + path).build()).execute().close();
    }

    /** Another user's token; the app stays logged in as this test's user. */
    private String apiUser() throws Exception {
        String t = logIn("137" + (System.nanoTime() % 100_000_000L + 100_000_000L));
        // Restoring this test's token right after `logIn` keeps the app's requests on the first
        // user.
        UserInfo.Companion.getInstance().setToken(token);
        return t;
    }

    /** A load-more the server refuses ends its spinner and gives its page back: the next one loads it. */
    @Test
    public void refusedLoadMoreIsRetried() throws Exception {
        // Eleven addresses give each address screen a full page of 10 and one more row.
        for (int k = 0; k < 11; k++) address("孙" + k, false);
        for (Class<? extends Activity> c : List.of(AddressManagerActivity.class, SelectAddressActivity.class)) {
            View root = content(buildActivity(c).setup().get());
            refusedThenRetried(list(root, R.id.rv_address, 10), root, 11);
        }
        for (int k = 0; k <= 10; k++) chainedWork("100");
        View off = page(mySell(1));
        refusedThenRetried(list(off, R.id.rv_my_sell, 10), off, 11);
        // Twenty-one paid orders fill the income list, which pages by 20, to 21 rows. The orders
        // list pages by 10, so after one refused and one accepted load-more it shows 20.
        for (int k = 0; k <= 20; k++) seedOrder(k, 1, 101); // 21 paid orders of this buyer
        View in = content(buildActivity(InExDetailsActivity.class).setup().get());
        refusedThenRetried(list(in, R.id.rv_pay_details, 20), in, 21);
        View all = page(buildActivity(MyOrderActivity.class).setup().get());
        refusedThenRetried(list(all, R.id.rv_my_order, 10), all, 20);
    }

    private void refusedThenRetried(RecyclerView rv, View root, int rows) {
        // Settling first lets earlier toasts appear before the count is taken, so only the
        // refusal's toast raises it.
        settle();
        int shown = toasts().size();
        // Without its token entry the server refuses the next request.
        store(() -> server.store.tokens.remove(token));
        pull(root, true);
        waitUntil(() -> toasts().size() > shown);
        // Puts the token back for this user. The next load-more must then request the same page
        // again and reach the expected count.
        store(() -> server.store.tokens.put(token, uid));
        pull(root, true);
        waitUntil(() -> rv.getAdapter().getItemCount() == rows);
    }
}
