/*
 * Lets the user pick one address from their paged list and hands it back to the calling screen.
 * Fetching follows one path: getAddressInfo, then its observer, then setAdapterResult, with
 * pageNum and isReOrLoad as shared state that chooses between replacing and appending. A TypeEvent
 * of type 10 or a successful delete reloads from page 1. Picking an item changes only local state:
 * onDefaultItem marks it selected and stores it in addressInfo. The confirm button in the title
 * bar posts TypeEvent 12, returns addressInfo as the "data" extra with Constant.RESULT_CODE, and
 * closes the screen.
 */
package com.zentemex.chain.ui.activity.address

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.action.OnAddressInfoListener
import com.zentemex.chain.model.AddressModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.ui.adapter.SelectAddressAdapter
import com.belrerel.framework.config.Constant
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.retrofit.entity.AddressInfo
import com.belrerel.retrofit.entity.AddressInfoBean
import kotlinx.android.synthetic.main.activity_select_address.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description：选择地址参入
 */
class SelectAddressActivity : BaseActivity<AddressModel>(), OnAddressInfoListener {
    private var addressInfoBean: AddressInfoBean? = null
    private var pageSize = 10 //一页多少条数据
    private var pageNum = 1 //默认是第一页数据
    private var isReOrLoad = false //判断是否要刷新或加载更多,false:刷新,	true:加载更多
    private var addressInfoList: MutableList<AddressInfo>? = null
    private var adapter: SelectAddressAdapter? = null
    /**
     * The address picked last through onDefaultItem. Nothing else sets it, and the confirm button
     * returns it.
     */
    private var addressInfo: AddressInfo? = null

    /**
     * The EventBus registration made here is paired with the unregister in onDestroy, and the
     * loading dialog is closed by the first fetch's observer.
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
     * Fetches page pageNum and ends the spinners and the loading dialog whatever the response code.
     */
    private fun getAddressInfo() {
        // Each call creates a new AddressModel with the current pageNum and pageSize and observes
        // its result with this activity as lifecycle owner.
        val viewModel = getViewModel()
        viewModel.addressModel(pageNum, pageSize)
        viewModel.toGetAddressInfo()
        viewModel.getAddressInfoRes.observe(this) {
            when (it.code) {
                "111111" -> {
                    addressInfoBean = it.data
                    // A load-more page is appended by the adapter to the list it shares with
                    // addressInfoList, so addressInfoList keeps every loaded row.
                    if (!isReOrLoad) addressInfoList = addressInfoBean?.data
                    setAdapterResult(addressInfoBean?.data)
                }
                "000000" -> {
                    ToastUtils.customToast(it.msg ?: "")
                }
            }
            // A load-more that failed gives its page number back.
            if (it.code != "111111" && isReOrLoad) pageNum--
            finishRefresh()
            closeLoadingDialog()
        }
    }

    private fun setAdapterResult(list: MutableList<AddressInfo>?) {
        if (!list.isNullOrEmpty()) {
            // The header is only ever shown here, so an empty page leaves it as it was.
            tv_my_address.visibility = View.VISIBLE
        }
        // The first result builds the adapter. Later results merge by isReOrLoad.
        if (adapter == null) {
            rv_address.layoutManager = LinearLayoutManager(this)
            adapter = SelectAddressAdapter(this, list)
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
        // Load-more stays off while the rows do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            isReOrLoad = false
            getAddressInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // hasNextPage of 1 allows the next page. For example, page 1 goes to 2 and is
            // appended, and a failed request puts pageNum back to 1. Otherwise the spinner is
            // stopped here because no request will stop it.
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
        tv_center_text.text = resources.getString(R.string.select_address)
        tv_center_text.paint?.isFakeBoldText = true
        // The right-hand title text serves as the confirm button and gets its click listener in
        // initListener.
        tv_right_text.visibility = View.VISIBLE
        tv_right_text.text = resources.getString(R.string.determine)
    }

    override fun initListener() {
        iv_left_back.setOnClickListener(this)
        ll_address_layout.setOnClickListener(this)
        tv_right_text.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_address
    }

    override fun onClick(v: View?) {
        // A quick second tap is ignored, so the result is not set and posted twice.
        if (isDoubleClick()) return
        when (v?.id) {
            R.id.ll_address_layout -> {
                ARouter.getInstance().build("/ui/AddAddressActivity")
                    .withString("title", "新增地址").withString("id", "-1").navigation()
            }
            R.id.iv_left_back -> finish()
            R.id.tv_right_text -> {
                // The event reaches EventBus subscribers in addition to the result returned to the
                // caller.
                EventBus.getDefault().post(TypeEvent(12))
                val intent = Intent()
                // If nothing was picked, the extra is null.
                intent.putExtra("data", addressInfo)
                // The result is set before finish so that the calling screen receives it.
                setResult(Constant.RESULT_CODE, intent)
                finish()
            }
        }
    }

    override fun onDeleteItem(item: AddressInfo) {
        // Unlike the management screen, this deletes at once without asking for confirmation.
        postDeleteAddress(item.id)
    }

    private fun postDeleteAddress(id: Int) {
        val viewModel = getViewModel()
        openLoadingDialog()
        viewModel.addressModel(id.toString())
        viewModel.toPostDeleteAddress()
        // On success the list reloads from page 1 and replaces the rows, and on failure the server
        // message is shown. Only the loading dialog is closed here.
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
     * Selection is kept on the client, with no server call. Each row in addressInfoList gets
     * isSelect true only if its id matches; for example, with ids 3, 5 and 7 and 5 tapped, only 5
     * stays selected. The updated list is then handed to the adapter.
     */
    override fun onDefaultItem(item: AddressInfo) {
        addressInfo = item
        addressInfoList?.forEach {
            it.isSelect = it.id == item.id
        }
        adapter?.setSelectData(addressInfoList)
    }

    /**
     * Removes the EventBus subscription made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
