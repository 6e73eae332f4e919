// Stand-in for the Expo modules runtime's module definition DSL: it records the name, the events
// and the functions of a module, and lets the host call a function by name with the arguments
// that the app's JavaScript passes.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  private val syncFunctions: Map<String, (List<Any?>) -> Any?>,
  private val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
) {
  /** Calls a synchronous Function and returns its result. */
  fun call(function: String, vararg args: Any?): Any? =
    checkNotNull(syncFunctions[function]) { "No function $function" }(args.toList())

  /** Calls an AsyncFunction; its outcome reaches [promise]. */
  fun callAsync(function: String, promise: Promise, vararg args: Any?) {
    checkNotNull(asyncFunctions[function]) { "No async function $function" }(args.toList(), promise)
  }
}

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableListOf<String>()
  private val syncFunctions = mutableMapOf<String, (List<Any?>) -> Any?>()
  private val asyncFunctions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun Function(name: String, body: () -> Any?) {
    syncFunctions[name] = { body() }
  }

  /** An async function without a promise parameter resolves with what it returns. */
  fun AsyncFunction(name: String, body: () -> Any?) {
    asyncFunctions[name] = { _, promise -> promise.resolve(body()) }
  }

  /** An async function whose only parameter is the promise. */
  @Suppress("UNCHECKED_CAST")
  fun <P : Promise> AsyncFunction(name: String, body: (P) -> Unit) {
    asyncFunctions[name] = { _, promise -> body(promise as P) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <A, B> AsyncFunction(name: String, body: (A, B, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(args[0] as A, args[1] as B, promise) }
  }

  fun build() = ModuleDefinitionData(name, events.toList(), syncFunctions, asyncFunctions)
}
