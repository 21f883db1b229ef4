/*
 * Keeps one shared manager that lazily builds a Tencent COS client and uploads local files to a
 * bucket. Callers set appId, bucket and region through the chained setters on getInstance() before
 * uploading. The client is built on the first upload from the appId and region set at that time
 * and is reused afterwards, while bucket is read on every upload. cosUpLoad returns the putObject
 * result directly, and cosUpLoadAsync passes the request to putObjectAsyn without returning
 * anything.
 */
package com.lorvitix.cn.utils.shared_preferences

import com.lorvitix.cn.BaseApp
import com.tencent.cos.COSClient
import com.tencent.cos.COSConfig
import com.tencent.cos.model.PutObjectRequest
import com.tencent.cos.model.PutObjectResult
import com.tencent.cos.task.listener.IUploadTaskListener

import java.io.File

/**
 * @ClassName CosClientManager
 */
class CosClientManager() {
  companion object {
    private var cosClientManager: CosClientManager? = null

    /**
     * Synchronized on the companion, so threads making the first call at the same time still share
     * one instance.
     */
    @Synchronized
    fun getInstance(): CosClientManager {
      if (cosClientManager == null) {
        cosClientManager = CosClientManager()
      }
      return cosClientManager!!
    }
  }

  private var bucket: String? = null

  private var mCOSClient: COSClient? = null
  private var mCOSConfig: COSConfig? = null
  private var region: String? = null
  private var appId: String? = null
  private var peristenceId: String? = null

  fun setAppId(appId: String?): CosClientManager {
    this.appId = appId
    return this
  }

  fun setBucket(bucket: String?): CosClientManager {
    this.bucket = bucket
    return this
  }

  fun setRegion(region: String?): CosClientManager {
    this.region = region
    return this
  }

  /**
   * Synchronized so that concurrent first uploads cannot each build a client.
   */
  @Synchronized private fun getCosClient(): COSClient? {
    if (mCOSClient == null) {
      mCOSConfig = COSConfig()
      if (mCOSConfig != null) {
        mCOSConfig!!.setEndPoint(region)
      }
      mCOSClient = COSClient(BaseApp.application, appId, mCOSConfig, "xxxx")
    }
    return mCOSClient
  }

  fun cosUpLoad(cosPath: String?, filePath: String?, token: String?,
      listener: IUploadTaskListener?): PutObjectResult {
    val cosClient = getCosClient()
    val putObjectRequest = PutObjectRequest()
    putObjectRequest.setBucket(bucket) //设置 bucket
    putObjectRequest.setCosPath(cosPath) //设置要操作的云端路径
    putObjectRequest.setSrcPath(filePath) //设置要操作的本地文件路径
    putObjectRequest.setSign(token) //签名
    putObjectRequest.setListener(listener) //设置上传结果回调
    return cosClient!!.putObject(putObjectRequest) //执行上传操作
  }

  fun cosUpLoadAsync(cosPath: String?, fileData: File?, token: String?,
      iUploadTaskListener: IUploadTaskListener?) {
    val cosClient = getCosClient()
    val putObjectRequest = PutObjectRequest()
    putObjectRequest.setBucket(bucket) //设置 bucket
    putObjectRequest.setCosPath(cosPath) //设置要操作的云端路径
    // The request gets both the file's path and the File itself; a null File leaves the path null.
    putObjectRequest.setSrcPath(fileData?.path) //设置要操作的本地文件路径
    putObjectRequest.setDataFile(fileData)
    putObjectRequest.setSign(token) //签名
    putObjectRequest.setListener(iUploadTaskListener) //设置上传结果回凋
    cosClient!!.putObjectAsyn(putObjectRequest)
  }
}
