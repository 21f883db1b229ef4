/*
 * Shows the locally stored themes in a two-column grid that is filled by the view model's live
 * data. Each time the fragment becomes visible, it asks the view model to prune stale themes and
 * then reloads the list, and the result reaches the adapter through the observer set in
 * initObservable. Tapping theme "1" asks for confirmation, saves it as the current theme, restores
 * the default skin and posts "modifyThemeKey". Any other theme opens ThemeDetailActivity with its
 * id.
 */
package com.lorvitix.cn.ui.mine.theme.my_theme

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.dao.LocalTheme
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.item_decoration.GridSplitItemDecoration
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import skin.support.SkinCompatManager

class MyThemeFragment : BaseFragment<MyThemeViewModel>(
    R.layout.my_theme_fragment,
MyThemeViewModel :: class.java){

    private val myThemeAdapter by lazy {
        MyThemeAdapter()
    }

    companion object {
        fun newInstance() = MyThemeFragment()
    }

    override fun initObservable() {

        viewModel?.run {

            // Each emitted list replaces the adapter data with a mutable copy.
            getMutableLiveData<List<LocalTheme>>(queryLocalThemeListKey).observe(this@MyThemeFragment) {
                myThemeAdapter.setNewData(it.toMutableList())
            }
        }

        // A post on this key from any screen makes every item rebind, which re-reads the saved id
        // and moves the marker.
        LiveEventBus.get("modifyThemeKey", String::class.java).observe(this@MyThemeFragment){
            myThemeAdapter.notifyDataSetChanged()
        }
    }

    override fun lazyInitData() {

    }

    override fun isUserVisible() {

        viewModel?.requestAndDeleteLocalTheme()

        viewModel?.queryLocalTheme()
    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.myThemeRecyclerView).adapter = myThemeAdapter

        requireView().findViewById<RecyclerView>(R.id.myThemeRecyclerView).layoutManager =
            GridLayoutManager(activity, 2)

        requireView().findViewById<RecyclerView>(R.id.myThemeRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                2
            )
        )

        // Loads the list once when the view is built, apart from the reload in isUserVisible.
        viewModel?.queryLocalTheme()

        myThemeAdapter.setOnItemClickListener { _, _, position ->

            if (myThemeAdapter.data[position].themeId == "1"){

                activity?.showDefaultDialog(getString(R.string.theme_change_default_theme)
                ){
                    // The id is saved before the event is posted, so the rebind triggered by the
                    // post already sees "1".
                    SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", "1")
                    SkinCompatManager.getInstance().restoreDefaultTheme()
                    LiveEventBus.get("modifyThemeKey", String::class.java).post("modifyTheme")
                }
            }else{

                activity?.startActivity(Intent(activity, ThemeDetailActivity::class.java).putExtras(
                    "themeId" to myThemeAdapter.data[position].themeId
                ))
            }
        }

    }

}
