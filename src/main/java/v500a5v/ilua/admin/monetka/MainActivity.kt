/*
 * Runs a coin-flip screen. A tap on the main button or a sideways shake of the phone shows a
 * random yes or no image for the chosen language, then puts the language's text image back after
 * 2500 ms. The language key is stored with Hawk under "language", and setLanguage, getLanguage and
 * monetka all read it to choose their drawables. On first launch it is taken from the device
 * locale. onCreate must start Hawk before firstStart and setLanguage touch storage, and a Yandex
 * banner is loaded below.
 */
package v500a5v.ilua.admin.monetka

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.orhanobut.hawk.Hawk
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import java.util.Locale
import java.util.Random
import org.chromium.base.Callback
import v500a5v.ilua.admin.monetka.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

  lateinit var binding: ActivityMainBinding
  /**
   * Starts as "US" but setLanguage overwrites it from storage; monetka reads it on each flip to
   * choose the yes and no images.
   */
  var language: String = "US"
  private val bannerAdEventListener = BannerAdYandexAdsEventListener()
  /**
   * Holds the pending restore timer so that the next monetka call can cancel it.
   */
  private var monetkaTimer: CountDownTimer? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before firstStart and setLanguage, because both read or write Hawk.
    Hawk.init(this).build()
    binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

    binding.Button.setOnClickListener { monetka() }
    binding.language.setOnClickListener { showPopupMenu(it) }
    // Runs before setLanguage so that on first launch the locale-derived key is already stored
    // when setLanguage reads it back.
    firstStart()
    setLanguage()

    adsInit()
    initSensorListener()
  }

  private fun firstStart(){
    // The flag is missing on first launch, so the default false makes this branch run once; after
    // that the device locale is never checked again.
    if (Hawk.get("firstStart", false) == false ){

      Hawk.put("firstStart", true)
      val lan = Locale.getDefault().language
      // Maps the locale's language code to the app's own keys, for example "uk" gives "UA" and
      // "be" gives "BY"; any code not listed falls back to "US".
      language = when(lan) {
        "ru" -> "RU"
        "uk" -> "UA"
        "be" -> "BY"
        "kk" -> "KZ"
        "ar" -> "AR"
        "es" -> "ES"
        "hi" -> "HI"
        "zh" -> "CN"
        else -> "US"
      }
      putHawk(language)
    }
  }

  private fun setLanguage() {

    // Reads the stored key, whether it was written by firstStart or by the popup menu, and applies
    // it to both buttons.
    language = getHawk()
    val data = getLanguage(language)

    // Only the text image and the flag are set here; the yes and no images are used only by
    // monetka.
    data["resTextMonetka"]?.let { binding.Button.setImageResource(it) }
    data["resLanguage"]?.let { binding.language.setImageResource(it) }

  }

  /**
   * Gives the four drawable IDs for a language key. Any key not matched, "US" included, gets the
   * US set. The returned map always has all four keys, so the callers' ?.let blocks always run.
   */
  private fun getLanguage(language: String): Map<String, Int> {
    val resTextMonetka: Int
    val resLanguage: Int
    val resMonetkaYes: Int
    val resMonetkaNo: Int

    when (language) {
      "AR" -> {
        resTextMonetka = R.drawable.text_ar
        resLanguage = R.drawable.flag_ar
        resMonetkaYes = R.drawable.yes_ar
        resMonetkaNo = R.drawable.no_ar
      }
      "BY" -> {
        resTextMonetka = R.drawable.text_by
        resLanguage = R.drawable.flag_by
        resMonetkaYes = R.drawable.yes_by
        resMonetkaNo = R.drawable.no_by
      }
      "CN" -> {
        resTextMonetka = R.drawable.text_cn
        resLanguage = R.drawable.flag_cn
        resMonetkaYes = R.drawable.yes_cn
        resMonetkaNo = R.drawable.no_cn
      }
      "ES" -> {
        resTextMonetka = R.drawable.text_es
        resLanguage = R.drawable.flag_es
        resMonetkaYes = R.drawable.yes_es
        resMonetkaNo = R.drawable.no_es
      }
      "HI" -> {
        resTextMonetka = R.drawable.text_hi
        resLanguage = R.drawable.flag_hi
        resMonetkaYes = R.drawable.yes_hi
        resMonetkaNo = R.drawable.no_hi
      }
      "KZ" -> {
        resTextMonetka = R.drawable.text_kz
        resLanguage = R.drawable.flag_kz
        resMonetkaYes = R.drawable.yes_kz
        resMonetkaNo = R.drawable.no_kz
      }
      "RU" -> {
        resTextMonetka = R.drawable.text_ru
        resLanguage = R.drawable.flag_ru
        resMonetkaYes = R.drawable.yes_ru
        resMonetkaNo = R.drawable.no_ru
      }
      "UA" -> {
        resTextMonetka = R.drawable.text_ua
        resLanguage = R.drawable.flag_ua
        resMonetkaYes = R.drawable.yes_ua
        resMonetkaNo = R.drawable.no_ua
      }
      else -> {
        resTextMonetka = R.drawable.text_us
        resLanguage = R.drawable.flag_us
        resMonetkaYes = R.drawable.yes_us
        resMonetkaNo = R.drawable.no_us
      }
    }

    return mapOf(
      "resTextMonetka" to resTextMonetka,
      "resLanguage" to resLanguage,
      "resMonetkaYes" to resMonetkaYes,
      "resMonetkaNo" to resMonetkaNo
    )
  }

  private fun initSensorListener() {
    // Acts as a gate shared with the listener: 0 means a shake may flip, 1 means a flip ran within
    // the last 3000 ms.
    var delay = 0
    val listener = object : SensorEventListener {
      override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
          // values[0] is acceleration along the device's X axis in m/s². Only this axis is
          // checked: 8.2 or -7.5 triggers a flip, 6.9 does not.
          val valueX = sensorEvent.values[0]
          if (valueX >=7 || valueX <= -7){
            // a shake flips the coin at most once per timer period
            if (delay == 0) {
              delay++
              monetka()
              // Only onFinish matters; it reopens the gate 3000 ms after the shake.
              object : CountDownTimer(3000, 995) {
                override fun onTick(mil: Long) {}
                override fun onFinish() {
                  delay--
                }
              }.start()
            }
          }
        }
      }
      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
      }
    }

    val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
    val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    // SENSOR_DELAY_UI is the slower rate meant for UI updates, which is enough to detect a shake.
    sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
    // Released when the activity is destroyed, so a closed or recreated one stops flipping.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
      if (event == Lifecycle.Event.ON_DESTROY) sensorManager.unregisterListener(listener)
    })
  }

  private fun adsInit(){
    // The callback only logs; loadAd below runs at once and does not wait for it.
    MobileAds.initialize(this) { Log.d(YANDEX_MOBILE_ADS_TAG, "SDK initialized") }
    // Sets the unit ID, size and listener before loadAd, so the load events reach the listener.
    configureBannerView()
    binding.bannerAdView.loadAd(AdRequest.Builder().build())
  }

  private fun configureBannerView() {
    binding.bannerAdView.apply {
      setAdUnitId(AD_UNIT_ID)
      // Sticky banner with a width of 320 dp, using the SDK's height for that width.
      setAdSize(BannerAdSize.stickySize(context, 320))
      setBannerAdEventListener(bannerAdEventListener)
    }
  }

  /**
   * Only onAdLoaded changes the UI by making the banner visible; a failed load leaves its
   * visibility as it was, and every other event just logs.
   */
  private inner class BannerAdYandexAdsEventListener : BannerAdEventListener {
    override fun onAdLoaded() {
      binding.bannerAdView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
      Log.d("ADS", "onAdFailedToLoad")
    }

    override fun onImpression(impressionData: ImpressionData?) {
      Log.d("ADS", "onImpression")
    }

    override fun onAdClicked() {
      Log.d("ADS", "onAdClicked")
    }

    override fun onLeftApplication() {
      Log.d("ADS", "onLeftApplication")
    }

    override fun onReturnedToApplication() {
      Log.d("ADS", "onReturnedToApplication")
    }
  }

  /**
   * Builds the popup from MenuBuilder and MenuPopupHelper so that setForceShowIcon can show the
   * flag icons next to the items.
   */
  private fun showPopupMenu(view: View) {
    val menu = MenuBuilder(this)
    val inflater = MenuInflater(this)
    inflater.inflate(R.menu.popupmenu, menu)
    val menuHelper = MenuPopupHelper(this, menu, view)
    menuHelper.setForceShowIcon(true)
    class PopupMenuCallback : Callback<MenuBuilder>, MenuBuilder.Callback {
      override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {

        // Each item sets one of the keys handled by getLanguage; an unknown item leaves language
        // unchanged and reports false.
        val handled = when (menuItem.itemId) {
          R.id.flag_ru -> {
            language = "RU"
            true
          }
          R.id.flag_ua -> {
            language = "UA"
            true
          }
          R.id.flag_by -> {
            language = "BY"
            true
          }
          R.id.flag_kz -> {
            language = "KZ"
            true
          }
          R.id.flag_us -> {
            language = "US"
            true
          }
          R.id.flag_cn -> {
            language = "CN"
            true
          }
          R.id.flag_es -> {
            language = "ES"
            true
          }
          R.id.flag_ar -> {
            language = "AR"
            true
          }
          R.id.flag_hi -> {
            language = "HI"
            true
          }
          else -> false
        }
        // Runs for every item, so an unknown one just writes the current key again; setLanguage
        // then reads it back and redraws both buttons.
        putHawk(language)
        setLanguage()
        return handled
      }
      override fun onMenuModeChange(menu: MenuBuilder) = TODO("Not yet implemented")
      override fun onResult(result: MenuBuilder) = TODO("Not yet implemented")
    }
    menu.setCallback(PopupMenuCallback())
    menuHelper.show()
  }

  fun monetka() {

    // Looked up once per flip, so the timer's onFinish restores the text image of the language in
    // effect at this moment.
    val data = getLanguage(language)
    // nextInt(2) gives 0 or 1 with equal odds: 0 shows the no image, 1 shows the yes image.
    when (Random().nextInt(2)) {
      0 -> {
        data["resMonetkaNo"]?.let { binding.Button.setImageResource(it) }
      }
      1 -> {
        data["resMonetkaYes"]?.let { binding.Button.setImageResource(it) }
      }
    }
    // The button stays disabled for the 2500 ms shown result, so taps cannot start a second flip;
    // shakes go through a separate 3000 ms gate and can still call monetka while the button is
    // disabled. A new flip cancels the previous timer, so its result shows the full 2500 ms.
    binding.Button.isEnabled = false

    monetkaTimer?.cancel()
    // Total length is 2500 ms; the 1000 ms ticks do nothing.
    monetkaTimer = object : CountDownTimer(2500, 1000) {
      override fun onTick(millisUntilFinished: Long) {}
      override fun onFinish() {
        data["resTextMonetka"]?.let { binding.Button.setImageResource(it) }
        binding.Button.isEnabled = true
      }
    }.start()

  }

  private fun putHawk(language: String) {
    Hawk.put("language", language)
  }

  /**
   * Falls back to "US" when nothing has been stored under "language".
   */
  private fun getHawk(): String =
    Hawk.get("language", "US")


  companion object {
    // Used only for the SDK initialization log; the banner listener logs under "ADS".
    private const val YANDEX_MOBILE_ADS_TAG = "YandexMobileAds"
    const val AD_UNIT_ID = "R-M-388627-2"
    const val TEST_AD_UNIT_ID = "demo-banner-yandex"
  }
}
