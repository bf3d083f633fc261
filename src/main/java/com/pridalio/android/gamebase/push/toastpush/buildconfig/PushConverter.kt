/*
 * Converts between the push library's notification options, agreement, token, action and message
 * types and their Gamebase counterparts. Options convert in both directions. toNhnOptions starts
 * from stored or default options and overwrites fields, and toGamebaseOptions maps icon and sound
 * resource ids back to resource names. Actions and messages are assembled as JSON text and then
 * parsed by the Gamebase types' from functions.
 */
package com.pridalio.android.gamebase.push.toastpush.buildconfig

import android.content.Context
import com.cynovio.android.push.PushAgreement
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.NotificationOptions
import com.cynovio.android.push.notification.NotificationOptionsStore
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage
import com.pridalio.android.gamebase.utils.ResourceUtil
import org.json.JSONObject

fun GamebaseNotificationOptions.toNhnOptions(context: Context): NotificationOptions {
    // Starting from the saved options, or the defaults when none are stored, means any field not
    // set below keeps its earlier value.
    val builder = (NotificationOptionsStore.load(context) ?: NotificationOptions.defaults()).toBuilder().apply {
        setForegroundEnabled(this@toNhnOptions.isForegroundEnabled())
        setBadgeEnabled(this@toNhnOptions.isBadgeEnabled())
        setPriority(this@toNhnOptions.getPriority())

        val smallIconName = this@toNhnOptions.getSmallIconName()
        // The icon is replaced only when the name is non-empty and resolves to a nonzero drawable
        // id. For example, a name missing from drawable resources yields 0 and leaves the existing
        // icon in place.
        if (!smallIconName.isNullOrEmpty()) {
            val smallIconResId = getResourceId(this@toNhnOptions.getSmallIconName(), context, "drawable")
            if (smallIconResId != 0) {
                setSmallIcon(smallIconResId)
            }
        }

        val soundFileName = this@toNhnOptions.getSoundFileName()
        if (!soundFileName.isNullOrEmpty()) {
            // Sound names are looked up among raw resources, and as with the icon, a 0 id keeps
            // the current sound.
            val soundResId = getResourceId(this@toNhnOptions.getSoundFileName(), context, "raw")
            if (soundResId != 0) {
                setSound(context, soundResId)
            }
        }
    }.build()

    return builder
}

/**
 * Resource ids are turned back into entry names. For the sound, the digits left after removing
 * every "/" from the URI path are parsed as an id, so a path like "/123" becomes 123. A path with
 * other characters makes toInt throw.
 */
fun NotificationOptions.toGamebaseOptions(context: Context): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions
        .newBuilder()
        .enableForeground(this.isForegroundEnabled)
        .enableBadge(this.isBadgeEnabled)
        .setPriority(this.priority)

    // If no name is found, the small icon name stays unset.
    val smallIconName = getResourceName(this.smallIcon, context)
    if (smallIconName != null) {
        builder.setSmallIconName(smallIconName)
    }
    // 사운드 URI의 경로는 "/" 를 제외하면 raw 리소스 ID 이다.
    this.sound?.let { soundUrl ->
        soundUrl.path?.replace("/", "")?.let { soundResId ->
            getResourceName(soundResId.toInt(), context)?.let { soundFileName ->
                builder.setSoundFileName(soundFileName)
            }
        }
    }
    return builder.build()
}

/**
 * The three agreement flags are copied in order: notifications, advertisements, night
 * advertisements.
 */
fun PushAgreement.toGamebaseAgreement(): GamebasePushAgreement =
    GamebasePushAgreement(
        this.isAllowNotifications,
        this.isAllowAdvertisements,
        this.isAllowNightAdvertisements
    )

/**
 * The update time is passed on as its toString text, and the nested agreement is converted as
 * well.
 */
fun TokenInfo.toGamebaseTokenInfo(): GamebasePushTokenInfo =
    GamebasePushTokenInfo(
        this.pushType,
        this.token,
        this.userId,
        this.country,
        this.timeZone,
        this.updateDateTime.toString(),
        this.language,
        agreement.toGamebaseAgreement()
    )

/**
 * The JSON always holds actionType; message and userText are added only when present. The final
 * result is whatever PushAction.from returns for that text, possibly null.
 */
fun com.cynovio.android.push.listener.PushAction.toGamebasePushAction(): PushAction? =
    JSONObject().let { json ->
        json.put("actionType", this.actionType.toString())
        // The message's text is parsed back into a JSONObject, so it is nested as an object rather
        // than as a string.
        this.message.toPushMessage()?.let { gbMessage ->
            json.put("message", JSONObject(gbMessage.toString()))
        }
        this.userText?.let { userText ->
            json.put("userText", userText)
        }
        PushAction.from(json.toString())
    }

/**
 * Merges the library extras with extraField using map plus, so on a duplicate key the value from
 * extraField wins. For example, {"a":"1"} plus {"a":2} gives "a" = 2.
 */
fun CynoVioPushMessage.toPushMessage(extraField: Map<String, Any> = hashMapOf()): PushMessage? {
    val nhnExtras: Map<String, String> = this.extras
    val combinedExtras: Map<String, Any> = nhnExtras + extraField
    val json = JSONObject().apply {
        put("id", this@toPushMessage.id)

        this@toPushMessage.title?.let { title ->
            put("title", title)
        }

        this@toPushMessage.body?.let { body ->
            put("body", body)
        }

        // Extras are stored as a JSON string value, not as a nested object.
        put("extras", JsonUtil.toJSONString(combinedExtras))
    }

    return PushMessage.from(json.toString())
}

/**
 * Any lookup failure, including a null name failing the !! check, yields 0, which callers treat as
 * not found.
 */
private fun getResourceId(resourceName: String?, context: Context, resourceType: String): Int = try {
    ResourceUtil.getIdentifier(context, resourceName!!, resourceType)
} catch (e: Exception) {
    0 // not found
}

/**
 * Callers treat a null result as having no resource name.
 */
private fun getResourceName(id: Int, context: Context): String? =
    ResourceUtil.getEntryName(context, id)
