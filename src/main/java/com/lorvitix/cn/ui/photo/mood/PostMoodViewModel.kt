package com.lorvitix.cn.ui.photo.mood

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.photo.MoodCartInfoBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.shared_preferences.uploadCos
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PostMoodViewModel(state: SavedStateHandle): BaseViewModel(state) {
    val postImageUrlKey = "postImageUrlKey"
    private val postImageProgressKey = "postImageProgressKey"
    // Uploads the queued images one after another and posts all their urls once; stops once an upload yields an empty url
    fun postImage(list: MutableList<Any>, urls: MutableList<String> = mutableListOf()) {
        if (list.isEmpty()) return getMutableLiveData<List<String>>(postImageUrlKey).postValue(urls)
        // Takes the head of the caller's list, so the list shrinks by one per step.
        val uriText = list.removeAt(0)
        // A picked Uri or an edited local file is uploaded; a String URL (a card being edited) is kept as it is.
        if (uriText is Uri || uriText is String && !uriText.startsWith("http")) uploadCos(uri = uriText as? Uri, filePath = uriText as? String) { postImageUrl ->
            urls += postImageUrl
            if (postImageUrl.isNotEmpty()) postImage(list, urls)
        } else if (uriText is String) {
            urls += uriText
            postImage(list, urls)
        }
    }

    val createCartKey = "createCartKey"
    fun requestCreateMoodCart(
        dollId: String,
        moodText: String,
        userPicList: List<String>
    ) {
        // The completion key is posted only after await returns without throwing.
        requestLifeScope(onFinally = { hideLoadingTipDialog() }) {
            RxHttp.postJson("api/moodCard/create")
                .add("dollId", dollId)
                .add("moodText", moodText)
                .add("userPicList", userPicList)
                .await(object : ResponseParser<String>() {})
            //扔个通知提醒页面完成
            getMutableLiveData<String>(createCartKey).postValue(dollId)
        }
    }

    val editCartKey = "editCartKey"
    fun requestEditMoodCart(
        id: String,
        dollId: String,
        moodText: String,
        userPicList: List<String>
    ) {
        requestLifeScope(onFinally = { hideLoadingTipDialog() }) {
            RxHttp.postJson("api/moodCard/update")
                .add("dollId", dollId)
                .add("id", id)
                .add("moodText", moodText)
                .add("userPicList", userPicList)
                .await(object : ResponseParser<String>() {})
            //扔个通知提醒页面完成
            getMutableLiveData<String>(editCartKey).postValue(dollId)
        }
    }

    val cartInfoKey = "cartInfoKey"
    fun requestMoodCartInfo(dollId: String) {
        requestLifeScope {
            val cart = RxHttp.get("api/moodCard/getWhenLogin")
                .add("dollId", dollId)
                .await(object : ResponseParser<MoodCartInfoBean>() {})
            getMutableLiveData<MoodCartInfoBean>(cartInfoKey).postValue(cart)
        }
    }
}
