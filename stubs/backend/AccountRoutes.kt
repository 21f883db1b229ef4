// Part of the backend stand-in: Accounts (issue 5): api/captcha/*, api/login/*, api/user/deleteAccount.
package backend

fun accountRoutes(b: Backend) {
}
