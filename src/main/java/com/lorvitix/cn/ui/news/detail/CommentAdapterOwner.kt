package com.lorvitix.cn.ui.news.detail

// The activity keeps its view model private, so the listeners read it through this provider.
class CommentAdapterOwner(
    val activity: NewsDetailExcellentCommentActivity,
    private val viewModelProvider: () -> NewsDetailExcellentCommentViewModel?,
) {
    /**
     * The provider runs on every read, so listeners get the view model current at that moment,
     * which may be null.
     */
    val viewModel: NewsDetailExcellentCommentViewModel?
        get() = viewModelProvider()
}
