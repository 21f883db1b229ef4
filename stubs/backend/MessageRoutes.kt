// Part of the backend stand-in: Messages (issue 9): api/message/*.
package backend

fun messageRoutes(b: Backend) {
}
