/*
 * Shows and edits the user's personal centre: name, introduction, account address, avatar, ledger
 * percentage, artist section and real-name verification state. initData injects mineBean from the
 * intent and then chains requests. The my-set response fills the labels and, whatever its code,
 * triggers the ledger request and closes the loading dialog. Avatar changes run permission,
 * gallery crop, upload, Glide display and profile save. A successful save posts TypeEvent(4),
 * which this activity also receives and answers by reloading the index and then my-set data.
 * Real-name verification gets a token, runs RPVerify, and on a pass updates the server status and
 * reloads the same data.
 */
package com.zentemex.chain.ui.activity.user

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.zentemex.chain.R
import com.zentemex.chain.glide.GlideEngine
import com.zentemex.chain.model.MineModel
import com.zentemex.chain.ui.activity.BaseActivity
import com.zentemex.chain.utils.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.openAppSetting
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.MyIndexBean
import com.belrerel.retrofit.entity.MySetBean
import com.belrerel.retrofit.entity.UserInfo
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import de.hdodenhof.circleimageview.CircleImageView

import java.text.NumberFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * describe：个人中心
 */
class PersonalCenterActivity : BaseActivity<MineModel>(), View.OnClickListener {

    // Injected from the "data" extra by ARouter
    @JvmField
    var mineBean: MyIndexBean? = null

