/*
 * Shows the user's addresses page by page and lets them add, edit, delete or set a default
 * address. Every fetch goes through getAddressInfo: its observer hands the page to
 * setAdapterResult, stops the refresh spinners and closes the loading dialog. pageNum and
 * isReOrLoad are shared state that each caller sets before fetching, and they decide whether the
 * result replaces the list or is appended to it. Pull-to-refresh, a TypeEvent of type 10, a
 * successful delete and a successful default change all reload from page 1. The EventBus
 * registration made in initData is undone in onDestroy.
 */
package com.zentemex.chain.ui.activity.address

import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnAddressInfoListener
import com.zentemex.chain.model.AddressModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.AddressManagerAdapter
import com.zentemex.chain.utils.DialogUtils
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.AddressInfo
import com.belrerel.retrofit.entity.AddressInfoBean
import kotlinx.android.synthetic.main.activity_address_manager.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description：地址列表管理界面
 */
class AddressManagerActivity : BaseActivity<AddressModel>(), OnAddressInfoListener {
    /**
     * Last page response received; its hasNextPage field decides whether load-more requests
     * another page.
     */
    private var addressInfoBean: AddressInfoBean? = null
    private var pageSize = 10 //一页多少条数据
    private var pageNum = 1 //默认是第一页数据
    /**
     * Every fetch path sets this together with pageNum before it calls getAddressInfo, and
     * setAdapterResult reads it to choose between appending and replacing.
     */
    private var isReOrLoad = false //判断是否要刷新或加载更多,false:刷新,	true:加载更多
    private var addressInfoList: MutableList<AddressInfo>? = null
    private var adapter: AddressManagerAdapter? = null

    /**
     * The loading dialog opened here is closed by the observer of the first fetch, on success or
     * failure.
     */
    override fun initData() {
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
        initTitleLayout()
        openLoadingDialog()
        getAddressInfo()
        setRefresh()
    }

    override fun getViewModel(): AddressModel {
        return AddressModel()
    }

    /**
     * Each call builds a fresh AddressModel through getViewModel, gives it pageNum and pageSize,
     * starts the request and observes the result with this activity as lifecycle owner.
     */
    private fun getAddressInfo() {
        val viewModel = getViewModel()
        viewModel.addressModel(pageNum, pageSize)
        viewModel.toGetAddressInfo()
        viewModel.getAddressInfoRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    addressInfoBean = it.data
                    addressInfoList = addressInfoBean?.data
                    setAdapterResult(addressInfoList)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            // Runs for every response code, so the spinners and the loading dialog end on success
            // and failure alike; a load-more that failed gives its page number back.
            if (it.code != "111111" && isReOrLoad) pageNum--
            finishRefresh()
            closeLoadingDialog()
        }
    }

    private fun setAdapterResult(list: MutableList<AddressInfo>?) {
        // The header is made visible only here, so an empty page leaves its visibility as it was.
        if (!list.isNullOrEmpty()) {
            tv_my_address.visibility = View.VISIBLE
        }
        // The first result creates the adapter and wires the item callbacks. Later results are
        // merged.
        if (adapter == null) {
            rv_address.layoutManager = LinearLayoutManager(this)
            adapter = AddressManagerAdapter(this, list)
            rv_address.adapter = adapter
            adapter?.setOnAddressInfoListener(this)
        } else {
            if (isReOrLoad) {
                adapter?.addLoadListData(list)
            } else {
                adapter?.addListData(list)
            }
        }
    }

    private fun setRefresh() {
        // Load-more is not offered while the rows do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getAddressInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // hasNextPage of 1 means another page exists. For example, pageNum 2 becomes 3 and the
            // rows are appended, and if that request fails the observer sets pageNum back to 2.
            // Otherwise no request is made, so the spinner has to be stopped here.
            if (addressInfoBean?.hasNextPage == 1) {
                pageNum++
                isReOrLoad = true
                getAddressInfo()
            } else {
                ToastUtils.showShortToast(resources.getString(R.string.bottom_text))
                finishRefresh()
            }
        }
    }

    //监听地址信息的刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addressManagerEvent(event: TypeEvent) {
        // Type 10 reloads from page 1 and replaces the list.
        if (event.type == 10) {
            pageNum = 1
            isReOrLoad = false
            getAddressInfo()
        }
    }

    private fun finishRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun initTitleLayout() {
        tv_center_text.text = resources.getString(R.string.address_manager)
        tv_center_text.paint?.isFakeBoldText = true
    }

    override fun initListener() {
        iv_left_back.setOnClickListener(this)
        ll_address_layout.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address_manager
    }

    override fun onClick(v: View?) {
        // isDoubleClick drops a quick second tap, so the add page is not opened twice.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.ll_address_layout -> {
                // A new address is sent with id "-1", while an edit passes the item's own id.
                ARouter.getInstance().build("/ui/AddAddressActivity")
                    .withString("title", "新增地址").withString("id", "-1").navigation()
            }
            R.id.iv_left_back -> {
                finish()
            }
        }
    }

    override fun onDeleteItem(item: AddressInfo) {
        // Deletion waits for confirmation: only the confirm button calls postDeleteAddress, and
        // cancel does nothing further.
        DialogUtils.myOrderDialog(this, "提示", "是否删除该地址", "取消", "确定",
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View?, dialog: AlertDialog?) {
                    when (view?.id) {
                        R.id.tv_cancel -> {
                        }
                        R.id.tv_confirm -> {
                            postDeleteAddress(item.id)
                        }
                    }
                }
            })
    }

    /**
     * On success the list reloads from page 1 and replaces the adapter data, and on failure the
     * server message is shown. Only the loading dialog is closed here; getAddressInfo stops the
     * refresh spinners.
     */
    private fun postDeleteAddress(id: Int) {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.addressModel(id.toString())
        viewModel.toPostDeleteAddress()
        viewModel.postDeleteAddressRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    pageNum = 1
                    isReOrLoad = false
                    getAddressInfo()
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    override fun onEditItem(item: AddressInfo) {
        ARouter.getInstance().build("/ui/AddAddressActivity")
            .withString("title", "编辑地址").withString("id", item.id.toString()).navigation()
    }

    /**
     * Asks the server to make this item the default. The list is not changed locally, only through
     * the reload after success.
     */
    override fun onDefaultItem(item: AddressInfo) {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.addressModel(item.id.toString())
        viewModel.toDefaultAddress()
        viewModel.postDefaultAddressRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    // The list is refetched from page 1 only when the server reports true.
                    if (it.data!!) {
                        pageNum = 1
                        isReOrLoad = false
                        getAddressInfo()
                    }
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            closeLoadingDialog()
        }
    }

    /**
     * Removes the EventBus subscription made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
