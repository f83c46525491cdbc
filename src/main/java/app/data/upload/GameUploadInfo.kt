/*
 * Holds the details of one game upload. androidLocal and remoteLocal start empty and are read-only
 * outside the class, and only the five-argument constructor sets androidLocal.
 */
package app.data.upload

class GameUploadInfo(
    val type: Int,
    val uploadLocal: String,
    val settingDisplayName: String,
    val gameId: String
) {
    var androidLocal: String = ""
        private set
    var remoteLocal: String = ""
        private set
    constructor(
        type: Int,
        uploadLocal: String,
        settingDisplayName: String,
        gameId: String,
        androidLocal: String
    ) : this(type, uploadLocal, settingDisplayName, gameId) {
        this.androidLocal = androidLocal
    }
}
