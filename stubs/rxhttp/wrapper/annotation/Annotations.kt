// Stands in for RxHttp 2.x's annotations @Parser and @DefaultDomain (read by rxhttp-compiler, which is not used here).
package rxhttp.wrapper.annotation

/** Marks a parser from which the compiler makes the await{name}() extension (here written in RxHttp.kt). */
annotation class Parser(val name: String)

/** Marks the field holding the default base URL (here read by RxHttp.kt). */
annotation class DefaultDomain
