/*
 * Screen that shows a price quote for one or more configs and sends it out. onCreate wires the
 * send button and dispatches a QuoteLoadTask with the config XML extra. The static helpers set up
 * the QuotePresenter and toggle between the content and error panels. They also turn a pick in the
 * send dialog into a CSV attachment or a plain-text email.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class QuoteConfigActivity extends AdlActivity {

    static final String TAG = QuoteConfigActivity.class.getName();

    AdlSection screen;

    QuotePresenter quoteView;

    /**
     * Base name for outgoing quote files and labels, set by initQuoteView.
     */
    String quoteBaseName;
    
    @Override
    public final int getLayoutId() {
        return LayoutIds.quoteConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        String title = intent.getStringExtra("title");
        String screenId = intent.getStringExtra("adlScreen");
        // The screen is looked up from the adlScreen extra and later used for the access check
        // before sending.
        screen = AdlApp.getInstance().getAdlGroup().getScreen(screenId);
        
        String configXml = intent.getStringExtra("configXml");
        
        if(title != null) {
            setTitle(title);
        }
        
        Button btn = (Button) findViewById(ViewIds.quoteEmailButton);
        btn.setOnClickListener(new QuoteButtonClickListener(this));
        
        dispatchAction(new QuoteLoadTask(configXml), "Loading");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case (1) : {
                // Titles come from SEND_QUOTE_BUTTON_TITLES split on commas, defaulting to Via
                // Email. Their order must match SEND_QUOTE_BUTTON_ACTIONS, since sendQuote picks
                // the action by index.
                String titlesProperty = SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("SEND_QUOTE_BUTTON_TITLES", "Via Email");
                List button_titles = StringUtils.split(titlesProperty, ",", false);
                final String[] mStrings = (String[]) button_titles.toArray(new String[button_titles.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Send Quote");
                builder.setItems(mStrings, new QuoteDialogClickListener(this));
                dialog = builder.create();
                break;
            } default: {
                dialog = super.onCreateDialog(id);
            }
        }
        
        return dialog;
    }

    static void initQuoteView(QuoteConfigActivity activity, Map map, List configs) {
        // One config names the quote itself, several use the first one's configset property, and
        // none fall back to the activity title.
        if (configs.size() == 1) {
            activity.quoteBaseName = ((Spec) configs.get(0)).getName();
        } else if (configs.size() > 1) {
            activity.quoteBaseName = ((Spec) configs.get(0)).getProperty("configset");
        } else {
            activity.quoteBaseName = activity.getTitle().toString();
        }
        View content = activity.findViewById(ViewIds.quoteContent);
        activity.quoteView = new QuotePresenter(content, map, configs);
    }

    static void showSendDialog(QuoteConfigActivity activity) {
        // Dialog 1 opens only when the app allows access to this screen.
        if (AdlApp.getInstance().isAccessAllowed(activity, activity.screen)) {
            activity.showDialog(1);
        }
    }

    static void sendQuote(QuoteConfigActivity activity, int which) {
        String actionsProperty = SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("SEND_QUOTE_BUTTON_ACTIONS", "email");
        List actions = StringUtils.split(actionsProperty, ",", false);
        String action = "email";
        // An index outside the actions list falls back to email. For example, with actions
        // email,csv, which 1 sends CSV and which 2 sends email. Any other action name sends
        // nothing.
        if (which >= 0 && which < actions.size()) {
            action = (String) actions.get(which);
        }
        if (action.equals("csv")) {
            // The CSV file is named after quoteBaseName, for example Kitchen.csv.
            String fileName = activity.quoteBaseName + ".csv";
            String csv = QuotePresenter.toCsv(activity.quoteView);
            AdlApp.getInstance().sendAttachment(activity, "Price Quote for your Review (CSV Format)", csv, fileName, "text/csv", csv);
        } else if (action.equals("email")) {
            String body = QuotePresenter.toText(activity.quoteView);
            AdlApp.getInstance().sendEmail(activity, "Price Quote for your Review", body);
        }
    }

    /**
     * Hides the quote content and shows the error panel with the message; showContent reverses
     * both.
     */
    static void showError(QuoteConfigActivity activity, String message) {
        activity.findViewById(ViewIds.quoteContent).setVisibility(View.GONE);
        View errorPanel = activity.findViewById(ViewIds.quoteErrorPanel);
        TextView errorText = (TextView) activity.findViewById(ViewIds.quoteErrorText);
        errorPanel.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    static void showContent(QuoteConfigActivity activity) {
        activity.findViewById(ViewIds.quoteContent).setVisibility(View.VISIBLE);
        activity.findViewById(ViewIds.quoteErrorPanel).setVisibility(View.GONE);
    }

    static String formatPrice(int price) {
        // Formats whole dollars with grouping and no decimals, so 1234567 becomes $1,234,567.
        return new DecimalFormat("$###,###,###").format(price);
    }
}
