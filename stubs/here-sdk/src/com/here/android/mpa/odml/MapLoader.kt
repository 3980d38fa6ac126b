// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.odml

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The offline map loader: keeps a country catalogue with sizes and which countries are installed
 * on the device, and the version of the device's map data. Operations run one at a time on the
 * loader's own thread; each "transfers" its kilobytes in ten steps, reporting progress to the
 * listeners, and can be cancelled between steps. An operation asked for while another runs is
 * refused (returns false).
 */
class MapLoader {

    /** Callbacks of the loader's operations, on the loader's thread. */
    interface Listener {
        fun onProgress(progressPercentage: Int) {}
        fun onGetMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: ResultCode) {}
        fun onInstallMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: ResultCode) {}
        fun onUninstallMapPackagesComplete(rootMapPackage: MapPackage?, resultCode: ResultCode) {}
        fun onCheckForUpdateComplete(
            updateAvailable: Boolean, currentMapVersion: String, newestMapVersion: String, resultCode: ResultCode
        ) {}
        fun onPerformMapDataUpdateComplete(rootMapPackage: MapPackage?, resultCode: ResultCode) {}
    }

    enum class ResultCode { OPERATION_SUCCESSFUL, OPERATION_CANCELLED, INVALID_PARAMETERS }

    private class Country(val id: Int, val title: String, val size: Long)

    private val catalogue = listOf(
        Country(1200, "Austria", 412_000), Country(1201, "Belgium", 298_000),
        Country(1202, "Bulgaria", 187_000), Country(1203, "Croatia", 165_000),
        Country(1204, "Czech Republic", 356_000), Country(1210, "Denmark", 221_000),
        Country(1212, "Estonia", 84_000), Country(1213, "Finland", 243_000),
        Country(1214, "France", 1_620_000), Country(1215, "Germany", 1_930_000),
        Country(1216, "Greece", 231_000), Country(1217, "Hungary", 198_000),
        Country(1218, "Ireland", 142_000), Country(1219, "Italy", 1_180_000),
        Country(1220, "Latvia", 79_000), Country(1221, "Lithuania", 92_000),
        Country(1224, "Luxembourg", 31_000), Country(1225, "Netherlands", 467_000),
        Country(1226, "Norway", 289_000), Country(1227, "Poland", 742_000),
        Country(1228, "Portugal", 276_000), Country(1229, "Romania", 318_000),
        Country(1230, "Slovakia", 171_000), Country(1232, "Slovenia", 73_000),
        Country(1233, "Spain", 1_050_000), Country(1235, "Sweden", 402_000),
        Country(1242, "Switzerland", 256_000), Country(1243, "United Kingdom", 1_240_000),
        Country(1244, "Serbia", 121_000), Country(1400, "United States", 6_800_000),
        Country(1401, "Canada", 1_900_000)
    )

    private val installed: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())
    private var mapVersion = 1
    private val newestMapVersion = 2

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "MapLoader").apply { isDaemon = true } }
    private val busy = AtomicBoolean(false)
    @Volatile private var cancelled = false

    fun addListener(listener: Listener) { listeners.add(listener) }

    fun removeListener(listener: Listener) { listeners.remove(listener) }

    fun getMapPackages(): Boolean = operate {
        val root = root()
        return@operate { listeners.forEach { it.onGetMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL) } }
    }

    fun installMapPackages(ids: List<Int>): Boolean {
        val countries = catalogue.filter { it.id in ids && it.id !in installed }
        if (countries.size != ids.distinct().count { it !in installed }) return false
        return operate {
            val code = transfer(countries.sumOf { it.size })
            if (code == ResultCode.OPERATION_SUCCESSFUL) installed.addAll(countries.map { it.id })
            val root = root()
            return@operate { listeners.forEach { it.onInstallMapPackagesComplete(root, code) } }
        }
    }

    fun uninstallMapPackages(ids: List<Int>): Boolean {
        if (!installed.containsAll(ids)) return false
        return operate {
            installed.removeAll(ids.toSet())
            val root = root()
            return@operate { listeners.forEach { it.onUninstallMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL) } }
        }
    }

    fun checkForMapDataUpdate(): Boolean = operate {
        val current = mapVersion
        return@operate {
            listeners.forEach {
                it.onCheckForUpdateComplete(
                    current < newestMapVersion, "$current", "$newestMapVersion", ResultCode.OPERATION_SUCCESSFUL
                )
            }
        }
    }

    /** Brings the installed countries (at least the base map) to the newest map data. */
    fun performMapDataUpdate(): Boolean = operate {
        val code = transfer(maxOf(BASE_MAP_SIZE, catalogue.filter { it.id in installed }.sumOf { it.size }))
        if (code == ResultCode.OPERATION_SUCCESSFUL) mapVersion = newestMapVersion
        val root = root()
        return@operate { listeners.forEach { it.onPerformMapDataUpdateComplete(root, code) } }
    }

    /** Stops the running install or update at its next step; false when nothing runs. */
    fun cancelCurrentOperation(): Boolean {
        if (!busy.get()) return false
        cancelled = true
        return true
    }

    private fun root() = MapPackage(0, "World", catalogue.sumOf { it.size }, MapPackage.InstallationState.NOT_INSTALLED,
        catalogue.map {
            MapPackage(it.id, it.title, it.size,
                if (it.id in installed) MapPackage.InstallationState.INSTALLED
                else MapPackage.InstallationState.NOT_INSTALLED,
                emptyList())
        })

    /** Runs [operation] on the loader's thread; the callbacks it returns are made once it is no longer busy. */
    private fun operate(operation: () -> (() -> Unit)): Boolean {
        if (!busy.compareAndSet(false, true)) return false
        cancelled = false
        executor.execute {
            val callbacks = try {
                operation()
            } finally {
                busy.set(false)
            }
            callbacks()
        }
        return true
    }

    private fun transfer(kilobytes: Long): ResultCode {
        if (kilobytes == 0L) return ResultCode.OPERATION_SUCCESSFUL
        for (step in 1..STEPS) {
            Thread.sleep(STEP_MILLIS)
            if (cancelled) return ResultCode.OPERATION_CANCELLED
            val done = kilobytes * step / STEPS
            listeners.forEach { it.onProgress((done * 100 / kilobytes).toInt()) }
        }
        return ResultCode.OPERATION_SUCCESSFUL
    }

    private companion object {
        const val STEPS = 10
        const val STEP_MILLIS = 60L
        const val BASE_MAP_SIZE = 50_000L
    }
}
