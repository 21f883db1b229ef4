/*
 * Collects the server's endpoint paths as compile-time string constants, grouped into nested
 * objects by feature area, so callers write paths such as SAHttpUrl.News.news_detail_url. The
 * paths are relative, with no leading slash. They are meant to be joined to baseReleaseUrl, which
 * ends with a slash, so the join gives exactly one separator. Paths containing %1\$s are
 * templates, and their positional argument must be filled in before a request is built. The others
 * are used unchanged. The object holds no mutable state and needs no call order.
 */
package com.lorvitix.cn.net

/**
 * 维护接口地址类
 */
object SAHttpUrl {

    const val TAG = "RxHttp请求"

    /**
     * Nested objects only namespace the constants. A const val compiles to a static final field,
     * so Java reads SAHttpUrl.User.delete_account_url directly, the same way Kotlin does.
     */
    object User {

        /**
         * Being const, each value is inlined into calling code at compile time. After a path
         * changes, dependent modules must be recompiled as well, or they keep the old string.
         */
        const val delete_account_url = "api/user/deleteAccount"
        const val modify_user_info_url = "api/user/update"
        const val request_user_info_detail_url = "api/user/detail"
        const val update_phone_url = "api/user/updatePhone"
        const val add_email_url = "api/user/addEmail"
        const val use_help_list_url = "api/help/list"
        const val bind_zhifubao_phone_account = "api/user/updateAlipayAccount"
        const val bind_taobao_name = "api/user/addAliPayName"
        const val my_collect_page_url = "api/information/pagerCollect"
        const val get_user_birthday = "api/user/getBirthday"
    }

    object Login {

        const val user_login_url = "";  //  登录 接口地址
        const val user_register_phone = "api/login/registerByPhone";  //  手机号注册
        const val user_register_email = "api/login/registerByEmail";    //  邮箱注册
        const val user_alipay_login_url = "api/login/alipayLogin";  //  支付宝登录
        const val user_wechat_login_url = "api/login/wxLogin";      //  微信登录
        const val user_weibo_login_url = "api/login/wbLogin";       //  微博登录
        const val user_phone_login_url = "api/login/loginWithPhone"//  手机号登录
        const val user_email_login_url = "api/login/loginWithEmail" //  邮箱登录
        const val third_part_bind_phone_number = "api/login/bindingPhoneAfterThirdPartLogin" //   第三方登录 绑定手机号
        const val third_part_bind_email = "api/login/bindingEmailAfterThirdPartLogin" //  第三方登录后绑定邮箱
        const val user_forget_password_and_modify = "api/login/modifyPwd" //修改密码
        const val user_logout_url = "api/login/logout"

    }

    object Home {

        const val home_bubble_list_url = "api/bubble/list"    //  气泡列表
        const val home_background_url = "api/function/getBackground"    //  获取首页背景图片
        const val function_configurationUrl =
            "api/function/list"   //获取功能接口列表
    }

    object VerificationCode {

        const val send_phone_verification_code = "api/captcha/sendPhoneCode"   //  发送 手机验证码
        const val send_email_verification_code = "api/captcha/sendEmailCode"   //  发送 邮箱验证码
        /**
         * Unlike the two send paths above, this one checks a code, which its comment limits to the
         * logged-in state.
         */
        const val already_login_check_phone_code = "api/captcha/checkPhoneCode"//已经登录的状态下测试验证码是否正确

    }

    /**
     * 新闻相关的
     */
    object News {

        const val news_page_url = "api/information/pager"  //  普通公告 新闻列表
        const val news_detail_url = "api/information/get"   //  新闻详情
        const val news_detail_share_succeed_url = "api/information/shareSucceed"    //  分享成功 回调
        const val report_comment_or_reply_url = "api/comment/report"    //  评论或回复 被举报
        const val news_collect_url = "api/information/collect"   //新闻收藏
        const val news_cancel_collect_url = "api/information/cancelCollect"   //取消新闻收藏

    }

    /**
     *  评论 相关的
     */
    object Comment {

        const val get_comment_detail_url = "api/comment/get"    //  评论详情
        const val comment_page_url = "api/comment/pager"    //  评论列表分页
        const val comment_news_url = "api/comment/add"  //  对新闻进行评论
        const val reply_comment_url = "api/comment/addReply"    //  回复评论
        const val delete_comment_or_reply_url = "api/comment/delete"    //  删除评论或回复
        const val reply_comment_pager_url = "api/comment/pagerReply"    //  回复列表分页
        const val like_comment_url = "api/comment/like" //  点赞
        const val cancel_like_comment_url = "api/comment/cancelLike"    //  取消点赞

    }

