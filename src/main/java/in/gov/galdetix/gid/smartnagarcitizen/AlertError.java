/*
 * Turns an error code into feedback for the given activity. Most codes show a toast, some with the
 * server Response text appended, while the GPS, image capture and job status codes raise dialogs.
 * The unauthorised code also clears the stored LoginKey flag, so the saved login no longer counts
 * as active. Both GPS dialogs cannot be cancelled, and their Exit buttons finish the activity. The
 * GPS-disabled dialog can instead send the user to location settings, and the result returns to
 * the activity under the REQUEST_LOCATION_PERMISSIONS code.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class AlertError {
    /**
     * Response is concatenated straight after the message text in the cases that use it, so a null
     * value appears as the word "null". A null err throws NullPointerException at the switch, and
     * a code with no case shows nothing.
     */
    static void alertFailure(final Activity mActivity, SBConstants.errorsCode err, String Response) {

        // Built up front but used only by the GPS-denied case; the other dialog cases create their
        // own builders.
        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        switch (err) {

            case ERR_INTERNET:
                // Connectivity and local errors use LENGTH_SHORT toasts without Response text. The
                // server and job toasts use LENGTH_LONG, and only the generic server, job, GPS-fix
                // and authorisation toasts append Response.
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_no_network_connection), Toast.LENGTH_SHORT).show();
                break;
            case ERR_SERVER_404:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources()
                        .getString(R.string.toast_err_server_404), Toast.LENGTH_LONG).show();
                break;
            case ERR_SERVER_500:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_server_500), Toast.LENGTH_LONG).show();
                break;
            case ERR_SERVER_GEN:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_server_common) + Response, Toast.LENGTH_LONG).show();
                break;
            // Both job cases show the same no-jobs-in-range message followed by Response.
            case ERR_NOTANEARJOB:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_no_jobs_in_the_range) + Response, Toast.LENGTH_LONG).show();
                break;
            case ERR_NOJOBS_FOUND:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_no_jobs_in_the_range) + Response, Toast.LENGTH_LONG).show();
                break;
            case ERR_GPSNOTFIXED:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_message_position_identification_is_in_progress) + Response, Toast.LENGTH_LONG).show();
                break;
            case ERR_NOTAUTHORISED:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_not_autherised) + Response, Toast.LENGTH_LONG).show();
                // The flag lives in the LoginPrefs file that AlarmSetup and InformationReceiver
                // also read. It is written only when it is currently true, and apply() stores the
                // change asynchronously.
                SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (prefs.getBoolean("LoginKey", false)) {
                    editor.putBoolean("LoginKey", false);
                    editor.apply();
                }
                break;

            case ERR_NORECORD:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_no_record_found), Toast.LENGTH_SHORT).show();
                break;
            case ERR_VEHICLENOTSELECTED:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_no_vehicle_selected), Toast.LENGTH_SHORT).show();
                break;
            case ERR_POSITION:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_unable_to_get_acuurate_position), Toast.LENGTH_SHORT).show();
                break;
            case ERR_VEHICLEJOBSFOUND:
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.toast_err_unable_to_get_vehicle_details), Toast.LENGTH_SHORT).show();
                break;
            case ERR_GPSDENIED:
                // Not cancellable, so Back or a touch outside cannot close it. Exit is the only
                // way out, and it dismisses the dialog and finishes the calling activity.
                alert.setCancelable(false);
                alert.setTitle(mActivity.getResources().getString(R.string.dialogue_title_gps_not_granted));
                alert.setMessage(mActivity.getResources().getString(R.string.dialogue_message_application_will_not_work_without_gps));
                alert.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
                alert.create().show();
                break;
            case ERR_GPSDISABLED:
                // Enable opens the system location settings and Exit finishes the activity; the
                // dialog cannot be cancelled any other way.
                final AlertDialog.Builder gpsDisabledAlert = new AlertDialog.Builder(mActivity);
                gpsDisabledAlert.setCancelable(false);
                gpsDisabledAlert.setTitle(mActivity.getResources().getString(R.string.dialogue_title_enable_gps));
                gpsDisabledAlert.setMessage(mActivity.getResources().getString(R.string.dialogue_message_enable_gps));
                gpsDisabledAlert.setPositiveButton(R.string.button_enable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started for result, so when the user comes back from settings the
                        // calling activity's onActivityResult receives this request code.
                        mActivity.startActivityForResult(intent, SBConstants.activityConstants.REQUEST_LOCATION_PERMISSIONS);
                        dialog.dismiss();
                    }
                });

                gpsDisabledAlert.setNegativeButton(mActivity.getResources().getString(R.string.button_exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
                gpsDisabledAlert.create().show();
                break;

            case ERR_IMAGECAPTURE:
                // Uses the framework AlertDialog builder. The dialog stays cancellable, and OK
                // only dismisses it, leaving the activity running.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getResources().getString(R.string.dialogue_title_image_capture_error))
                        .setMessage(mActivity.getResources().getString(R.string.message_take_another_image))
                        .setPositiveButton(mActivity.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                builder.show();
                break;
            case ERR_JOBSTATUSNOTCHECKED:
                // The listener does nothing, but tapping OK still closes the dialog because
                // AlertDialog buttons dismiss by default. With setCancelable(false), OK is the
                // only way to close it.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                android.app.AlertDialog.Builder jobStatusBuilder = new android.app.AlertDialog.Builder(mActivity);
                jobStatusBuilder.setTitle(mActivity.getResources().getString(R.string.dialogue_title_job_status))
                        .setMessage(mActivity.getResources().getString(R.string.dialogue_message_job_status))
                        .setPositiveButton(mActivity.getResources().getString(R.string.button_ok), dialogClickListener)
                        .setCancelable(false).create().show();

                break;

        }//end of switch block

    }

}
