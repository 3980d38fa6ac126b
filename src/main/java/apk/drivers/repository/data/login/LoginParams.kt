/*
 * Login credentials mapped by Gson; the property firebaseToken is written under the JSON key
 * firebaseClientToken and may be null.
 */
package apk.drivers.repository.data.login

import com.google.gson.annotations.SerializedName

data class LoginParams(
    @SerializedName("clientId")
    val clientId: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("firebaseClientToken")
    val firebaseToken: String?,
)
