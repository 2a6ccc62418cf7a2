/*
 * Downloads an application update and hands the downloaded package to the system installer. The
 * download starts from the update button, or automatically when an update URL is stored and the
 * launching intent's bAsk extra is false. One CMUpdate instance is created on first use with the
 * activity as its listener. Progress percentages feed the progress bar and label, and the finish
 * result either opens the installer or shows a network or failure message.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMUpdate;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.sxzh.R;

import java.io.File;

public class CMUpdateUI extends BaseActivity implements IMCommon.IMUpdateDataListener{
    private CMUpdate            mUpdate = null;
	private ProgressBar         m_pProgress = null;
	private TextView 			percent = null;

	private View.OnClickListener mUpdateListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Update();
		}
		
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update);
    	setTitle(R.string.up_title);
	  
		percent = (TextView)findViewById(R.id.percent);
	    m_pProgress = (ProgressBar)findViewById(R.id.progress);
	    m_pProgress.setMax(100);
	    m_pProgress.setProgress(0);
	    findViewById(R.id.btn_update).setOnClickListener(mUpdateListener);

	    
	 	// Runs only when an update URL is stored. Even then, StartUpdate downloads only if the
	 	// intent's bAsk extra is false; with the default true, nothing starts.
	 	if (CMGlobal.getInstance().GetUpdateUrl().length() > 0){
			StartUpdate();
	 	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download still running, so it cannot call back into a destroyed activity.
        if (mUpdate != null)
            mUpdate.Cancel();

    }

    @Override
    public void finalize()
    {
        if (mUpdate != null)
        {
           mUpdate.Cancel();
           mUpdate = null;
        }
    }
    
    @Override
    protected void onNewIntent (Intent intent){
        setIntent(intent);
        // The new intent is stored first, so StartUpdate reads its bAsk extra rather than the old
        // one's.
        StartUpdate();
    }
    
    private void StartUpdate(){

        boolean bAsk = getIntent().getBooleanExtra("bAsk", true);
        
        
        if (!bAsk){
            Update();
            return;
        }
    }
    
    private void Update(){
        // Later taps reuse the same updater instead of creating another.
        if (mUpdate == null)
        {
        	mUpdate = new CMUpdate(this);
        }
        
        if (mUpdate.Update())
        {
        }
    }
    
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		m_pProgress.setProgress(nPercent);
		percent.setText(String.format(getString(R.string.progress), nPercent));
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
        // A result of 0 means the file was downloaded, -1 means no network, and any other value is
        // a general failure.
        if (Result == 0){
            String sPathName = mUpdate.GetPathName();
            
            Intent result = new Intent(Intent.ACTION_VIEW);
            // This MIME type makes the view intent open the package installer for the downloaded
            // file, and then this screen closes.
            result.setDataAndType(Uri.fromFile(new File(sPathName)),"application/vnd.android.package-archive");
                      
            startActivity(result);
            finish();
        }else if (Result == -1){
        	Toast.makeText(this, getString(R.string.netdisconnect), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, getString(R.string.up_failure), Toast.LENGTH_LONG).show();
		}
	}
}
