/*
 * Holds per-view settings that the factory fills from creation arguments and the controller reads
 * during its construction.
 */
package com.elroro.cocos.plugin

// Options for a FlutterCocos widget, passed as creationParams from flutter.
class FlutterCocosWidgetOptions {

  var gameId: Int=0
  var isLandscape: Boolean = false
  var translucentBg: Boolean = false
  var androidLoadingBg: String = "8A000000"

  var autoImmersive: Boolean = true

  var tsKey: String = ""
}
