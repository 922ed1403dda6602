package com.prideza.doulaizu.hmd;

import android.app.Activity;

public class FileChooserActivity extends Activity {
}
