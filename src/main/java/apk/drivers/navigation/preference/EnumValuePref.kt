package apk.drivers.navigation.preference

import com.chibatching.kotpref.KotprefModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * An enum preference stored by constant name under the property's name (kotpref's enum add-on is
 * not on Maven Central).
 */
inline fun <reified T : Enum<T>> KotprefModel.enumValuePref(default: T): ReadWriteProperty<KotprefModel, T> =
    object : ReadWriteProperty<KotprefModel, T> {
        override fun getValue(thisRef: KotprefModel, property: KProperty<*>): T =
            preferences.getString(property.name, null)?.let { enumValueOf<T>(it) } ?: default

        override fun setValue(thisRef: KotprefModel, property: KProperty<*>, value: T) {
            val editor = preferences.edit().putString(property.name, value.name)
            if (commitAllPropertiesByDefault) editor.commit() else editor.apply()
        }
    }
