/*
 * Shows an about dialog. The legal text view gets one raw resource as plain text, and the info
 * text view gets another parsed as HTML, with links, emails and phone numbers made clickable. The
 * constructor must run before readRawText, because that static method reads through the context
 * the constructor stores.
 */
package com.pritetix.talkingcactus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

    private static Context context;

    public AboutDialog(Context context) {
        super(context);
        AboutDialog.context = context;

    }

    /**
     * Lines are joined with no separator, so line breaks in the resource are lost; returns null if
     * reading fails.
     */
    public static String readRawText(int resId) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
        StringBuilder text = new StringBuilder();
        try (reader) {
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                text.append(line);
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_alert);
        ((TextView) findViewById(R.id.legal_text)).setText(readRawText(R.raw.legal));
        TextView infoText = findViewById(R.id.info_text);
        infoText.setText(Html.fromHtml(readRawText(R.raw.about)));
        Linkify.addLinks(infoText, Linkify.ALL);
    }
}