    object Message {
        const val messagePagerUrl = "api/message/pager"  //  消息提醒列表
        const val setReadMessageUrl = "api/message/setRead"    //  修改消息已读状态
        const val deleteMessageUrl = "api/message/delete"    //  删除消息
        const val getNotReadMessageNumberUrl = "api/message/getNotReadMessageNum"    //  未读消息数量
    }

    object FileUpload {
        const val get_file_upload_params_url =
            "api/upload/getParam"  //  获取 文件上传参数
        const val get_cos_file_upload_params_url =
            "api/upload/getPublicToken"  //  获取 文件上传参数 TOKEN

    }

    /**
     * 积分相关接口
     */
    object Integral {
        const val saIntegralListUrl =
            "api/score/showScore"  //积分列表
        const val saIntegralListDetailUrl =
            "api/score/scoreDetail"  //SA积分列表-任务列表详情
        const val prizeListUrl = "api/prize/listPrize"  //获取奖品列表

        const val prizeStyleListUrl = "api/prize/getPrizeStyle"  //获取奖品类型列表
        const val prizeStyleInventory = "api/prize/prizeStyleInventory"  //奖品类型库存
        const val getPrizeUrl = "api/prize/getPrize" //获取领用信息
        const val applyPrizeUrl = "api/prize/applyPrize" //申请获取奖品
    }

    object Store {
        const val store_list_url = "api/shop/list"    //  商店列表
        /**
         * Template with one positional placeholder in java.util.Formatter syntax. The backslash
         * escapes $ so Kotlin does not read $s as a string template. For example,
         * String.format(store_detail_url, "42") gives "api/shop/get/42".
         */
        const val store_detail_url = "api/shop/get/%1\$s" //商店详情
        /**
         * Like store_detail_url, this path and chooseCityListUrl each take one value in place of
         * %1\$s. chooseAreaListUrl takes none, so each area level has to be built differently by
         * its caller.
         */
        const val chooseProvinceListUrl =
            "api/shop/get/secondAreaList/%1\$s" //动态获取第二关键id列表
        const val chooseCityListUrl =
            "api/shop/get/thirdAreaList/%1\$s" //动态获取第三关键id列表
        const val chooseAreaListUrl =
            "api/shop/get/firstAreaList" //动态获取第一关键id列表
        const val checkInStoreUrl =
            "api/punch/punch/%1\$s" //商铺签到
    }

    object Theme {
        const val themeListUrl =
            "api/theme/list"  //主题列表
        const val themeCategoryUrl =
            "api/theme/category"  //主题分类列表
        /**
         * Takes one value in place of %1\$s like the store templates. themeListUrl,
         * themeCategoryUrl and themeExpiredId are plain paths used as written.
         */
        const val themeDetailUrl =
            "api/theme/get/%1\$s"  //主题详情
        const val themeExpiredId =
            "api/theme/check"  //取得过期主题包id
    }

    object Photo {
        const val albumPageListUrl =
            "api/photoAlbum/pagerDollSeries"  //获取手办系列分页列表
        const val classificationFigurineUrl =
            "api/photoAlbum/listDollCategory"  //手办分类列表
        const val figurinePageListUrl =
            "api/photoAlbum/pagerDollPrefecture"  //手办分专区页列表

        const val createMoodCartUrl =
            "api/moodCard/create"  //生成名片
        const val updateMoodCartUrl =
            "api/moodCard/update"  //更新名片
        const val moodCartInfoWhenLoginUrl =
            "api/moodCard/getWhenLogin"  //获取名片用户相关信息
        const val moodCartInfoUrl =
            "api/moodCard/get"  //取得名片
    }

    object Inventory {
        //仓库物品分页列表
        const val inventoryPageListUrl = "api/storehouse/paginate"
        const val submitOrderUrl = "api/storehouse/submitOrder"
    }

    object Mileage {
        const val mileageListUrl = "api/mileage/list"   //里程牌列表
        const val mileageBadgeDetailUrl = "api/mileage/detail"   //里程牌详情
        const val mileageChangeBadgeUrl = "api/mileage/replaceModel"   //里程牌切换
        const val mileageReceiveAwardUrl = "api/mileage/achieve"   //里程牌领取奖励
    }

    object Favorite;
}
