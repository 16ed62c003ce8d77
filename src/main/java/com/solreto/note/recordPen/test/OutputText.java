/*
 * Exports every string resource listed in a raw key file, resolved for a chosen locale, into a
 * text file with one value per line. A button picks the locale type, exportForLocale builds a
 * Resources object for that locale, and writeStringsFile reads each key name, looks up its string
 * and writes it. Each export runs on its own thread, but all of them lock the activity, so only
 * one writes at a time.
 */
package com.solreto.note.recordPen.test;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.solreto.note.R;
import com.solreto.note.core.BaseActivity;
import com.solreto.note.recordPen.utils.FilePathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutputText extends BaseActivity {

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {

        // Buttons map to locale types: Chinese 2, English 1, Japanese 3.
        findViewById(R.id.btnZhStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExportThread(2);
            }
        });

        findViewById(R.id.btnEnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExportThread(1);
            }
        });

        findViewById(R.id.btnJaStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExportThread(3);
            }
        });
    }

    public final void exportForLocale(int localeType) {

        Configuration config = getResources().getConfiguration();
        // English and its label are the defaults, used for type 1 and for any value other than 2
        // or 3.
        Locale locale = Locale.ENGLISH;
        String label = "英语";

        if (localeType == 2) {
            locale = Locale.SIMPLIFIED_CHINESE;
            label = "中文";
        } else if (localeType == 3) {
            locale = Locale.JAPANESE;
            label = "日语";
        }

        config.locale = locale;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A separate Resources built from the app's assets with this configuration resolves
        // strings in the chosen locale.
        Resources res = new Resources(getAssets(), dm, config);

        writeStringsFile(res, label);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_test_output_text;
    }


    public void writeStringsFile(Resources resources, String label) {
        // The key list comes from the activity's own resources, whatever the locale.
        InputStream open = getResources().openRawResource(R.raw.key);
        // The file is named after the label, for example "中文_lang.txt" for type 2, inside the TTS
        // path.
        String fileName = label + "_lang.txt";
        String root = FilePathUtil.getTtsPath();
        File file = new File(root, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            // Removing the old file lets the append-mode writer below start from an empty file.
            file.delete();
        }

        InputStreamReader reader = null;
        FileWriter writer = null;

        // A newline goes before every value except the first, so keys a, b, c with b empty give
        // "A\n\nC".
        AtomicBoolean isFirst = new AtomicBoolean(true);
        try {
            reader = new InputStreamReader(open,"UTF-8");
            BufferedReader br = new BufferedReader(reader);
            String keyString;
            writer = new FileWriter(file, true);
            while ((keyString = br.readLine()) != null) {
                if (!isFirst.getAndSet(false)) {
                    writer.write("\n");
                    writer.flush();
                }
                // An unknown key yields id 0, getString then throws, and the outer catch ends the
                // export; lines already written stay in the file.
                int mMsgDetailResId = resources.getIdentifier(keyString, "string", getPackageName());
                String keyValue = resources.getString(mMsgDetailResId);
                // Inner newlines are removed so each value fits on its own line.
                keyValue = keyValue.replace("\n", "");
                // An empty value writes nothing, but its separator was already written, so line N
                // still matches key N.
                if (!TextUtils.isEmpty(keyValue)) {
                    writer.write(keyValue);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startExportThread(final int localeType) {
        Thread exportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks the activity, so exports started by quick taps run one after another.
                synchronized (OutputText.this) {
                    exportForLocale(localeType);
                }
            }
        });
        exportThread.start();
    }
}
