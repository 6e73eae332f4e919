// Stand-in for the Expo modules runtime's AppContext: what the host gives a module, its Android
// context and the way back for the events that the module sends.
package expo.modules.kotlin

import android.content.Context

class AppContext(
  val reactContext: Context?,
  val onEvent: (name: String, body: Map<String, Any?>) -> Unit,
)
