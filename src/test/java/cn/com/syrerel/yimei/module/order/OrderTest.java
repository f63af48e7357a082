/*
 * Covers buying a deal. openForm logs in, opens DetailActivity for a deal and taps buy to reach
 * CreateOrderActivity. orderDeal fills the contact, submits, returns the PayActivity and keeps the
 * form in the form field. The tests then pay through WXPayEntryActivity, where
 * WXAPIFactory.answerPaidForTest decides whether the payment counts as paid. tearDown sets it back
 * to false so that one test's answer does not carry over to the next.
 */
package cn.com.syrerel.yimei.module.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.wxapi.WXPayEntryActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @After
    public void tearDown() {
        WXAPIFactory.answerPaidForTest(false);
    }

    /** Opens a deal and taps buy, which opens the order form. */
    private static CreateOrderActivity openForm(int deal) {
        Screens.logIn();
        // type 1 and the deal number go in as extras. The wait lets the deal load before buy is
        // tapped.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", 1).putExtra("activitiesID", deal)).setup().get();
        Screens.settle(1500);
        Screens.click(detail, R.id.detail_buy);
        return Screens.follow(detail, CreateOrderActivity.class);
    }

    /** Opens a deal, buys one through the order form and lands on the pay screen. */
    private PayActivity orderDeal(int deal) {
        CreateOrderActivity form = openForm(deal);
        Screens.type(form, R.id.et_creatrorder_contacts, "美美");
        Screens.click(form, R.id.tv_order_submit);
        Screens.settle(1500);
        PayActivity pay = Screens.follow(form, PayActivity.class);
        // Kept so that the paid-payment test can hand the pay screen's result back to the form
        // that started it.
        this.form = form;
        return pay;
    }

    private CreateOrderActivity form;

    @Test
    public void aQuantityTooLongForANumberIsRefused() {
        CreateOrderActivity form = openForm(3);
        // 12345678901 is larger than the int maximum of 2147483647, so the count field must reject
        // it with the invalid-quantity toast.
        Screens.type(form, R.id.tv_createorder_count_num, "12345678901");
        assertEquals("输入数量不合法，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidWeChatPaymentLeavesTheOrderToPay() {
        // The paid answer is left false, so the failure toast shows, the result screen gets
        // isSuccess false and the pay screen stays open.
        PayActivity pay = orderDeal(3);
        Screens.click(pay, R.id.rlayout_order_wx);
        Screens.click(pay, R.id.tv_order_pay);
        Screens.settle(1500);
        Screens.follow(pay, WXPayEntryActivity.class);
        Screens.settle(500);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        PayResultActivity result = Screens.follow(pay, PayResultActivity.class);
        assertFalse(result.getIntent().getBooleanExtra("isSuccess", true));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidWeChatPaymentClosesTheOrderForm() {
        // The paid answer is set before ordering, so the payment entry reports success.
        WXAPIFactory.answerPaidForTest(true);
        PayActivity pay = orderDeal(7);
        Screens.click(pay, R.id.rlayout_order_wx);
        Screens.click(pay, R.id.tv_order_pay);
        Screens.settle(1500);
        Screens.follow(pay, WXPayEntryActivity.class);
        Screens.settle(500);
        PayResultActivity result = Screens.follow(pay, PayResultActivity.class);
        assertTrue(result.getIntent().getBooleanExtra("isSuccess", false));
        assertTrue(pay.isFinishing());
        // The pay screen finishes with RESULT_OK. Handing that result to the saved form must close
        // the form as well.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(form).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        assertTrue(form.isFinishing());
        // The paid order's detail, opened with the orderID extra from the pay intent, must list
        // consumption passwords with an expiry line and hide the pay button.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", pay.getIntent().getStringExtra("orderID"))).setup().get();
        Screens.settle(1500);
        ListView passwords = (ListView) detail.findViewById(R.id.lv_order_pwd);
        assertTrue(passwords.isShown());
        TextView valid = (TextView) passwords.getAdapter().getView(0, null, passwords).findViewById(R.id.tv_consumtime);
        assertTrue(valid.getText().toString().startsWith("有效期至"));
        assertFalse(detail.findViewById(R.id.tv_order_detail_pay).isShown());
    }

    @Test
    public void myOrdersListTheOrderAndCancelIt() {
        PayActivity pay = orderDeal(11);
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_order_all);
        OrderActivity orders = Screens.follow(tabs, OrderActivity.class);
        Screens.settle(1500);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        // At least one row is expected, since other orders may exist. The click skips any header
        // views to reach the first data row.
        assertTrue(Screens.rows(orders, R.id.order_list) >= 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        OrderDetailActivity detail = Screens.follow(orders, OrderDetailActivity.class);
        Screens.settle(1500);
        String orderId = detail.getIntent().getStringExtra("orderId");
        // The detail's total must match the pay screen's price to within a cent. Both extras are
        // strings, so they are compared as doubles.
        assertEquals(Double.parseDouble(pay.getIntent().getStringExtra("order_prize")),
                Double.parseDouble(detail.getIntent().getStringExtra("prizeTotal")), 0.01);
        assertTrue(detail.findViewById(R.id.tv_order_detail_cancle).isShown());
        Screens.click(detail, R.id.tv_order_detail_cancle);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's button is found by its cancel label. After the reply the detail closes, and
        // the stub's order row must hold state 4.
        Screens.find(confirm.getWindow().getDecorView(), detail.getString(R.string.cancle)).performClick();
        Screens.settle(1500);
        assertTrue(detail.isFinishing());
        assertEquals(4, StubServer.STORE.first("orders", "orderID", orderId).get("state").getAsInt());
    }
}
