package apk.drivers.graph

import android.Manifest
import android.content.Context
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.remote.ApiSettings
import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.ApplicationPreferencesImpl
import app.core.bus.RxBus
import app.core.common.LocaleManager
import app.core.data.repository.OnTrackRepository
import app.core.data.repository.TrackRepository
import app.core.database.usecase.ClearTablesUseCase
import app.core.json.MessageJsonAdapter
import app.core.map.sdk.HereSdkInitializationBus
import app.core.map.utils.MapUtilsBus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Preferences, the API client, buses, the session and the other app-wide objects.
 */
object CoreModule : GraphModule {

    /**
     * Registers the app-wide objects: preferences, locale, Crashlytics, buses, JSON, the HTTP
     * client, the Retrofit API and the repositories. Because every entry is lazy, the order of
     * these provide calls does not matter; a get inside a factory only runs once that object is
     * first requested. The client, Gson and API are chained through the graph, so every API call
     * goes through the same interceptor and date settings.
     */
    override fun register(graph: AppGraph) = with(graph) {
        // Lets factories in other modules ask the graph for a Context.
        provide(Context::class.java) { context }
        provide(ApplicationPreferences::class.java) { ApplicationPreferencesImpl() }
        provide(NavigationPrefs::class.java) { NavigationPrefs() }
        // LocaleManager is an object, so the graph hands out that single instance.
        provide(LocaleManager::class.java) { LocaleManager }
        provide(FirebaseCrashlytics::class.java) { FirebaseCrashlytics.getInstance() }
        provide(RxBus::class.java) { RxBus() }
        provide(HereSdkInitializationBus::class.java) { HereSdkInitializationBus() }
        // Anything that asks the graph for Array<String> receives these two location permissions.
        provide(Array<String>::class.java) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // DateTime values go through MessageJsonAdapter, while java.util.Date uses this pattern
        // with milliseconds and an ISO offset.
        provide(Gson::class.java) {
            GsonBuilder()
                .registerTypeAdapter(DateTime::class.java, MessageJsonAdapter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
                .create()
        }
        provide(OkHttpClient::class.java) {
            // The preferences are looked up once, but the token is read on every request, so a
            // login or logout takes effect without rebuilding the client.
            val preferences = get<ApplicationPreferences>()
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = preferences.authToken
                    // With no token the request goes out unchanged; otherwise a copy is sent with
                    // the Bearer header.
                    chain.proceed(
                        if (token == null) chain.request()
                        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                    )
                }
                .build()
        }
        // The client and the Gson come from the graph. The RxJava2 adapter lets API methods return
        // Rx types such as the Single that the directions use case maps.
        provide(OnTrackApi::class.java) {
            Retrofit.Builder()
                .baseUrl(ApiSettings.baseUrl)
                .client(get())
                .addConverterFactory(GsonConverterFactory.create(get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(OnTrackApi::class.java)
        }
        provide(TrackRepository::class.java) { TrackRepository(get(), get()) }
        provide(OnTrackRepository::class.java) { OnTrackRepository(get(), get()) }
        provide(ClearTablesUseCase::class.java) { ClearTablesUseCase(get()) }
        provide(MapUtilsBus::class.java) { MapUtilsBus() }
    }
}
