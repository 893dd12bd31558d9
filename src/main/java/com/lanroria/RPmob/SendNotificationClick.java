/*
 * Declares an activity whose creation does only the base class setup.
 */
package com.lanroria.RPmob;

import android.app.Activity;
import android.os.Bundle;

public class SendNotificationClick extends Activity {

     @Override
     protected void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

    }
}
