/*
 * Scans a QR code with the camera and hands the decoded text back to the caller as an activity
 * result. onCreate limits the scanner view to QR codes and wires the permission outcomes: a
 * granted camera permission starts the camera, and a denied one closes the screen. Every onResume
 * asks for the camera permission again, and onPause stops the camera, so the camera runs only
 * while the screen is in the foreground. The first decoded code ends the activity with RESULT_OK
 * and the text stored under EXTRA_SCANNED_TEXT.
 */
package ch.beekeeper.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.utils.PermissionManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrReaderActivity extends AppCompatActivity {

    public static final int REQUEST_QR_READER = 117;
    /**
     * Extra key under which handleResult stores the scanned text in the result intent.
     */
    public static final String EXTRA_SCANNED_TEXT = "ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text";

    private final PermissionManager permissionManager = new PermissionManager();

    @BindView(R.id.qr_scanner)
    protected ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ch.beekeeper.sdk.ui.R.layout.qr_reader_activity);
        ButterKnife.bind(this);

        scannerView.setAutoFocus(true);
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        // Runs once a QR code is decoded. The result is set before finish() so that the caller
        // receives the text together with RESULT_OK.
        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SCANNED_TEXT, result.getText());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // startCamera is reached only through this observer, which fires when
        // permissionManager.handle reports the camera permission as granted.
        permissionManager.granted.add(new EventSource.Observer<String>() {
            @Override
            public void on(String permission) {
                startCamera();
            }
        });
        // Without the camera permission nothing can be scanned, so the screen closes with no
        // result set.
        permissionManager.denied.add(new EventSource.Observer<String>() {
            @Override
            public void on(String permission) {
                finish();
            }
        });
    }

    private void startCamera() {
        scannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Forwarding the system callback lets permissionManager fire its granted or denied
        // observers.
        permissionManager.handle(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request sits in onResume, not onCreate, because onPause stops the camera and it must
        // start again each time the screen returns.
        permissionManager.requestCamera(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, QrReaderActivity.class);
        }

        public Intent build() {
            return intent;
        }
    }
}
