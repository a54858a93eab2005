/*
 * Receives watch-face background data from the phone over the Wearable data layer and saves it for
 * the watch face. onDataChanged keeps changed "/tigerdata" items, stores their shortcut and
 * complication layout, hands each asset to loadByteArrayFromAsset to write a file, and records
 * mode, size and offsets in shared preferences. onMessageReceived handles lighter updates: layout
 * toggles and loading start or stop signals. Both handlers announce changes with the local
 * "<package>.BG_CHANGE" broadcast, and both write through the editor made in onCreate, so onCreate
 * must run before any event.
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface.service

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService

import java.io.ByteArrayOutputStream
import java.io.File

import org.apache.commons.io.FileUtils

import lorderen.hdtigerstripwatchface.whitetigerwatchface.R
import lorderen.hdtigerstripwatchface.whitetigerwatchface.LordeRen
import lorderen.hdtigerstripwatchface.whitetigerwatchface.log
import lorderen.hdtigerstripwatchface.whitetigerwatchface.toast

class TigerBGWearableListenerService : WearableListenerService() {
    /**
     * Compared against MessageEvent.path in onMessageReceived. Start and stop both send LOADING
     * true and differ only in the STOPLOADING extra.
     */
    private val START_LOADING_PATH = "/tiger_wear_start_loading"
    private val STOP_LOADING_PATH = "/tiger_wear_stop_loading"

    /**
     * Editor for the preferences file named by the app_name string. It is null until onCreate, and
     * every use dereferences it with !!.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * Largest "time" value seen by this service instance. It only moves forward: items with time
     * 500 and then 300 leave it at 500, which is what gets written as "time_stamp".
     */
    private var latestTimestamp = 0L

    override fun onCreate() {
        super.onCreate()
        val sharedPref = getSharedPreferences(
            getString(R.string.app_name), Context.MODE_PRIVATE
        )
        editor = sharedPref.edit()
        log("common","TigerBGWearableListenerService - onCreate")
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        val assetFilenameList = mutableListOf<DataEvent>()


        //initially set hour offset as 0
        var hourOffset = 0
        // These stay 0 unless an analog item supplies them. They are only saved in the analog
        // branch, so digital items never overwrite the stored offsets.
        var minOffset = 0
        var secOffset = 0

        for (event in dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                val path = event.getDataItem().getUri().path
                if ("/tigerdata" == path) {
                    // Keep only changed items on the watch face data path
                    assetFilenameList.add(event)
                }
            }
        }
        // A failure on one item, such as a missing key or a bad number, throws out of the loop and
        // skips the items after it.
        for (event in assetFilenameList) {
            val dataItem = event.dataItem
            val dataMapItem = DataMapItem.fromDataItem(dataItem)
            val type = dataMapItem.getDataMap().getBoolean("type") //false means analog
            val jsonString = dataMapItem.getDataMap().getString("jsonString")
            val receivedStringShortcut = dataMapItem.getDataMap().getString("shortcutString")
            // The expected format is "toggleShort_<bool>_<tl>_<tr>_<bl>_<br>". For example,
            // "toggleShort_true_1_2_3_4" stores the toggle as true and the positions 1 to 4. A
            // missing string fails the !!, and fewer than six parts or a non-numeric position
            // throws.
            val splittedListShortcut = receivedStringShortcut!!.split("_")
            val receivedStringComplication = dataMapItem.getDataMap().getString("complicationString")
            // The expected format is "toggleCom_<bool>_<left>_<right>". Any other first part
            // leaves the stored complication settings unchanged.
            val splittedListComplication = receivedStringComplication!!.split("_")

            if (splittedListShortcut.get(0) == "toggleShort"){
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so each put is visible to readers right away.
                editor!!.putBoolean("toggle_button_status", splittedListShortcut.get(1).toBoolean()).apply()
                editor!!.putInt("tl_position", splittedListShortcut.get(2).toInt()).apply()
                editor!!.putInt("tr_position", splittedListShortcut.get(3).toInt()).apply()
                editor!!.putInt("bl_position", splittedListShortcut.get(4).toInt()).apply()
                editor!!.putInt("br_position", splittedListShortcut.get(5).toInt()).apply()
            }

            if (splittedListComplication.get(0) == "toggleCom"){
                editor!!.putBoolean("toggle_button_complication_status", splittedListComplication.get(1).toBoolean()).apply()
                editor!!.putInt("l_position", splittedListComplication.get(2).toInt()).apply()
                editor!!.putInt("r_position", splittedListComplication.get(3).toInt()).apply()
            }
            log("common","jsonString  :: $jsonString")
            // "size" is the number of assets. Keys "0", "1", … hold the name of the key that
            // carries each Asset, so a size of 2 reads keys "0" and "1".
            val size = dataMapItem.getDataMap().getInt("size")
            log("common","size  :: $size")
            if (type){//digital
                for (i in 0 until size) {
                    log("common","i  :: $i")
                    // The index i is also the preference key under which loadByteArrayFromAsset
                    // records the saved file path.
                    val assetKey = dataMapItem.dataMap.getString("" + i)
                    log("common","assetKey  :: $assetKey")
                    val asset = dataMapItem.dataMap.getAsset(assetKey!!)
                    loadByteArrayFromAsset(asset, assetKey, i, type)
                }
            }
            else{//analog
                // Only analog items carry hand offsets. They are saved below as the share_*_offset
                // keys.
                hourOffset = dataMapItem.getDataMap().getInt("hour_offset")
                minOffset = dataMapItem.getDataMap().getInt("minute_offset")
                secOffset = dataMapItem.getDataMap().getInt("second_offset")
                for (i in 0 until size) {
                    log("common","i  :: $i")
                    val assetKey = dataMapItem.dataMap.getString("" + i)
                    log("common","assetKey  :: $assetKey")
                    val asset = dataMapItem.dataMap.getAsset(assetKey!!)
                    loadByteArrayFromAsset(asset, assetKey, i, type)
                }
            }
            val timestamp = dataMapItem.dataMap.getLong("time")
            latestTimestamp = if (timestamp >= latestTimestamp) {
                log("common","TigerBGWearableListenerService - onDataChanged - timestamp :: $timestamp")
                timestamp
            } else latestTimestamp
            // These values are written for every item, so when one batch has several items, the
            // last item's mode and size remain.
            editor!!.putBoolean("watch_type_digital", type).apply()
            if (type){//Digital
                editor!!.putInt("size", size).apply()
                editor!!.putString("jsonString", jsonString).apply()
            }else{//Analog
                editor!!.putInt("size", size).apply()

                editor!!.putInt("share_hour_offset", hourOffset).apply()
                editor!!.putInt("share_minute_offset", minOffset).apply()
                editor!!.putInt("share_second_offset", secOffset).apply()
            }
            editor!!.putLong("time_stamp", latestTimestamp).apply()
            // false marks a full background update. onMessageReceived sets it to true when only
            // the layout changed.
            editor!!.putBoolean("only_shortcut", false).apply()
            // Sent once per item, after its files and settings are stored, so receivers can reread
            // the preferences.
            val intent = Intent("${packageName}.BG_CHANGE")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            log("common","TigerBGWearableListenerService - onDataChanged")
        }


        // Check whether the watch face service is currently running
        val componentName = ComponentName(this, LordeRen::class.java)
        val activityManager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // The list includes this app's own services, so LordeRen is always covered.
        val services = activityManager.getRunningServices(Integer.MAX_VALUE)
        val isServiceRunning = services.any { it.service == componentName }
        log("common","TigerBGWearableListenerService - active service $isServiceRunning")
        // The message path and payload are both "info dialog", and it goes only to the first
        // connected node. The work runs on a new thread because blockingConnect and await block
        // until they finish.
        if (!isServiceRunning){
            val mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build()
            val thread = Thread {
                mGoogleApiClient.blockingConnect()
                val getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await()
                val connectedNodes = getConnectedNodesResult.nodes
                if (connectedNodes.isNotEmpty()){
                    val result = Wearable.MessageApi.sendMessage(mGoogleApiClient, connectedNodes[0].id,
                        "info dialog", "info dialog".toByteArray()).await()
                    if (result.status.isSuccess) {
                        log("common","getRunningServices received Message: {info dialog} "
                                + "sent to: " + connectedNodes[0].displayName)
                    } else {
                        log("common","getRunningServices received ERROR: failed to send Message:")
                    }
                }else{
                    // toast is called from this worker thread, not from the main thread.
                    toast("Wear OS Watch not connected")
                }
                mGoogleApiClient.disconnect()
            }
            thread.start()
        }

    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        log("common","TigerBGWearableListenerService - onMessageReceived - Message path received on watch is " + messageEvent.path)
        val path = messageEvent.path
        // The payload uses the same underscore format as the shortcut and complication strings
        // from onDataChanged. A payload matching neither prefix still sends the broadcast with
        // nothing stored.
        if (path == "/message_path") {
            val message = messageEvent.data
            val receivedString = String(message)
            log("common","TigerBGWearableListenerService - onMessageReceived - message $receivedString")
            val splittedList = receivedString.split("_")
            if (splittedList.get(0) == "toggleShort"){
                // true tells receivers that only the layout changed and no new background files
                // were saved.
                editor!!.putBoolean("only_shortcut", true).apply()
                editor!!.putBoolean("toggle_button_status", splittedList.get(1).toBoolean()).apply()
                editor!!.putInt("tl_position", splittedList.get(2).toInt()).apply()
                editor!!.putInt("tr_position", splittedList.get(3).toInt()).apply()
                editor!!.putInt("bl_position", splittedList.get(4).toInt()).apply()
                editor!!.putInt("br_position", splittedList.get(5).toInt()).apply()
            }
            if (splittedList.get(0) == "toggleCom"){
                editor!!.putBoolean("only_shortcut", true).apply()
                editor!!.putBoolean("toggle_button_complication_status", splittedList.get(1).toBoolean()).apply()
                editor!!.putInt("l_position", splittedList.get(2).toInt()).apply()
                editor!!.putInt("r_position", splittedList.get(3).toInt()).apply()
            }
            val intent = Intent("${packageName}.BG_CHANGE")
            // The "from" extra lets receivers tell this layout-only update apart from the loading
            // signals sent on the same action.
            intent.putExtra("from", "complication")
            intent.setPackage(packageName)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        if (path == START_LOADING_PATH) {
            val intent = Intent("${packageName}.BG_CHANGE")
            intent.putExtra("STOPLOADING", false)
            intent.setPackage(packageName)
            intent.putExtra("LOADING", true)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        if (path == STOP_LOADING_PATH) {
            val intent = Intent("${packageName}.BG_CHANGE")
            intent.putExtra("LOADING", true)
            intent.setPackage(packageName)
            intent.putExtra("STOPLOADING", true)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    /**
     * Copies one asset into a file under filesDir, in "digital data" when type is true and "analog
     * data" otherwise, then stores the file path under the string form of assetKey. It blocks on
     * Tasks.await, so it must not be called from the main thread. It throws on a null asset or on
     * a name that resolves outside the chosen folder, and either exception aborts the caller's
     * loop.
     */
    fun loadByteArrayFromAsset(asset: Asset?, assetName: String?, assetKey: Int, type: Boolean) {
        if (asset == null) {
            log("common", "loadByteArrayFromAsset - asset null")
            throw IllegalArgumentException("Asset must be non-null")
        }

        val dataClient = Wearable.getDataClient(this)
        val getFdForAssetResponse = Tasks.await(dataClient.getFdForAsset(asset))
        val inputStream = getFdForAssetResponse.inputStream

        val buffer = ByteArrayOutputStream()
        var nRead: Int
        val data = ByteArray(1024 * 4)
        // The asset is read in 4 KB chunks until read returns -1. Only the nRead bytes of each
        // chunk are appended.
        while (inputStream.read(data).also { nRead = it } != -1) {
            buffer.write(data, 0, nRead)
        }
        // Closes the stream and its file descriptor.
        getFdForAssetResponse.release()

        val filePath: String

        val baseDir: File
        if (type){
            filePath = filesDir.absolutePath+"/digital data/"+assetName
            baseDir = File(filesDir.absolutePath+"/digital data")
        }else{
            filePath = filesDir.absolutePath+"/analog data/"+assetName
            baseDir = File(filesDir.absolutePath+"/analog data")
        }
        val file = File(filePath)
        // The canonical path must lie inside the base folder. For example, a name like "../x"
        // resolves to a path beside the folder, so it is rejected before anything is written.
        if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            log("common", "loadByteArrayFromAsset - invalid asset name :: $assetName")
            throw IllegalArgumentException("Asset name must refer to a file inside the data folder")
        }

        val assetByte = buffer.toByteArray().size

            // openOutputStream creates missing parent folders and replaces an existing file, and
            // use closes the stream even when the write throws.
            FileUtils.openOutputStream(file).use {
                it.write(
                    buffer.toByteArray(),
                    0,
                    assetByte
                )

            }
        log("common","TigerBGWearableListenerService - loadByteArrayFromAsset - saved :: $assetName")
        // For example, assetKey 0 stores key "0" with the file path. This is the same key that
        // held the asset name in the data map, so the watch face can find file i by its index.
        editor!!.putString(assetKey.toString(), filePath).apply()
    }

}
