/*
 * Drives MainActivity under Robolectric and checks it through its binding. It covers the start
 * state, the first-launch language taken from the locale and later the one kept in Hawk, tap and
 * shake flips with their lock-out, the language menu and the banner. Helpers register an
 * accelerometer, launch through setup (create, start, resume) and advance the main looper's clock.
 * They also turn what the image views show into drawable ids, so expected and shown images compare
 * as lists of Ints.
 */
package v500a5v.ilua.admin.monetka

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.lifecycle.Lifecycle
import com.orhanobut.hawk.Hawk
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  private val application = RuntimeEnvironment.getApplication()
  /**
   * The shadow lets tests add sensors, send events and inspect the listeners that are registered.
   */
  private val sensors = shadowOf(application.getSystemService(SensorManager::class.java))

  private fun addAccelerometer() =
    SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
      .also { sensors.addSensor(it) }

  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /**
   * Moves the paused main looper's clock forward and runs what falls due, which lets delayed posts
   * such as the end of a flip happen.
   */
  private fun idle(millis: Long) =
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

  /** The ids of the images that the coin button and the flag show. */
  private fun images(activity: MainActivity) =
    listOf(resId(activity.binding.Button), resId(activity.binding.language))

  /** The ids of a language's text and flag images. */
  private fun images(language: String) =
    listOf("text_", "flag_").map {
      // For "KZ" this looks up text_kz and flag_kz. getIdentifier gives 0 for a missing name.
      val name = it + language.lowercase()
      application.resources.getIdentifier(name, "drawable", application.packageName)
    }

  @Test
  fun start() {
    val accelerometer = addAccelerometer()
    val activity = launch()
    assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    assertEquals(images("US"), images(activity))
    // single() also fails unless exactly one listener is registered.
    assertTrue(sensors.hasListener(sensors.listeners.single(), accelerometer))
  }

  @Test
  fun firstLaunchTakesTheLanguageFromTheLocale() {
    val languages = mapOf(
      "ru" to "RU", "uk" to "UA", "be" to "BY", "kk" to "KZ", "ar" to "AR",
      "es" to "ES", "hi" to "HI", "zh" to "CN", "fr" to "US"
    )
    for ((locale, language) in languages) {
      Locale.setDefault(Locale(locale))
      val activity = launch()
      // The locale is the failure message. "fr" has no language of its own and is expected to fall
      // back to US.
      assertEquals(locale, language, Hawk.get<String>("language"))
      assertEquals(locale, images(language), images(activity))
      // Clears the stored values so the next pass starts with no stored language.
      Hawk.deleteAll()
    }
  }

  @Test
  fun laterLaunchesKeepTheStoredLanguage() {
    // Hawk is set up before the launch so these values are already stored when the activity reads
    // them.
    Hawk.init(application).build()
    Hawk.put("firstStart", true)
    Hawk.put("language", "KZ")
    Locale.setDefault(Locale("ru"))
    assertEquals(images("KZ"), images(launch()))
    // An unknown stored code is expected to show the US images.
    Hawk.put("language", "XX")
    assertEquals(images("US"), images(launch()))
  }

  @Test
  fun tapFlipsTheCoin() {
    val button = launch().binding.Button
    button.performClick()
    // The result can be either face, so both are accepted. The button stays disabled while the
    // result shows.
    assertTrue(resId(button) in listOf(R.drawable.yes_us, R.drawable.no_us))
    assertEquals(false, button.isEnabled)
    idle(2500)
    assertEquals(R.drawable.text_us, resId(button))
    assertEquals(true, button.isEnabled)
  }

  @Test
  fun shakeFlipsTheCoinAtMostOncePerThreeSeconds() {
    val accelerometer = addAccelerometer()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val button = controller.get().binding.Button
    // Sends one accelerometer reading (x, 0, 9.8) and reports whether it started a flip, judged by
    // the button being disabled.
    val shake = { x: Float ->
      val event = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 9.8f)).build()
      sensors.sendSensorEventToListeners(event)
      !button.isEnabled
    }
    assertTrue(shake(7f))
    idle(2500)
    // 2500 ms after the first flip the button is usable again, yet a shake is still ignored. At
    // 3000 ms a shake the other way is accepted.
    assertEquals(false, shake(7f))
    idle(500)
    assertTrue(shake(-7f))
    idle(3000)
    // An x of 6.9 is expected to fall below the shake threshold that 7 and -7 reach.
    assertEquals(false, shake(6.9f))
    controller.destroy()
    assertTrue(sensors.listeners.isEmpty())
  }

  @Test
  fun languageMenuSwitchesAndStoresTheLanguage() {
    val activity = launch()
    activity.binding.language.performClick()
    // Position 0 of the nine-entry list is expected to be RU.
    val list = shadowOf(application).latestPopupWindow.contentView as ListView
    assertEquals(9, list.adapter.count)
    val item = list.adapter.getView(0, null, list)
    assertEquals(View.VISIBLE, item.findViewById<View>(androidx.appcompat.R.id.icon)?.visibility)
    list.performItemClick(item, 0, 0)
    assertEquals("RU", Hawk.get<String>("language"))
    assertEquals(images("RU"), images(activity))
    assertEquals(images("RU"), images(launch()))
  }

  @Test
  fun bannerShowsOnceAnAdHasLoaded() {
    // Only create() runs and the looper is not idled, so the banner is checked before the posted
    // ad callback arrives.
    val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
    assertEquals(View.GONE, activity.binding.bannerAdView.visibility)
    // Runs the posted onAdLoaded callback, after which the banner should be visible.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(View.VISIBLE, activity.binding.bannerAdView.visibility)
    assertTrue(ShadowLog.getLogsForTag("YandexMobileAds").any { it.msg == "SDK initialized" })
  }
}
