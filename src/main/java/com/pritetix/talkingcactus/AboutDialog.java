package com.pritetix.talkingcactus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

    /**
     * Set by the latest constructor. readRawText depends on it, so an AboutDialog must be
     * constructed before that method is called.
     */
    private static Context context;

    public AboutDialog(Context context) {
        super(context);
        AboutDialog.context = context;

    }

    /**
     * Lines are joined without separators, so line breaks in the resource are lost. Returns null
     * if reading fails.
     */
    public static String readRawText(int paramInt) {
        InputStream localInputStream = context.getResources().openRawResource(paramInt);
        InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
        BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
        StringBuilder localStringBuilder = new StringBuilder();
        try (localBufferedReader) {
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null)
                    break;
                localStringBuilder.append(str);
            }
            return localStringBuilder.toString();
        } catch (IOException localIOException) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_alert);
        ((TextView) findViewById(R.id.legal_text)).setText(readRawText(R.raw.legal));
        TextView infoText = (TextView) findViewById(R.id.info_text);
        // Because line breaks are dropped, the about text needs HTML tags for its layout; Linkify
        // then makes plain URLs, emails and phone numbers clickable.
        infoText.setText(Html.fromHtml(readRawText(R.raw.about)));
        Linkify.addLinks(infoText, Linkify.ALL);
    }
}
