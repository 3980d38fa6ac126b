/*
 * User object inside LoginResponse; clientId is a Long here, whereas LoginParams holds it as a
 * String.
 */
package apk.drivers.repository.data.login

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("clientId")
    val clientId: Long,
    @SerializedName("username")
    val username: String,
    @SerializedName("mappings")
    val mappings: Mappings,
)
