// Part of the backend stand-in: the route sets, one per area of the app.
package backend

object Routes {
    val all: List<(Backend) -> Unit> = listOf(
        ::homeRoutes, ::accountRoutes, ::userRoutes, ::pointsRoutes, ::newsRoutes,
        ::messageRoutes, ::themeRoutes, ::photoRoutes, ::storeRoutes,
    )
}
