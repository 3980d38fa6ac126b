package apk.drivers.navigation.usecase

/**
 * Tells day from night for the automatic night mode: by the light sensor, or by the hour where
 * there is none.
 */
class NightModeStatusUseCase(
    val lightSensorUseCase: LightSensorUseCase,
    val dayHourUseCase: DayHourUseCase
)
