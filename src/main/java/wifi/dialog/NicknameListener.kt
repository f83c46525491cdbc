/*
 * Callback that receives the nickname text submitted from DeviceInfoDialog.
 */
package wifi.dialog

interface NicknameListener {
    fun onNicknameSubmit(nickname: String)
}
