/*
 * Fetches the user's integral summary and expands it into one display item per integral point.
 * requestIntegralList posts the response to the live data stored under requestIntegralListKey,
 * where observers read it. generateData then builds maxGrade slots, overlays the prize grades, and
 * finally marks the slots covered by each score order with that order's origin.
 */
package com.lorvitix.cn.ui.mine.sa_integral

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.integral.IntegralInfoListBean
import com.lorvitix.cn.model.integral.IntegralListBean

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.awaitResponse

class SaIntegralViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestIntegralListKey = "requestIntegralListKey"

    fun requestIntegralList() {
        requestLifeScope {
            val integralListBean =
                RxHttp
                    .get("api/score/showScore")
                    .awaitResponse<IntegralListBean>()

            getMutableLiveData<IntegralListBean>(requestIntegralListKey).postValue(integralListBean)
        }

    }

    fun generateData(integralListBean: IntegralListBean): List<IntegralInfoListBean> {
        // Slot index i stands for point i + 1, and hasApply is true for every slot below the
        // user's total; for example, userIntegral 3 marks slots 0 to 2.
        val template = List(integralListBean.maxGrade) {
                index -> IntegralInfoListBean("0", IntegralInfoListBean.ScoreOrigin.NONE, integralListBean.userIntegral > index,0)
        }

        for (index in integralListBean.gradeList.indices) {
            // Grade scores are 1-based slot numbers, so a score of 0 or one above maxGrade indexes
            // outside the list and throws.
            template[integralListBean.gradeList[index].score - 1].let {
                it.id = integralListBean.gradeList[index].id
                it.scoreOrigin = IntegralInfoListBean.ScoreOrigin.PRIZE
                it.hasApply = integralListBean.gradeList[index].hasApply
                it.score = integralListBean.gradeList[index].score
            }
        }

        // Each order fills the slots it covers, leaving prize slots untouched
        integralListBean.scoreOrderList.forEach { scoreOrder ->
            for (index in 0 until scoreOrder.integral) {
                // Stops an order that runs past the last slot; with maxGrade 10, originalIntegral
                // 8 and integral 5, only slots 8 and 9 are filled.
                if (scoreOrder.originalIntegral + index >= integralListBean.maxGrade) {
                    break
                }

                template[scoreOrder.originalIntegral + index].let {
                    if (it.scoreOrigin != IntegralInfoListBean.ScoreOrigin.PRIZE) {
                        // Origins 1 and 3 map to TIAN_MAO_OR_OFFICIAL and 2 maps to OFFLINE_STORE;
                        // any other value leaves the slot as NONE.
                        when (scoreOrder.scoreOrigin) {
                            1, 3 -> {
                                it.scoreOrigin =
                                    IntegralInfoListBean.ScoreOrigin.TIAN_MAO_OR_OFFICIAL
                            }
                            2 -> {
                                it.scoreOrigin =
                                    IntegralInfoListBean.ScoreOrigin.OFFLINE_STORE
                            }
                        }
                    }
                }
            }
        }

        return template
    }
}
