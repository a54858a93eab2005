/*
 * Shows a screen whose button opens the Play Store on the phone, but only once the connection
 * helper has reported a connected watch. onCreate binds the views and creates the helper. onResume
 * registers a connection listener, and on success it asks the helper to verify the installation.
 * Those callbacks set the connection flag and switch the button label between "Open on Phone" and
 * "Install on Phone".
 */
package lorderen.hdtigerstripwatchface.whitetigerwatchface

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

class TigerMainActivity: Activity() {

  var installationHelper: TigerConnectionHelper? = null
  /**
   * Starts false and is changed only by the callbacks registered in onResume, so a tap before they
   * report shows the not-connected message.
   */
  var isWatchConnect: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)


    installBtn = findViewById(R.id.lin_open)

    textInstall = findViewById(R.id.txt_open)

    val mytext = findViewById<TextView>(R.id.mytext)
    mytext?.isSelected = true


    installationHelper = TigerConnectionHelper(this)


    installBtn!!.setOnClickListener {

      if (isWatchConnect) {
        installationHelper!!.openPlayStoreOnPhone()
      } else {
        toast("Watch not connected")
      }



    }



  }

  override fun onResume() {
    super.onResume()

    // Relies on onCreate having created the helper first; otherwise the !! throws.
    installationHelper!!.setConnectionListener(object :
      TigerConnectionHelper.Callback {
      override fun success() {

        installationHelper!!.verifyInstallation(
          object :
            TigerConnectionHelper.TigerOnWatchState {
            override fun isWearConnected() {
              isWatchConnect = true
            }

            override fun isWearAppInstalled(installed: Boolean) {
              if (installed) {
                textInstall!!.text = "Open on Phone"
              } else {
                textInstall!!.text = "Install on Phone"
              }
            }
          })

      }

      override fun failed() {

        isWatchConnect = false




      }

    })
  }

  var installBtn: LinearLayout? = null
  var textInstall: TextView? = null

}
