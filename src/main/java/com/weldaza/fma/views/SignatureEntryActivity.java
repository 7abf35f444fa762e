/*
 * Collects a finger-drawn signature for a liability release and uploads it as one PNG for the site
 * named in the intent extras. The Submit menu item stays hidden until SignatureView reports that
 * drawing has started, and is hidden again on clear. Tapping it calls upload, which works on a
 * background thread. It renders the stripped release text to a bitmap, stacks it with a capture of
 * the signature layout, writes a file and sends it through the location service. Both listeners
 * free the bitmap and delete the file, then post UI work with runOnUiThread. The activity finishes
 * early when the release, site id or gym name is missing, and sets RESULT_OK only after a
 * successful upload.
 */
package com.weldaza.fma.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.util.BitmapUtil;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.widgets.SignatureView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.connect.utils.MBVolleyUtils;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.LiabilityRelease;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SignatureEntryActivity extends FMAActionBarActivity {

    /**
     * Public request code for callers that start this screen for a result.
     */
    public static final int REQUEST_SIGNATURE = 0x384;
    public static final String KEY_BUNDLE_SITEID = "KEY_BUNDLE_SITEID";
    /**
     * Extra holding the Parcelable LiabilityRelease whose text is rendered above the signature.
     */
    public static final String KEY_BUNDLE_LIABILITY_RELEASE = "KEY_BUNDLE_LIABILITY_RELEASE";

    /**
     * The empty default and the zero siteId below both count as missing in the onCreate check.
     */
    private String locationName = "";
    private View signHint;
    private TextView tv_userName;
    private TextView tv_date;
    private TextView tv_headerText;
    private View btn_clear;
    private Toolbar toolbar;
    private SignatureView signatureView;
    private RelativeLayout signatureParent;
    private int siteId = 0;
    /**
     * Assigned in onCreateOptionsMenu. The clear button and the signature-started callback toggle
     * its visibility.
     */
    private MenuItem submitMenuButton;
    private DialogHelper dialogHelper;
    private FontAwesomeIcons menuIndicatorAwesome;
    private LiabilityRelease liabilityRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_entry);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        dialogHelper = new DialogHelper(this);

        signHint = findViewById(R.id.signature_view_sign_here_hint);

        tv_headerText = (TextView) findViewById(R.id.signature_view_header_text);

        tv_userName = (TextView) findViewById(R.id.signature_view_user_name);
        // Needs a signed-in user, since the result of MBAuth.getUser() is used directly.
        tv_userName.setText(MBAuth.getUser().getFullName());

        tv_date = (TextView) findViewById(R.id.signature_view_date);
        // Today's date in the device locale's medium style, shown beside the name.
        final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        tv_date.setText(dateFormatter.format(new Date()));

        btn_clear = findViewById(R.id.signature_view_clear_button);

        signatureView = (SignatureView) findViewById(R.id.signature_view_signature);

        signatureParent = (RelativeLayout) findViewById(R.id.signature_parent);

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Returns the screen to its starting state: signature empty, hint shown and Submit
                // hidden.
                signatureView.clearSignature();
                signHint.setVisibility(View.VISIBLE);
                submitMenuButton.setVisible(false);
            }
        });

        signatureView.setSignatureStartedCallback(new TaskCallback<MotionEvent>() {
            @Override
            public void onTaskComplete(MotionEvent result) {
                // Fires when drawing starts. The hint is hidden and Submit becomes available.
                signHint.setVisibility(View.GONE);
                submitMenuButton.setVisible(true);
            }
        });

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing site id reads as 0, which the check below treats as an error.
            siteId = extras.getInt(KEY_BUNDLE_SITEID, 0);
            liabilityRelease = extras.getParcelable(KEY_BUNDLE_LIABILITY_RELEASE);

            if (liabilityRelease == null) {
                Snackbar.make(signatureView, getString(R.string.liability_waiver_error_message), Snackbar.LENGTH_SHORT).show();
                finish();
            }
        }

        locationName = getFMAApplication().getSelectedGym().getName();

        // Any missing value shows the error snackbar and finishes the activity.
        if (locationName == null || locationName.isEmpty() || siteId == 0) {
            Snackbar.make(signatureView, getString(R.string.liability_waiver_error_message), Snackbar.LENGTH_SHORT).show();
            finish();
        }

        tv_headerText.setText(getString(R.string.liability_signature_header, locationName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the back arrow follows the current locale's direction.
        setupMenuIndicator();
    }

    public void setupMenuIndicator() {
        menuIndicatorAwesome = FontAwesomeIcons.fa_bars;

        final boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // The fa_bars value set above is always replaced: RTL locales get a right chevron and
        // others a left one.
        menuIndicatorAwesome = isRTL ? FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left;

        Drawable menuIconDrawable = new IconDrawable(this, menuIndicatorAwesome).colorRes(R.color.navigationBarItems).actionBarSize();
        getSupportActionBar().setHomeAsUpIndicator(menuIconDrawable);
    }

    private void upload() {

        // An empty signature only shows a snackbar; nothing is uploaded.
        if (!signatureView.hasSignature()) {
            Snackbar.make(signatureView, getString(R.string.required_signature), Snackbar.LENGTH_LONG).show();

        } else {
            // Submit is hidden and a modal dialog shown so a second upload cannot start while one
            // is running.
            submitMenuButton.setVisible(false);
            dialogHelper.showModalProgressDialog();

            // Need to Spin off a new thread in order to do the background conjoining of
            // the Signature bitmap and the text bitmap off of the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Render the liability text as an image and join it with the signature.
                    final String liabilityText = StringUtil.stripHtml(liabilityRelease.getText());
                    // Captures the signatureParent layout at a fixed width. The text size is 1/30
                    // of that width, so a 900 px capture gives 30 px text.
                    final Bitmap signatureBitmap = BitmapUtil.getBitmap(signatureParent, BitmapUtil.LIABILITY_WIDTH_IN_PIXELS);
                    final int textSize = signatureBitmap.getWidth() / 30;
                    int backgroundColor = ContextCompat.getColor(SignatureEntryActivity.this, R.color.menuBackgroundFrost);
                    int foregroundColor = ContextCompat.getColor(SignatureEntryActivity.this, R.color.menuPrimaryText);
                    // The text bitmap uses the same width as the signature so the two stack into
                    // one image.
                    final Bitmap textBitmap = BitmapUtil.drawText(liabilityText, backgroundColor, foregroundColor, signatureBitmap.getWidth(), textSize);
                    final Bitmap fullBitmap = BitmapUtil.conjoinBitmaps(textBitmap, signatureBitmap);
                    // Both source bitmaps are recycled once joined. fullBitmap lives on until one
                    // of the upload listeners frees it.
                    textBitmap.recycle();
                    signatureBitmap.recycle();

                    // The current time in milliseconds gives each attempt its own file name in the
                    // app's files directory.
                    final File upload = BitmapUtil.outputAsFile("signature_" + new Date().getTime() + ".png", getFilesDir(), fullBitmap, false);

                    MbDataService.getServiceInstance().loadLocationService().uploadLiabilityWaiver(upload, siteId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            fullBitmap.recycle();
                            upload.delete();
                            SignatureEntryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SignatureEntryActivity.this.getApplicationContext(), locationName + " " + getString(R.string.liability_successfully_sent), Toast.LENGTH_LONG).show();
                                    // RESULT_OK is set before finish so the caller sees the
                                    // success.
                                    SignatureEntryActivity.this.setResult(RESULT_OK);
                                    dialogHelper.hideModalProgressDialog();
                                    finish();

                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError volleyError) {
                            fullBitmap.recycle();
                            upload.delete();
                            // After a failure the signature is cleared and the hint shown, so
                            // Submit reappears only after a new stroke.
                            signatureView.clearSignature();
                            signHint.setVisibility(View.VISIBLE);
                            SignatureEntryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogHelper.hideModalProgressDialog();
                                    // The dialog uses the error's message if present; otherwise
                                    // the message parsed from the network response; otherwise a
                                    // generic error built from the throwable.
                                    if (volleyError.getMessage() != null) {
                                        dialogHelper.showErrorDialog(volleyError.getMessage(), volleyError.getCause());
                                    } else if (volleyError.networkResponse != null) {
                                        dialogHelper.showErrorDialog(MBVolleyUtils.getErrorResponseFromVolleyError(volleyError).Message, volleyError.fillInStackTrace());
                                    } else {
                                        dialogHelper.showErrorDialog(volleyError.fillInStackTrace());
                                    }

                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_action_menu, menu);

        // The single item from one_action_menu is reused as Submit, hidden until a signature
        // starts.
        submitMenuButton = menu.findItem(R.id.menu_item);
        submitMenuButton.setTitle(getResources().getString(R.string.submit));
        submitMenuButton.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button cancels without uploading.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.menu_item:
                upload();
                break;
        }

        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
