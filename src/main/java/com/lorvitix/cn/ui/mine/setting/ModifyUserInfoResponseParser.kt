/*
 * ResponseParser of String awaited by the general profile update request.
 */
package com.lorvitix.cn.ui.mine.setting

import com.lorvitix.cn.net.parser.ResponseParser

class ModifyUserInfoResponseParser : ResponseParser<String>() {

}
