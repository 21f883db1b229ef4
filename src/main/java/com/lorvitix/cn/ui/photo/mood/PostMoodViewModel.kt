package com.lorvitix.cn.ui.photo.mood

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.photo.MoodCartInfoBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.shared_preferences.uploadCos
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PostMoodViewModel(state: SavedStateHandle): BaseViewModel(state) {
    val postImageUrlKey = "postImageUrlKey"
    private val postImageProgressKey = "postImageProgressKey"
    // Uploads the queued images one after another; stops once an upload yields an empty url
    fun postImage(list: MutableList<Any>) {
        if (list.isEmpty()) return
        // Takes the head of the caller's list, so the list shrinks by one per step. An entry that
        // is neither Uri nor String is dropped and ends the chain.
        val uriText = list.removeAt(0)
        // The next upload starts only inside this callback, so urls are posted in list order. An
        // empty url is still posted before the chain stops.
        if (uriText is Uri) uploadCos(uri = uriText) { postImageUrl ->
            getMutableLiveData<String>(postImageUrlKey).postValue(postImageUrl)
            if (postImageUrl.isNotEmpty()) postImage(list)
        } else if (uriText is String) {
            // String entries are posted as they are, with no upload.
            getMutableLiveData<String>(postImageUrlKey).postValue(uriText)
            postImage(list)
        }
    }

    val createCartKey = "createCartKey"
    fun requestCreateMoodCart(
        dollId: String,
        moodText: String,
        userPicList: List<String>
    ) {
        // The completion key is posted only after await returns without throwing.
        requestLifeScope {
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
        requestLifeScope {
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
