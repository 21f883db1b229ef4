// Part of the backend stand-in: News and comments (issue 8): api/information/*, api/comment/*.
package backend

fun newsRoutes(b: Backend) {
}