    /**
     * Latest my-set response; null until the first such response with code "111111" arrives, so
     * the click handlers that read it do nothing or pass null before then.
     */
    private var mySetBean: MySetBean? = null
    /**
     * Local path of the chosen image, set in openPicture and read by upLoadImage.
     */
    private var filePath = ""
    /**
     * URL returned by the upload, stored on the upload response with code "111111".
     */
    private var avatar = ""
    private var name = ""
    private var introduce = ""
    /**
     * Verification token from the auth-token response, handed to RPVerify.start.
     */
    private var token: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_center
    }

    override fun getViewModel(): MineModel {
        return MineModel()
    }

    /**
     * ARouter injection must run before initPersonalData, which reads mineBean, and EventBus
     * registration pairs with unregister in onDestroy.
     */
    override fun initData() {
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
        val textView = findViewById<TextView>(R.id.tv_center_text)
        textView.text = resources.getString(R.string.personal_center)
        // The dialog opened here is closed in getMySetData's observer once the my-set response
        // arrives.
        openLoadingDialog()
        getMySetData()
        initPersonalData()
    }

    private fun getMySetData() {
        val mineModel = getViewModel()
        mineModel.mySetModel()
        mineModel.getMySetRes.observe(this, object : Observer<ApiResponse<MySetBean>> {
            override fun onChanged(response: ApiResponse<MySetBean>) {
                // Only codes "111111" and "000000" are handled; any other code still falls through
                // to the ledger request and dialog close below.
                when (response.code) {
                    "111111" -> {
                        mySetBean = response.data
                        initMySet()
                    }
                    "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
                // The ledger request runs after every my-set response, so each refresh through
                // getMySetData also refreshes the ledger.
                getLedgerRequest()
                closeLoadingDialog()
            }
        })
    }

    private fun getLedgerRequest() {
        val mineModel = getViewModel()
        mineModel.toGetLedger()
        mineModel.getLedgerRes.observe(this, object : Observer<ApiResponse<Number>> {
            override fun onChanged(response: ApiResponse<Number>) {
                // A "000000" response or any other code leaves the ledger text unchanged.
                when (response.code) {
                    "111111" -> {
                        setLedger(response.data)
                    }
                    "000000" -> {
                    }
                }
            }
        })
    }

    private fun setLedger(data: Number?) {
        // Percent format multiplies by 100 and keeps at most one decimal, so 0.1234 shows as 12.3%
        // in a locale that writes percentages that way.
        val format = NumberFormat.getPercentInstance()
        format.maximumFractionDigits = 1
        val ledgerDataText = findViewById<TextView>(R.id.tv_ledger_text)
        ledgerDataText.text = format.format(data).toString()
    }

    /**
     * Writes the my-set fields into the views and the shared UserInfo singleton, then sets the
     * artist row's visibility and the verification label from isAuth and isArtist.
     */
    private fun initMySet() {
        val nameText = findViewById<TextView>(R.id.tv_name)
        nameText.text = mySetBean?.name

        val contentText = findViewById<TextView>(R.id.tv_personal_introduce)
        contentText.text = mySetBean?.introduce

        val addressText = findViewById<TextView>(R.id.tv_account_address)
        addressText.text = mySetBean?.accountAddress

        // Copies the verification flag into the process-wide UserInfo instance, so other screens
        // read the value fetched here.
        UserInfo.instance.setVerifyStatus(mySetBean?.isAuth!!)

        if (mySetBean?.isArtist!!) {
            findViewById<RelativeLayout>(R.id.rl_artist_introduce).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_artist_introduce).visibility = View.GONE
        }

        // A verified user cannot tap the name row any more, so name editing is only open while
        // unverified.
        if (mySetBean?.isAuth!!) {
            findViewById<TextView>(R.id.tv_verify_name).text =
                resources.getString(R.string.already_verify)
            findViewById<RelativeLayout>(R.id.rl_name_layout).isEnabled = false
            findViewById<TextView>(R.id.tv_verify_name).setTextColor(resources.getColor(R.color.color_6DD400))
        } else {
            findViewById<TextView>(R.id.tv_verify_name).text =
                resources.getString(R.string.no_verify)
            findViewById<RelativeLayout>(R.id.rl_name_layout).isEnabled = true
            findViewById<TextView>(R.id.tv_verify_name).setTextColor(resources.getColor(R.color.color_F7B500))
        }
    }

    /**
     * Fills name and avatar from the injected mineBean before any request returns; a null bean
     * leaves the name empty and Glide shows the error drawable.
     */
    private fun initPersonalData() {
        val nameText = findViewById<TextView>(R.id.tv_name)
        nameText.text = mineBean?.name

        Glide.with(this)
            .load(mineBean?.avatar)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.iv_avatar_icon)
            .placeholder(R.drawable.iv_avatar_icon)
            .into(findViewById<CircleImageView>(R.id.iv_avatar_icon))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_avatar_layout).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_address_manager).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_artist_introduce).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_name_layout).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_personal_introduce).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_address_manager).setOnClickListener(this@PersonalCenterActivity)
        findViewById<RelativeLayout>(R.id.rl_artist_introduce).setOnClickListener(this@PersonalCenterActivity)
    }

    /**
     * isDoubleClick drops a tap that comes too soon after the previous one, so one tap cannot
     * start two screens or requests.
     */
    override fun onClick(v: View?) {
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {
                finish()
            }
            R.id.rl_real_name -> {
                // Verification starts only when mySetBean says the user is not yet verified; before
                // it arrives, or after its request failed, the tap does nothing.
                if (mySetBean?.isAuth == false) {
                    startRealVerify()
                }
            }
            // Type 0 with title "个人简介" and type 1 with title "姓名" open the same
            // PersonalChangeActivity in two modes, both given the current mineBean.
            R.id.rl_personal_introduce -> {
                val intent = Intent(this, PersonalChangeActivity::class.java)
                intent.putExtra("title", "个人简介")
                intent.putExtra("type", 0)
                intent.putExtra("data", mineBean)
                startActivity(intent)
            }
            R.id.rl_name_layout -> {
                val intent = Intent(this, PersonalChangeActivity::class.java)
                intent.putExtra("title", "姓名")
                intent.putExtra("type", 1)
                intent.putExtra("data", mineBean)
                startActivity(intent)
            }
            R.id.rl_address_manager -> {
                ARouter.getInstance().build("/ui/AddressManagerActivity").navigation()
            }
            R.id.rl_avatar_layout -> {
                openPermission()
            }
            R.id.rl_artist_introduce -> {
                // Passes the my-set bean, which is null if it has not loaded yet.
                ARouter.getInstance().build("/ui/ArtistIntroActivity")
                    .withSerializable("data", mySetBean)
                    .navigation()
            }
        }
    }

    /// 开始实名认证
    private fun startRealVerify() {
        // Token request: code "111111" stores the token and starts the SDK; "000000" only shows
        // the message; the dialog closes in every case.
        val mineModel = getViewModel()
        openLoadingDialog()
        mineModel.authTokenModel()
        mineModel.getAuthToken.observe(this, object : Observer<ApiResponse<String>> {
            override fun onChanged(response: ApiResponse<String>) {
                when (response.code) {
                    "111111" -> {
                        token = response.data
                        initVerifySdk()
                    }
                    "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
                closeLoadingDialog()
            }
        })
    }

    private fun initVerifySdk() {
        // RPVerify reports the outcome in onFinish; results other than pass, fail or not-audited
        // leave the screen unchanged.
        RPVerify.start(this, token, object : RPEventListener() {
            override fun onFinish(
                auditResult: RPResult,
                code: String,
                msg: String,
            ) {
                when (auditResult) {
                    RPResult.AUDIT_PASS -> {
                        // A pass is first reported to the backend, and the label turns to verified
                        // only when that update returns code "111111".
                        updateAuthStatus()   // 更新认证状态
                    }
                    RPResult.AUDIT_FAIL -> {
                        authFailResult()
                    }
                    RPResult.AUDIT_NOT -> {
                        noAuthResult()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /// 认证成功
    private fun authSuccessResult() {
        // Sets the label only; the name row stays enabled until the reload in getAuthResult
        // refreshes it through initMySet.
        ToastUtils.customToast("认证成功")
        findViewById<TextView>(R.id.tv_verify_name).text = resources.getString(R.string.already_verify)
        findViewById<TextView>(R.id.tv_verify_name).setTextColor(resources.getColor(R.color.color_6DD400))
    }

    ///认证失败
    private fun authFailResult() {
        ToastUtils.customToast("认证失败")
        findViewById<TextView>(R.id.tv_verify_name).text = resources.getString(R.string.verify_fail)
        findViewById<TextView>(R.id.tv_verify_name).setTextColor(resources.getColor(R.color.color_FF5050))
    }

    /// 未认证
    private fun noAuthResult() {
        findViewById<TextView>(R.id.tv_verify_name).text = resources.getString(R.string.no_verify)
        findViewById<TextView>(R.id.tv_verify_name).setTextColor(resources.getColor(R.color.color_F7B500))
    }

    /**
     * Tells the server that verification passed, then on code "111111" shows success and starts
     * the reload chain.
     */
    private fun updateAuthStatus() {
        val mineModel = getViewModel()
        mineModel.updateAuthStatus()
        mineModel.getUpdateAuthStatus.observe(this, object : Observer<ApiResponse<Boolean>> {
            override fun onChanged(response: ApiResponse<Boolean>) {
                when (response.code) {
                    "111111" -> {
                        authSuccessResult()
                        getAuthResult()       // 再次请求实名信息
                    }
                    "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
            }
        })
    }

    /**
     * Whatever the real-name response holds, it is used only as a trigger to reload my-set data,
     * which also resets the label, name row and UserInfo flag from the server.
     */
    private fun getAuthResult() {
        val mineModel = getViewModel()
        mineModel.toGetRealNameAuth()
        mineModel.getRealNameAuthRes.observe(this, object : Observer<ApiResponse<Any>> {
            override fun onChanged(response: ApiResponse<Any>) {
                getMySetData()
            }
        })
    }

    /**
     * Runs on the main thread, so the view updates in getMyIndex are safe from any posting thread;
     * events with a type other than 4 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun personalCenterEvent(event: TypeEvent) {
        if (event.type == 4) {
            getMyIndex()
        }
    }

    /**
     * Reloads the index bean, updates name and introduction, and then always reloads my-set data
     * whatever the response code was.
     */
    private fun getMyIndex() {
        val mineModel = getViewModel()
        mineModel.getMyIndex()
        mineModel.getMyIndexRes.observe(this, object : Observer<ApiResponse<MyIndexBean>> {
            override fun onChanged(response: ApiResponse<MyIndexBean>) {
                when (response.code) {
                    "111111" -> {
                        mineBean = response.data
                        setPersonalData()
                    }
                    "999999" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                    "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
                getMySetData()
            }
        })
    }

    /**
     * Empty or null values keep the text already shown instead of blanking it.
     */
    private fun setPersonalData() {
        if (!mineBean?.name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_name).text = mineBean?.name
        }
        if (!mineBean?.introduce.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_personal_introduce).text = mineBean?.introduce
        }
    }

    /**
     * Only a full grant opens the gallery; a permanent denial opens the settings dialog for
     * storage, and any other denial only shows a toast.
     */
    private fun openPermission() {
        val permissions = Manifest.permission.MANAGE_EXTERNAL_STORAGE

        XXPermissions.with(this).permission(permissions).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                if (all) {
                    openPicture()
                }
            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                if (never) {
                    startAuthorityDialog(1)
                } else {
                    ToastUtils.customToast("获取相机权限失败")
                }
            }
        })
    }

    private fun openPicture() {
        // Limits the pick to exactly one image, which the result handler relies on, and enables
        // free-style cropping with a circular dimmed overlay.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .isEnableCrop(true)
            .withAspectRatio(16, 9)
            .freeStyleCropEnabled(true) //自由裁剪框
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null result does nothing and no upload starts.
                    if (null != result) {
                        // Takes the cropped file, else prefers realPath and falls back to path
                        // when realPath is null or blank. maxSelectNum and minSelectNum are both
                        // 1, so only the first item is read.
                        filePath = if (result[0].isCut && !result[0].cutPath.isNullOrBlank()) {
                            result[0].cutPath
                        } else if (!result[0].realPath.isNullOrBlank()) {
                            result[0].realPath
                        } else {
                            result[0].path
                        }
                        upLoadImage()
                    }
                }

                override fun onCancel() {
                }
            })
    }

    ///上传图片
    private fun upLoadImage() {
        // uploadAvatar hands the path to the model before postUploadFile sends it, so the two
        // calls must stay in this order.
        val mineModel = getViewModel()
        openLoadingDialog()
        mineModel.uploadAvatar(filePath)
        mineModel.postUploadFile()

        mineModel.uploadFileRes.observe(this, object : Observer<ApiResponse<String>> {
            override fun onChanged(response: ApiResponse<String>) {
                when (response.code) {
                    "111111" -> {
                        // The returned URL is also used to redraw the avatar and save the profile.
                        avatar = response.data!!
                        loadAvatarImage(response.data!!)
                    }
                    "000000" -> {
                        // A missing message falls back to the given text; the loading dialog
                        // closes for every code.
                        ToastUtils.customToast(response.msg ?: "文件上传失败")
                    }
                }
                closeLoadingDialog()
            }
        })
    }

    /**
     * Shows the new avatar right away, then saves it on the server; the index reload triggered
     * later by TypeEvent(4) refreshes only the name and introduction.
     */
    private fun loadAvatarImage(avatarUrl: String) {
        Glide.with(this)
            .load(avatarUrl)
            .error(R.drawable.iv_avatar_icon)
            .placeholder(R.drawable.iv_avatar_icon)
            .transform(CircleCrop())
            .into(findViewById<CircleImageView>(R.id.iv_avatar_icon))
        savePersonalInfo(avatarUrl)
    }

    /// 存储个人信息
    private fun savePersonalInfo(avatarUrl: String) {
        val mineModel = getViewModel()
        // Sends the new avatar URL with the name field and an empty third value.
        mineModel.saveMyInfModel(avatarUrl, name, "")
        mineModel.postMyInfoSave()

        mineModel.postMyInfoSaveRes.observe(this, object : Observer<ApiResponse<Boolean>> {
            override fun onChanged(response: ApiResponse<Boolean>) {
                when (response.code) {
                    "111111" -> {
                        // Only a true result posts TypeEvent(4); every subscriber, including this
                        // activity, receives it.
                        if (response.data!!) {
                            EventBus.getDefault().post(TypeEvent(4))
                        }
                    }
                    "999999", "000000" -> {
                        ToastUtils.customToast(response.msg ?: "")
                    }
                }
            }
        })
    }

    /**
     * Type 1 sets storage texts and type 2 camera texts; any other type leaves the title and
     * content empty. Only type 1 is passed in this class.
     */
    private fun startAuthorityDialog(type: Int) {
        var title = ""
        var content = ""
        when (type) {
            1 -> {
                title = "请开启存储权限"
                content = "请您允许APP访问您的相册->应用信息->权限->存储"
            }
            2 -> {
                title = "请开启相机权限"
                content = "请您允许APP访问您的相机->应用信息->权限->相机"
            }
        }
        DialogUtils.openAuthorityDialog(this@PersonalCenterActivity,
            title,
            content,
            object : DialogUtils.OnDialogClickListener {
            override fun onClick(view: View, dialog: AlertDialog) {
                when (view.id) {
                    // Only the confirm button opens this app's system settings page; other buttons
                    // in the dialog do nothing here.
                    R.id.tv_confirm -> {
                        openAppSetting(baseContext, packageName, applicationInfo)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData so the bus no longer holds this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
