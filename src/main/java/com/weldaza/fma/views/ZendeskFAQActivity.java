/*
 * Shows the help center in a WebView at an address built from the subdomain string resource. A
 * contact-us button loads the new-request page in the same view. The Builder carries only whether
 * that button shows, and passes it as an intent extra.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldaza.fma.R;

/**
 * The help desk's help center, its categories first, with a button to contact the studio when
 * asked for.
 */
public class ZendeskFAQActivity extends FMAActionBarActivity {

    private static final String EXTRA_SHOW_CONTACT_US = "ZendeskFAQActivity.SHOW_CONTACT_US";
    /**
     * %1$s takes the subdomain; the address points at the help center's root page.
     */
    private static final String HELP_CENTER_URL = "https://%1$s.zendesk.com/hc";
    private static final String NEW_REQUEST_PATH = "/requests/new";

    public static class Builder {

        private boolean showContactUsButton = true;

        /**
         * Opens on the help center's categories.
         */
        public Builder listCategories() {
            // No state changes here: the help center's root page is loaded whether or not this is
            // called.
            return this;
        }

        public Builder showContactUsButton(boolean showContactUsButton) {
            this.showContactUsButton = showContactUsButton;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ZendeskFAQActivity.class).putExtra(EXTRA_SHOW_CONTACT_US, showContactUsButton));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zendesk_faq);
        setTitle(R.string.preference_help_center_title);
        final String helpCenterUrl = String.format(HELP_CENTER_URL, getString(R.string.zendesk_subdomain));
        final WebView helpCenter = (WebView) findViewById(R.id.zendesk_help_center);
        // With a plain WebViewClient set, links load inside this WebView instead of going to a
        // browser.
        helpCenter.setWebViewClient(new WebViewClient());
        helpCenter.loadUrl(helpCenterUrl);

        View contactUs = findViewById(R.id.zendesk_contact_us);
        // A missing extra counts as true, matching the Builder's default of showing the button.
        contactUs.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CONTACT_US, true) ? View.VISIBLE : View.GONE);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request form replaces the help center page in the same view.
                helpCenter.loadUrl(helpCenterUrl + NEW_REQUEST_PATH);
            }
        });
    }
}
