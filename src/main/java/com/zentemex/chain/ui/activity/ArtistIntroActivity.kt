/*
 * Lets the user edit an artist's portrait and introduction and save both to the server. At start,
 * ARouter injection fills mySetBean from the launching intent, and its description and image seed
 * the editor and the portrait view. Tapping the portrait asks for storage permission, opens a
 * one-image gallery picker, uploads the chosen file and keeps the returned URL in imageUrl. The
 * save button checks that an image and a text exist, either stored or new, and posts them through
 * MineModel. A text watcher keeps artistIntroduce and the character counter current.
 */
package com.zentemex.chain.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.zentemex.chain.R
import com.zentemex.chain.common.hideSoftInput
import com.zentemex.chain.glide.GlideEngine
import com.zentemex.chain.model.MineModel
import com.zentemex.chain.utils.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrerel.framework.event.TypeEvent
import com.belrerel.framework.utils.isDoubleClick
import com.belrerel.framework.utils.openAppSetting
import com.belrerel.framework.utils.ToastUtils
import com.belrerel.retrofit.ApiResponse
import com.belrerel.retrofit.entity.MySetBean
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import org.greenrobot.eventbus.EventBus

class ArtistIntroActivity : BaseActivity<MineModel>() {

    @JvmField
    @Autowired
    var mySetBean :MySetBean? = null
    /**
     * Latest editor text, refreshed by the text watcher and again just before saving.
     */
    private var artistIntroduce = ""
    /**
     * Local path of the picked image, written by the picker callback and read by upLoadImage.
     */
    private var filePath = ""
    /**
     * URL returned by a successful upload; it stays empty until then and is sent as it stands on
     * save.
     */
    private var imageUrl = ""


    override fun getViewModel(): MineModel = MineModel()

    override fun getLayoutId(): Int = R.layout.activity_artist_introduce

    override fun initData() {
        // Must run before initArtistData, which reads mySetBean; views already exist because
        // BaseActivity calls initData after setContentView.
        ARouter.getInstance().inject(this)
        initTitleBar()
        initArtistData()
    }

    private fun initArtistData() {
        findViewById<EditText>(R.id.et_artist_introduce).setText(mySetBean?.artistDesc)
        loadArtistImage(mySetBean?.artistImage)
    }

