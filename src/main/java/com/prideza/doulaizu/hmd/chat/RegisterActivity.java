package com.prideza.doulaizu.hmd.chat;

import android.app.Activity;

public class RegisterActivity extends Activity {
}
