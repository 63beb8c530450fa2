/*
 * Shows the user's orders as a paged, pull-to-refresh list and runs order actions from each row.
 * List data goes from getMyOrderList through a fresh MyOrderModel to an observer, which either
 * fills the adapter or shows the server message. pageNum, isReOrLoad and myOrderBean are shared by
 * the refresh, load-more and reload paths, and a failed load-more gives its page number back. Row
 * callbacks open dialogs or routes by order status, and a successful cancel, delete or receipt
 * reloads page 1. EventBus events of type 5 or 12 trigger the same reload.
 */
package com.zentemex.chain.ui.fragment.order

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnMyOrderListener
import com.zentemex.chain.model.MyOrderModel
import com.zentemex.chain.ui.adapter.MyOrderAdapter
import com.zentemex.chain.ui.fragment.BaseFragment
import com.zentemex.chain.utils.DialogUtils
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.entity.MyOrderBean
import com.belrerel.retrofit.entity.Order
import kotlinx.android.synthetic.main.fragment_my_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderFragment : BaseFragment<MyOrderModel>(), OnMyOrderListener {

    /**
     * Filter passed to every list request, read from the "type" argument; a missing argument
     * becomes the text "null" because toString is called on a null String.
     */
    private var type = ""
    private var pageNum = 1 // 页码
    private var adapter: MyOrderAdapter? = null
    private var index = 0
    /**
     * True while the pending list request is a load-more page, and false for refresh and reloads.
     * It decides whether setAdapter appends or replaces, and whether a failed response gives back
     * the page number.
     */
    private var isReOrLoad = false
    private var orderList: MutableList<Order>? = null
    private var pageSize = 10
    /**
     * Last successful list response. It stays null until the first success, so load-more is
     * refused until a page has arrived.
     */
    private var myOrderBean: MyOrderBean? = null

    /**
     * Registration here pairs with the unregister in onDestroy. The first page is requested at
     * once with the loading dialog open, and the refresh listeners are attached afterwards.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        type = arguments?.getString("type").toString()
        openLoadingDialog()
        getMyOrderList()
        setRefresh()
    }

    private fun getMyOrderList() {
        // Each call builds a fresh MyOrderModel through getViewModel, so every request has its own
        // model and its own observer tied to this fragment's lifecycle.
        getViewModel().apply {
            myOrderModel(pageNum, pageSize, type)
            toGetMyOrder()
            getMyOrderRes.observe(this@MyOrderFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        myOrderBean = it.data
                        orderList = myOrderBean?.data
                        setAdapter()
                    }
                    "999999" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
                // This runs for every response code, including codes not listed above, so the
                // refresh spinners and loading dialog always stop; a load-more that failed gives
                // its page number back.
                if (it.code != "111111" && isReOrLoad) pageNum--
                finishRefresh()
                closeLoadingDialog()
            })
        }
    }

    private fun setAdapter() {
        // The first successful response creates the adapter with that page and wires the row
        // callbacks to this fragment. Only later responses reach the append or replace branch.
        if (adapter == null) {
            rv_my_order.layoutManager = LinearLayoutManager(context)
            adapter = MyOrderAdapter(context!!, orderList)
            rv_my_order.adapter = adapter
            adapter?.setOnMyOrderListener(this)
        } else {
            if (isReOrLoad) {
                adapter?.addLoadListData(orderList)
            } else {
                adapter?.addListData(orderList)
            }
            finishRefresh()
        }
    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun getViewModel(): MyOrderModel {
        return MyOrderModel()
    }

    private fun setRefresh() {
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        // A pull-down always restarts at page 1 and counts as a replace, whatever page was shown
        // before.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getMyOrderList()
        }
        refreshLayout.setOnLoadMoreListener {
            // Example: after page 2 reported hasNextPage 1, a pull asks for page 3 with pageSize
            // 10, and a failure code returns pageNum to 2. Any other hasNextPage value, or no
            // response yet, shows the end-of-list toast and stops the spinner.
            if (myOrderBean != null && myOrderBean!!.hasNextPage == 1) {
                pageNum += 1
                isReOrLoad = true
                getMyOrderList()
            } else {
                ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                finishRefresh()
            }
        }
    }

    companion object {
        /**
         * Both strings go into the arguments bundle; initData reads the "type" entry.
         */
        fun newInstance(title: String, type: String): MyOrderFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putString("type", type)
            val fragment =
                MyOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initListener() {
    }

    override fun lazyLoadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_order
    }

    override fun onClick(v: View) {
    }

    // 刷新订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderStatusEvent(event: TypeEvent) {
        // Event types 5 and 12 reload the list from page 1.
        when (event.type) {
            5, 12 -> {
                reloadList()
            }
        }
    }

    // Reloads after an action start at page 1 and replace the list.
    private fun reloadList() {
        pageNum = 1
        isReOrLoad = false
        getMyOrderList()
    }

    override fun onOrderItem(item: Order) {
        // The whole Order is passed as a Serializable extra under "data", with "has_order" set to
        // true.
        ARouter.getInstance().build("/ui/OrderDetailsActivity")
            .withBoolean("has_order", true)
            .withSerializable("data", item).navigation()
    }

    // 取消订单
    override fun onCancelOrder(item: Order) {
        // Status 3 offers deletion instead of cancellation; every other status asks to cancel.
        // Only the confirm button sends a request, and the cancel button just closes the choice.
        if (item.status == 3) {
            deleteOrder(item.id.toString())
        } else {
            DialogUtils.myOrderDialog(context, "提示", "您将取消当前订单，请确认是否取消。", "我点错了", "确认取消"
            ) { view: View?, _: AlertDialog? ->
                when (view?.id) {
                    R.id.tv_cancel -> {
                    }
                    R.id.tv_confirm -> {
                        getCancelOrder(item.id)
                    }
                }
            }
        }
    }

    // 取消订单
    private fun getCancelOrder(id: Int) {
        getViewModel().apply {
            myOrderModel(id.toString())
            toGetCancelOrder()
            // A success reloads from page 1, and "000000" shows the server message; other codes
            // leave the list as it is.
            getCancelOrderRes.observe(this@MyOrderFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        reloadList()
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
            })
        }
    }

    // 删除订单
    override fun onDeleteOrder(item: Order) {}

    // 溯源上链、确认收货或进入订单详情
    override fun onOrderPay(item: Order) {
        // Status 3 opens the tracing-on-chain screen with the item's productId. Status 1 or 2 asks
        // to confirm receipt, and any other status opens the same detail route as tapping the row.
        when (item.status) {
            3 -> {
                ARouter.getInstance().build("/ui/AuthorWorksChainActivity")
                    .withString("title", "溯源上链")
                    .withString("type", "BAIDU")
                    .withString("chain", "2")
                    .withString("product_id", item.productId)
                    .navigation()
            }
            1, 2 -> {
                confirmReceipt(item.id)
            }
            else -> {
                rightNowStartPay(item)
            }
        }
    }

    // 立即支付
    private fun rightNowStartPay(item: Order) {
        ARouter.getInstance().build("/ui/OrderDetailsActivity")
            .withBoolean("has_order", true)
            .withSerializable("data", item).navigation()
    }

    // 确认收货
    private fun confirmReceipt(id: Int) {
        // Nothing is sent unless the confirm button is pressed; confirming passes the order id on
        // as text through getConfirmReceipt.
        DialogUtils.myOrderDialog(context, "提示", "是否确认收货？", "取消", "确认"
        ) { view: View?, _: AlertDialog? ->
            when (view?.id) {
                R.id.tv_cancel -> {
                }
                R.id.tv_confirm -> {
                    getConfirmReceipt(id)
                }
            }
        }
    }

    // 删除订单
    private fun deleteOrder(orderId: String) {
        DialogUtils.myOrderDialog(context, "提示", "是否删除该订单？", "取消", "确认"
        ) { view: View?, _: AlertDialog? ->
            when (view?.id) {
                R.id.tv_cancel -> {
                }
                R.id.tv_confirm -> {
                    getDeleteOrder(orderId)
                }
            }
        }
    }

    // 删除订单
    private fun getDeleteOrder(orderId: String) {
        getViewModel().apply {
            // The dialog opened here closes in the observer for every response code, while only a
            // success reloads the list.
            openLoadingDialog()
            myOrderModel(orderId)
            toGetDeleteOrder()
            getOrderDeleteRes.observe(this@MyOrderFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        reloadList()
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
                closeLoadingDialog()
            })
        }
    }


    // 确认收货
    private fun getConfirmReceipt(id: Int) {
        getViewModel().apply {
            // Works like getDeleteOrder: the order id goes to the model as text, and a success
            // refreshes the list from page 1.
            openLoadingDialog()
            myOrderModel(id.toString())
            toGetConfirmReceipt()
            getConfirmReceiptRes.observe(this@MyOrderFragment, Observer {
                when (it.code) {
                    "111111" -> {
                        reloadList()
                    }
                    "000000" -> {
                        ToastUtils.customToast(it.msg ?: "")
                    }
                }
                closeLoadingDialog()
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from delivering TypeEvent reloads to a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}
