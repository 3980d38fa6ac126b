package core.app.maps

import com.here.android.mpa.odml.MapLoader

/**
 * A map loader or voice catalogue operation that was refused or did not succeed.
 */
class MapLoaderException(val resultCode: MapLoader.ResultCode?) : Exception("Map operation failed: $resultCode")
