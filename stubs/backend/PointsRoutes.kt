// Part of the backend stand-in: Points, mileage, prizes, warehouse (issue 7): api/score/*, api/mileage/*, api/prize/*, api/storehouse/*.
package backend

fun pointsRoutes(b: Backend) {
}
