// Part of the backend stand-in: Photo album and mood cards (issue 11): api/photoAlbum/*, api/moodCard/*.
package backend

fun photoRoutes(b: Backend) {
}
