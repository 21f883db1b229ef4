/*
 * Base fragment that inflates a given layout, optionally builds a saved-state view model of a
 * given class, and calls subclass hooks in a fixed order. initData runs in onCreate, then
 * initObservable before initView in onViewCreated, then isUserVisible on every resume.
 * lazyInitData runs only on the first resume unless isDataCached is reset.
 */
package com.lorvitix.cn.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog

abstract class BaseFragment<TModel : BaseViewModel>(private val layout: Int, modelClass: Class<TModel>? = null)
    : Fragment(), BaseView {

    /**
     * Built on first access, scoped to this fragment, and only when a model class was passed;
     * otherwise it stays null.
     */
    val viewModel: TModel? by lazy {
        modelClass?.let { ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this))[modelClass] }
    }

    /**
     * Shows the activity's loading dialog only if a view model exists; with none, it returns null
     * and shows nothing.
     */
    protected fun getHaveLoadingViewModel(): TModel? {
        return viewModel?.also {
            activity?.showLoadingTipDialog()
        }
    }

    /**
     * Scope comes from context, so passing the activity shares one instance across its fragments,
     * while the saved state comes from this fragment.
     */
    protected inline fun <reified OModel : ViewModel, reified Con : ViewModelStoreOwner> getOtherViewModel(context: Con): OModel {
        return ViewModelProvider(context, SavedStateViewModelFactory(BaseApp.application, this@BaseFragment ))[OModel::class.java]
    }

    var isDataCached = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout params on the root element are not applied against
        // a container.
        return inflater.inflate(layout, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservable()
        initView()
    }

    override fun onResume() {
        super.onResume()
        isUserVisible()
        if (!isDataCached) {
            lazyInitData()
            isDataCached = true
        }
    }

    open fun initView() {
        //空实现
    }

    /**
     * 如需懒加载,子类需要重写该方法,填充懒加载数据。
     */
    open fun lazyInitData() {
        //空实现
    }

    override fun initData(savedInstanceState: Bundle?) {
        //空实现
    }

    override fun initObservable() {
        //空实现
    }

    /**
     * 如需监听Fragment用户是否可见,子类需要重写该方法,进行监听操作。
     */
    open fun isUserVisible() {
        //空实现
    }
}
