// Stand-in for the Weibo SDK 4.x's share message types (WeiboMultiMessage, TextObject).
package com.sina.weibo.sdk.api

class TextObject {
    var text: String? = null
}

class WeiboMultiMessage {
    var textObject: TextObject? = null
}
