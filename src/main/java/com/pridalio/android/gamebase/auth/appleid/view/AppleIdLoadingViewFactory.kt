/*
 * Builds the loading spinner for the Apple ID login screen. It uses the animated drawable only
 * when the device reports enough memory, and falls back to an indeterminate progress bar
 * otherwise.
 */
package com.pridalio.android.gamebase.auth.appleid.view

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.loading.LoadingIndicator

/**
 * AppleId용 로딩 화면 생성 도우미
 *
 * @suppress
 */
internal class AppleIdLoadingViewFactory : LoadingIndicator() {
    /**
     * Both checks must pass: memoryClass 128 with lowMemory true still returns false, and
     * memoryClass 64 returns false whatever lowMemory says.
     */
    private fun canUseAnimatedLoading(context: Context): Boolean {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        // 메모리가 64MB 초과인 경우에만 애니메이션 로딩을 사용한다.
        if (activityManager.memoryClass <= 64 || memoryInfo.lowMemory) {
            return false
        }
        return true
    }

    /**
     * The activity is both the Context for the memory check and the parent context of whichever
     * view is built.
     */
    override fun createSpinner(activity: Activity): View {
        var view: View

        if (canUseAnimatedLoading(activity)) {
            val imageView = ImageView(activity)
            imageView.setBackgroundResource(R.drawable.gamebase_appleid_loading_animation)
            view = imageView

        } else {
            val progressBar = ProgressBar(activity)
            progressBar.isIndeterminate = true
            view = progressBar
        }

        return view
    }
}
