package apk.drivers.common.provider

// Factories the navigation view model is built with. It creates its dates, coordinates, route
// options, plans, waypoints, map routes, images and markers itself, so none of them has members.

class DateProvider

class GeoCoordinateProvider

class RouteOptionsProvider

class RoutePlanProvider

class RouteWaypointProvider

class PolylineEncoderDecoderProvider

class MapRouteProvider

class ImageProvider

class MapMarkerProvider
