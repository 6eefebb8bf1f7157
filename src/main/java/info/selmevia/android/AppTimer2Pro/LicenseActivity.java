/*
 * Shows a license dialog whose id is the "licenseCheckCode" extra; ScreenReceiver sends 102 or
 * 103. Id 102 is a check failure that offers buy and uninstall buttons. Id 103 is a check error
 * that shows the "licenseErrCode" value and offers a close button. Both dialogs are
 * non-cancelable, so only their buttons close them. Without a check code, no dialog is shown.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public class LicenseActivity extends Activity {

    /**
     * Both codes default to -1 when the extras are absent; errCode appears only in the 103
     * message.
     */
    private int errCode = 0;
    private int checkCode = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license);

        final Intent intent = getIntent();
        errCode = intent.getIntExtra("licenseErrCode", -1);
        checkCode = intent.getIntExtra("licenseCheckCode", -1);
        
        if(checkCode!=-1){
            // The managed-dialog API calls onCreateDialog once for each id and reuses that dialog
            // afterwards.
            showDialog(checkCode);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        String msg = getString(R.string.license_check_fail_desc);
        
        // When AppUtils reports this package installed, the failure dialog uses the _lucky
        // message. The check runs for every id, though only 102 uses msg.
        boolean luckyPatcher = AppUtils.isPackageInstalled("com.forpda.lp", this);
        if(luckyPatcher==true){
        	msg = getString(R.string.license_check_fail_desc_lucky);
        }
        
        AlertDialog.Builder builder = null;
        switch(id) {
        case 102: {
        	builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.license_check_fail_title))
            	.setMessage(msg)
            	.setIcon(android.R.drawable.ic_dialog_info)
            	.setCancelable(false)
            	.setNeutralButton(getString(R.string.buy), new MarketLinkListener(this))
            	.setNegativeButton(getString(R.string.unintall), new UninstallListener(this));
        	dialog = builder.create();
        	}
        	break;
        case 103: {
        	builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.license_check_error_title))
            	.setMessage(getString(R.string.license_check_error_desc) + "\n" + getString(R.string.error_code) + ": " + String.valueOf(errCode))
            	.setIcon(android.R.drawable.ic_dialog_info)
            	.setCancelable(false)
            	.setNegativeButton(getString(R.string.close), new ExitListener(this));
        	dialog = builder.create();
        	}
        	break;
        default:
            // Any other id is passed to the superclass.
            dialog = super.onCreateDialog(id, args);
            break;
        }
        
        return dialog;
    }
}
