/*
 * Lists the map packages offered for bulk download, each carrying a list of integer codes in
 * countries.
 */
package apk.drivers.view.settings.maps.download.bulk

enum class MapDownloadType(
    omUrlPathname: String,
    val countries: List<Int>
) {

    Europe(
        omUrlPathname = "Europe",
        countries = listOf(1210, 1220, 1227, 1221, 1216, 1243, 1226, 1244, 1204, 1219, 1232, 1217, 1229, 1242, 1230, 1218, 1235, 1233, 1228, 1224, 1200, 1225, 1215, 1212, 1213, 1214, 1201, 1202, 1203)
    )
}
