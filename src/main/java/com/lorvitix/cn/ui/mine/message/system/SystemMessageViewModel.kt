/*
 * Loads paged system messages and deletes or marks single messages as read through RxHttp calls
 * run in requestLifeScope. Results go out through LiveData looked up by string keys, and the view
 * observes them using the public key fields. The next page number is kept in LiveData under a
 * private key and moves forward after each page loads.
 */
package com.lorvitix.cn.ui.mine.message.system

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

//系统消息管理VM
class SystemMessageViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Holds the next page to request; it is empty before the first load, so that load asks for
     * page 1.
     */
    private val requestSystemMessagePageKey = "requestSystemMessagePageKey"//系统消息分页接口页码
    val requestSystemMessageKey = "requestSystemMessageKey"//系统消息分页接口Key
    val deleteSystemMessageKey = "deleteSystemMessageKey"//删除系统消息接口Key
    val readSystemMessageKey = "readSystemMessageKey"//阅读接口Key

    /**
     * 系统消息分页数据请求
     * @param:refresh:是否刷新数据
     */
    fun requestSystemMessage(refresh:Boolean = false){
        //页码可能为null,加上?:是防止数据没初始化而设置的最小值,且为非空
        var page = getMutableLiveData<Int>(requestSystemMessagePageKey).value?:1
        // A refresh restarts at page 1, and after the response the stored page becomes result.page
        // + 1, for example 2.
        if(refresh){page = 1}
        requestLifeScope{
            val result = RxHttp.get("api/message/pager")
                    .add("type", 1)//系统消息
                    .add("page", page)
                    .add("count", 10)//分页的条数
                    .await(RequestSystemMessagePageParser())
            //获取下一页页码保存起来
            getMutableLiveData<Int>(requestSystemMessagePageKey).value = result.page + 1
            //把数据发送出去
            getMutableLiveData<PageBean<MessageBean>>(requestSystemMessageKey).postValue(result)
        }
    }

    /**
     * 删除系统消息
     * @param:id:要删除的消息ID
     */
    fun deleteSystemMessage(id:String){
        // onFinally hides the loading dialog when the request ends, whether or not it succeeded.
        requestLifeScope(onFinally = { hideLoadingTipDialog() }) {
            RxHttp.postJson("api/message/delete")
                    .add("id", id)
                    .await(DeleteSystemMessageParser())
            // This is reached only if await returns without throwing, so observers get the id of a
            // message the server accepted for deletion.
            getMutableLiveData<String>(deleteSystemMessageKey).postValue(id)
        }
    }

    /**
     * 设置系统消息已读
     * @param:id:要设置成已读的消息ID
     */
    fun readSystemMessage(id:String){
        requestLifeScope {
            RxHttp.postJson("api/message/setRead")
                    .add("id", id)
                    .add("ifAll",false)
                    .await(ReadSystemMessageParser())
            // As with delete, the id is posted only after the call succeeds; ifAll is false, so
            // only this one message is marked read.
            getMutableLiveData<String>(readSystemMessageKey).postValue(id)
        }
    }
}
