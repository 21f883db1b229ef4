// Part of the backend stand-in: Home tab and shell (issue 4): api/function/*, api/bubble/list, api/user/getBirthday.
package backend

fun homeRoutes(b: Backend) {
}
