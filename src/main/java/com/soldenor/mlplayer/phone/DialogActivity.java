package com.soldenor.mlplayer.phone;

/**
 * DetailActivity shown as a dialog (the manifest gives it a dialog theme).
 */
public class DialogActivity extends DetailActivity {
}
