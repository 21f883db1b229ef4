/*
 * ResponseParser of String awaited by the Alipay account binding request.
 */
package com.lorvitix.cn.ui.mine.setting

import com.lorvitix.cn.net.parser.ResponseParser

class BindZhifubaoAccountResponseParser : ResponseParser<String>() {

}
