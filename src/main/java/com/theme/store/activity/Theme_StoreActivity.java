package com.theme.store.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.StartAppScreenActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import storage.FileStorage;

/**
 * Theme store: lists the theme archives that home copied into the themes folder and left packed.
 * The chosen one is unpacked there and becomes the frame theme that the preview picks up in
 * onRestart.
 */
public class Theme_StoreActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public File themeDir;
    public ArrayList<String> themeNames = new ArrayList<>();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_theme_store);
        this.themeDir = FileStorage.getThemesDir(this);
        // "theme9.zip" is listed as "theme9", the folder it unpacks into.
        File[] files = this.themeDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(".zip")) {
                    this.themeNames.add(name.substring(0, name.length() - 4));
                }
            }
        }
        Collections.sort(this.themeNames);
        ListView listView = (ListView) findViewById(R.id.themeStoreList);
        listView.setEmptyView(findViewById(R.id.themeStoreEmpty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.themeNames));
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new ThemeUnzipTask().execute(this.themeNames.get(position));
    }

    /**
     * Unpacks the archive with home's unzip (which deletes the archive), then hands the theme
     * folder to the preview and closes the store.
     */
    public final class ThemeUnzipTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;

        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(Theme_StoreActivity.this);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        /**
         * Returns the theme folder with a trailing "/", as the preview appends "image" to it, or
         * null when the archive could not be unpacked.
         */
        public String doInBackground(String... names) {
            File folder = new File(Theme_StoreActivity.this.themeDir, names[0]);
            try {
                StartAppScreenActivity.unzipFile(new File(Theme_StoreActivity.this.themeDir, names[0] + ".zip"), folder);
                return folder.getAbsolutePath() + "/";
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public void onPostExecute(String themePath) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (themePath == null) {
                Toast.makeText(Theme_StoreActivity.this, "Error , Please try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            MyApplication.currentTheme = themePath;
            MyApplication.isSaving = true;
            Theme_StoreActivity.this.finish();
        }
    }
}
