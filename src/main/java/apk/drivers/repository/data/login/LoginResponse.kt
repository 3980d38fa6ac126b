/*
 * Gson reads the token from either the "token" or the "bearerToken" key, along with the nested
 * user.
 */
package apk.drivers.repository.data.login

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName(value = "token", alternate = ["bearerToken"])
    val token: String,
    @SerializedName("user")
    val user: User
)
