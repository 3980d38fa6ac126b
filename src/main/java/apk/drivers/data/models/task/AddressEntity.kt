package apk.drivers.data.models.task

/*
 * partial address type;
 * all fields optional
 */
data class AddressEntity(
    val country: String?,
    val countryCode: String?,
    val county: String?,
    val region : String?,
    val locality: String?,
    val street: String?,
    val houseNumber: String?,
    val zip : String?
)
