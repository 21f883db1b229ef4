/*
 * Parses the check-in response as a String, using ResponseParser's behaviour unchanged.
 */
package com.lorvitix.cn.ui.store.scan_qrcode

import com.lorvitix.cn.net.parser.ResponseParser

class ScanQRCodeViewModelCheckInStoreParser : ResponseParser<String>() {

}
