// Stand-in for the app engine: its entrance Activity, which a tapped notification starts.
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
