// Stand-in for the ad SDK (com.yandex.mobile.ads), which no registry here serves: a banner view
// that serves a plain placeholder ad, with no network.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface BannerAdEventListener {
  fun onAdLoaded()
  fun onAdFailedToLoad(adRequestError: AdRequestError)
  fun onImpression(impressionData: ImpressionData?)
  fun onAdClicked()
  fun onLeftApplication()
  fun onReturnedToApplication()
}

class BannerAdSize private constructor(val widthDp: Int) {
  companion object {
    @JvmStatic
    fun stickySize(context: Context, widthDp: Int) = BannerAdSize(widthDp)
  }
}

class BannerAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  private var adUnitId: String? = null
  private var adSize: BannerAdSize? = null
  private var listener: BannerAdEventListener? = null

  fun setAdUnitId(adUnitId: String) {
    this.adUnitId = adUnitId
  }

  fun setAdSize(adSize: BannerAdSize) {
    this.adSize = adSize
  }

  fun setBannerAdEventListener(listener: BannerAdEventListener) {
    this.listener = listener
  }

  // The placeholder ad is delivered later on the main looper, to the listener set by then; a
  // request made before the ad unit id and size are set fails.
  fun loadAd(adRequest: AdRequest) {
    val ready = adUnitId != null && adSize != null
    // The request argument is ignored here; the real SDK sends it to load a network ad.
    Handler(Looper.getMainLooper()).post {
      if (ready) listener?.onAdLoaded() else listener?.onAdFailedToLoad(AdRequestError())
    }
  }
}
