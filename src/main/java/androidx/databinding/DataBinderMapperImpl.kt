/*
 * Picks the binding class for an inflated layout. Only activity_main maps to ActivityMainBinding.
 * Every other layout, every multi-root view set and every tag lookup answers null or 0.
 */
package androidx.databinding

import android.view.View
import v500a5v.ilua.admin.monetka.R
import v500a5v.ilua.admin.monetka.databinding.ActivityMainBinding

/** What the Android Gradle plugin would generate: maps the app's data-bound layouts to bindings. */
class DataBinderMapperImpl : DataBinderMapper() {

  override fun getDataBinder(
    component: DataBindingComponent?,
    view: View,
    layoutId: Int
  ): ViewDataBinding? =
    if (layoutId == R.layout.activity_main) ActivityMainBinding(component, view) else null

  /**
   * None of this app's layouts is bound across several root views, so this answers null for any
   * id.
   */
  override fun getDataBinder(
    component: DataBindingComponent?,
    views: Array<View>,
    layoutId: Int
  ): ViewDataBinding? = null

  override fun getLayoutId(tag: String?): Int = 0

  override fun convertBrIdToString(localId: Int): String? = null
}
