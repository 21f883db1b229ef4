// Part of the backend stand-in: Stores (issue 12): api/shop/*, api/punch/*.
package backend

fun storeRoutes(b: Backend) {
}
