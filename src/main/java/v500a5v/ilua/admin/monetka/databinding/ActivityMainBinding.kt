/*
 * Finds the three views of the main layout by id once, when the binding is built, and keeps them
 * as fields. Every binding-variable hook is a no-op: executeBindings and invalidateAll do nothing,
 * and the rest answer false.
 */
package v500a5v.ilua.admin.monetka.databinding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.yandex.mobile.ads.banner.BannerAdView
import v500a5v.ilua.admin.monetka.R

/** What the Android Gradle plugin would generate from layout/activity_main: it has no variables. */
class ActivityMainBinding(component: DataBindingComponent?, root: View) :
  ViewDataBinding(component, root, 0) {

  /**
   * If the root view lacks any of these ids, the !! throws NullPointerException while the binding
   * is built, so a layout that drops or renames one fails at once.
   */
  @JvmField val Button: ImageButton = root.findViewById(R.id.Button)!!
  @JvmField val language: ImageView = root.findViewById(R.id.language)!!
  @JvmField val bannerAdView: BannerAdView = root.findViewById(R.id.bannerAdView)!!

  override fun executeBindings() {}

  override fun invalidateAll() {}

  /**
   * False says nothing waits to be bound, which matches executeBindings having no work.
   */
  override fun hasPendingBindings() = false

  override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

  override fun setVariable(variableId: Int, value: Any?) = false
}