    private fun loadArtistImage(artistUrl: String?) {
        // A null or failing URL shows the add-image drawable, so the same view also serves as the
        // upload prompt.
        Glide.with(this)
            .load(artistUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.iv_add_image)
            .placeholder(R.drawable.iv_add_image)
            .into(findViewById<ImageView>(R.id.iv_artist_portrait))

    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.tv_center_text).text =  resources.getString(R.string.artist_introduce)
        findViewById<TextView>(R.id.tv_right_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right_text).setTextColor(resources.getColor(R.color.color_74d6c1))
        findViewById<TextView>(R.id.tv_right_text).text = resources.getString(R.string.save)

    }

    override fun initListener() {
        // The activity itself is the listener for all three views, and onClick dispatches by view
        // id.
        findViewById<ImageView>(R.id.iv_left_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right_text).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_artist_portrait).setOnClickListener(this)
        findViewById<EditText>(R.id.et_artist_introduce).addTextChangedListener(textWatcher)
    }

    override fun onClick(v: View?) {
        // Every button below, save and upload included, is skipped while isDoubleClick reports
        // true.
        if (isDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_left_back -> {
                //返回键
                hideSoftInput(this)
                finish()
            }

            R.id.tv_right_text -> {
                //保存
                saveArtistInfo()
            }

            R.id.iv_artist_portrait -> {
                //上传头像
                openPermission()
            }
        }
    }

    /**
     * 保存
     */
    private fun saveArtistInfo() {
        artistIntroduce = findViewById<EditText>(R.id.et_artist_introduce).text.toString()
        // Passes when the bean already has an image or an upload has set imageUrl; for example, an
        // existing image and no new upload passes with imageUrl still "".
        if (mySetBean?.artistImage.isNullOrEmpty() && imageUrl.isEmpty()){
            ToastUtils.customToast("请上传艺术家照片")
            return
        }
        // The text check passes if either the stored artist introduction or the typed text is
        // non-empty.
        if (mySetBean?.artistDesc.isNullOrEmpty() && artistIntroduce.isEmpty()){
            ToastUtils.customToast("请输入艺术家介绍")
            return
        }
        // Shows the loading dialog, hands the text and image URL to the model, sends the request,
        // then observes postSaveArtistRes.
        getViewModel().run {
            openLoadingDialog()
            artistInfoModel(artistIntroduce,imageUrl)
            postArtistSave()
            postSaveArtistRes
                .observe(this@ArtistIntroActivity, Observer<ApiResponse<Boolean>> {
                    // Only "000000" and "111111" are handled; any other code just closes the
                    // dialog.
                    when (it.code) {
                        "000000" ->{
                            ToastUtils.customToast(it.msg ?: "")
                        }
                        "111111" -> {
                            //成功
                            EventBus.getDefault().post(TypeEvent(4))
                            finish()
                        }
                    }
                    closeLoadingDialog()
                })
        }
    }

    /**
     * 打开权限
     */
    private fun openPermission() {
        // The picker opens only when every requested permission is granted.
        XXPermissions.with(this)
            .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        openPicture()
                    }

                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // When never is true, a type 1 dialog leads to the app settings; otherwise
                    // only a toast is shown.
                    if (never) {
                        startAuthorityDialog(1)
                    } else {
                        ToastUtils.customToast("获取相机权限失败")
                    }

                }
            })
    }

    private fun openPicture() {
        // Gallery limited to exactly one image, with cropping turned off.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .isEnableCrop(false)
            .withAspectRatio(16, 9)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>?) {
                    // onResult Callback
                    result?.let {
                        // Uses the first result's realPath, falling back to path when realPath is
                        // null or blank; the !! assumes path is then non-null.
                        filePath = if (!result[0]?.realPath.isNullOrBlank()) {
                            result[0]?.realPath!!
                        } else {
                            result[0]?.path!!
                        }
                        // The upload starts as soon as a picture is chosen.
                        upLoadImage()
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * 上传图片
     */
    private fun upLoadImage() {
        // Follows the same sequence as saving: dialog, uploadAvatar with filePath, postUploadFile,
        // then observe uploadFileRes.
        getViewModel().run {
            openLoadingDialog()
            uploadAvatar(filePath)
            postUploadFile()
            uploadFileRes.observe(this@ArtistIntroActivity, Observer<ApiResponse<String>> {
                when (it.code) {
                    "111111" -> {
                        //成功
                        imageUrl = it.data!!
                        loadArtistImage(it.data!!)
                    }

                    "000000" -> {
                        // Falls back to a fixed message when the server sends none.
                        ToastUtils.customToast(it.msg ?: "文件上传失败")
                    }
                }
                closeLoadingDialog()
            })
        }
    }

    /**
     * 跳到设置界面
     */
    private fun startAuthorityDialog(type: Int) {
        // Type 1 selects the storage wording and type 2 the camera wording; any other value leaves
        // both strings empty.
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
        DialogUtils.openAuthorityDialog(this,
            title,
            content,
            object : DialogUtils.OnDialogClickListener {
                override fun onClick(view: View?, dialog: AlertDialog) {
                    // Only the confirm button opens the app's system settings page.
                    if (view?.id == R.id.tv_confirm) {
                        openAppSetting(baseContext,
                            packageName,
                            applicationInfo)
                    }
                }
            })
    }

    /**
     * Updates artistIntroduce and tv_sum after each edit; for example, 12 characters displays
     * 12/500. The 500 is only shown, not enforced here.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            artistIntroduce = findViewById<EditText>(R.id.et_artist_introduce).text.toString()
            findViewById<TextView>(R.id.tv_sum).text = "已输入${artistIntroduce.length}/500"
        }

    }

}
