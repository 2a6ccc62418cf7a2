package com.soldenor.mlplayer.phone;

/**
 * DetailActivity in landscape (the manifest fixes the orientation).
 */
public class DetailLandActivity extends DetailActivity {
}
