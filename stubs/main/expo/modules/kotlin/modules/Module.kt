// Stand-in for the Expo modules runtime's Module base class: the host sets appContext, reads
// definition() and calls the functions defined there by name.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>) {
    appContext.onEvent(name, body)
  }
}
