package apk.drivers.navigation.preference

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.chibatching.kotpref.KotprefModel
import kotlin.reflect.KProperty0

/**
 * The preference behind [property] (stored under the property's name) as live data: its value when
 * observed, and each new value written (kotpref's livedata add-on is not on Maven Central).
 */
fun <T> KotprefModel.asLiveData(property: KProperty0<T>): LiveData<T> = object : LiveData<T>() {
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == property.name) postValue(property.get())
    }

    override fun onActive() {
        value = property.get()
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
