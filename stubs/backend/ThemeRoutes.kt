// Part of the backend stand-in: Themes (issue 10): api/theme/* and the skin files.
package backend

fun themeRoutes(b: Backend) {
}
