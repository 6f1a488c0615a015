/*
 * Lets the user view and change their avatar, nickname and phone, and uploads a new avatar in two
 * requests. The avatar flow runs like this: a camera capture (through getTakePhoto) or a gallery
 * pick (through photoPicker) stores a path in imagePath and calls uploadAvatar. uploadAvatar sends
 * the file to UploadApi, then submitAvatarUrl saves the resulting URL through DuobaoApi. The shown
 * values are read from UserPrefs in initView and again in updateUser whenever a UserInfoEvent
 * arrives. EventBus registration in initView is paired with unregistering in onDestroy.
 */
package com.tormeren.duobao.ui.setting

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.api.UploadApi
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.UploadResult
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.base.ClPhotoActivity
import com.tormeren.duobao.utils.LoginManager
import com.dratetia.support.permission.PermissionHelper
import com.tormeren.duobao.utils.PhotoTaker
import com.tormeren.duobao.utils.StringUtils
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import com.facebook.drawee.view.SimpleDraweeView
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class UpdateUserInfoActivity : ClPhotoActivity() {

    /**
     * Created in initView and used for the gallery source. Its results only arrive because
     * onActivityResult forwards them here.
     */
    private var photoPicker: PhotoTaker? = null

    /**
     * One dialog shared by uploadAvatar and submitAvatarUrl. It is shown when the upload starts,
     * and on a successful upload it stays up until the second request finishes.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_update_userinfo

    private lateinit var layoutImg: LinearLayout
    private lateinit var layoutName: LinearLayout
    private lateinit var layoutPhone: LinearLayout
    private lateinit var nameView: TextView
    private lateinit var phoneView: TextView
    lateinit private var imgPerson: SimpleDraweeView
    /**
     * Path of the most recently chosen image. It is set just before each uploadAvatar call, which
     * reads it.
     */
    private var imagePath: String? = null

    /**
     * Takes only the first path. The camera request in showImageSourceDialog asks for count(1).
     */
    override fun onPhotoSelected(files: List<String>) {
        imagePath = files[0]
        uploadAvatar()
    }

    override fun onError(e: Throwable) {}

    override fun onCancel() {}

    override fun initView() {
        // Must stay paired with the unregister in onDestroy. updateUser receives events only while
        // registered.
        EventBus.getDefault().register(this)
        progressDialog = ProgressDialog(this).apply {
            setOwnerActivity(this@UpdateUserInfoActivity)
        }
        photoPicker = PhotoTaker(this)

        photoPicker?.setUriCallback(object : PhotoTaker.UriCallback {
            // Gallery result path: it stores the path and starts the upload at once, just as
            // onPhotoSelected does for the camera.
            override fun onUriResult(path: String, uri: Uri): Boolean {
                val refreshOptions = BitmapFactory.Options()
                refreshOptions.inJustDecodeBounds = false
                imagePath = path
                uploadAvatar()
                return true
            }
        })
        toolbar.setTitle("个人中心")
        layoutImg = findViewById(R.id.layout_img)
        layoutName = findViewById(R.id.layout_name)
        layoutPhone = findViewById(R.id.layout_phone)
        nameView = findViewById(R.id.name_view)
        phoneView = findViewById(R.id.phone_view)
        imgPerson = findViewById(R.id.img_person)
        // These reads repeat the ones in updateUser, so both places must change together.
        imgPerson.setImageURI(UserPrefs.getStringValue(this, UserPrefs.PREFS_AVATAR))
        nameView.text = UserPrefs.getStringValue(this, UserPrefs.PREFS_NICK_NAME)
        // A null or blank stored phone shows a fixed prompt instead of the masked number.
        if (UserPrefs.getStringValue(this, UserPrefs.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "去绑定"
        } else {
            phoneView.text = StringUtils.maskPhone(UserPrefs.getStringValue(this, UserPrefs.PREFS_PHONE))
        }

        // The avatar row asks for an image source. The name and phone rows open their own screens.
        layoutImg.setOnClickListener {
            showImageSourceDialog()
        }

        layoutName.setOnClickListener {
            UpdateUserNameActivity.open(it.context)
        }

        layoutPhone.setOnClickListener {
            UpdateUserPhoneActivity.start(it.context)
        }
    }

    private fun showImageSourceDialog() {
        val options = arrayOf("立即拍照", "相册导入")
        AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(options) { dialog, which ->
                    when (which) {
                        // Indexes follow the order of the options array: 0 is the camera and 1 is
                        // the album.
                        0 -> {
                            // Camera permission is requested first. If it is refused, the callback
                            // gets false and nothing starts.
                            PermissionHelper.requestPermission(this,
                                    Manifest.permission.CAMERA, "相机权限",
                                    object : PermissionHelper.PermissionCallback {
                                        override fun callBack(hasPermission: Boolean) {
                                            if (hasPermission) {
                                                // Camera capture of one photo, cropped with size
                                                // 300. The result comes back through
                                                // onPhotoSelected.
                                                this@UpdateUserInfoActivity.getTakePhoto()
                                                        .camera()
                                                        .count(1)
                                                        .options()
                                                        .crop()
                                                        .size(300)
                                                        .start()
                                            }
                                        }
                                    })
                        }
                        1 -> {
                            photoPicker?.pickImage()
                        }
                    }
                    // The chooser closes as soon as a flow is started. Results arrive later
                    // through the callbacks.
                    dialog.dismiss()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    private fun uploadAvatar() {
        progressDialog?.setMessage("提交中...")
        progressDialog?.show()
        // The whole file becomes the request body, tagged with the multipart/form-data media type.
        val file = File(imagePath)
        val mediaType = MediaType.parse("multipart/form-data")
        val filePart= RequestBody.create(mediaType, file);
        CLData.create(UploadApi::class.java)
                .uploadPhoto(1, filePart)
                .enqueue(object : Callback<ApiResponse<UploadResult>> {
                    override fun onResponse(call: Call<ApiResponse<UploadResult>>, http: Response<ApiResponse<UploadResult>>) {

                        // Responses can arrive after the activity is gone. Returning here skips
                        // all UI work, and the dialog is left as it is.
                        if (AppStateUtils.isActivityInvalid(this@UpdateUserInfoActivity)) {
                            return
                        }

                        val bodyObj = http.body()
                        val result = bodyObj?.data
                        // Success needs both a body and code 0. On success the dialog stays open
                        // and submitAvatarUrl dismisses it; any other outcome dismisses it here
                        // and shows a retry tip.
                        if (bodyObj != null && bodyObj.code == 0) {
                            submitAvatarUrl(CLData.redirect(HttpUrl.get("https://picture.example/")).toString(), result?.temp)
                        } else {
                            progressDialog?.dismiss()
                            Tips.show(this@UpdateUserInfoActivity, "上传失败，请重试")
                        }
                    }

                    // A transport failure closes the dialog without showing a tip.
                    override fun onFailure(call: Call<ApiResponse<UploadResult>>, t: Throwable) {
                        if (AppStateUtils.isActivityInvalid(this@UpdateUserInfoActivity)) {
                            return
                        }

                        progressDialog?.dismiss()
                    }
                })
    }

    private fun submitAvatarUrl(baseUrl: String, temp: String?) {
        val avatarUrl = baseUrl + temp
        // The name argument is null here and only the avatar is sent. UpdateUserNameActivity makes
        // the reverse call.
        CLData.create(DuobaoApi::class.java)
                .updateUserInfo(null, avatarUrl)
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        if (AppStateUtils.isActivityInvalid(this@UpdateUserInfoActivity)) {
                            return
                        }

                        progressDialog?.dismiss()
                        Tips.show(this@UpdateUserInfoActivity, "网络错误，请重试")
                    }

                    override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                        if (AppStateUtils.isActivityInvalid(this@UpdateUserInfoActivity)) {
                            return
                        }

                        progressDialog?.dismiss()
                        val bodyObj = response.body()
                        // A missing body or a non-zero code falls to the else branch, which shows
                        // the server message (possibly null).
                        if (bodyObj != null && bodyObj.code == 0) {
                            // The shown avatar is not set here. updateUser redraws it from
                            // UserPrefs when a UserInfoEvent is posted.
                            LoginManager.refreshUserInfo(this@UpdateUserInfoActivity)
                            Tips.show(this@UpdateUserInfoActivity, "头像已修改")
                        } else {
                            Tips.show(this@UpdateUserInfoActivity, response.body()?.msg)
                        }
                    }
                })
    }

    /**
     * super is still called, then the result is forwarded to photoPicker so gallery picks reach
     * its UriCallback.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (photoPicker != null) {
            photoPicker?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * It touches views, so under EventBus's default posting mode the event must be posted on the
     * main thread.
     */
    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        imgPerson.setImageURI(UserPrefs.getStringValue(this, UserPrefs.PREFS_AVATAR))
        nameView.text = UserPrefs.getStringValue(this, UserPrefs.PREFS_NICK_NAME)
        if (UserPrefs.getStringValue(this, UserPrefs.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "去绑定"
        } else {
            phoneView.text = StringUtils.maskPhone(UserPrefs.getStringValue(this, UserPrefs.PREFS_PHONE))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events from reaching the destroyed views.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private val REQUEST_CODE = 61002

        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, UpdateUserInfoActivity::class.java))
        }
    }

}
