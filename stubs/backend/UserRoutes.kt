// Part of the backend stand-in: Profile (issue 6): api/user/detail, api/user/update..., api/help/list, api/upload/getPublicToken.
package backend

fun userRoutes(b: Backend) {
    b.route("api/user/detail") { call -> b.loginRsp(call.user) }
    // COS upload parameters: the COS stand-in PUTs to {region}/{appId}/{bucket}/{cosPath}, which this server stores under files/
    b.route("api/upload/getPublicToken") {
        mapOf("appId" to 1, "bucket" to "lorvitix", "downloadSign" to "", "expiredAt" to (System.currentTimeMillis() / 1000 + 3600).toInt(),
            "host" to b.baseUrl + "files", "keyPrefix" to "upload/", "region" to b.baseUrl + "files", "uploadSign" to "sign-" + java.util.UUID.randomUUID())
    }
}
