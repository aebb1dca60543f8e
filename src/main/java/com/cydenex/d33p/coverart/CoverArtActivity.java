package com.cydenex.d33p.coverart;

import android.app.Activity;

public class CoverArtActivity extends Activity {
}
