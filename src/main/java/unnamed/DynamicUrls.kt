/*
 * Keeps one process-wide base URL string that any caller can reassign.
 */
package unnamed

object DynamicUrls {
    var testBaseUrl: String = "https://backend.service.example/api/v3/"
}
